package app.map;

import app.util.DataReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStoreException;

/**
 * The hero's belongings: one row per item id. Column ENTRY holds the entry of that id
 * (1 = skill/equipment owned, flags), column COUNT the number of that item in the bag.
 * The bag lists the ids with a count in id order; each page keeps the id under its cursor
 * (page 0 = the bag). The money is the static balance.
 */
public class Grid {

	static final int ENTRY = 0;
	static final int COUNT = 1;
	static final int ROWS = 128;

	public static int balance;

	/**
	 * Rows are indexed by item id, so ids must be 0 to 127.
	 */
	int[][] cells = new int[ROWS][2];
	int[] cursors = new int[1];

	public void addBalance(int amount) {
		balance += amount;
	}

	public void addCoins(int n) {
		balance += n;
	}

	// changes the bag count of an item; the cursor moves on when its stack is gone
	public void addCount(int item, int n) {
		cells[item][COUNT] += n;
		// When the cursor's stack is gone it moves to the stack now at the same list position;
		// e.g. stacks 3, 7, 9 with 7 emptied put it on 9, and emptying 9 puts it on 7, the last.
		if (getCursor(0) < 0) {
			setCursorPosition(getCursorPosition());
		}
	}

	public void addItem(int item, int n) {
		addCount(item, n);
	}

	// spends n of a material
	public void spendMaterial(int item, int n) {
		addCount(item, -n);
	}

	public void clearCell(int item) {
		addCount(item, -cells[item][COUNT]);
	}

	public void flush(int rec) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Record: s32 balance then 128 pairs of s16 entry and count, 516 bytes.
			out.writeInt(balance);
			for (int i = 0; i < ROWS; i++) {
				out.writeShort(cells[i][ENTRY]);
				out.writeShort(cells[i][COUNT]);
			}
			byte[] data = bytes.toByteArray();
			DataReader.rmsSave("grid" + rec, data, data.length);
		} catch (IOException e) {
		}
	}

	public void reload(int rec) throws IOException, RecordStoreException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(DataReader.rmsLoad("grid" + rec)));
		// balance is static, so reloading any Grid sets it for all.
		balance = in.readInt();
		for (int i = 0; i < ROWS; i++) {
			cells[i][ENTRY] = in.readShort();
			cells[i][COUNT] = in.readShort();
		}
		in.close();
	}

	public int getCell(int id, int col) {
		return cells[id][col];
	}

	public void setCell(int id, int col, int v) {
		cells[id][col] = v;
	}

	// amount of a material in the bag
	public int getAmount(int item) {
		return cells[item][COUNT];
	}

	// position of the bag cursor in the list
	public int getCursorPosition() {
		int n = 0;
		// Counts stacks before the cursor id; e.g. stacks 2, 5, 9 with cursor 9 gives 2.
		for (int i = 0; i < cursors[0] && i < ROWS; i++) {
			if (cells[i][COUNT] > 0)
				n++;
		}
		return n;
	}

	// puts the bag cursor on the n-th stack (the first or the last one when out of range)
	public void setCursorPosition(int n) {
		for (int i = 0; i < ROWS; i++) {
			if (cells[i][COUNT] > 0) {
				cursors[0] = i;
				// n is 0-based; n past the end leaves the last stack; an empty bag leaves the
				// cursor unchanged.
				if (n-- <= 0)
					break;
			}
		}
	}

	// id under the cursor of a page, -1 when there is none
	public int getCursor(int page) {
		int id = cursors[page];
		if (id >= 0 && id < ROWS && cells[id][COUNT] > 0)
			return id;
		return -1;
	}

	public void setCursor(int item) {
		cursors[0] = item;
	}

	public void setCursorByte(int page, byte id) {
		cursors[page] = id;
	}

	// number of stacks in the bag
	public int getLimit() {
		return getSize(0);
	}

	/**
	 * page is not used; this always counts the bag.
	 */
	public int getSize(int page) {
		int n = 0;
		for (int i = 0; i < ROWS; i++) {
			if (cells[i][COUNT] > 0)
				n++;
		}
		return n;
	}

	// count of an item in the bag (the callers test > 0 for any multiplier)
	public int getOwned(int item, int mult) {
		return cells[item][COUNT];
	}

	public int getSelected() {
		return getCursor(0);
	}

	// takes n of the selected item out of the bag (sold)
	public void sellSelected(int n) {
		// Needs a selected stack; with none the id is -1 and the index throws.
		addCount(getSelected(), -n);
	}

	// puts n of an item back into the bag
	public void putBack(int item, int n) {
		addCount(item, n);
	}

	// uses up n of an item
	public void useUp(int item, int n) {
		addCount(item, -n);
	}

	public void setAmount(int item, int n) {
		addCount(item, n - cells[item][COUNT]);
	}
}
