/*
 * Signal thrown to abort parsing once enough text is collected.
 */
package by.briretor.webdic.rus;

import org.xml.sax.SAXException;

public class EnoughDataException extends SAXException
{
    private static final long serialVersionUID = -4669215088897594292L;
}
