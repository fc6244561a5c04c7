/*
 * Chooses a dictionary for a word by the letters it contains. After upper-casing, any Latin letter
 * from A to Z marks the word as English; otherwise it is treated as Russian. Dictionaries are
 * created on first request and kept in a static per-language map, so later requests get the same
 * instance. Only Russian has an implementation, so English yields null.
 */
package by.briretor.webdic;

import by.briretor.webdic.rus.DictionaryRus;

import java.util.EnumMap;

public class SearchFactory
{
    private static final char FIRST_LETTER = 'A';
    private static final char LAST_LETTER  = 'Z';

    public static enum Language
    {
        RUS,
        ENG
    }

    private static final EnumMap<Language, Dictionary> cache;

    static
    {
        cache = new EnumMap<SearchFactory.Language, Dictionary>(Language.class);
    }

    public static Dictionary getDictionary(String word)
    {
        Language lang = guessLanguage(word);
        return getDictionary(lang);
    }

    /**
     * Example: "ЕНОТ" has no A–Z letter and stays RUS, while "енот-a" upper-cases to contain 'A'
     * and becomes ENG at that first match. A null word defaults to RUS.
     */
    private static Language guessLanguage(String word)
    {
        Language lang = Language.RUS;
        if(word == null)
        {
            return lang;
        }

        String s = word.toUpperCase();
        for(int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            if(c >= FIRST_LETTER && c <= LAST_LETTER)
            {
                lang = Language.ENG;
                break;
            }
        }

        return lang;
    }

    public static Dictionary getDictionary(Language language)
    {
        Dictionary dic = null;
        if(language == null)
        {
            return dic;
        }

        switch(language)
        {
            case RUS:
                dic = cache.get(language);
                if(dic == null)
                {
                    dic = new DictionaryRus();
                    cache.put(language, dic);
                }
                break;
            // ENG lands here, so no dictionary is created and null is returned.
            default:
                break;
        }

        return dic;
    }
}
