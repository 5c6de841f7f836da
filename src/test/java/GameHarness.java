import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.DisplayComponent;

/** Starts the MicroEmulator phone without a window and the game's MIDlet on it, as the phone does. */
public class GameHarness {
    static boolean deviceReady;
    static final NoUiDisplayComponent display = new NoUiDisplayComponent();

    CMidlet midlet;
    MainCanvas canvas;

    static synchronized void startDevice() {
        if (deviceReady) return;
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return GameHarness.class.getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        new Common(ctx).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        deviceReady = true;
    }

    /** Starts a new CMidlet (the record stores stay, as on a phone) and waits for the intro. */
    static GameHarness start() {
        startDevice();
        GameHarness h = new GameHarness();
        h.midlet = new CMidlet();
        MIDletBridge.setCurrentMIDlet(h.midlet);
        h.midlet.startApp();
        h.canvas = h.midlet.screen;
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_DIALOG && h.canvas.dialog != null, 10000);
        return h;
    }

    void stop() {
        midlet.screen.stopThread();
        try { Thread.sleep(200); } catch (InterruptedException e) { }
    }

    void waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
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
        sleep(150);
        canvas.keyReleased(keyCode);
        sleep(150);
    }

    /** Holds a key for the given number of frames. */
    void hold(int keyCode, int frames) {
        canvas.keyPressed(keyCode);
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
