package app.core.task;

import javax.microedition.lcdui.*;
import java.io.*;

public class QuestManager {

    public static void advance(int itemId) {
    }

    public static void clearEntry(int q) {
    }

    public static int getCurrent(int q, int i) {
        return 0;
    }

    public static int getEntry(int q, int i) {
        return 0;
    }

    public static int getEntryCount(int q) {
        return 0;
    }

    public static int getQuestId(int q) {
        return 0;
    }

    public static int getStage(int id) {
        return 0;
    }

    public static int getStatus(int q) {
        return 0;
    }

    public static String getTargetArg(int q) {
        return null;
    }

    public static int getTargetId(int q) {
        return 0;
    }

    public static int getTotal(int q, int i) {
        return 0;
    }

    public static int indexOf(int q, int a, int code) {
        return 0;
    }

    public static void markDone(int id) {
    }

    public static void markTarget(int code) {
    }

    public static void readRecord(int q) {
    }

    public static void setStatus(int id, byte s) {
    }

    public static void writeRecord(String file, int id) {
    }

    public static void writeRecord(int q) {
    }
}
