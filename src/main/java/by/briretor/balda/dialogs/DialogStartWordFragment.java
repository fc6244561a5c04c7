/*
 * Asks for an optional starting word for a new game. Input is limited to Cyrillic letters, with at
 * most 8 characters. done() lowercases the text, strips anything outside the Cyrillic range, and
 * rejects words of 1 to 3 letters with a toast while keeping the dialog open. Any other result,
 * including an empty string, goes to the host activity through EditStartWordDialogListener.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import by.briretor.balda.R;

import java.util.regex.Pattern;

public class DialogStartWordFragment extends DialogFragment implements
        OnClickListener, OnEditorActionListener {

    public interface EditStartWordDialogListener {
        void onFinishEditStartWord(String word);
    }

    private EditText mEditText;

    /**
     * Matches every character outside А–Я and а–я, so replaceAll removes all such characters.
     */
    static final Pattern PATTERN = Pattern.compile("[^А-Яа-я]");

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View content = View.inflate(getActivity(), R.layout.fragment_edit_text_dialog, null);
        builder.setView(content);
        builder.setTitle(R.string.new_game_choose_word);
        builder.setPositiveButton(R.string.ok, this);
        AlertDialog dialog = builder.create();
        mEditText = (EditText) content.findViewById(R.id.dialog_fragment_edit_text);
        mEditText.requestFocus();
        mEditText.setOnEditorActionListener(this);
        // Both filters run on each edit. FirstWordFilter rejects any chunk containing a
        // non-Cyrillic character, and LengthFilter then caps the total at 8.
        mEditText.setFilters(new InputFilter[]{new FirstWordFilter(), new LengthFilter(8)});
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        done();
    }

    /** The button is given this listener once shown, since the dialog's own always closes it. */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            done();
            return true;
        }
        return false;
    }

    /**
     * Lowercasing happens before the pattern strip, so only lowercase Cyrillic can remain.
     */
    private void done() {
        String word = mEditText.getText().toString().toLowerCase();
        word = PATTERN.matcher(word).replaceAll("");
        // An empty word is allowed and passed on as "". Only a length of 1 to 3 is refused. For
        // example, "Дом" becomes "дом", length 3, so the toast appears and the dialog stays open.
        if (!TextUtils.isEmpty(word)
                && word.length() < 4) {
            Toast.makeText(getActivity(), R.string.new_game_choose_word_too_short,
                    Toast.LENGTH_SHORT).show();
        } else {
            EditStartWordDialogListener activity = (EditStartWordDialogListener) getActivity();
            // When the fragment is detached, the activity is null and the word is dropped, but the
            // dialog still closes.
            if (activity != null) {
                activity.onFinishEditStartWord(word);
            }
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dismiss();
        }
    }

    // accepts only Cyrillic letters
    private static class FirstWordFilter implements InputFilter {
        /**
         * Returning "" discards the whole inserted chunk if any character falls outside the two
         * ranges. Returning null keeps the input unchanged. So pasting text with one Latin letter
         * inserts nothing.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char s = source.charAt(i);
                if (s < '\u0430' || s > '\u044f') {
                    if (s < '\u0410' || s > '\u042f') {
                        return "";
                    }
                }
            }
            return null;
        }
    }
}
