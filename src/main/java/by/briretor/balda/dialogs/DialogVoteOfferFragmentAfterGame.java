package by.briretor.balda.dialogs;

import by.briretor.balda.R;

/**
 * Same vote offer, but with the after-game message and no action on dismiss.
 */
public class DialogVoteOfferFragmentAfterGame extends DialogVoteOfferFragment {

	@Override
	protected void onDismiss() {
		// We do nothing when dialog is dismissed after game
	}

	@Override
	protected int getMessageId() {
		return R.string.vote_message_after_game;
	}
}
