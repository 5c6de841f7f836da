package app.map;

import app.util.DataReader;
import java.io.IOException;

/**
 * The shop's trades (/track.bin, TileGrid layout); row = trade. Columns: 1 item made, 2 price,
 * 5 number of materials, then from 6 on pairs of material item id and amount.
 */
public class TrackMap extends MapBase {
	
	TileGrid table = new TileGrid();
	
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_ONE = 1;
	public static final byte STATE_TWO = 2;
	public static final byte STATE_THREE = 3;
	public static final byte STATE_FOUR = 4;
	public static final byte STATE_FIVE = 5;
	
	public int getSize() {
		return getCursor();
	}
	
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
	
	public int getPointX(int recipe, int material) {
		return this.getValue(recipe, 6 + (material*2) );
	}
	
	public int getPointY(int recipe, int material) {
		return this.getValue(recipe, 6 + (material*2) + 1 );
	}
	
	public int getIndex(int x, int y) {
		return cellAt( x + (y*stride) );
	}
	
	public boolean canAffordAll(Grid bag, int recipe, int count) {
		for (int i = 0; i < getValue(recipe, 5); i++) {
			if (getPointY(recipe,i)*count > bag.getCost(getPointX(recipe,i))) {
				return false;
			}
		}
		return true;
	}
	
	public void applyAll(Grid bag, int recipe, int count) {
		for (int i = 0; i < getValue(recipe, 5); i++) {
			bag.addValue(getPointX(recipe,i), getPointY(recipe,i)*count);
		}
	}
	
	public boolean hasIncome(Grid bag, int recipe, int count, int percent) {
		if (getValue(recipe, 2)*count*percent/100 <= Grid.balance)
			return true;
		return false;
	}
	
	public boolean hasPower(Grid bag, int recipe, int count) {
		if (bag.getOwned( getValue(recipe, 1), count) > 0) {
			return true;
		}
		return false;
	}
	
	public byte tryBuild(Grid bag, int count, int percent) {
		int recipe = getSize();
		
		if (!hasIncome(bag,recipe,count,percent))
		{
			return STATE_ONE;
		}
		else if (!canAffordAll(bag,recipe,count))
		{
			return STATE_TWO;
		}
		else if (!hasPower(bag,recipe,count))
		{
			return STATE_THREE;
		}
		else
		{
			bag.addBalance( -(getValue(recipe, 2) * count * percent / 100) ); 
			applyAll(bag,recipe,count);
			bag.addCount( getValue(recipe, 1), count );
		}		
		return STATE_IDLE;
	}
	
}
