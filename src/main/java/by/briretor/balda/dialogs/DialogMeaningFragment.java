package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;

/**
 * Shows a word as the title and its meaning as the message. However the dialog closes, the search
 * activity from the constructor is finished with it.
 */
public class DialogMeaningFragment extends DialogFragment {
    private final WebSearchActivity webSearchActivity;
    private final String word;
    private final String meaning;

    /** Used by the system to bring the dialog back after a restart; onCreate then closes it. */
    public DialogMeaningFragment() {
        this(null, null, null);
    }

    public DialogMeaningFragment(WebSearchActivity webSearchActivity, String word, String meaning) {
        this.webSearchActivity = webSearchActivity;
        this.word = word;
        this.meaning = meaning;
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
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(word);
        builder.setMessage(meaning);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        webSearchActivity.finish();
    }
}
