/*
 * Dialog button handler that does no work of its own, so pressing the button only closes the
 * dialog.
 */
package com.raldeza.fruitface;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
        final Blend blend;

        DismissDialogListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(DialogInterface dialog, int which) {
        }
}
