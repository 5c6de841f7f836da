/*
 * Holds the shop's trade table from a TileGrid, one row per trade, and works on the trade picked
 * by the MapBase cursor. tryBuild checks money, then materials, then the made item, and returns
 * the first failing STATE code. Only when all three pass does it charge the balance, spend
 * materials and add the made item to bag.
 */
package app.map;

import app.util.DataReader;
import java.io.IOException;

/**
 * The shop's trades (/track.bin, TileGrid layout); row = trade. Columns: 1 item made, 2 price,
 * 5 number of materials, then from 6 on pairs of material item id and amount.
 */
public class TrackMap extends MapBase {
	
	TileGrid table = new TileGrid();
	
	public static final byte STATE_DONE = 0;
	public static final byte STATE_NO_MONEY = 1;
	public static final byte STATE_NO_MATERIALS = 2;
	public static final byte STATE_NO_ITEM = 3;
	public static final byte STATE_FOUR = 4;
	public static final byte STATE_FIVE = 5;
	
	public int getSelectedRow() {
		return getCursor();
	}
	
	/**
	 * The reader is closed in the finally block even when load throws, and reset() runs only after
	 * a successful load.
	 */
	public TrackMap( String fileName ) throws IOException {
		// Opens a reader for the trade table
		DataReader file = new DataReader( fileName );
		// Loads the table from the reader
		try {
			table.load(file);
		} finally {
			file.close();
		}
		file = null;
		reset();
	}
	
	public void close(){
		if (table != null){
			table.clear();
			table = null;
		}
		reset();
	}
	
	/**
	 * Column 0 of the trade's row.
	 */
	int getCellValue(int index){
		return table.getValue( index, 0 );
	}
	
	int getCount(){
		return table.values.length;
	}
	
	public int getRowCount() {
		return table.values.length;
	}
	
	public int getValue(int row, int col) {
		return table.getValue(row,col);
	}
	
	/**
	 * Material m sits in column 6+2m with its amount in the next column; example: m=1 uses columns
	 * 8 and 9.
	 */
	public int getMaterialId(int recipe, int material) {
		return this.getValue(recipe, 6 + (material*2) );
	}
	
	public int getMaterialAmount(int recipe, int material) {
		return this.getValue(recipe, 6 + (material*2) + 1 );
	}
	
	public int getIndex(int x, int y) {
		return cellAt( x + (y*stride) );
	}
	
	/**
	 * Every material listed in column 5 must be held at amount times count; the first shortfall
	 * fails.
	 */
	public boolean hasMaterials(Grid bag, int recipe, int count) {
		for (int i = 0; i < getValue(recipe, 5); i++) {
			if (getMaterialAmount(recipe,i)*count > bag.getAmount(getMaterialId(recipe,i))) {
				return false;
			}
		}
		return true;
	}
	
	public void spendMaterials(Grid bag, int recipe, int count) {
		for (int i = 0; i < getValue(recipe, 5); i++) {
			bag.spendMaterial(getMaterialId(recipe,i), getMaterialAmount(recipe,i)*count);
		}
	}
	
	public boolean hasMoney(Grid bag, int recipe, int count, int percent) {
		// Cost is price times count, scaled by percent with integer division. Example: price 45,
		// count 3, percent 80 gives 135*80/100 = 108, checked against the shared Grid.balance.
		if (getValue(recipe, 2)*count*percent/100 <= Grid.balance)
			return true;
		return false;
	}
	
	public boolean hasItem(Grid bag, int recipe, int count) {
		if (bag.getOwned( getValue(recipe, 1), count) > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The check order decides which STATE code is reported when several fail. The charge uses the
	 * same formula as hasMoney.
	 */
	public byte tryBuild(Grid bag, int count, int percent) {
		int recipe = getSelectedRow();
		
		if (!hasMoney(bag,recipe,count,percent))
		{
			return STATE_NO_MONEY;
		}
		else if (!hasMaterials(bag,recipe,count))
		{
			return STATE_NO_MATERIALS;
		}
		else if (!hasItem(bag,recipe,count))
		{
			return STATE_NO_ITEM;
		}
		else
		{
			bag.addBalance( -(getValue(recipe, 2) * count * percent / 100) ); 
			spendMaterials(bag,recipe,count);
			bag.addCount( getValue(recipe, 1), count );
		}		
		return STATE_DONE;
	}
	
}
