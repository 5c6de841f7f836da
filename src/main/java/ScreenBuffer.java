import javax.microedition.lcdui.*;
import java.io.*;

public class ScreenBuffer {

    public ScreenBuffer(int w, int h, int color, boolean a, boolean b) {
    }

    public static void drawLoadingScene(Graphics g) {
    }

    public static void drawPauseScene(Graphics g) {
    }

    public static int handleSelect(int key, int a, int b, int c, int d, CMidlet m) {
        return 0;
    }

    public boolean handleInput(int key, int a, int b, int c, int d, boolean cur) {
        return false;
    }

    public void paintScene(Graphics g) {
    }

    public void release() {
    }

    public boolean finished;

    public int pendingScene;
}
