/*
 * Plain data holder for one saved game that Jackson turns into and back from JSON through its
 * no-argument constructor and getter and setter pairs. GameManager in the same package also writes
 * its package-private fields directly.
 */
package by.briretor.balda.save;

public class SavedGame {

  /**
   * Board letters as boxed Characters, so any cell can hold null. saveGame stores the caller's
   * array without copying it.
   */
  Character[][] letters;
  /**
   * Arrays built from the players' word lists when the save task ran.
   */
  String[] firstPlayerWords;
  String[] secondPlayerWords;
  /**
   * GameManager fills the first score from playerScore and the second from aiScore.
   */
  int firstPlayerScore;
  int secondPlayerScore;
  String startWord;
  boolean singlePlayerGame;
  GameManager.Turn turn;
  /**
   * Stays 0 when the short saveGameAsync overload was used or when the field is missing from the
   * JSON.
   */
  int hintPoints;

  /**
   * Jackson's readValue in loadGame needs this constructor to create the object before filling it.
   */
  public SavedGame() {
  }

  public Character[][] getLetters() {
    return letters;
  }

  public void setLetters(Character[][] letters) {
    this.letters = letters;
  }

  public String[] getFirstPlayerWords() {
    return firstPlayerWords;
  }

  public void setFirstPlayerWords(String[] firstPlayerWords) {
    this.firstPlayerWords = firstPlayerWords;
  }

  public String[] getSecondPlayerWords() {
    return secondPlayerWords;
  }

  public void setSecondPlayerWords(String[] secondPlayerWords) {
    this.secondPlayerWords = secondPlayerWords;
  }

  public int getFirstPlayerScore() {
    return firstPlayerScore;
  }

  public void setFirstPlayerScore(int firstPlayerScore) {
    this.firstPlayerScore = firstPlayerScore;
  }

  public int getSecondPlayerScore() {
    return secondPlayerScore;
  }

  public void setSecondPlayerScore(int secondPlayerScore) {
    this.secondPlayerScore = secondPlayerScore;
  }

  public String getStartWord() {
    return startWord;
  }

  public void setStartWord(String startWord) {
    this.startWord = startWord;
  }

  public boolean isSinglePlayerGame() {
    return singlePlayerGame;
  }

  public void setSinglePlayerGame(boolean singlePlayerGame) {
    this.singlePlayerGame = singlePlayerGame;
  }

  public GameManager.Turn getTurn() {
    return turn;
  }

  public void setTurn(GameManager.Turn turn) {
    this.turn = turn;
  }

  public int getHintPoints() {
    return hintPoints;
  }

  public void setHintPoints(int hintPoints) {
    this.hintPoints = hintPoints;
  }
}
