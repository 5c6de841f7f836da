package app.util;

import javax.microedition.lcdui.*;
import java.io.*;

public class DataReader {

    public DataReader(String path) {
    }

    public static byte[] rmsLoad(String name) throws javax.microedition.rms.RecordStoreException {
        return null;
    }

    public static void rmsSave(String name, byte[] data, int len) {
    }

    public void close() throws java.io.IOException {
    }

    public InputStream getStream() throws java.io.IOException {
        return null;
    }

    public byte readByte() throws java.io.IOException {
        return (byte) 0;
    }

    public byte[] readBytes(byte[] buf, int off, int len) throws java.io.IOException {
        return null;
    }

    public int readInt() throws java.io.IOException {
        return 0;
    }

    public short readShort() throws java.io.IOException {
        return (short) 0;
    }

    public String readString() throws java.io.IOException {
        return null;
    }

    public int readUnsignedByte() throws java.io.IOException {
        return 0;
    }

    public void skip(int n) throws java.io.IOException {
    }
}
