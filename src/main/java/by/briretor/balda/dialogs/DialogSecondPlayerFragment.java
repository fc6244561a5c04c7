/*
 * Lets the user choose whether the second player is a human or the device, and edit the human's
 * name. A radio group toggles the name field. Selecting the device shows the device name and locks
 * the field. Selecting human unlocks it and shows the saved player-two name. OK and the keyboard's
 * Done action both lead to done(), which saves the choice, notifies the host activity through
 * EditSecondPlayerDialogListener and closes the dialog.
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
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.util.ViewUtils;

public class DialogSecondPlayerFragment extends DialogFragment implements
        OnClickListener, OnEditorActionListener, OnCheckedChangeListener {
    /**
     * Maximum characters in the name field, enforced by the LengthFilter.
     */
    private static final int MAX_NAME_LENGTH = 15;
    private EditText mEditText;
    private RadioGroup mRadioGroup;

    public interface EditSecondPlayerDialogListener {
        /**
         * isHuman reflects the radio choice. text is whatever the field held, even in device mode.
         */
        void onFinishEditSecondPlayer(String text, boolean isHuman);
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View content = View.inflate(getActivity(), R.layout.fragment_second_player_dialog, null);
        builder.setView(content);
        builder.setTitle(R.string.new_game_second_player_title);
        builder.setPositiveButton(R.string.ok, this);
        AlertDialog dialog = builder.create();
        SettingsManager settings = SettingsManager.getInstance(getActivity().getApplicationContext());
        mEditText = (EditText) content.findViewById(R.id.dialog_fragment_second_player_edit_text);
        mEditText.setOnEditorActionListener(this);
        mEditText.setFilters(new InputFilter[]{new LengthFilter(MAX_NAME_LENGTH)});
        // The field is editable, focused and prefilled only when the saved setting is human. In
        // device mode the keyboard is not forced open.
        mEditText.setEnabled(settings.isPlayer2Human());
        if (settings.isPlayer2Human()) {
            mEditText.requestFocus();
            ViewUtils.setText(mEditText, settings.getPlayer2Name());
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        mRadioGroup = (RadioGroup) content.findViewById(R.id.dialog_fragment_second_player_radio_group);
        // The initial check runs before the change listener is attached, so it does not fire
        // onCheckedChanged. In device mode the field therefore starts empty rather than showing
        // the device name.
        mRadioGroup.check(settings.isPlayer2Human() ? R.id.dialog_fragment_second_player_button_human : R.id.dialog_fragment_second_player_button_android);
        mRadioGroup.setOnCheckedChangeListener(this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        done();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            done();
            return true;
        }
        return false;
    }

    private void done() {
        // Skipped entirely when detached, because settings and the listener cast both need the
        // activity.
        if (getActivity() != null) {
            String name = mEditText.getText().toString();
            boolean isHuman = (mRadioGroup.getCheckedRadioButtonId() == R.id.dialog_fragment_second_player_button_human);
            // A name is saved only for a human with a non-empty field. The device name shown in
            // device mode is never stored as player two's name.
            if (isHuman && !TextUtils.isEmpty(name)) {
                SettingsManager.getInstance(getActivity().getApplicationContext()).setPlayer2Name(name);
            }
            // The human or device choice is always saved, whatever the name.
            SettingsManager.getInstance(getActivity().getApplicationContext()).setPlayer2Human(isHuman);
            EditSecondPlayerDialogListener activity = (EditSecondPlayerDialogListener) getActivity();
            // The host activity must implement EditSecondPlayerDialogListener, because the cast is
            // unchecked.
            activity.onFinishEditSecondPlayer(name, isHuman);
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dismiss();
        }
    }

    /**
     * Keeps the field in step with the radio choice while the dialog is open. Any typed name is
     * replaced by the saved value for the chosen option.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        if (getActivity() != null) {
            SettingsManager settings = SettingsManager.getInstance(getActivity().getApplicationContext());
            if (id == R.id.dialog_fragment_second_player_button_android) {
                mEditText.setEnabled(false);
                ViewUtils.setText(mEditText, settings.getDeviceName());
            } else if (id == R.id.dialog_fragment_second_player_button_human) {
                mEditText.setEnabled(true);
                ViewUtils.setText(mEditText, settings.getPlayer2Name());
                mEditText.requestFocus();
            }
        }
    }
}
