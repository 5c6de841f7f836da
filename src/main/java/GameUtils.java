/*
 * Static helpers for a MIDP canvas game: key-code and other byte constants, integer math (absolute
 * value, box overlap, proportional scaling, random ranges), translucent rectangle drawing, image
 * loading by name, and sprite movement that slides along walls. The random helpers draw from the
 * shared generator in MainCanvas.random. The rectangle path clips the rectangle, fills an ARGB
 * buffer with fillPixels, and then draws it with drawRGB. moveAlongWalls reads Board cells and
 * applies the final step through InfoLayer.moveBy.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.BaseCanvas;
import engine.scene.Board;
import engine.scene.InfoLayer;

public class GameUtils extends BaseCanvas {
    /**
     * The digit, star and pound constants are the character codes that MIDP Canvas uses as key
     * codes for the phone keypad.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
	public static final byte MODE_1 = 1;
	public static final byte MODE_6 = 6;
	public static final byte MODE_2 = 2;
	public static final byte MODE_5 = 5;
	public static final byte MODE_8 = 8;
	public static final byte MODE_3 = 3;
	public static final byte MODE_4 = 4;
	public static final byte MODE_0 = 0;
	public static final byte MODE_ALT_1 = 1;
	public static final byte MODE_18 = 18;
	public static final byte MODE_19 = 19;
	public static final byte MODE_20 = 20;
	public static final byte MODE_21 = 21;
	public static final byte MODE_22 = 22;
	public static final byte MODE_23 = 23;
	public static final byte MODE_24 = 24;
	public static final byte MODE_25 = 25;
	public static final byte MODE_26 = 26;
	public static final byte MODE_27 = 27;
	public static final byte MODE_28 = 28;
	public static final byte MODE_29 = 29;
	public static final byte LEVEL_10 = 10;
	public static final byte LEVEL_9 = 9;
	public static final byte LEVEL_5 = 5;
	public static final byte LEVEL_7 = 7;
	public static final byte LEVEL_8 = 8;
	public static final byte LEVEL_9_ALT = 9;
	public static final byte FLAG_36 = 36;
	public static final byte FLAG_37 = 37;
	public static final byte FLAG_38 = 38;
	public static final byte DIR_0 = 0;
	public static final byte DIR_1 = 1;
	public static final byte DIR_2 = 2;
	public static final byte DIR_3 = 3;
	public static final byte DIR_4 = 4;
	public static final byte DIR_5 = 5;
	public static final byte DIR_6 = 6;
	public static final byte DIR_7 = 7;
	public static final byte DIR_8 = 8;
	public static final byte DIR_9 = 9;
	public static final byte DIR_10 = 10;
	public static final byte DIR_11 = 11;
	public static final byte DIR_12 = 12;
	public static final byte DIR_13 = 13;
	public static final byte DIR_14 = 14;
	public static final byte DIR_15 = 15;
	public static final byte DIR_16 = 16;
	public static final byte DIR_17 = 17;
	public static final byte DIR_18 = 18;
	public static final byte DIR_19 = 19;
	public static final byte DIR_20 = 20;
	public static final byte DIR_21 = 21;
	public static final byte DIR_22 = 22;
	public static final byte DIR_23 = 23;
	public static final byte DIR_24 = 24;
	public static final byte DIR_25 = 25;
	public static final byte DIR_26 = 26;
	public static final byte DIR_27 = 27;
	public static final byte DIR_28 = 28;
	public static final byte DIR_29 = 29;
	public static final byte DIR_30 = 30;
	public static final byte DIR_20_ALT = 20;
	public static final byte DIR_0_ALT = 0;
	public static final byte DIR_9_ALT2 = 9;
    static final boolean DEBUG_FLAG = true;
    public static final byte NEG_6 = -6;
    public static final byte NEG_7 = -7;
    public static final byte NEG_6_ALT = -6;
    public static final byte NEG_7_ALT = -7;

    public static int abs(final int i) {
        // Integer.MIN_VALUE comes back unchanged and still negative, because negating it
        // overflows.
        return (i >= 0) ? i : (-i);
    }

    // Compares center distances against half the summed sizes on both axes
    public static boolean overlaps(final int x1, final int y1, final int width1, final int height1, final int x2, final int y2, final int width2, final int height2) {
        // Since + binds tighter than >>, each half-sum is (size1 + size2) >> 1. The comparison is
        // strict, so boxes whose edges only touch do not overlap. For example, x1=0, w1=10, x2=10,
        // w2=10 gives centers 5 and 15, a distance of 10, and a half-sum of 10, so the result is
        // false.
        return abs(x1 + (width1 >> 1) - (x2 + (width2 >> 1))) < abs(width1 + width2 >> 1) && abs(y1 + (height1 >> 1) - (y2 + (height2 >> 1))) < abs(height1 + height2 >> 1);
    }

    public static int proportional(final int value, final int total, final int scale) {
        // A zero total returns 0 here before the division, so it cannot throw.
        if ((total == 0) | (value == 0)) {
            return 0;
        }
        // Scales through thousandths, and integer division truncates. For example, value 3, total
        // 4, scale 100 gives 3000/4 = 750, then 750*100 = 75000, then 75000/1000 = 75. A value
        // above about 2.1 million overflows in value*1000.
        return value * 1000 / total * scale / 1000;
    }

    public static int randomBetween(final int from, final int to) {
        if (from == to) {
            return from;
        }
        // The offset is in 0..|to-from|-1 and is applied toward to, so to itself is never
        // returned. For example, from 5 to 2 yields 5, 4 or 3.
        return from + abs(randomInt(Math.abs(to - from))) * (to < from ? -1 : 1);
    }

    public static void fillTranslucentRect(final Graphics graphics, int x, int y, int width, int height, final int alpha) {
        // Puts alpha in the top byte over the current RGB colour, so alpha should be 0..255.
        final int color = graphics.getColor() | alpha << 24;
        // Each axis is clamped to 0..clip size. For example, x=-5, width=20 becomes x=0, width=15.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (x + width > graphics.getClipWidth()) {
            width = graphics.getClipWidth() - x;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (y + height > graphics.getClipHeight()) {
            height = graphics.getClipHeight() - y;
        }
        // Leaves nothing to draw when the rectangle lies wholly outside the range or the clamping
        // made a side negative.
        if (width < 0 | height < 0 | x > graphics.getClipWidth() | y > graphics.getClipHeight() | x + width < 0 | y + height < 0) {
            return;
        }
        final int[] pixels = new int[width * height];
        fillPixels(pixels, width * height, color);
        drawRgbPixels(graphics, pixels, x, y, width, height);
    }

    private static void drawRgbPixels(final Graphics graphics, final int[] pixels, final int x, final int y, final int width, final int height) {
        // The scan length equals the width, so rows are packed. Passing true makes drawRGB blend
        // with each pixel's alpha byte.
        graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
    }
    
    // Fills the array by repeatedly copying the already filled prefix onto the rest
    public static void fillPixels(final int[] pixels, final int length, final int color) {
        // Each pass copies the filled prefix of length run, doubling it, and the last run is cut
        // to fit length. For length 5: slots 0 and 1 are set directly, 0..1 is copied to 2..3, and
        // slot 4 is set directly. Length must not exceed pixels.length. Length 0 writes nothing.
        int run = 1;
        int pos = 0;
        int next = 1;
        while (pos < length) {
            if (run == 1) {
                pixels[pos] = color;
            }
            else {
                System.arraycopy(pixels, 0, pixels, pos, run);
            }
            pos = next;
            run = pos;
            next = pos + run;
            if (next >= length) {
                run = length - pos;
                next = length;
            }
        }
    }

    public static int randomInt(final int bound) {
        // Returning 0 for a zero bound avoids division by zero. The remainder keeps the sign of
        // nextInt(), so results range from -(bound-1) to bound-1.
        return (bound == 0) ? 0 : (MainCanvas.random.nextInt() % bound);
    }
    
    public static Image loadImage(final String name) {
        // For example, the name "hero" reads "/hero.dat".
        return MainCanvas.loadImageData("/" + name + ".dat");
    }

    // Moves the sprite unless the target cells hold the blocking value; a half-blocked edge slides it sideways
    public static void moveAlongWalls(final InfoLayer infoLayer, final int index, final int left, final int top, final int right, final int bottom, final int dx, final int dy, final int blocked) {
        // The vertical pass runs first. A nonzero dx then overwrites moveX and may overwrite moveY
        // with a slide of 2 or -2. If both horizontal cells are blocked, moveY keeps the vertical
        // result.
        int moveX = 0;
        int moveY = 0;
        if (dy > 0) {
            // Tests both lower corners one step ahead. If only the left one is blocked, the sprite
            // moves 2 right instead, and the reverse case moves it 2 left. For example, dy=3 with
            // only the left corner blocked gives moveX=2, moveY=0.
            if (Board.getCell(left, bottom + dy) == blocked && Board.getCell(right, bottom + dy) == blocked) {
                moveY = 0;
            }
            else if (Board.getCell(left, bottom + dy) == blocked) {
                moveY = 0;
                moveX = 2;
            }
            else if (Board.getCell(right, bottom + dy) == blocked) {
                moveY = 0;
                moveX = -2;
            }
            else {
                moveY = dy;
            }
        }
        else if (dy < 0) {
            if (Board.getCell(left, top + dy) == blocked && Board.getCell(right, top + dy) == blocked) {
                moveY = 0;
            }
            else if (Board.getCell(left, top + dy) == blocked) {
                moveY = 0;
                moveX = 2;
            }
            else if (Board.getCell(right, top + dy) == blocked) {
                moveY = 0;
                moveX = -2;
            }
            else {
                moveY = dy;
            }
        }
        if (dx > 0) {
            // Tests both right-hand corners. A blocked top corner slides the sprite down by 2, and
            // a blocked bottom corner slides it up by 2.
            if (Board.getCell(right + dx, top) == blocked && Board.getCell(right + dx, bottom) == blocked) {
                moveX = 0;
            }
            else if (Board.getCell(right + dx, top) == blocked) {
                moveX = 0;
                moveY = 2;
            }
            else if (Board.getCell(right + dx, bottom) == blocked) {
                moveX = 0;
                moveY = -2;
            }
            else {
                moveX = dx;
            }
        }
        else if (dx < 0) {
            if (Board.getCell(left + dx, top) == blocked && Board.getCell(left + dx, bottom) == blocked) {
                moveX = 0;
            }
            else if (Board.getCell(left + dx, top) == blocked) {
                moveX = 0;
                moveY = 2;
            }
            else if (Board.getCell(left + dx, bottom) == blocked) {
                moveX = 0;
                moveY = -2;
            }
            else {
                moveX = dx;
            }
        }
        // The byte casts wrap any step outside -128..127.
        infoLayer.moveBy(index, (byte)moveX, (byte)moveY);
    }
}
