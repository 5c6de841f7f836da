package app.gfx;

import javax.microedition.lcdui.*;

/** Small glyphs and numbers drawn centred (anchor 3) in the current colour; no glyph art ships, so a glyph is a small square */
public class GlyphDrawer {

    static final int GLYPH_SIZE = 8;

    public static void drawGlyph(Graphics g, int glyph, int x, int y, int anchor) {
        g.fillRect(x - GLYPH_SIZE / 2, y - GLYPH_SIZE / 2, GLYPH_SIZE, GLYPH_SIZE);
    }

    public static void drawNumber(Graphics g, int font, int value, int x, int y, int anchor) {
        g.drawString(String.valueOf(value), x, y - g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }
}
