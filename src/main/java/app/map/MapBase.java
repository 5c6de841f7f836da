package app.map;

/**
 * A list laid out in rows of stride cells, with a cursor on one entry.
 * itemTable is the item table (prices in column 3).
 */
public abstract class MapBase {

	public int stride = 1;

	public TileGrid itemTable = ItemData.table;

	int cursor;

	abstract int getCount();

	// list index of a cell position (x + y * stride)
	public int cellAt(int pos) {
		return pos;
	}

	public int getCursor() {
		return cursor;
	}

	// moves the cursor by step entries, staying inside the list
	public void moveCursor(int step) {
		cursor += step;
		// On an empty list the cursor ends at 0: the -1 from the first check is raised by the
		// second.
		if (cursor >= getCount())
			cursor = getCount() - 1;
		if (cursor < 0)
			cursor = 0;
	}

	public void reset() {
		cursor = 0;
	}
}
