/*
 * Lets the first player edit their name in a single text field, prefilled from settings. Both the
 * OK button and the keyboard's Done action lead to done(). That method saves a non-empty name,
 * hands it to the hosting activity and closes the dialog. The hosting activity must implement
 * EditFirstPlayerNameDialogListener, because done() casts to it without a check.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.util.ViewUtils;

public class DialogFirstPlayerFragment extends DialogFragment implements
        OnClickListener, OnEditorActionListener {
    /**
     * Upper bound on typed characters, enforced by the LengthFilter on the field.
     */
    private static final int MAX_NAME_LENGTH = 15;
    private EditText mEditText;

    /**
     * Callback the host activity implements to learn the newly chosen first-player name.
     */
    public interface EditFirstPlayerNameDialogListener {
        void onFinishEditFirstPlayerName(String inputText);
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View content = View.inflate(getActivity(), R.layout.fragment_edit_text_dialog, null);
        builder.setView(content);
        builder.setTitle(R.string.new_game_first_player_name_title);
        builder.setPositiveButton(R.string.ok, this);
        AlertDialog dialog = builder.create();
        mEditText = (EditText) content
                .findViewById(R.id.dialog_fragment_edit_text);
        mEditText.setOnEditorActionListener(this);
        mEditText.setFilters(new InputFilter[]{new LengthFilter(MAX_NAME_LENGTH)});
        // The field starts with the currently saved name, so pressing OK without typing keeps that
        // name.
        ViewUtils.setText(mEditText, SettingsManager.getInstance(getActivity().getApplicationContext()).getPlayer1Name());
        mEditText.requestFocus();
        // Opens the soft keyboard with the dialog, since the field already has focus.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        done();
    }

    /**
     * Only IME_ACTION_DONE is consumed. Returning false lets other editor actions keep their
     * default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            done();
            return true;
        }
        return false;
    }

    /**
     * Shared finish step for the OK button and the keyboard's Done key.
     */
    private void done() {
        String name = mEditText.getText().toString();
        // An empty field closes the dialog without saving anything or notifying the activity, so
        // the previous name stays in effect.
        if (TextUtils.isEmpty(name)) {
            dismiss();
        } else {
            SettingsManager.getInstance(getActivity().getApplicationContext()).setPlayer1Name(name);
            EditFirstPlayerNameDialogListener activity = (EditFirstPlayerNameDialogListener) getActivity();
            activity.onFinishEditFirstPlayerName(name);
            // Hides the keyboard before dismissing so it does not stay open over the activity.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dismiss();
        }
    }
}
