package engine.ui.text;

import javax.microedition.lcdui.*;
import java.io.*;

public class TextRenderer {

    public TextRenderer(Font f, int a, int b) {
    }

    public static void init(String[] data) {
    }

    public boolean draw(String s, int w, int h, boolean b, int c1, int c2) {
        return false;
    }

    public void drawAt(Graphics g, int x, int y) {
    }

    public boolean isReady() {
        return false;
    }

    public void nextPage() {
    }

    public int pageCount() {
        return 0;
    }

    public int pageIndex() {
        return 0;
    }

    public void previousPage() {
    }

    public void reset() {
    }
}
