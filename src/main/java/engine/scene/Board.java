package engine.scene;

import javax.microedition.lcdui.*;
import java.io.*;

public class Board {

    /** draws the visible tiles of the map relative to the camera */
    public static void paint(Graphics g) {
    }

    public Board(int width, int height, int gridSize, boolean enabled) {
    }


    public static int getCell(int x, int y) {
        return 0;
    }

    public static int getOriginX() {
        return 0;
    }

    public static int getOriginY() {
        return 0;
    }

    public static void reset() {
    }

    public static void setCameraX(int x) {
    }

    public static void setCameraY(long y) {
    }

    public static void setEnabled(boolean e) {
    }

    public void bindLayers(InfoLayer a, InfoLayer b, InfoLayer c) {
    }

    public void clampCamera() {
    }

    public static int getMapHeight() {
        return 0;
    }

    public static int getMapWidth() {
        return 0;
    }

    public void placeAt(short x, byte y) {
    }

    public static void release(boolean b) {
    }

    public void scrollX(int dx) {
    }

    public void scrollY(int dy) {
    }

    public void setCamera(int x, int y) {
    }
}
