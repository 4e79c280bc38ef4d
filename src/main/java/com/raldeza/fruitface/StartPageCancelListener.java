/*
 * Cancel button handler for a StartPage dialog. It does nothing itself, so the dialog simply
 * closes.
 */
package com.raldeza.fruitface;

import android.content.DialogInterface;

class StartPageCancelListener implements DialogInterface.OnClickListener {
        final StartPage startPage;

        StartPageCancelListener(StartPage startPage) {
                this.startPage = startPage;
        }

        public void onClick(DialogInterface dialog, int which) { }
}
