package unnamed;

/**
 * Turns text into a compact id: the 64-bit FNV-1a hash of its UTF-8 bytes as 16 hex digits.
 */
public final class StringEncoder {

    private StringEncoder() {
    }

    public static String encode(String text) {
	byte[] bytes;
	try {
	    bytes = text.getBytes("UTF-8");
	} catch (Exception e) {
	    bytes = text.getBytes();
	}
	long hash = 0xcbf29ce484222325L;
	for (int i = 0; i < bytes.length; i++) {
	    hash ^= bytes[i] & 0xff;
	    hash *= 0x100000001b3L;
	}
	StringBuffer out = new StringBuffer();
	for (int shift = 60; shift >= 0; shift -= 4)
	    out.append("0123456789abcdef".charAt((int) (hash >>> shift) & 0xf));
	return out.toString();
    }
}
