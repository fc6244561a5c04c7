/*
 * Collects the text that follows the close of an h1 element up to the next br element, then aborts
 * parsing by throwing EnoughDataException. It is passed to the SAX parser as the handler, and the
 * collected text is read afterwards through getContent.
 */
package by.briretor.webdic.rus;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HtmlHandler extends Parser
{
    private static final String BR_TAG = "br";
    private static final String H1_TAG = "h1";

    private StringBuilder sb;
    private boolean contentStarted;

    public HtmlHandler()
    {
        super();

        sb = new StringBuilder();

        contentStarted = false;
    }

    public String getContent()
    {
        return sb.toString();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Falls back to qName when the parser reports no local name.
        String name = localName == null ? qName : localName;

        if(contentStarted && BR_TAG.equals(name))
        {
            contentStarted = false;
            throw new EnoughDataException();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String name = localName == null ? qName : localName;

        if(H1_TAG.equals(name))
        {
            // Set again on every h1 close, so text after a later h1 is also appended when no br
            // came in between.
            contentStarted = true;            
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        if(contentStarted)
        {
            sb.append(ch, start, length);
        }
    }
}
