package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Key/value pairs in one record store, one record per key (UTF key, UTF value). Values are also
 * held in memory, so a failed write still keeps the value for this run.
 */
public final class SettingsStore {

    private RecordStore store;
    private final Hashtable values = new Hashtable();
    private final Hashtable recordIds = new Hashtable();

    public SettingsStore() {
    }

    /**
     * Opens (creating it if needed) the named store and loads its pairs; any store opened before
     * is closed.
     */
    public final synchronized void open(String name) throws StorageException {
	close();
	try {
	    store = RecordStore.openRecordStore(name, true);
	    RecordEnumeration records = store.enumerateRecords(null, null, false);
	    while (records.hasNextElement()) {
		int id = records.nextRecordId();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		String key = in.readUTF();
		values.put(key, in.readUTF());
		recordIds.put(key, new Integer(id));
	    }
	    records.destroy();
	} catch (Exception e) {
	    throw new StorageException(e.toString());
	}
    }

    private void close() {
	values.clear();
	recordIds.clear();
	try {
	    if (store != null)
		store.closeRecordStore();
	} catch (Exception e) {
	}
	store = null;
    }

    /**
     * Returns null for a key without a value.
     */
    public final synchronized String read(String key) {
	return (String) values.get(key);
    }

    /**
     * A null value removes the key.
     */
    public final synchronized void write(String key, String value) throws StorageException {
	Integer id = (Integer) recordIds.get(key);
	if (value == null) {
	    values.remove(key);
	    recordIds.remove(key);
	} else {
	    values.put(key, value);
	}
	if (store == null)
	    return;
	try {
	    if (value == null) {
		if (id != null)
		    store.deleteRecord(id.intValue());
		return;
	    }
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    DataOutputStream out = new DataOutputStream(bytes);
	    out.writeUTF(key);
	    out.writeUTF(value);
	    byte[] data = bytes.toByteArray();
	    if (id == null)
		recordIds.put(key, new Integer(store.addRecord(data, 0, data.length)));
	    else
		store.setRecord(id.intValue(), data, 0, data.length);
	} catch (RecordStoreFullException e) {
	    throw new StorageException("storage full");
	} catch (Exception e) {
	    throw new StorageException(e.toString());
	}
    }

    public final void put(String key, String value) throws StorageException {
	write(key, value);
    }

    public final synchronized Enumeration keys() {
	return values.keys();
    }

    public final synchronized int size() {
	return values.size();
    }

    /**
     * Deletes the store and opens it again empty.
     */
    public final synchronized void clear() throws StorageException {
	String name = null;
	try {
	    name = store.getName();
	    close();
	    RecordStore.deleteRecordStore(name);
	} catch (Exception e) {
	}
	if (name != null)
	    open(name);
    }

    /**
     * True when a store of that name exists and holds a pair (a marker written with put).
     */
    public static boolean isSet(String name) {
	try {
	    RecordStore rs = RecordStore.openRecordStore(name, false);
	    int n = rs.getNumRecords();
	    rs.closeRecordStore();
	    return n > 0;
	} catch (Exception e) {
	    return false;
	}
    }
}
