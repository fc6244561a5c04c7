package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.util.MarketLinker;

/**
 * Offers to rate the game when the player leaves the menu. Each offer is counted; yes remembers
 * the acceptance and opens the store page. However the dialog closes, onDismiss() runs, which here
 * finishes the activity, since the menu left the exit to this dialog.
 */
public class DialogVoteOfferFragment extends DialogFragment {

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        final SettingsManager settings = SettingsManager.getInstance(getActivity().getApplicationContext());
        // A dialog rebuilt from saved state is the same offer, so it is counted only once.
        if (savedInstanceState == null) {
            settings.incrementVoteOfferedCount();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.vote_title);
        builder.setMessage(getMessageId());
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settings.setVoteOfferAccepted();
                MarketLinker.openAppInMarket(getActivity());
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismiss();
    }

    /**
     * Runs whenever the dialog closes, through a button or otherwise.
     */
    protected void onDismiss() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected int getMessageId() {
        return R.string.vote_message;
    }
}
