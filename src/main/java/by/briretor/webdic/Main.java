/*
 * Runs one sample lookup with the Russian dictionary and prints the word, its entry and a blank
 * line when an entry comes back.
 */
package by.briretor.webdic;

import by.briretor.webdic.rus.DictionaryRus;

public class Main
{
    public static void main(String... args) throws Exception
    {
        search("ЕНОТ");
    }

    private static boolean search(String word)
    {
        Dictionary dic = new DictionaryRus();
        String result = dic.search(word);
        if(result != null)
        {
            System.out.println(word);
            System.out.println(result);
            System.out.println();
        }

        // True only when the dictionary returned a non-null entry.
        return result != null;
    }
}
