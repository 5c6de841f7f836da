/*
 * Loads a list of item ids from the file: a short count, then that many shorts. The MapBase cursor
 * picks the current item. Prices come from column 3 of itemTable, scaled by count and percent, and
 * charge and refund move the balance and item counts in bag.
 */
package app.map;

import app.util.DataReader;
import java.io.IOException;

/**
 * The goods the shop sells (/shop.bin): a list of item ids, priced by the item table.
 */
public class ValueList extends MapBase {
	
 	short[] items;
	short count;
	
	int getCount() {
		return count;
	}
	
	/**
	 * The value shown for a cell is column 0 of that item's row in itemTable.
	 */
	int getCellValue(int index){
		return itemTable.getValue( items[index], 0);
	}
		
	public ValueList( String fileName ) throws IOException {
		// Opens a reader for the goods list
		DataReader file = new DataReader( fileName );
		// Only a single array of item ids is stored
		try {
			count = file.readShort();
			// A count of zero or less leaves items null.
			if (count > 0){
				items = new short[count];
				for (int i = 0; i < count; i++){
					items[i] = file.readShort();
				}
			}
		} finally {
			file.close();
		}
		reset();
	}
	
	public void clear(){
		if (items != null){
			items = null;
		}
		reset();
	}
	
	public int getSize() {
		return count;
	}
	
	/**
	 * Example: price 20, count 2, percent 150 needs a balance of at least 60.
	 */
	public boolean canAffordCost(int count, int percent) {
		if (Grid.balance >= itemTable.getValue(getCurrent(), 3)*count*percent/100)
			return true;
		return false;
	}
	
	public boolean hasItem(Grid bag, int mult) {
		if (bag.getOwned( getCurrent(), mult) > 0) {
			return true;
		}
		return false;
	}
	
	public void charge(Grid bag, int count, int percent) {
		bag.addBalance( -(count * itemTable.getValue(getCurrent(), 3) * percent/100) );
		bag.addCount( getCurrent(), count );
	}
	
	/**
	 * The price comes from bag's selected item, not from this list's current item.
	 */
	public void refund(Grid bag, int count, int percent) {
		bag.addBalance( (count * itemTable.getValue( bag.getSelected(), 3) * percent/100) );
		bag.sellSelected( count );
	}
	
	public int getCurrent() {
		return items[ getCursor()];
	}
	
	/**
	 * A position outside the list gives -1 instead of throwing.
	 */
	public int getAt(int x, int y) {
		int index = cellAt( x+(y*stride) );
		if (index >= 0 && index < count) {
			return items[index];
		}
		return -1;
	}
	
}
