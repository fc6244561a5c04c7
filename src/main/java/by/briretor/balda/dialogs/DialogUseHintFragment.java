/*
 * Builds a yes/no dialog that offers a hint in the single-player game. It casts the host activity
 * to GameActivity, finds the OnePlayerGame page in its page container, and shows that page's hint
 * total with a plural word chosen for the number. Yes hands control to the page's useHint. No
 * records a canceled-hint statistics event and dismisses the dialog.
 */
package by.briretor.balda.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.briretor.balda.GameActivity;
import by.briretor.balda.R;
import by.briretor.balda.pages.OnePlayerGame;
import by.briretor.balda.statistics.StatisticsFacade;
import by.briretor.balda.statistics.StatisticsFacadeWrapper;
import by.briretor.balda.util.PluralFormatter;

public class DialogUseHintFragment extends DialogFragment {

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		final GameActivity activity = (GameActivity) getActivity();
		final OnePlayerGame gamePage = (OnePlayerGame) activity
				.getPageContainer().getPage(OnePlayerGame.class);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.hint_dialog_title);
		// The same total feeds both the number and the plural lookup, so the noun form shown
		// agrees with the number in the message.
		int totalPoints = gamePage.getHintHandler().getTotalPoints();
		String plural = PluralFormatter.getPlural(getActivity(),
				R.array.score_plurals, totalPoints);
		String message = getString(R.string.hint_dialog_message, totalPoints,
				plural);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gamePage.useHint();
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the No branch logs an event; the Yes branch relies on the alert dialog
				// closing itself after a button press.
				StatisticsFacade.onEvent(activity,
						StatisticsFacadeWrapper.HINT_EVENT,
						StatisticsFacadeWrapper.HINT_CANCELED_PARAM);
				DialogUseHintFragment.this.dismiss();
			}
		});
		return dialog.create();
	}
}
