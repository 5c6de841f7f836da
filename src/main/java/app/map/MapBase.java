package app.map;

import javax.microedition.lcdui.*;
import java.io.*;

public class MapBase {

    public MapBase() {
    }

    public int cellAt(int pos) {
        return 0;
    }

    public int getCursor() {
        return 0;
    }

    public void reset() {
    }

    public int stride;

    public app.map.TileGrid tiles;
}
