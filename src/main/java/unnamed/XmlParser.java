/*
 * Reads a document with kxml2's pull parser into an XmlDocument around the root XmlElement, which
 * getDocument returns; readElement recurses once per nested start tag.
 */
package unnamed;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the element tree of a document with kxml2's pull parser.
 */
public final class XmlParser {

    private XmlDocument document;

    /**
     * Malformed XML throws an IOException with the parser's message.
     */
    public final void parse(XmlReaderSource source) throws IOException {
	KXmlParser parser = new KXmlParser();
	try {
	    parser.setInput(source.getReader());
	    // Skips events before the root's start tag; reaching the end first means the input has no
	    // root element.
	    while (parser.next() != XmlPullParser.START_TAG) {
		if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
		    throw new IOException("no root element");
	    }
	    // document is set only here, so a failed parse leaves the earlier result, or null before
	    // any parse.
	    document = new XmlDocument(readElement(parser));
	} catch (XmlPullParserException e) {
	    throw new IOException(e.getMessage());
	}
    }

    private static XmlElement readElement(KXmlParser parser)
	    throws IOException, XmlPullParserException {
	XmlElement element = new XmlElement(parser.getName());
	for (int i = 0; i < parser.getAttributeCount(); i++)
	    element.addAttribute(new XmlAttribute(parser.getAttributeName(i), parser.getAttributeValue(i)));
	// Consumes events up to this element's end tag, so the caller resumes after it;
	// whitespace-only text is dropped.
	while (true) {
	    int event = parser.next();
	    if (event == XmlPullParser.START_TAG)
		element.addItem(readElement(parser));
	    else if (event == XmlPullParser.TEXT && !parser.isWhitespace())
		element.addItem(parser.getText());
	    else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT)
		return element;
	}
    }

    public final XmlDocument getDocument() {
	return document;
    }
}
