package app.map;

import app.util.DataReader;
import java.io.IOException;

public class ValueList extends MapBase {
	
 	short[] values;
	short count;
	
	int getCount() {
		return count;
	}
	
	int getCellValue(int index){
		return tiles.getValue( values[index], 0);
	}
		
	public ValueList( String mapName ) throws IOException {
		// Opens a reader for the map data
		DataReader file = new DataReader( mapName );
		// Only a single array of values is stored
		try {
			count = file.readShort();
			if (count > 0){
				values = new short[count];
				for (int i = 0; i < count; i++){
					values[i] = file.readShort();
				}
			}
		} finally {
			file.close();
		}
		reset();
	}
	
	public void clear(){
		if (values != null){
			values = null;
		}
		reset();
	}
	
	public int getSize() {
		return count;
	}
	
	public boolean canAffordCost(int dir, int mult) {
		if (Grid.balance >= tiles.getValue(getCurrent(), 3)*dir*mult/100)
			return true;
		return false;
	}
	
	public boolean hasCredit(Grid status, int mult) {
		if (status.getOwned( getCurrent(), mult) > 0) {
			return true;
		}
		return false;
	}
	
	public void charge(Grid status, int dir, int mult) {
		status.addBalance( -(dir * tiles.getValue(getCurrent(), 3) * mult/100) );
		status.addCount( getCurrent(), dir );
	}
	
	public void refund(Grid status, int dir, int mult) {
		status.addBalance( (dir * tiles.getValue( status.getSelected(), 3) * mult/100) );
		status.setLast( dir );
	}
	
	public int getCurrent() {
		return values[ getCursor()];
	}
	
	public int getAt(int x, int y) {
		int index = cellAt( x+(y*stride) );
		if (index >= 0 && index < count) {
			return values[index];
		}
		return -1;
	}
	
}
