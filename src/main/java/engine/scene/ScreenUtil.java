package engine.scene;

import javax.microedition.lcdui.*;
import java.io.*;

public class ScreenUtil {

    public static void init(int a, int b) {
    }

    public static void setRunning(boolean r) {
    }

    public static void shutdown() {
    }
}
