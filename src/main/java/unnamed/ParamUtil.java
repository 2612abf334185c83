package unnamed;

import java.util.Vector;

/**
 * Helpers for "/key/value/" event paths.
 */
public final class ParamUtil {

    private ParamUtil() {
    }

    /**
     * Percent-encodes every character but letters, digits, '-', '_' and '.', so the text is one
     * path part ("a b/c" gives "a%20b%2Fc").
     */
    public static String encode(String text) {
	if (text == null)
	    return null;
	StringBuffer out = new StringBuffer();
	byte[] bytes;
	try {
	    bytes = text.getBytes("UTF-8");
	} catch (Exception e) {
	    bytes = text.getBytes();
	}
	for (int i = 0; i < bytes.length; i++) {
	    int c = bytes[i] & 0xff;
	    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
		    || c == '-' || c == '_' || c == '.') {
		out.append((char) c);
	    } else {
		out.append('%').append("0123456789ABCDEF".charAt(c >> 4))
			.append("0123456789ABCDEF".charAt(c & 0xf));
	    }
	}
	return out.toString();
    }

    /**
     * The part after key in parts, e.g. "creq" for "event" in [event, creq, chanid, c1]; null when
     * key is absent or last.
     */
    public static String get(String key, Vector parts) {
	int i = parts.indexOf(key);
	if (i == -1 || i + 1 >= parts.size())
	    return null;
	return (String) parts.elementAt(i + 1);
    }

    /**
     * Appends the parts of text between separators to parts ("a b" gives a, b; empty parts are
     * kept). A null text adds nothing.
     */
    public static void split(String text, String separator, Vector parts) {
	if (text == null)
	    return;
	int start = 0;
	int end;
	while ((end = text.indexOf(separator, start)) != -1) {
	    parts.addElement(text.substring(start, end));
	    start = end + separator.length();
	}
	parts.addElement(text.substring(start));
    }
}
