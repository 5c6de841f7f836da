package app.map;

import javax.microedition.lcdui.*;
import java.io.*;

public class Grid {

    public void addBalance(int v) {
    }

    public void addCoins(int n) {
    }

    public void addCount(int item, int n) {
    }

    public void addItem(int item, int n) {
    }

    public void addValue(int item, int v) {
    }

    public void clearCell(int v) {
    }

    public void flush(int rec) {
    }

    public int getCell(int id, int col) {
        return 0;
    }

    public int getCost(int item) {
        return 0;
    }

    public int getCount() {
        return 0;
    }

    public int getCursor(int page) {
        return 0;
    }

    public int getLimit() {
        return 0;
    }

    public int getOwned(int item, int mult) {
        return 0;
    }

    public int getSelected() {
        return 0;
    }

    public int getSize(int page) {
        return 0;
    }

    public void reload(int rec) {
    }

    public void setCell(int id, int col, int v) {
    }

    public void setCount(int n) {
    }

    public void setCursor(int v) {
    }

    public void setCursorByte(int page, byte v) {
    }

    public void setFlag(int item, int v) {
    }

    public void setLast(int v) {
    }

    public void setMark(int item, int v) {
    }

    public void setValue(int idx, int v) {
    }

    public static int balance;
}
