package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Cache entries in record stores. The entry of url lives in two stores named by
 * buildStoreName(url + ".0", prefix) (the data, in records of at most Buffers.maxBufferSize bytes)
 * and buildStoreName(url + ".meta", prefix) (the url, written last, so only complete entries
 * exist). The prefix says what the entry is: home thumbnails "theommpe", promo icons "taepmppr",
 * channel pages "tcehmapn", other icons and clips "tcelmipp" (the last two are dropped at start).
 */
public final class RecordWriter {

    private RecordWriter() {
    }

    /**
     * Record store names hold at most 32 characters: the prefix, then the hash and length of name
     * in hex.
     */
    public static String buildStoreName(String name, String prefix) {
	return prefix + Integer.toHexString(name.hashCode()) + Integer.toHexString(name.length());
    }

    static String prefixFor(String url) {
	if (url.indexOf("_apppr-") != -1)
	    return "taepmppr";
	if (url.startsWith("rms://chan-"))
	    return "tcehmapn";
	if (url.endsWith("_" + UrlUtils.getSizeFolder((byte) 1)))
	    return "theommpe";
	return "tcelmipp";
    }

    private static String dataStore(String url) {
	return buildStoreName(url + ".0", prefixFor(url));
    }

    private static String metaStore(String url) {
	return buildStoreName(url + ".meta", prefixFor(url));
    }

    static void write(String url, byte[] data) throws StorageException {
	delete(url);
	RecordStore rs = null;
	try {
	    rs = RecordStore.openRecordStore(dataStore(url), true);
	    int chunk = Buffers.maxBufferSize;
	    for (int off = 0; off < data.length; off += chunk)
		rs.addRecord(data, off, Math.min(chunk, data.length - off));
	    rs.closeRecordStore();
	    rs = RecordStore.openRecordStore(metaStore(url), true);
	    byte[] name = url.getBytes();
	    rs.addRecord(name, 0, name.length);
	    rs.closeRecordStore();
	    rs = null;
	} catch (RecordStoreFullException e) {
	    close(rs);
	    delete(url);
	    throw new StorageException("storage full");
	} catch (Exception e) {
	    close(rs);
	    delete(url);
	    throw new StorageException(e.toString());
	}
    }

    private static void close(RecordStore rs) {
	try {
	    if (rs != null)
		rs.closeRecordStore();
	} catch (Exception e) {
	}
    }

    static boolean exists(String url) {
	try {
	    RecordStore.openRecordStore(metaStore(url), false).closeRecordStore();
	    return true;
	} catch (Exception e) {
	    return false;
	}
    }

    static byte[] read(String url) throws StorageException {
	if (!exists(url))
	    throw new StorageException("not cached: " + url);
	RecordStore rs = null;
	try {
	    rs = RecordStore.openRecordStore(dataStore(url), false);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    int next = rs.getNextRecordID();
	    for (int id = 1; id < next; id++) {
		byte[] record = rs.getRecord(id);
		if (record != null)
		    out.write(record);
	    }
	    rs.closeRecordStore();
	    return out.toByteArray();
	} catch (Exception e) {
	    close(rs);
	    throw new StorageException(e.toString());
	}
    }

    static void delete(String url) {
	String[] names = { metaStore(url), dataStore(url) };
	for (int i = 0; i < names.length; i++) {
	    try {
		RecordStore.deleteRecordStore(names[i]);
	    } catch (RecordStoreNotFoundException e) {
		// nothing stored under that name
	    } catch (Exception e) {
		// still open elsewhere; it is replaced on the next write
	    }
	}
    }
}
