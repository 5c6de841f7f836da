package engine.scene;

import javax.microedition.lcdui.*;

/**
 * The tile map of the stage (cells of tileSize pixels, 1 = blocked) and the camera over it:
 * the origin is the world pixel at the top left of the screen.
 */
public class Board {

    /**
     * Index 0 for open cells, 1 for blocked ones.
     */
    private static final int[] CELL_COLOURS = { 0x3C8C3C, 0x6E5A3C };

    private static byte[] cells;
    private static int columns, rows;
    private static int tileSize = 16;
    private static int viewWidth, viewHeight;
    private static boolean enabled;

    private static int originX, originY;

    /** the point last handed over by a unit's update (the hero's, as he is updated last) */
    private static int cameraX, cameraY;

    private int scrollX, scrollY;

    private InfoLayer[] layers;

    /**
     * The view size and tile size are static, so the last Board built sets them for all.
     */
    public Board(int width, int height, int gridSize, boolean enabled) {
        viewWidth = width;
        viewHeight = height;
        tileSize = gridSize;
        setEnabled(enabled);
    }

    /** sets the stage: cells row by row */
    public static void setMap(int cols, int rowCount, byte[] map) {
        columns = cols;
        rows = rowCount;
        cells = map;
    }

    /** the cell at world pixel (x, y); outside the map counts as blocked */
    public static int getCell(int x, int y) {
        // Negative coordinates are rejected here because division truncates toward zero: -5 / 16
        // would read column 0.
        if (cells == null || x < 0 || y < 0 || x >= columns * tileSize || y >= rows * tileSize) {
            return 1;
        }
        // e.g. tileSize 16, (40, 20) is row 1, column 2.
        return cells[(y / tileSize) * columns + x / tileSize];
    }

    public static int getMapWidth() {
        return columns * tileSize;
    }

    public static int getMapHeight() {
        return rows * tileSize;
    }

    public static int getOriginX() {
        return originX;
    }

    public static int getOriginY() {
        return originY;
    }

    public static void setCameraX(int x) {
        cameraX = x;
    }

    public static void setCameraY(long y) {
        cameraY = (int) y;
    }

    /** the map is drawn only while enabled (after a stage is loaded) */
    public static void setEnabled(boolean e) {
        enabled = e;
    }

    /** camera back to the top left corner */
    public static void reset() {
        originX = originY = 0;
        cameraX = cameraY = 0;
    }

    /** drops the camera and, if dropMap, the map */
    public static void release(boolean dropMap) {
        reset();
        if (dropMap) {
            cells = null;
            columns = rows = 0;
            enabled = false;
        }
    }

    public void bindLayers(InfoLayer a, InfoLayer b, InfoLayer c) {
        layers = new InfoLayer[] { a, b, c };
    }

    /** puts the camera at cell (column, row) */
    public void placeAt(short column, byte row) {
        setCamera(column * tileSize, row * tileSize);
    }

    public void setCamera(int x, int y) {
        originX = x;
        originY = y;
    }

    /** camera movement of this frame, applied by clampCamera */
    public void scrollX(int dx) {
        scrollX = dx;
    }

    public void scrollY(int dy) {
        scrollY = dy;
    }

    /** moves the camera by the scroll and keeps the view inside the map */
    public void clampCamera() {
        // Max is applied before 0, so a map narrower than the view keeps the origin at 0.
        originX = clamp(originX + scrollX, getMapWidth() - viewWidth);
        originY = clamp(originY + scrollY, getMapHeight() - viewHeight);
        scrollX = 0;
        scrollY = 0;
    }

    private static int clamp(int v, int max) {
        // e.g. map 320 wide, view 240: max 80, so 100 gives 80 and -4 gives 0.
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }

    /** draws the visible tiles of the map relative to the camera */
    public static void paint(Graphics g) {
        if (!enabled || cells == null) {
            return;
        }
        // Expects a non-negative origin, as clampCamera keeps it.
        int c0 = originX / tileSize, r0 = originY / tileSize;
        // +1 takes the tile cut by the right edge; min keeps it inside the map. e.g. origin 8,
        // view 240, tile 16: columns 0 to 15.
        int c1 = Math.min(columns, (originX + viewWidth) / tileSize + 1);
        int r1 = Math.min(rows, (originY + viewHeight) / tileSize + 1);
        for (int r = r0; r < r1; r++) {
            for (int c = c0; c < c1; c++) {
                int sx = c * tileSize - originX, sy = r * tileSize - originY;
                g.setColor(CELL_COLOURS[cells[r * columns + c] == 1 ? 1 : 0]);
                g.fillRect(sx, sy, tileSize, tileSize);
                if (cells[r * columns + c] == 1) {
                    g.setColor(0x46392A);
                    // drawRect covers width + 1 pixels, hence tileSize - 1.
                    g.drawRect(sx, sy, tileSize - 1, tileSize - 1);
                }
            }
        }
    }
}
