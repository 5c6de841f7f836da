import javax.microedition.lcdui.*;
import java.io.*;

public class ResourceLoader {

    public static int decodeInt(byte a, byte b, byte c, byte d) {
        return 0;
    }

    public static int getPosition() {
        return 0;
    }


    public static void load(String name) {
    }

    public static void load(byte a, boolean b) {
    }

    public static byte[] readRecord(byte store, int len) {
        return null;
    }

    public static void resetStream() {
    }

    public static void setSize(int n) {
    }

    public static void writeByte(byte b) {
    }

    public static void writeInt(int v) {
    }

    public static void writeRecord(int len, byte store) {
    }
}
