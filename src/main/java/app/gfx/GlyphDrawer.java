package app.gfx;

import javax.microedition.lcdui.*;
import java.io.*;

public class GlyphDrawer {

    public static void drawGlyph(Graphics g, int glyph, int x, int y, int anchor) {
    }

    public static void drawNumber(Graphics g, int font, int value, int x, int y, int anchor) {
    }
}
