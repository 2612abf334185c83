package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Cached downloads by local url: "mem://..." entries are held in memory (shared by all
 * instances), any other url in record stores (RecordWriter). open/store select the current entry
 * that openStream reads.
 */
public final class CacheStorage {

    private static final Hashtable memory = new Hashtable();

    private String current;

    private static boolean inMemory(String url) {
	return url.startsWith("mem://");
    }

    public final void open(String url) {
	current = url;
    }

    /**
     * Selects url as the current entry; with mustExist a missing entry throws.
     */
    public final void store(String url, boolean mustExist) throws StorageException {
	if (mustExist && !exists(url))
	    throw new StorageException("not cached: " + url);
	open(url);
    }

    public final InputStream openStream() throws StorageException {
	return new ByteArrayInputStream(readBytes(current));
    }

    public final boolean exists(String url) {
	if (inMemory(url))
	    return memory.containsKey(url);
	return RecordWriter.exists(url);
    }

    public final boolean isCached(String url) {
	return exists(url);
    }

    public final byte[] readBytes(String url) throws StorageException {
	if (inMemory(url)) {
	    byte[] data = (byte[]) memory.get(url);
	    if (data == null)
		throw new StorageException("not cached: " + url);
	    return data;
	}
	return RecordWriter.read(url);
    }

    public final byte[] read(String url) throws StorageException {
	return readBytes(url);
    }

    public final String readText(String url) throws StorageException {
	byte[] data = readBytes(url);
	try {
	    return new String(data, "UTF-8");
	} catch (Exception e) {
	    return new String(data);
	}
    }

    /**
     * Replaces the entry of url with data.
     */
    public final void write(String url, byte[] data) throws StorageException {
	if (inMemory(url))
	    memory.put(url, data);
	else
	    RecordWriter.write(url, data);
    }

    public final void remove(String url) throws StorageException {
	if (inMemory(url))
	    memory.remove(url);
	else
	    RecordWriter.delete(url);
    }

    /**
     * Takes the entry out of the cache and returns its data.
     */
    public final byte[] fetch(String url) throws StorageException {
	try {
	    return readBytes(url);
	} finally {
	    remove(url);
	}
    }

    /**
     * Ends the use of the current entry.
     */
    public final void close() {
	current = null;
    }
}
