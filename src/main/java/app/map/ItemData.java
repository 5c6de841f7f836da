package app.map;

import app.util.DataReader;

/**
 * The item table (/item.bin, TileGrid layout); row = item id. Columns: 0 icon, 1 name (string), 2 text (string),
 * 3 price, 4 chest code it lies in (0 none), 7 type (0 HP potion, 1 MP potion, 2 armour, 3 weapon, 7 special;
 * in rows 75..83 the mission that grants it), 8 amount or power (MP cost of the skills 58..69).
 */
public class ItemData {

    public static TileGrid table = new TileGrid();

    static {
        try {
            DataReader in = new DataReader("/item.bin");
            table.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Number of item ids. */
    public static int getCount() {
        return table.values.length;
    }

    public static String getItemName(int item, int field) {
        return table.getString(item, field);
    }

    public static int getValue(int item, int field) {
        return table.getValue(item, field);
    }
}
