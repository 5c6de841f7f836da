package app.map;

import app.util.DataReader;
import java.io.IOException;

/**
 * A table of short rows of varying length, with optional strings that cells can index.
 */
public class TileGrid {
	
	short[][] values;
	String[] strings;
	
	public void clear(){
		if (strings != null){
			for (int i = 0; i < strings.length; i++){
				if (strings[i] != null) strings[i] = null;
			}
			strings = null;
		}
		
		if (values != null){
			for (int i = 0; i < values.length; i++){
				if (values[i] != null) values[i] = null;
			}
			values = null;
		}	
	}	
	
	/**
	 * Layout: a short string count and the strings, a short row count, then each row as a byte one
	 * larger than its column count followed by that many ints.
	 */
	public void load(DataReader in) throws IOException{
		// See if string count is valid
		short stringCount = in.readShort();
		if (stringCount > 0) {
			// Populates string array
			strings = new String[stringCount];
            for (int i = 0; i < stringCount; i++) {
				strings[i] = in.readString();
			}			
	    }
		// Now do the rows
        short rowCount = in.readShort();
		values = new short[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			// Load one row
			int cols = in.readByte() - 1;
			if (cols > 0) {
				values[i] = new short[cols];
				for (int j = 0; j < cols; j++) {
					values[i][j] = (short)in.readInt();
				}
			}
		}
	}
	
	public int getValue(int row, int col) {
		return values [row][col];
	}
	
	public String getString(int row, int col) {
		// The value at this point is an index into the string array
		return strings[ values[row][col] ];
	}
	
}
