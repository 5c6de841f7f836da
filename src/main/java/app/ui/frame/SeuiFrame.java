/*
 * Reads a binary UI resource and draws from it with MIDP Graphics: a colour palette, nine-part
 * frame definitions, label-plus-number boxes, pages of positioned entries and a row of tabs. The
 * constructor stores a caller-supplied image array and calls loadFrom, which fills the byte and
 * short tables that every draw method indexes; image, frame, palette and glyph numbers in those
 * tables all come from the resource. drawPage walks a page's entries through drawEntry, which
 * draws an image or hands off to drawFrame or drawProFrame. drawFrame builds a box from
 * tileRegion, tileStrip, cornerSize and drawPartLine. reset drops the loaded tables and zeroes the
 * counts.
 */
package app.ui.frame;

import app.gfx.GlyphDrawer;
import app.gfx.GraphicsUtil;

import app.util.DataReader;
import app.util.PaletteMap;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SeuiFrame
{
    /**
     * Header that loadFrom compares before parsing anything; a mismatch in either value leaves
     * every table unloaded and every count 0.
     */
    final static String MAGIC = "SEUI";
    final static short VERSION = 10000;

    /**
     * Palette built by loadFrom; drawPartLine picks entries through PaletteMap.lookup rather than
     * by raw index.
     */
    byte colorCount;
    int[] colors;

    /**
     * Each row has six bytes: [0] label frame, [1] number frame (negative means not drawn), [2]
     * label width, [3] number width, [4] shared height, [5] gap between the two boxes.
     */
    byte proFrameCount;
    byte[][] proFrames;

    // each frame has nine parts: corners 0, 2, 6, 8; edges 1, 3, 5, 7; centre 4
    byte frameCount;
    /**
     * Per part, [0] is the state; corners hold image, transform, x and y offset; image edges hold
     * image, transform and offset from their side; colour edges hold an inset and then one palette
     * index per line; the centre holds left, top, right and bottom insets and then either image
     * and transform, or three values for drawSurfaceAligned.
     */
    byte[][][] frameParts;
    /**
     * Array length of each part as chosen by loadFrom, so the colour-edge line count is this value
     * minus 2.
     */
    byte[][] partLengths;
    final static byte KIND_NONE = 0;
    final static byte LENGTH_OFF = 1;
    final static byte KIND_TEXT = 2;
    final static byte KIND_ICON = 3;
    final static byte KIND_GRID = 4;
    final static byte KIND_BAR = 5;
    final static byte LENGTH_CORNER = 5;
    final static byte LENGTH_STRIP = 4;
    final static byte KIND_LINE = 4;

    final static byte ANCHOR_TOP = 1;
    final static byte ANCHOR_NONE = 0;
    final static byte ANCHOR_ALT = 2;

    /**
     * Value of byte 0 of each part; drawFrame draws a part only for STATE_IMAGE or STATE_COLOR.
     */
    final static byte STATE_OFF = 0;
    final static byte STATE_IMAGE = 1;
    final static byte STATE_COLOR = 2;

    final static byte ALIGN_LEFT = 0;
    final static byte ALIGN_CENTER = 1;
    final static byte ALIGN_RIGHT = 2;
    final static byte ALIGN_FILL = 3;
    final static byte ALIGN_JUSTIFY = 3;
    final static byte ALIGN_EXTRA = 4;

    final static byte SIDE_TOP = 1;
    final static byte SIDE_TOP_ALT = 1;
    final static byte SIDE_LEFT = 2;
    final static byte SIDE_RIGHT = 3;
    final static byte SIDE_BOTTOM = 4;
    final static byte SIDE_CORNER = 5;
    final static byte SIDE_INNER = 6;
    final static byte SIDE_OUTER = 7;

    final static byte EDGE_TOP = 5;
    final static byte EDGE_BOTTOM = 6;

    final static byte AXIS_HORIZONTAL = 0;
    final static byte TILE_HORIZONTAL = 1;
    final static byte TILE_VERTICAL = 2;
    final static byte TILE_BOTH = 3;

    final static byte TILE_FILL = 4;

    final static byte TILE_EDGE = 5;

    final static byte TILE_CORNER = 6;
    final static byte TILE_INNER = 7;
    final static byte TILE_OUTER = 8;

    final static byte PART_NONE = 0;
    final static byte PART_HEAD = 1;
    final static byte PART_BODY = 2;
    final static byte PART_TAIL = 3;
    final static byte PART_LEFT = 4;
    final static byte PART_RIGHT = 5;
    final static byte PART_MID = 2;
    final static byte PART_BOTTOM_LEFT = 6;
    final static byte PART_LAST = 9;

    final static byte PART_FRONT = 6;
    /**
     * drawFrame addresses corners and edges as PART_TOP_LEFT + 0..5 and PART_BOTTOM_LEFT + 0..2,
     * and the centre as PART_CENTER.
     */
    final static byte PART_TOP_LEFT = 0;
    final static byte PART_BOTTOM = 1;
    final static byte PART_SIDE = 2;
    final static byte PART_EDGE = 3;
    final static byte PART_CENTER = 4;
    final static byte PART_INNER = 5;
    final static byte PART_OUTER = 6;
    final static byte PART_SHADOW = 7;

    /**
     * Each entry row holds six shorts: kind, then a target index, x and y offsets, and two
     * kind-specific values (see drawEntry).
     */
    byte pageCount;
    byte[] pageEntryCounts;
    short[][][] pageEntries;

    byte tapPageCount;
    /**
     * Holds tapPageCount + 7 bytes: unselected and selected frame, tab width and height, first
     * icon image, unselected and selected icon kind, then one glyph index per tab.
     */
    byte[] tapPageData;

    /**
     * Shared by every draw method and indexed straight from resource data; drawFrame draws nothing
     * while this is null.
     */
    Image[] images;

    public int getTapPageCount()
    {
        return this.tapPageCount;
    }

    /**
     * Releases the loaded tables so that getPageCount and getTapPageCount report 0 and
     * drawTapPages draws nothing; images and pageEntryCounts are left as they are.
     */
    public void reset()
    {
        this.colors = null;
        int i;
        if (this.proFrames != null)
        {
            for (i = 0; i < this.proFrames.length; i++)
                this.proFrames[i] = null;
            this.proFrames = null;
        }
        if (this.frameParts != null)
        {
            for (i = 0; i < this.frameParts.length; i++)
            {
                if (this.frameParts[i] == null)
                    continue;
                for (int k = 0; k < this.frameParts[i].length; k++)
                    this.frameParts[i][k] = null;
                this.frameParts[i] = null;
                this.partLengths[i] = null;
            }
            this.frameParts = null;
            this.partLengths = null;
        }
        if (this.pageEntries != null)
        {
            for (i = 0; i < this.pageEntries.length; i++)
            {
                if (this.pageEntries[i] == null)
                    continue;
                for (int k = 0; k < this.pageEntries[i].length; k++)
                    this.pageEntries[i][k] = null;
                this.pageEntries[i] = null;
            }
            this.pageEntries = null;
        }
        // tapPageData is only allocated when the count was positive, so there is nothing else to
        // release.
        if (this.tapPageCount > 0)
            this.tapPageData = null;
        this.proFrameCount = this.frameCount = this.pageCount = this.colorCount = this.tapPageCount = 0;
    }

    /**
     * Draws tab number index with its left edge at x + index * stepW, taking the frame and icon
     * kind from the selected or unselected slots of tapPageData.
     */
    void drawTapItem(Graphics g, int index, boolean selected, int x, int y, int stepW)
    {
        int frameId, iconKind = 0;
        if (selected)
        {
            frameId = tapPageData[1];
            iconKind = tapPageData[6];
        }
        else
        {
            frameId = tapPageData[0];
            iconKind = tapPageData[5];
        }
        x = x + index * stepW;
        drawFrame(g, frameId, x, y, tapPageData[2], tapPageData[3]);
        // Icon kind 1 draws image [4] + index centred on the tab's top edge y; any other kind
        // draws glyph [7 + index] centred in the middle of the tab.
        if (iconKind == 1)
            GraphicsUtil.drawImageClipped(g, images[tapPageData[4] + index], x + tapPageData[2] / 2, y, Graphics.HCENTER | Graphics.VCENTER, GraphicsUtil.TRANS_NONE);
        else
            GlyphDrawer.drawGlyph(g, tapPageData[7 + index], x + tapPageData[2] / 2, y + tapPageData[3] / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Spreads the tabs so the first starts at x and the last ends at x + width, overlapping them
     * when space is short.
     */
    public void drawTapPages(Graphics g, int selectedIndex, int x, int y, int width)
    {
        if (tapPageCount == 0)
            return;
        int lastIndex = tapPageCount - 1;
        int stepW;
        // With a single tab the step is never used for an offset, and this branch also avoids
        // dividing by zero.
        if (lastIndex <= 0)
            stepW = tapPageData[2];
        else
            stepW = (width - tapPageData[2]) / lastIndex;
        // Tabs left of the selection are drawn left to right and those to its right from the far
        // end inwards, so tabs nearer the selection end up on top of the ones further away.
        for (int i = 0; i < selectedIndex; i++)
            drawTapItem(g, i, false, x, y, stepW);
        for (int i = lastIndex; i > selectedIndex; i--)
            drawTapItem(g, i, false, x, y, stepW);
        // the selected tab is drawn last so it lies on top
        drawTapItem(g, selectedIndex, true, x, y, stepW);
    }

    /**
     * Draws a label box holding a glyph and, beside it, a box holding a number, both from
     * pro-frame row frameIndex.
     */
    void drawProFrame(Graphics g, int frameIndex, int glyphIndex, int value, int x, int y)
    {
        int numX = x, glyphY = y;
        // The glyph and the number share one centre line, half the row height below y.
        glyphY += proFrames[frameIndex][4] / 2;
        if (proFrames[frameIndex][0] >= 0)
            drawFrame(g, proFrames[frameIndex][0], x, y, proFrames[frameIndex][2], proFrames[frameIndex][4]);

        if (proFrames[frameIndex][1] >= 0)
        {
            // The number box starts after the label box and the gap; with x 10, width [2] 30 and
            // gap [5] 4 it starts at 44. Without a number frame numX stays at x.
            numX = x + (proFrames[frameIndex][2] + proFrames[frameIndex][5]);
            drawFrame(g, proFrames[frameIndex][1], numX, y, proFrames[frameIndex][3], proFrames[frameIndex][4]);
        }
        // Colour is set to green before the glyph and number are drawn.
        g.setColor(0x0000ff00);
        GlyphDrawer.drawGlyph(g, glyphIndex, x + proFrames[frameIndex][2] / 2, glyphY, Graphics.HCENTER | Graphics.VCENTER);
        // Integer.MAX_VALUE suppresses the number, leaving only the glyph.
        if (value != Integer.MAX_VALUE)
            GlyphDrawer.drawNumber(g, 0, value, numX + proFrames[frameIndex][3] / 2, glyphY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Tiles image across the area from (x, y) up to but not including (x2, y2), starting each row
     * and column at the top-left corner.
     */
    void tileRegion(Graphics g, Image image, int tileMode, int x, int y, int x2, int y2)
    {
        int tileWidth = image.getWidth();
        int tileHeight = image.getHeight();
        int drawWidth = tileWidth;
        int drawHeight = tileHeight;
        for (int yy = y; yy < y2; yy += tileHeight)
        {
            for (int xx = x; xx < x2; xx += tileWidth)
            {
                boolean needClip = false;
                // Tiles that reach or pass the bottom or right limit are drawn through
                // drawImageTransformed with a width and height cut back to the limit; a 50-wide
                // area with 16-wide tiles draws three full tiles and then a 2-pixel slice at 48.
                if (yy + tileHeight >= y2)
                {
                    needClip = true;
                    drawHeight = y2 - yy;
                    drawWidth = tileWidth;
                }
                if (xx + tileWidth >= x2)
                {
                    needClip = true;
                    drawWidth = x2 - xx;
                    // Worked out again here because the bottom-row branch above may not have run
                    // for this tile, while the sizes from the previous tile are still held.
                    drawHeight = (yy + tileHeight >= y2) ? y2 - yy : tileHeight;
                }
                if (needClip)
                    GraphicsUtil.drawImageTransformed(g, image, xx, yy, ANCHOR_NONE, tileMode, 0, 0, drawWidth, drawHeight);
                else
                    GraphicsUtil.drawImageClipped(g, image, xx, yy, ANCHOR_NONE, tileMode);
            }
        }
    }

    // width (axis 0) or height (axis 1) of a corner part, 0 when the corner has no image
    int cornerSize(int frameIndex, int part, int axis)
    {
        // Uses the image's own size, not the stored offsets, and a colour or empty corner counts
        // as 0, so an edge then runs right up to the frame's side.
        if (frameParts[frameIndex][part][0] != STATE_IMAGE)
            return 0;
        Image image = images[frameParts[frameIndex][part][1]];
        return axis == 0 ? image.getWidth() : image.getHeight();
    }

    /**
     * Repeats image along one axis (0 horizontal, 1 vertical) from start towards end at the fixed
     * cross position, finishing with one cut-down tile for any leftover length.
     */
    void tileStrip(Graphics g, Image image, int axis, int fixed, int start, int end, int tileMode, int align)
    {
        int next = start;
        int step;
        if (axis == 0)
            step = image.getWidth();
        else
            step = image.getHeight();

        // Whole tiles are drawn only while they fit completely; from 10 to 45 with 16-pixel tiles
        // they go at 10 and 26, leaving next at 42.
        while (next + step <= end)
        {
            if (axis == 0)
                GraphicsUtil.drawImageClipped(g, image, next, fixed, align, tileMode);
            else
                GraphicsUtil.drawImageClipped(g, image, fixed, next, align, tileMode);
            next += step;
        }

        // The leftover in that example is 3 pixels; if end lies before start the result is not
        // positive and nothing more is drawn.
        int remaining = (end - next) % step;
        if (remaining > 0)
        {
            if (axis == 0)
                GraphicsUtil.drawImageTransformed(g, image, next, fixed, align, tileMode, 0, 0, remaining, image.getHeight());
            else
                GraphicsUtil.drawImageTransformed(g, image, fixed, next, align, tileMode, 0, 0, image.getWidth(), remaining);
        }
    }

    /**
     * Draws one line per palette entry of the part, the first from (startX, startY) to (endX,
     * endY), each later one shifted by (dx, dy), so the lines stack inwards from the frame's side.
     */
    void drawPartLine(Graphics g, int frameIndex, int partIndex, int startX, int startY, int endX, int endY, int dx, int dy)
    {
        int x1 = startX, y1 = startY;
        // With inset 1 on the top edge and three colours, the lines fall at y, y + 1 and y + 2.
        int x2 = endX, y2 = endY;
        // entries from index 2 on are palette colours, one per line
        if (partLengths[frameIndex][partIndex] > 2)
            for (int i = 2; i < frameParts[frameIndex][partIndex].length; i++)
            {
                GraphicsUtil.applyColor(g, colors[PaletteMap.lookup(frameParts[frameIndex][partIndex][i])]);
                GraphicsUtil.drawLine(g, x1, y1, x2, y2);
                x1 += dx;
                y1 += dy;
                x2 += dx;
                y2 += dy;
            }
    }

    /**
     * Draws frame frameIndex in the box at (x, y) of the given size: centre first, then the four
     * corners, then top, bottom, left and right edges, so the edges and corners paint over the
     * centre.
     */
    void drawFrame(Graphics g, int frameIndex, int x, int y, int width, int height)
    {
        if (width <= 0 || height <= 0 || images == null)
            return;

        // An image centre is tiled inside the box shrunk by the four insets [1] to [4], using
        // image [5] and transform [6].
        if (frameParts[frameIndex][PART_CENTER][0] == STATE_IMAGE)
            tileRegion(g, images[frameParts[frameIndex][PART_CENTER][5]], frameParts[frameIndex][PART_CENTER][6], x + frameParts[frameIndex][PART_CENTER][1],
                    y + frameParts[frameIndex][PART_CENTER][2], x + width - frameParts[frameIndex][PART_CENTER][3], y + height - frameParts[frameIndex][PART_CENTER][4]);
        else if (frameParts[frameIndex][PART_CENTER][0] == STATE_COLOR)
        {
            // A colour centre hands bytes 5 to 7 to drawSurfaceAligned and then fills the inset
            // area.
            GraphicsUtil.drawSurfaceAligned(g, frameParts[frameIndex][PART_CENTER][5], frameParts[frameIndex][PART_CENTER][6], frameParts[frameIndex][PART_CENTER][7]);
            GraphicsUtil.fillRect(g, x + frameParts[frameIndex][PART_CENTER][1], y + frameParts[frameIndex][PART_CENTER][2], width - frameParts[frameIndex][PART_CENTER][1]
                    - frameParts[frameIndex][PART_CENTER][3], height - frameParts[frameIndex][PART_CENTER][2] - frameParts[frameIndex][PART_CENTER][4]);
        }

        if (frameParts[frameIndex][PART_TOP_LEFT][0] == STATE_IMAGE)
            GraphicsUtil.drawImageClipped(g, images[frameParts[frameIndex][PART_TOP_LEFT][1]], x + frameParts[frameIndex][PART_TOP_LEFT][3],
                    y + frameParts[frameIndex][PART_TOP_LEFT][4], ANCHOR_NONE, frameParts[frameIndex][PART_TOP_LEFT][2]);

        // The right-hand corners are anchored at their right edge and the bottom ones at their
        // bottom edge, so their offsets count inwards from the box's right and bottom sides.
        if (frameParts[frameIndex][PART_TOP_LEFT + 2][0] == STATE_IMAGE)
            GraphicsUtil.drawImageClipped(g, images[frameParts[frameIndex][PART_TOP_LEFT + 2][1]], x + width - frameParts[frameIndex][PART_TOP_LEFT + 2][3],
                    y + frameParts[frameIndex][PART_TOP_LEFT + 2][4], Graphics.TOP | Graphics.RIGHT, frameParts[frameIndex][PART_TOP_LEFT + 2][2]);

        if (frameParts[frameIndex][PART_BOTTOM_LEFT][0] == STATE_IMAGE)
            GraphicsUtil.drawImageClipped(g, images[frameParts[frameIndex][PART_BOTTOM_LEFT][1]], x + frameParts[frameIndex][PART_BOTTOM_LEFT][3],
                    y + height - frameParts[frameIndex][PART_BOTTOM_LEFT][4], Graphics.BOTTOM | Graphics.LEFT, frameParts[frameIndex][PART_BOTTOM_LEFT][2]);

        if (frameParts[frameIndex][PART_BOTTOM_LEFT + 2][0] == STATE_IMAGE)
            GraphicsUtil.drawImageClipped(g, images[frameParts[frameIndex][PART_BOTTOM_LEFT + 2][1]], x + width - frameParts[frameIndex][PART_BOTTOM_LEFT + 2][3],
                    y + height - frameParts[frameIndex][PART_BOTTOM_LEFT + 2][4], Graphics.BOTTOM | Graphics.RIGHT, frameParts[frameIndex][PART_BOTTOM_LEFT + 2][2]);

        // The top edge runs between the widths of the two top corners, at y plus its offset [3].
        if (frameParts[frameIndex][PART_TOP_LEFT + 1][0] == STATE_IMAGE)
            tileStrip(g, images[frameParts[frameIndex][PART_TOP_LEFT + 1][1]], AXIS_HORIZONTAL, y + frameParts[frameIndex][PART_TOP_LEFT + 1][3],
                    x + cornerSize(frameIndex, PART_TOP_LEFT, 0), x + width - cornerSize(frameIndex, PART_TOP_LEFT + 2, 0),
                    frameParts[frameIndex][PART_TOP_LEFT + 1][2], ANCHOR_NONE);
        else if (frameParts[frameIndex][PART_TOP_LEFT + 1][0] == STATE_COLOR)
        {
            // With an inset of 1 the first line sits on y itself; lines then step downwards.
            int lineY = y + frameParts[frameIndex][PART_TOP_LEFT + 1][1] - 1;
            int startX = x + cornerSize(frameIndex, PART_TOP_LEFT, 0);
            int endX = x + width - cornerSize(frameIndex, PART_TOP_LEFT + 2, 0);
            drawPartLine(g, frameIndex, PART_TOP_LEFT + 1, startX, lineY, endX, lineY, 0, 1);
        }

        // The bottom edge is anchored at its bottom, so its offset counts up from y + height;
        // colour lines step upwards.
        if (frameParts[frameIndex][PART_BOTTOM_LEFT + 1][0] == STATE_IMAGE)
            tileStrip(g, images[frameParts[frameIndex][PART_BOTTOM_LEFT + 1][1]], AXIS_HORIZONTAL, y + height - frameParts[frameIndex][PART_BOTTOM_LEFT + 1][3],
                    x + cornerSize(frameIndex, PART_BOTTOM_LEFT, 0), x + width - cornerSize(frameIndex, PART_BOTTOM_LEFT + 2, 0),
                    frameParts[frameIndex][PART_BOTTOM_LEFT + 1][2], Graphics.BOTTOM | Graphics.LEFT);
        else if (frameParts[frameIndex][PART_BOTTOM_LEFT + 1][0] == STATE_COLOR)
        {
            int lineY = y + height - frameParts[frameIndex][PART_BOTTOM_LEFT + 1][1] - 1;
            int startX = x + cornerSize(frameIndex, PART_BOTTOM_LEFT, 0);
            int endX = x + width - cornerSize(frameIndex, PART_BOTTOM_LEFT + 2, 0);
            drawPartLine(g, frameIndex, PART_BOTTOM_LEFT + 1, startX, lineY, endX, lineY, 0, -1);
        }

        // The left edge tiles vertically between the heights of the top-left and bottom-left
        // corners; colour lines step to the right.
        if (frameParts[frameIndex][PART_TOP_LEFT + 3][0] == STATE_IMAGE)
            tileStrip(g, images[frameParts[frameIndex][PART_TOP_LEFT + 3][1]], 1, x + frameParts[frameIndex][PART_TOP_LEFT + 3][3],
                    y + cornerSize(frameIndex, PART_TOP_LEFT, 1), y + height - cornerSize(frameIndex, PART_BOTTOM_LEFT, 1),
                    frameParts[frameIndex][PART_TOP_LEFT + 3][2], ANCHOR_NONE);
        else if (frameParts[frameIndex][PART_TOP_LEFT + 3][0] == STATE_COLOR)
        {
            int lineX = x + frameParts[frameIndex][PART_TOP_LEFT + 3][1] - 1;
            int startY = y + cornerSize(frameIndex, PART_TOP_LEFT, 1);
            int endY = y + height - cornerSize(frameIndex, PART_BOTTOM_LEFT, 1);
            drawPartLine(g, frameIndex, PART_TOP_LEFT + 3, lineX, startY, lineX, endY, 1, 0);
        }

        // The right edge is anchored at its right side and spans the two right-hand corners;
        // colour lines step to the left.
        if (frameParts[frameIndex][PART_TOP_LEFT + 5][0] == STATE_IMAGE)
            tileStrip(g, images[frameParts[frameIndex][PART_TOP_LEFT + 5][1]], 1, x + width - frameParts[frameIndex][PART_TOP_LEFT + 5][3],
                    y + cornerSize(frameIndex, PART_TOP_LEFT + 2, 1), y + height - cornerSize(frameIndex, PART_BOTTOM_LEFT + 2, 1),
                    frameParts[frameIndex][PART_TOP_LEFT + 5][2], Graphics.TOP | Graphics.RIGHT);
        else if (frameParts[frameIndex][PART_TOP_LEFT + 5][0] == STATE_COLOR)
        {
            int lineX = x + width - frameParts[frameIndex][PART_TOP_LEFT + 5][1] - 1;
            int startY = y + cornerSize(frameIndex, PART_TOP_LEFT + 2, 1);
            int endY = y + height - cornerSize(frameIndex, PART_BOTTOM_LEFT + 2, 1);
            drawPartLine(g, frameIndex, PART_TOP_LEFT + 5, lineX, startY, lineX, endY, -1, 0);
        }

    }

    /**
     * Draws one page entry offset by (x, y); kind [0] is -1 to skip, 0 for image [1] with
     * transform [4], 1 for frame [1] sized [4] by [5], or 2 for pro frame [1] with glyph [5] and
     * value args[[4]]; any other kind draws nothing.
     */
    void drawEntry(Graphics g, int pageIndex, int entryIndex, int[] args, int x, int y)
    {
        try
        {
            if (pageEntries[pageIndex][entryIndex] == null)
                return;
            if (pageEntries[pageIndex][entryIndex][0] == -1)
                return;

            if (pageEntries[pageIndex][entryIndex][0] == 1)
                drawFrame(g, pageEntries[pageIndex][entryIndex][1], x + pageEntries[pageIndex][entryIndex][2], y + pageEntries[pageIndex][entryIndex][3],
                        pageEntries[pageIndex][entryIndex][4], pageEntries[pageIndex][entryIndex][5]);
            else if (pageEntries[pageIndex][entryIndex][0] == 0)
                GraphicsUtil.drawImageClipped(g, images[pageEntries[pageIndex][entryIndex][1]], x + pageEntries[pageIndex][entryIndex][2],
                        y + pageEntries[pageIndex][entryIndex][3], ANCHOR_NONE, pageEntries[pageIndex][entryIndex][4]);
            else if (pageEntries[pageIndex][entryIndex][0] == 2)
                if (args == null)
                    drawProFrame(g, pageEntries[pageIndex][entryIndex][1], pageEntries[pageIndex][entryIndex][5], 123456789, x + pageEntries[pageIndex][entryIndex][2],
                            y + pageEntries[pageIndex][entryIndex][3]);
                else
                    drawProFrame(g, pageEntries[pageIndex][entryIndex][1], pageEntries[pageIndex][entryIndex][5], args[pageEntries[pageIndex][entryIndex][4]],
                            x + pageEntries[pageIndex][entryIndex][2], y + pageEntries[pageIndex][entryIndex][3]);
        }
        catch (Exception e)
        {
            System.out.println("error");
        }
    }

    /**
     * Entries are drawn in stored order, so later entries paint over earlier ones.
     */
    public void drawPage(Graphics g, int pageIndex, int[] args, int x, int y)
    {
        for (int i = 0; i < pageEntryCounts[pageIndex]; i++)
            drawEntry(g, pageIndex, i, args, x, y);
    }

    public int getPageCount()
    {
        return this.pageCount;
    }

    /**
     * The images array must already hold every image index the resource refers to, since loading
     * and drawing index it directly.
     */
    public SeuiFrame(Image[] images, String resId) throws IOException
    {
        this.images = images;
        loadFrom(resId);
    }

    /**
     * Fills the tables in a fixed order: palette, frames, pro frames, pages, tabs; each block
     * starts with a signed count byte, so a count of zero or above 127 reads as none and nothing
     * for that block is read.
     */
    void loadFrom(String resId) throws IOException
    {
        int j;
        DataReader in = new DataReader(resId);
        if (in.readString().equals(MAGIC) && in.readShort() == VERSION)
        {
            this.colorCount = in.readByte();
            System.out.println("color count:" + colorCount);
            if (this.colorCount > 0)
            {
                this.colors = new int[this.colorCount];
                for (int i = 0; i < this.colorCount; i++)
                    this.colors[i] = GraphicsUtil.argb(PaletteMap.alpha, in.readByte(), in.readByte(), in.readByte());

            }

            this.frameCount = in.readByte();
            System.out.println("SEUiFrame:" + frameCount);
            if (frameCount > 0)
            {
                frameParts = new byte[frameCount][9][];
                partLengths = new byte[frameCount][9];
                for (int i = 0; i < frameCount; i++)
                    for (int partIndex = 0; partIndex < 9; partIndex++)
                    {
                        // Each part starts with its state byte; an off part stores just that byte
                        // and reads nothing more.
                        byte state = in.readByte();
                        int startIndex = 1;
                        byte lineInset = 0;
                        if (state == STATE_OFF)
                            partLengths[i][partIndex] = LENGTH_OFF;
                        else if (partIndex == PART_TOP_LEFT || partIndex == PART_TOP_LEFT + 2 || partIndex == PART_BOTTOM_LEFT || partIndex == PART_BOTTOM_LEFT + 2)
                            partLengths[i][partIndex] = LENGTH_CORNER;
                        else if (partIndex == PART_TOP_LEFT + 3 || partIndex == PART_TOP_LEFT + 5 || partIndex == PART_TOP_LEFT + 1 || partIndex == PART_BOTTOM_LEFT + 1)
                            if (state == STATE_COLOR)
                            {
                                // A colour edge reads an inset and then a line count, and its
                                // length is count + 2; a count of 3 gives length 5 and reads three
                                // palette indices into [2] to [4].
                                lineInset = in.readByte();
                                partLengths[i][partIndex] = (byte) (in.readByte() + 2);
                                startIndex = 2;
                            }
                            else
                                partLengths[i][partIndex] = LENGTH_STRIP;
                        else if (partIndex == PART_CENTER)
                            if (state == STATE_COLOR)
                                partLengths[i][partIndex] = 8;
                            else if (state == STATE_IMAGE)
                                partLengths[i][partIndex] = 7;

                        // Every part is stored with its state at [0]; the rest is read from
                        // startIndex up to the part's length.
                        frameParts[i][partIndex] = new byte[partLengths[i][partIndex]];
                        frameParts[i][partIndex][0] = state;
                        if (startIndex == 2)
                            frameParts[i][partIndex][1] = lineInset;
                        if (partLengths[i][partIndex] > startIndex)
                        {
                            frameParts[i][partIndex] = in.readBytes(frameParts[i][partIndex], startIndex, partLengths[i][partIndex] - startIndex);
                        }
                    }

            }
            this.proFrameCount = in.readByte();
            System.out.println("SEUiProFrame:" + proFrameCount);
            if (proFrameCount > 0)
            {
                // Each pro-frame row is exactly six bytes in the stream.
                this.proFrames = new byte[this.proFrameCount][6];
                for (j = 0; j < this.proFrameCount; j++)
                {
                    this.proFrames[j] = in.readBytes(this.proFrames[j], 0, 6);
                }
            }

            this.pageCount = in.readByte();
            if (this.pageCount > 0)
            {
                pageEntries = new short[pageCount][][];
                pageEntryCounts = new byte[this.pageCount];
                for (int pageIndex = 0; pageIndex < this.pageCount; pageIndex++)
                {
                    pageEntryCounts[pageIndex] = in.readByte();
                    // A page with no entries keeps a null entry table.
                    if (pageEntryCounts[pageIndex] > 0)
                    {
                        pageEntries[pageIndex] = new short[pageEntryCounts[pageIndex]][6];
                        for (int entry = 0; entry < pageEntryCounts[pageIndex]; entry++)
                            for (int field = 0; field < 6; field++)
                                this.pageEntries[pageIndex][entry][field] = in.readShort();
                    }
                }

            }

            this.tapPageCount = in.readByte();
            System.out.println("mTapPageCount:" + tapPageCount);
            if (this.tapPageCount > 0)
            {
                // The tab block is the tab count followed by seven fixed bytes and one glyph byte
                // per tab.
                this.tapPageData = new byte[this.tapPageCount + 7];
                this.tapPageData = in.readBytes(this.tapPageData, 0, this.tapPageCount + 7);
            }
        }
        in.close();
    }

}
