/*
 * Tests the shared WordProcessor singleton: which words it accepts (dictionary or user words, but
 * not blacklisted ones), random start words of a given length, and the moves solve picks, limited
 * by length and by words already used. setUp calls Host.reset before each test, and each test
 * calls init on the singleton before using it.
 */
package by.briretor.kingsquare.processor;

import android.content.Context;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.briretor.balda.Host;
import by.briretor.balda.settings.SettingsManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WordProcessorTest {

	private final WordProcessor processor = WordProcessor.getInstance();
	private Context ctx;

	@Before
	public void setUp() {
		Host.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void acceptsDictionaryAndUserWordsOnlyAndStartsWithDictionaryWord() {
		// The black list is stored asynchronously, so the test polls fetchAll for up to 10 s until
		// КОТ appears.
		BlackListManager.getInstance(ctx).add("КОТ");
		long end = System.currentTimeMillis() + 10000;
		while (!BlackListManager.getInstance(ctx).fetchAll(SettingsManager.Language.RUSSIAN).contains("КОТ")) {
			assertTrue("black list not stored", System.currentTimeMillis() < end);
			SystemClock.sleep(20);
		}
		// a new start: the black list reaches the engine only from its database, through init
		Host.reset();
		processor.init(ctx);

		assertTrue(processor.isAcceptableIncludingUserDictionary(ctx, "СЛОН"));
		assertFalse(processor.isAcceptableIncludingUserDictionary(ctx, "КОТ"));
		// ЖУКОЛАП is not in the dictionary and is accepted only after addUserWord.
		assertFalse(processor.isAcceptableIncludingUserDictionary(ctx, "ЖУКОЛАП"));
		processor.addUserWord(ctx, "ЖУКОЛАП");
		assertTrue(processor.isAcceptableIncludingUserDictionary(ctx, "ЖУКОЛАП"));

		Set<String> words = new HashSet<>();
		// Five random 6-letter start words must include at least two different ones, so five equal
		// draws would fail the test.
		for (int i = 0; i < 5; i++) {
			String word = processor.startNewGame(ctx, 6);
			assertEquals(6, word.length());
			assertTrue(word, processor.isAcceptableIncludingUserDictionary(ctx, word));
			words.add(word);
		}
		assertTrue("not random", words.size() > 1);
	}

	@Test
	public void solveFindsTheLongestLegalMoveWithinMaxLength() {
		processor.init(ctx);
		// Writes К, А, Р, Т, А into board[2][0] to board[2][4]; every other cell stays null,
		// meaning empty.
		Character[][] board = board(5, 2, 0, "КАРТА");

		Result result = processor.solve("КАРТА", board, SettingsManager.AILevel.HARD.getMaxLength());
		assertLegal(board, result, SettingsManager.AILevel.HARD.getMaxLength());
		// БАТРАК reads КАРТА backwards with a new Б after the last А, which stands at (2, 4).
		assertEquals("БАТРАК", result.getWord());
		result = processor.solve("КАРТА", board, SettingsManager.AILevel.EASY.getMaxLength());
		assertLegal(board, result, SettingsManager.AILevel.EASY.getMaxLength());
		assertEquals(3, result.getWord().length());
		assertNull(processor.solve(null, board(3, 1, 1, "Б"), 100));
	}

	@Test
	public void solvedWordIsNotReturnedAgainUntilContinueGame() {
		processor.init(ctx);
		Character[][] board = board(5, 2, 0, "КАРТА");

		// Each solved word counts as used. The second call therefore gives a different word of 5
		// letters, and continueGame with null lists makes БАТРАК available again.
		assertEquals("БАТРАК", processor.solve("КАРТА", board, 100).getWord());
		assertEquals(5, processor.solve(null, board, 100).getWord().length());
		processor.continueGame(ctx, "КАРТА", null, null);
		assertEquals("БАТРАК", processor.solve(null, board, 100).getWord());
		processor.continueGame(ctx, "КАРТА", Arrays.asList("БАТРАК"), null);
		assertNotEquals("БАТРАК", processor.solve(null, board, 100).getWord());
		// the initial word is used too, and УЖ is the only word beside Ж
		assertNull(processor.solve("УЖ", board(3, 1, 1, "Ж"), 100));
	}

	/** A size x size board with word written from (x, y) along the row */
	private static Character[][] board(int size, int x, int y, String word) {
		Character[][] board = new Character[size][size];
		for (int i = 0; i < word.length(); i++) {
			board[x][y + i] = word.charAt(i);
		}
		return board;
	}

	/**
	 * Checks that the result is a legal move. The word must be accepted and within maxLength, the
	 * new single letter must go on an empty cell, and the path must have one cell per letter with
	 * no cell used twice. Each step must move to an orthogonal neighbour, with Manhattan distance
	 * 1, so diagonals fail. Each letter must match the board or the new letter, and the path must
	 * pass through the new cell.
	 */
	private void assertLegal(Character[][] board, Result result, int maxLength) {
		String word = result.getWord();
		int x = result.getX(), y = result.getY();
		int[] wordX = result.getWordX(), wordY = result.getWordY();
		assertTrue(word, word.length() <= maxLength);
		assertTrue(word, processor.isAcceptableIncludingUserDictionary(ctx, word));
		assertEquals(1, result.getLetter().length());
		assertNull(board[x][y]);
		assertEquals(word.length(), wordX.length);
		assertEquals(word.length(), wordY.length);
		Set<Integer> cells = new HashSet<>();
		for (int i = 0; i < word.length(); i++) {
			// Each cell gets the key x * size + y, so (2, 3) on a 5x5 board is 13.
			assertTrue("cell used twice", cells.add(wordX[i] * board.length + wordY[i]));
			if (i > 0) {
				assertEquals("not neighbours", 1, Math.abs(wordX[i] - wordX[i - 1]) + Math.abs(wordY[i] - wordY[i - 1]));
			}
			Character letter = (wordX[i] == x && wordY[i] == y) ? result.getLetter().charAt(0) : board[wordX[i]][wordY[i]];
			assertEquals(Character.valueOf(word.charAt(i)), letter);
		}
		assertTrue("new letter not in the word", cells.contains(x * board.length + y));
	}
}
