/*
 * Contract for looking up one word and returning its entry text.
 */
package by.briretor.webdic;

public interface Dictionary
{
    String search(String word);
}
