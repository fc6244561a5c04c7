package by.briretor.kingsquare.processor;

/**
 * A move found by the native solve: the new letter at (x, y) and the word's cells in order. x is
 * the first index of the letters array, y the second.
 */
public class Result {

    private final String word;
    private final String letter;
    private final int x;
    private final int y;
    private final int[] wordX;
    private final int[] wordY;

    public Result(String word, String letter, int x, int y, int[] wordX, int[] wordY) {
        this.word = word;
        this.letter = letter;
        this.x = x;
        this.y = y;
        this.wordX = wordX;
        this.wordY = wordY;
    }

    public String getWord() {
        return word;
    }

    public String getLetter() {
        return letter;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int[] getWordX() {
        return wordX;
    }

    public int[] getWordY() {
        return wordY;
    }
}
