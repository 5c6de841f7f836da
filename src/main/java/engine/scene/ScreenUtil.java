package engine.scene;

/** Timing of the play screen: frame rate and the running flag */
public class ScreenUtil {

    public static int frameRate;

    public static int minFrameRate;

    public static boolean running;

    public static void init(int rate, int minRate) {
        frameRate = rate;
        minFrameRate = minRate;
        running = true;
    }

    public static void setRunning(boolean r) {
        running = r;
    }

    public static void shutdown() {
        running = false;
    }
}
