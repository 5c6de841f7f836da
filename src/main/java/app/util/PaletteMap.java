package app.util;

import javax.microedition.lcdui.*;
import java.io.*;

public class PaletteMap {

    public static int[] applyPalette(int[] pixels, int count, int color) {
        return null;
    }

    public static int lookup(byte b) {
        return 0;
    }

    public static int alpha;

}
