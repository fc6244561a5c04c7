/*
 * Shows the words used in a finished or current game as two columns of tappable labels. Everything
 * displayed arrives in the Bundle given to onPrepare under the public key constants. Each call
 * clears both columns and refills them, so nothing carries over from an earlier visit. The left
 * column gets the first player's words; the right column gets the start word followed by the
 * opponent's words. Tapping a word opens WebSearchActivity with that word.
 */
package by.briretor.balda.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.briretor.balda.R;
import by.briretor.balda.WebSearchActivity;

import java.util.List;

public class UsedWordsPage extends Page implements View.OnClickListener
{

    /**
     * Bundle keys read by onPrepare; every key is optional, and a missing one leaves its column or
     * name as it is.
     */
    public final static String START_WORD = "start_word";
    public final static String USER_WORDS = "user_words";
    public final static String AI_WORDS = "ai_words";
    public final static String USER_1_NAME = "user_1_name";
    public final static String USER_2_NAME = "user_2_name";
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    protected TextView name1;
    protected TextView name2;

    public UsedWordsPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onInflated()
    {
        leftColumn = getLeftColumn();
        rightColumn = getRightColumn();
        final TextView back = (TextView) findViewById(R.id.used_words_ok_btn);
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                animateBack(null);
            }
        });
        name1 = (TextView) findViewById(R.id.first_player_name);
        name2 = (TextView) findViewById(R.id.second_player_name);
    }

    /**
     * Looks up the column once and caches it, so onPrepare can use it whether or not onInflated
     * has already filled the field.
     */
    private LinearLayout getRightColumn()
    {
        if (rightColumn == null)
        {
            rightColumn = (LinearLayout) findViewById(R.id.rightColumn);
        }
        return rightColumn;
    }

    private LinearLayout getLeftColumn()
    {
        if (leftColumn == null)
        {
            leftColumn = (LinearLayout) findViewById(R.id.leftColumn);
        }
        return leftColumn;
    }

    @Override
    public void onPrepare(Bundle data)
    {
        super.onPrepare(data);
        // Both columns are emptied first, so a second call does not append to the words of the
        // previous call.
        final LinearLayout leftColumn = getLeftColumn();
        leftColumn.removeAllViews();
        final LinearLayout rightColumn = getRightColumn();
        rightColumn.removeAllViews();
        if (data != null)
        {
            if (data.containsKey(START_WORD))
            {
                final String startWord = data.getString(START_WORD);
                // The start word is added to the right column before the AI words, so it always
                // appears at the top of that column.
                populateColumn(rightColumn, startWord);
            }
            if (data.containsKey(USER_WORDS))
            {
                final List<String> userWords = data.getStringArrayList(USER_WORDS);
                populateColumn(leftColumn, userWords);
            }
            if (data.containsKey(AI_WORDS))
            {
                final List<String> aiWords = data.getStringArrayList(AI_WORDS);
                populateColumn(rightColumn, aiWords);
            }
            // Names are only overwritten when present, so a missing key keeps the text from the
            // last call or the layout.
            if (data.containsKey(USER_1_NAME))
            {
                name1.setText(data.getString(USER_1_NAME));
            }
            if (data.containsKey(USER_2_NAME))
            {
                name2.setText(data.getString(USER_2_NAME));
            }
        }
    }

    private void populateColumn(LinearLayout column, String word)
    {
        column.addView(getView(word));
    }

    /**
     * A null or empty list adds nothing; otherwise one label is added per word, in list order,
     * duplicates included.
     */
    private void populateColumn(LinearLayout column, List<String> words)
    {
        if (words != null && !words.isEmpty())
        {
            for (String word : words)
            {
                populateColumn(column, word);
            }
        }
    }

    private View getView(String word)
    {
        final TextView view = (TextView) View.inflate(getActivity(), R.layout.word_text_view, null);
        view.setText(word);
        // The word is stored as the tag so that the shared onClick can tell which word was tapped
        // without reading the label text.
        view.setTag(word);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        final Object tag = v.getTag();
        // Only views created by getView carry a String tag; any other view routed here is ignored.
        if (tag instanceof String)
        {
            final String word = (String) tag;
            final Intent intent = new Intent(getActivity(), WebSearchActivity.class);
            // The word goes to WebSearchActivity under this extra key, which must match the key
            // that activity reads.
            intent.putExtra("by.briretor.kingsquare.WORD", word);
            getActivity().startActivity(intent);
        }
    }
}
