import javax.microedition.lcdui.*;
import java.io.*;

public class StateRow {

    public StateRow() {
    }

    public int[] offsets;

    public int[] types;
}
