package unnamed;

/**
 * Mime type by file extension.
 */
public final class MimeTypes {

    private static final String[] TYPES = {
	"mp4", "video/mp4",
	"3gp", "video/3gpp",
	"wav", "audio/x-wav",
	"mp3", "audio/mpeg",
	"amr", "audio/amr",
	"aac", "audio/aac",
	"jpg", "image/jpeg",
	"png", "image/png",
	"xml", "text/xml",
    };

    /**
     * "test.wav" gives "audio/x-wav"; an unknown extension gives null.
     */
    public final String getMimeType(String fileName) {
	String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	for (int i = 0; i < TYPES.length; i += 2) {
	    if (TYPES[i].equals(ext))
		return TYPES[i + 1];
	}
	return null;
    }
}
