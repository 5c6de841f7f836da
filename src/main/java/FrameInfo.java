import javax.microedition.lcdui.*;
import java.io.*;

public class FrameInfo {

    public FrameInfo() {
    }

    public short kind;

    public String name;

    public byte pieceIndex;

    public byte stateRow;

    public byte subType;

    public byte valueCount;

    public int[] values;
}
