package app.map;

import app.util.DataReader;
import java.io.IOException;

public class TrackMap extends MapBase {
	
	TileGrid grid = new TileGrid();
	
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_ONE = 1;
	public static final byte STATE_TWO = 2;
	public static final byte STATE_THREE = 3;
	public static final byte STATE_FOUR = 4;
	public static final byte STATE_FIVE = 5;
	
	public int getSize() {
		return getCursor();
	}
	
	public TrackMap( String mapName ) throws IOException {
		// Opens a reader for the map data
		DataReader file = new DataReader( mapName );
		// Loads the tile grid from the reader
		try {
			grid.load(file);
		} finally {
			file.close();
		}
		file = null;
		reset();
	}
	
	public void close(){
		if (grid != null){
			grid.clear();
			grid = null;
		}
		reset();
	}
	
	int getCellValue(int index){
		return grid.getValue( index, 0 );
	}
	
	int getCount(){
		return grid.values.length;
	}
	
	public int getRowCount() {
		return grid.values.length;
	}
	
	public int getValue(int index, int offset) {
		return grid.getValue(index,offset);
	}
	
	public int getPointX(int tileIndex, int pointIndex) {
		return this.getValue(tileIndex, 6 + (pointIndex*2) );
	}
	
	public int getPointY(int tileIndex, int pointIndex) {
		return this.getValue(tileIndex, 6 + (pointIndex*2) + 1 );
	}
	
	public int getIndex(int x, int y) {
		return cellAt( x + (y*stride) );
	}
	
	public boolean canAffordAll(Grid status, int tileIndex, int mult) {
		for (int i = 0; i < getValue(tileIndex, 5); i++) {
			if (getPointY(tileIndex,i)*mult > status.getCost(getPointX(tileIndex,i))) {
				return false;
			}
		}
		return true;
	}
	
	public void applyAll(Grid status, int tileIndex, int mult) {
		for (int i = 0; i < getValue(tileIndex, 5); i++) {
			status.addValue(getPointX(tileIndex,i), getPointY(tileIndex,i)*mult);
		}
	}
	
	public boolean hasIncome(Grid status, int tileIndex, int mult, int percent) {
		if (getValue(tileIndex, 2)*mult*percent/100 <= status.balance)
			return true;
		return false;
	}
	
	public boolean hasPower(Grid status, int tileIndex, int power) {
		if (status.getOwned( getValue(tileIndex, 1), power) > 0) {
			return true;
		}
		return false;
	}
	
	public byte tryBuild(Grid status, int percent, int mult) {
		int tileIndex = getSize();
		
		if (!hasIncome(status,tileIndex,percent,mult))
		{
			return STATE_ONE;
		}
		else if (!canAffordAll(status,tileIndex,percent))
		{
			return STATE_TWO;
		}
		else if (!hasPower(status,tileIndex,percent))
		{
			return STATE_THREE;
		}
		else
		{
			status.addBalance( -(getValue(tileIndex, 2) * percent * mult / 100) ); 
			applyAll(status,tileIndex,percent);
			status.addCount( getValue(tileIndex, 1), percent );
		}		
		return STATE_IDLE;
	}
	
}
