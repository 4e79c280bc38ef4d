/*
 * Dialog button handler that finishes the StartPage activity when pressed, without checking which
 * button was used.
 */
package com.raldeza.fruitface;

import android.content.DialogInterface;

class StartPageExitListener implements DialogInterface.OnClickListener {
        final StartPage startPage;

        StartPageExitListener(StartPage startPage) {
                this.startPage = startPage;
        }

        public void onClick(DialogInterface dialog, int which) {
            startPage.finish();
        }
}
