/*
 * Shows an indeterminate progress dialog while WebSearchActivity looks up a word. If the user
 * cancels the dialog, that activity is told to abandon the search. The activity reference is
 * passed in through the constructor and kept in a field.
 */
package by.briretor.balda.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;

public class DialogSearchProgressFragment extends DialogFragment {
    private WebSearchActivity webSearchActivity;

    /** Used by the system to bring the dialog back after a restart; onCreate then closes it. */
    public DialogSearchProgressFragment() {
        this(null);
    }

    public DialogSearchProgressFragment(WebSearchActivity webSearchActivity) {
        this.webSearchActivity = webSearchActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brought back by the system after a restart: what it was given is gone, so it closes.
        if (webSearchActivity == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.dialog_word_searching_title);
        dialog.setMessage(getString(R.string.dialog_word_searching));
        return dialog;
    }

    /**
     * onCancel fires on a user cancel, such as Back, and not on a programmatic dismiss. So closing
     * the dialog after a finished search does not report a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        webSearchActivity.onSearchCanceled();
    }
}
