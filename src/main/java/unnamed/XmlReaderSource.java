package unnamed;

import java.io.Reader;

/**
 * The character input an XmlParser reads.
 */
public final class XmlReaderSource {

    private final Reader reader;

    public XmlReaderSource(Reader reader) {
	this.reader = reader;
    }

    public final Reader getReader() {
	return reader;
    }
}
