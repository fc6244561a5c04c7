/*
 * Closes the image activity when the result dialog's Ok is pressed, but only if the owning
 * SaveDialogListener's shared status is 0, the saved value.
 */
package com.mad.ad;

import android.content.DialogInterface;

final class FinishOnOkListener implements DialogInterface.OnClickListener {

    private SaveDialogListener owner;

    FinishOnOkListener(SaveDialogListener ref) {
        this.owner = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 0: the image was saved
        if (owner.status == 0) {
            owner.activity.finish();
        }
        
    }
    
}
