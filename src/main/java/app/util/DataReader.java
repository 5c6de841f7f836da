/*
 * Reads a bundled resource in order through a DataInputStream, with numbers big-endian, and loads
 * or saves record 1 of a named RMS record store as a whole byte array. Each static store call
 * opens the store, works on it and closes it in a finally block, so no store stays open between
 * calls. The reader methods must be called in the file's field order, and close releases the
 * stream.
 */
package app.util;

import java.io.*;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Sequential reader of a resource file: big-endian numbers, strings as u16 length + UTF-8 */
public class DataReader {

    private DataInputStream in;

    public DataReader(String path) throws IOException {
        InputStream stream = getClass().getResourceAsStream(path);
        // getResourceAsStream returns null for a missing resource, and turning that into an
        // IOException that carries the path lets callers handle a single exception type.
        if (stream == null) {
            throw new IOException(path);
        }
        in = new DataInputStream(stream);
    }

    /** record 1 of the record store (RecordStoreNotFoundException when there is none), null when it is empty */
    public static byte[] rmsLoad(String name) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** writes data[0..len) as record 1 of the record store */
    public static void rmsSave(String name, byte[] data, int len) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                // A new store has no records, so addRecord creates record 1; later saves overwrite
                // it with setRecord, which keeps the store at one record.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, len);
                } else {
                    rs.setRecord(1, data, 0, len);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    public void close() throws IOException {
        in.close();
    }

    public InputStream getStream() {
        return in;
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public byte[] readBytes(byte[] buf, int off, int len) throws IOException {
        in.readFully(buf, off, len);
        return buf;
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    /**
     * readUTF reads an unsigned 16-bit length and then modified UTF-8 bytes, so one string holds
     * at most 65535 encoded bytes.
     */
    public String readString() throws IOException {
        return in.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return in.readUnsignedByte();
    }

    public void skip(int n) throws IOException {
        in.skipBytes(n);
    }
}
