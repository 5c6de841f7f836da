package app.map;

import javax.microedition.lcdui.*;
import java.io.*;

public class ItemData {

    public static String getItemName(int item, int field) {
        return null;
    }

    public static int getValue(int item, int field) {
        return 0;
    }
}
