/*
 * Looks up a Russian word by POSTing a cp1251-encoded form to an online dictionary site and
 * pulling the entry text out of the returned HTML. The constructor sets up one HTTP client with
 * 10-second connect and read timeouts, plus a TagSoup SAX parser. search sends the request through
 * makeRequest, decodes the reply as cp1251 and parses it with HtmlHandler, which stops the parse
 * once the entry ends. A null word, a bad charset, a network error or a parse error makes search
 * return null rather than throw.
 */
package by.briretor.webdic.rus;

import by.briretor.webdic.Dictionary;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.ccil.cowan.tagsoup.jaxp.SAXFactoryImpl;
import org.xml.sax.InputSource;

public class DictionaryRus implements Dictionary
{
    private static final String RU_URL_BASE = "http://onlineslovar.com/";

    private static final String ENCODING = "cp1251";

    private static final String ACTION_PARAM = "action";
    private static final String ACTION_VALUE = "q";

    private static final String SEARCH_PARAM = "f";

    private static final int TIMEOUT = 10000;    

    private final DefaultHttpClient client;

    private SAXParser parser;

    public DictionaryRus()
    {
        client = new DefaultHttpClient();

        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);

        // Turns off the Expect: 100-continue handshake, so the form body goes out with the request
        // instead of waiting for an interim reply.
        client.getParams().setBooleanParameter("http.protocol.expect-continue", false);

        // TagSoup's factory yields a parser that accepts loose real-world HTML. If creation fails,
        // parser stays null, and the later parse call fails inside search's catch-all, which
        // returns null.
        SAXParserFactory factory = new SAXFactoryImpl();
        try
        {
            parser = factory.newSAXParser();
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public String search(String word)
    {
         String result = null;
         if(word == null)
         {
             return result;
         }

         InputStream in = makeRequest(RU_URL_BASE, word);
         if(in == null)
         {
             return result;
         }

         InputStreamReader reader = null;
         try
         {
             // Decodes the reply in cp1251, the same charset used to encode the request form.
             reader = new InputStreamReader(in, ENCODING);
         }
         catch(UnsupportedEncodingException e)
         {
             return result;
         }

         InputSource source = new InputSource(reader);
         HtmlHandler handler = new HtmlHandler();
         try
         {
             parser.parse(source, handler);
         }
         catch(EnoughDataException e)
         {
             //вследствии преждевременного выхода из парсера, он кидает исключение
         }
         catch(Exception e)
         {
             e.printStackTrace();
             return result;
         }
         finally
         {
             // Runs whether parsing finished, was stopped early or failed, so the response stream
             // is always closed.
             try
             {
                 in.close();
             }
             catch(IOException e)
             {
             }
         }

         String content = handler.getContent();
         // An empty extract, for example from a page with no h1, becomes null rather than an empty
         // string.
         if(content != null && content.length() != 0)
         {
             result = content.trim();
         }

         return result;
    }

    private InputStream makeRequest(String url, String word)
    {
        HttpPost post = new HttpPost(url);
        // The form carries two fields, action=q and f=<word>, URL-encoded in cp1251.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(ACTION_PARAM, ACTION_VALUE));
        nameValuePairs.add(new BasicNameValuePair(SEARCH_PARAM, word));
        HttpEntity entity = null;
        try
        {
            entity = new UrlEncodedFormEntity(nameValuePairs, ENCODING);
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
        post.setEntity(entity);

        InputStream in = null;
        // Any exception from execute or from reading the entity leaves in null, which search
        // treats as no result.
        try
        {
            HttpResponse response = client.execute(post);
            if(response == null)
            {
                return null;
            }

            in = new BufferedInputStream(response.getEntity().getContent());
        }
        catch(Exception e)
        {
        }

        return in;
    }
}
