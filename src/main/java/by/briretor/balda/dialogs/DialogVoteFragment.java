package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.R;
import by.briretor.balda.settings.SettingsManager;
import by.briretor.balda.util.MarketLinker;

/**
 * Asks the player to rate the game. Yes remembers that the offer was accepted, so it is not made
 * again, and opens the game's store page.
 */
public class DialogVoteFragment extends DialogFragment {

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.vote_title);
        builder.setMessage(R.string.vote_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsManager.getInstance(getActivity().getApplicationContext()).setVoteOfferAccepted();
                MarketLinker.openAppInMarket(getActivity());
            }
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
