/*
 * Runs a game between two people on one device, with the turn alternating after each accepted
 * word. The current player is kept in turn and shown by which feather view is visible. A new game,
 * or a saved game restored by continueGame, sets both the turn and the feathers. An accepted word
 * adds its length to that player's score and hands the turn over, and the turn switch is then
 * saved. Checking words, scoring storage, the board and saving come from the GamePage base class.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import by.briretor.balda.R;
import by.briretor.balda.dialogs.DialogTwoPlayerGameFinishedFragment;
import by.briretor.balda.save.GameManager;
import by.briretor.balda.save.SavedGame;

public class TwoPlayersGamePage extends GamePage
{
    /**
     * Starts with the first player; startNewGame, continueGame and onTurn are the only places that
     * change it.
     */
    private GameManager.Turn turn = GameManager.Turn.FIRST_PLAYER;
    private TextView secondPlayerNameText;

    public TwoPlayersGamePage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void acceptInput()
    {
        // Two states: a normal submission is checked against the dictionaries, while in NOT_FOUND
        // the same input is offered to addNewWord instead.
        switch (state)
        {
            case NORMAL_INPUT:
            {
                final String word = getInputWord();
                // A null word means there is no usable selection, and nothing happens.
                if (word != null)
                {
                    if (processor.isAcceptableIncludingUserDictionary(getContext().getApplicationContext(), word))
                    {
                        switch (turn)
                        {
                            case FIRST_PLAYER:
                                firstPlayerWords.add(word);
                                // The score grows by word length, so a five-letter word adds 5
                                // points to the player whose turn it is.
                                firstPlayerScore += word.length();
                                break;
                            case SECOND_PLAYER:
                                secondPlayerWords.add(word);
                                secondPlayerScore += word.length();
                                break;
                        }
                        invalidateScore();
                        // The placement is confirmed on the board before giveTurn passes control
                        // on with the accepted word.
                        cellsView.confirm();
                        giveTurn(word);
                    }
                    else
                    {
                        // The state is set before the toast so that the next accept goes down the
                        // NOT_FOUND branch with the same input.
                        setState(GamePage.State.NOT_FOUND);
                        final String message = context.getString(R.string.word_not_found_toast, word);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
                             .show();
                    }
                }
                break;
            }
            case NOT_FOUND:
            {
                final String word = getInputWord();
                addNewWord(word);
                break;
            }
        }
    }

    @Override
    protected void continueGame(SavedGame game)
    {
        super.continueGame(game);
        // With no saved game or no saved turn, the current turn and feather visibility stay as
        // they were.
        if (game != null && game.getTurn() != null)
        {
            turn = game.getTurn();

            View toShow, toHide;
            switch (turn)
            {
                case FIRST_PLAYER:
                    toShow = featherFirstPlayer;
                    toHide = featherSecondPlayer;
                    break;
                case SECOND_PLAYER:
                    toShow = featherSecondPlayer;
                    toHide = featherFirstPlayer;
                    break;
                default:
                    toShow = toHide = null;
            }
            if (toHide != null && toShow != null)
            {
                // Any running feather animation is cleared before the visibility is set, so the
                // restored turn shows on screen as it is set.
                toShow.clearAnimation();
                toShow.setVisibility(VISIBLE);
                toHide.clearAnimation();
                toHide.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A new game starts with the first player, whoever made the last move of the previous game.
     */
    @Override
    protected void startNewGame(String startWord)
    {
        turn = GameManager.Turn.FIRST_PLAYER;
        featherFirstPlayer.clearAnimation();
        featherFirstPlayer.setVisibility(VISIBLE);
        featherSecondPlayer.clearAnimation();
        featherSecondPlayer.setVisibility(INVISIBLE);
        super.startNewGame(startWord);
    }

    @Override
    public void onInflated()
    {
        super.onInflated();

        secondPlayerNameText = (TextView) findViewById(R.id.game_second_player_name);
    }

    @Override
    public void onPrepare(Bundle data)
    {
        super.onPrepare(data);

        // The second player's name is refreshed only when the page is opened with data.
        if (data != null)
        {
            secondPlayerNameText.setText(settings.getPlayer2Name());
        }
    }

    @Override
    public void giveTurnAgain()
    {

    }

    @Override
    protected void onTurn(String word)
    {
        // Clearing the selection and focus before switching keeps the next player from inheriting
        // the previous player's pending input.
        cellsView.clearSelection();
        cellsView.clearFocus();
        switch (turn)
        {
            case FIRST_PLAYER:
                // The feather animates from the player who just moved to the other one, and turn
                // flips to match.
                animateFeathers(featherFirstPlayer, featherSecondPlayer);
                turn = GameManager.Turn.SECOND_PLAYER;
                break;
            case SECOND_PLAYER:
                animateFeathers(featherSecondPlayer, featherFirstPlayer);
                turn = GameManager.Turn.FIRST_PLAYER;
                break;
        }
        // Saved after the flip, so a restored game resumes with the player who is next to move.
        saveGame();
    }

    @Override
    public void cancelInput()
    {
        cellsView.clearSelection();
    }

    @Override
    protected boolean isSinglePlayerMode()
    {
        return false;
    }

    @Override
    protected GameManager.Turn getTurn()
    {
        return turn;
    }

    @Override
    protected void onGameFinished()
    {
        // Both final scores are handed to the dialog, which gets this page as its first argument.
        final DialogTwoPlayerGameFinishedFragment dialog = new DialogTwoPlayerGameFinishedFragment(this,
                firstPlayerScore, secondPlayerScore);
        dialog.show(getSupportFragmentManager(), "dialog");
    }
}
