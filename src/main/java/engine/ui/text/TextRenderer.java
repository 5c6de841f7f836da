package engine.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays a text out in a box of lines and pages and draws the current page.
 * Markup of the game's texts: "#r" starts a new line, "#c0" goes back to the text's colour,
 * "#c1" and "#c2" are the two highlight colours; any other '#' is drawn as it is.
 */
public class TextRenderer {

    /** Colours of #c1 (keys) and #c2 (actions); #c0 is the colour the text is laid out with. */
    static final int COLOR_KEY = 0xffff00;
    static final int COLOR_ACTION = 0x00ff00;

    /** The game's text table (GameScene.textData). */
    static String[] texts;

    Font font;
    int lineGap;
    int charGap;
    int lineHeight;
    int linesPerPage;
    int page;
    boolean shadow;
    int shadowColor;
    Vector lines;
    Vector lineColors;

    public TextRenderer(Font f, int a, int b) {
        font = f;
        lineGap = a;
        charGap = b;
    }

    public static void init(String[] data) {
        texts = data;
    }

    /** Lays s out in lines of width w and pages of height h, in colour c2 (with a c1 shadow when b). */
    public boolean draw(String s, int w, int h, boolean b, int c1, int c2) {
        reset();
        shadow = b;
        shadowColor = c1;
        lineHeight = font.getHeight() + lineGap;
        linesPerPage = h / lineHeight;
        if (linesPerPage < 1) {
            linesPerPage = 1;
        }
        lines = new Vector();
        lineColors = new Vector();
        int length = s.length();
        StringBuffer line = new StringBuffer();
        int[] colors = new int[length];
        int color = c2;
        int width = 0;
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            if (ch == '#' && i + 1 < length) {
                char code = s.charAt(i + 1);
                if (code == 'r') {
                    addLine(line, colors);
                    line.setLength(0);
                    width = 0;
                    i++;
                    continue;
                }
                if (code == 'c' && i + 2 < length && s.charAt(i + 2) >= '0' && s.charAt(i + 2) <= '2') {
                    char k = s.charAt(i + 2);
                    color = (k == '1') ? COLOR_KEY : (k == '2') ? COLOR_ACTION : c2;
                    i += 2;
                    continue;
                }
            }
            int cw = font.charWidth(ch) + charGap;
            if (width + cw > w && line.length() > 0) {
                addLine(line, colors);
                line.setLength(0);
                width = 0;
            }
            colors[line.length()] = color;
            line.append(ch);
            width += cw;
        }
        if (line.length() > 0) {
            addLine(line, colors);
        }
        return true;
    }

    private void addLine(StringBuffer line, int[] colors) {
        int[] c = new int[line.length()];
        System.arraycopy(colors, 0, c, 0, c.length);
        lines.addElement(line.toString());
        lineColors.addElement(c);
    }

    /** Draws the current page with its top left corner at (x, y). */
    public void drawAt(Graphics g, int x, int y) {
        if (lines == null) {
            return;
        }
        g.setFont(font);
        int first = page * linesPerPage;
        for (int i = first; i < first + linesPerPage && i < lines.size(); i++) {
            int ly = y + (i - first) * lineHeight;
            if (shadow) {
                drawLine(g, i, x + 1, ly + 1, true);
            }
            drawLine(g, i, x, ly, false);
        }
    }

    private void drawLine(Graphics g, int index, int x, int y, boolean inShadow) {
        String s = (String) lines.elementAt(index);
        int[] colors = (int[]) lineColors.elementAt(index);
        int start = 0;
        while (start < s.length()) {
            int end = start + 1;
            while (end < s.length() && colors[end] == colors[start]) {
                end++;
            }
            g.setColor(inShadow ? shadowColor : colors[start]);
            g.drawSubstring(s, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.substringWidth(s, start, end - start) + charGap * (end - start);
            start = end;
        }
    }

    /** True while no text is laid out. */
    public boolean isReady() {
        return lines == null;
    }

    public void nextPage() {
        if (page < pageCount() - 1) {
            page++;
        }
    }

    public int pageCount() {
        if (lines == null) {
            return 0;
        }
        return (lines.size() + linesPerPage - 1) / linesPerPage;
    }

    /** Number of the current page, counted from 1 (shown as "i / n"). */
    public int pageIndex() {
        return page + 1;
    }

    public void previousPage() {
        if (page > 0) {
            page--;
        }
    }

    /** Discards the laid-out text. */
    public void reset() {
        lines = null;
        lineColors = null;
        page = 0;
    }
}
