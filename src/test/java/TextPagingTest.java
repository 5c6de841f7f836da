import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import engine.ui.text.TextRenderer;

/** TextRenderer: lines, pages and the #r / #c markup of the game's texts. */
class TextPagingTest {
    static int[] pixels(Image img) {
        int[] p = new int[img.getWidth() * img.getHeight()];
        img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return p;
    }

    static boolean has(int[] p, int rgb) {
        for (int v : p) if ((v & 0xffffff) == rgb) return true;
        return false;
    }

    @Test
    void pagesFollowLineBreaksWrapAndBox() {
        GameHarness.startDevice();
        Font f = Font.getFont(0, 0, Font.SIZE_SMALL);
        TextRenderer t = new TextRenderer(f, 0, 0);
        assertTrue(t.isEmpty());
        // one line per page: "#r" starts a line, a '#' before anything else is text
        t.layout("a#rb#rc#d", 100, f.getHeight(), false, 0, 0xffffff);
        assertFalse(t.isEmpty());
        assertEquals(3, t.pageCount());
        // Page indices count from 1, and previousPage on the first page stays there.
        assertEquals(1, t.pageIndex());
        t.previousPage();
        assertEquals(1, t.pageIndex());
        t.nextPage();
        t.nextPage();
        t.nextPage();
        // nextPage stops at the last page.
        assertEquals(3, t.pageIndex());
        // wrapping: ten wide characters in a box four characters wide, two lines a page
        int w = f.charWidth('\u9b54');
        // Ten characters four to a line make lines of 4, 4 and 2. At two lines a page that is 2
        // pages.
        t.layout("\u9b54\u9b54\u9b54\u9b54\u9b54\u9b54\u9b54\u9b54\u9b54\u9b54", w * 4, f.getHeight() * 2, false, 0, 0xffffff);
        assertEquals(2, t.pageCount());
        assertEquals(1, t.pageIndex());
        t.reset();
        assertTrue(t.isEmpty());
        assertEquals(0, t.pageCount());
    }

    @Test
    void colourMarkupChangesTheInk() {
        GameHarness.startDevice();
        Font f = Font.getFont(0, 0, Font.SIZE_SMALL);
        TextRenderer t = new TextRenderer(f, 0, 0);
        // The colour codes switch the ink within one line, and a 170 by 40 box holds it all on one
        // page.
        t.layout("#c1WW#c2WW#c0WW", 170, 40, false, 0, 0xffffff);
        Image img = Image.createImage(176, 40);
        t.drawAt(img.getGraphics(), 0, 0);
        int[] p = pixels(img);
        assertTrue(has(p, 0xffff00), "#c1 ink");
        assertTrue(has(p, 0x00ff00), "#c2 ink");
        assertTrue(has(p, 0xffffff), "#c0 = the text's colour");
    }

    @Test
    void helpTextNeedsItsPagesOnThePhone() {
        GameHarness.startDevice();
        Font f = Font.getFont(0, 0, Font.SIZE_SMALL);
        TextRenderer t = new TextRenderer(f, 0, 0);
        // as GameScene.drawHelpScreen lays it out on the 176x220 screen
        t.layout(GameScene.textData[41], 176 - 16, 220 - 40 - 2 * f.getHeight(), false, 0, 0xffffff);
        assertTrue(t.pageCount() >= 2);
        // After a colour code, '#' is plain text rather than markup.
        assertTrue(GameScene.textData[41].indexOf("#c1#") > 0);   // '#' key named in the text, drawn as is
    }
}
