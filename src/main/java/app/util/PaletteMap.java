package app.util;

/** Colours of the palettes: the alpha they are drawn with, palette bytes as indices, pixel fills */
public class PaletteMap {

    /** alpha of palette colours (opaque) */
    public static final int alpha = 0xFF;

    /** fills pixels[0..count) with colour and returns the array */
    public static int[] fillPixels(int[] pixels, int count, int color) {
        // count must not exceed pixels.length.
        for (int i = 0; i < count; i++) {
            pixels[i] = color;
        }
        return pixels;
    }

    /** a stored palette byte as an index (0..255) */
    public static int lookup(byte b) {
        // Masks the sign away, e.g. (byte) 0xF0 is -16 and gives 240.
        return b & 0xFF;
    }
}
