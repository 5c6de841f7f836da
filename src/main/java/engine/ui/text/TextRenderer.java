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

    public TextRenderer(Font font, int lineGap, int charGap) {
        this.font = font;
        this.lineGap = lineGap;
        this.charGap = charGap;
    }

    public static void init(String[] data) {
        texts = data;
    }

    /** Lays text out in lines of width boxWidth and pages of height boxHeight, in textColor (with a shadow in shadowColor when withShadow). */
    public boolean layout(String text, int boxWidth, int boxHeight, boolean withShadow, int shadowColor, int textColor) {
        // Resetting first puts page back to 0, so every new text opens on its first page.
        reset();
        shadow = withShadow;
        this.shadowColor = shadowColor;
        lineHeight = font.getHeight() + lineGap;
        // A box lower than one line still gets one line per page, which also keeps pageCount from
        // dividing by zero.
        linesPerPage = boxHeight / lineHeight;
        if (linesPerPage < 1) {
            linesPerPage = 1;
        }
        lines = new Vector();
        lineColors = new Vector();
        int length = text.length();
        StringBuffer line = new StringBuffer();
        // No line can hold more characters than the whole text, so indexing this buffer by
        // line.length() stays in range.
        int[] colors = new int[length];
        int color = textColor;
        int lineWidth = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            // A '#' as the last character has no code after it and is drawn as it is.
            if (ch == '#' && i + 1 < length) {
                char code = text.charAt(i + 1);
                // Each "#r" ends a line even when it is empty, so "#r#r" leaves a blank line.
                if (code == 'r') {
                    addLine(line, colors);
                    line.setLength(0);
                    lineWidth = 0;
                    i++;
                    continue;
                }
                // Only the digits 0 to 2 are codes; "#c3" is drawn as the four characters.
                if (code == 'c' && i + 2 < length && text.charAt(i + 2) >= '0' && text.charAt(i + 2) <= '2') {
                    char colorCode = text.charAt(i + 2);
                    color = (colorCode == '1') ? COLOR_KEY : (colorCode == '2') ? COLOR_ACTION : textColor;
                    i += 2;
                    continue;
                }
            }
            // For example, width 6 and charGap 1 give 7 px, so a 100 px box holds 14 characters
            // (98 px).
            int cw = font.charWidth(ch) + charGap;
            // Lines break at any character, not at words. A character wider than the box still
            // goes on a line of its own, so no empty lines are produced.
            if (lineWidth + cw > boxWidth && line.length() > 0) {
                addLine(line, colors);
                line.setLength(0);
                lineWidth = 0;
            }
            colors[line.length()] = color;
            line.append(ch);
            lineWidth += cw;
        }
        if (line.length() > 0) {
            addLine(line, colors);
        }
        return true;
    }

    private void addLine(StringBuffer line, int[] colors) {
        // The shared colour buffer is overwritten by the next line, so each line keeps its own
        // copy.
        int[] colorsOfLine = new int[line.length()];
        System.arraycopy(colors, 0, colorsOfLine, 0, colorsOfLine.length);
        lines.addElement(line.toString());
        lineColors.addElement(colorsOfLine);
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
                // The shadow is drawn first, 1 px right and down, so the text covers it.
                drawLine(g, i, x + 1, ly + 1, true);
            }
            drawLine(g, i, x, ly, false);
        }
    }

    private void drawLine(Graphics g, int index, int x, int y, boolean inShadow) {
        String line = (String) lines.elementAt(index);
        int[] colors = (int[]) lineColors.elementAt(index);
        int start = 0;
        while (start < line.length()) {
            int end = start + 1;
            // Each run of one colour is drawn with a single call.
            while (end < line.length() && colors[end] == colors[start]) {
                end++;
            }
            g.setColor(inShadow ? shadowColor : colors[start]);
            g.drawSubstring(line, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
            // The pen advances by charGap per character, as layout counted it, so the drawn width
            // matches the wrapping.
            x += font.substringWidth(line, start, end - start) + charGap * (end - start);
            start = end;
        }
    }

    /** True while no text is laid out. */
    public boolean isEmpty() {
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
        // Ceiling division: 11 lines at 5 per page give 3 pages. Without a text this returns 0,
        // and nextPage leaves page at 0.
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
