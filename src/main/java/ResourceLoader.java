import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.util.DataReader;

/**
 * The game's record stores: store n is the record store name + n, record 1.
 * An empty store holds the single byte -1.
 */
public class ResourceLoader {

	private static String storeName;
	private static byte[] buffer;
	private static int position;

	public static int decodeInt(byte a, byte b, byte c, byte d) {
		return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (c & 0xFF) << 8 | (d & 0xFF);
	}

	public static int getPosition() {
		return position;
	}

	public static void load(String name) {
		storeName = name;
	}

	// opens stores 0..count-1 and marks the empty ones
	public static void load(byte count, boolean create) {
		for (int i = 0; i < count; i++) {
			try {
				RecordStore store = RecordStore.openRecordStore(storeName + i, create);
				if (store.getNumRecords() == 0) {
					byte[] empty = { -1 };
					store.addRecord(empty, 0, 1);
				}
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	// record of a store, at least len bytes; byte 0 is -1 when the store is empty
	public static byte[] readRecord(byte store, int len) {
		byte[] data = null;
		try {
			data = DataReader.rmsLoad(storeName + store);
		} catch (RecordStoreException e) {
		}
		if (data == null || data.length == 0) {
			data = new byte[1];
			data[0] = -1;
		}
		if (data.length < len) {
			byte[] full = new byte[len];
			System.arraycopy(data, 0, full, 0, data.length);
			data = full;
		}
		return data;
	}

	public static void resetStream() {
		position = 0;
	}

	public static void setSize(int n) {
		buffer = new byte[n];
	}

	public static void writeByte(byte b) {
		buffer[position++] = b;
	}

	public static void writeInt(int v) {
		writeByte((byte) (v >> 24));
		writeByte((byte) (v >> 16));
		writeByte((byte) (v >> 8));
		writeByte((byte) v);
	}

	public static void writeRecord(int len, byte store) {
		DataReader.rmsSave(storeName + store, buffer, len);
	}
}
