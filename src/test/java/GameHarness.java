import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/** Starts the game's MIDlet on the phone (see Phone) and drives it as a player does. */
public class GameHarness {
    CMidlet midlet;
    MainCanvas canvas;

    static void startDevice() {
        Phone.startDevice();
    }

    /** Starts a new CMidlet (the record stores stay, as on a phone) and waits for the intro. */
    static GameHarness start() {
        startDevice();
        GameHarness h = new GameHarness();
        h.midlet = new CMidlet();
        // Registers the MIDlet before startApp, so device calls during start find it.
        MIDletBridge.setCurrentMIDlet(h.midlet);
        h.midlet.startApp();
        h.canvas = h.midlet.screen;
        // Both conditions are waited for, so callers can use canvas.mainMenu at once.
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MAIN_MENU && h.canvas.mainMenu != null, 10000);
        return h;
    }

    void stop() {
        midlet.screen.stopThread();
        // The pause gives the game's thread time to end before the next test starts a device.
        try { Thread.sleep(200); } catch (InterruptedException e) { }
    }

    void waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            // A timeout fails the test instead of hanging it.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
    }

    /** Presses and releases a key as the phone sends it (raw key code). */
    void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // The pauses let the game's own thread see the press and then the release; without them
        // both could fall between two frames.
        sleep(150);
        canvas.keyReleased(keyCode);
        sleep(150);
    }

    /** Holds a key for the given number of frames. */
    void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
        // About 80 ms per frame, so 4 frames hold the key for 320 ms.
        sleep(frames * 80L);
        canvas.keyReleased(keyCode);
        sleep(100);
    }

    /** Paints one frame into an off-screen image and returns it. */
    Image frame() {
        Image img = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        canvas.paint(img.getGraphics());
        return img;
    }
}
