package by.briretor.webdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import by.briretor.stub.MeaningServer;
import by.briretor.webdic.rus.DictionaryRus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Looks words up on the web dictionary as Main does, against the stand-in MeaningServer (the
 * site's host name reaches it through -Djdk.net.hosts.file=stubs/hosts).
 */
public class MainTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        MeaningServer.start();
    }

    @AfterClass
    public static void stopServer()
    {
        MeaningServer.stop();
    }

    @Test
    public void findsDefinition()
    {
        Dictionary dic = SearchFactory.getDictionary("ЕНОТ");

        assertEquals("Небольшой хищный зверь с густым серым мехом, тёмными пятнами вокруг глаз и полосатым хвостом.",
                dic.search("ЕНОТ"));
    }

    @Test
    public void noDefinition()
    {
        // Only the game's server knows this word.
        assertNull(new DictionaryRus().search("КОТ"));
    }
}
