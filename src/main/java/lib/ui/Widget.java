package lib.ui;

import javax.microedition.lcdui.*;
import java.io.*;

public class Widget {

    public Widget(int x, int y, int w, int h) {
    }

    public void clear() {
    }

    public void clearState() {
    }

    public byte hitZone(int x, int y) {
        return (byte) 0;
    }

    public void setActive(int x, int y) {
    }
}
