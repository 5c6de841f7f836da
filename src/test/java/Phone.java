/*
 * interceptTestMethod takes over each JUnit call: it makes sure the device is up, reloads the test
 * class through a new MidletLoader and invokes the same-named method reflectively on a new
 * instance. Phone's own statics (deviceReady, the display and openedUrls) are resolved by the
 * parent loader, so they carry over from one test to the next.
 */
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone: MicroEmulator's device started once per JVM without a window (its record stores live as long as the
 * JVM), and each test method run as a freshly installed MIDlet: the game's classes are loaded anew by a loader that
 * rewrites them as MicroEmulator's MIDlet loader does, so every start begins with the MIDlet's static state new.
 */
public class Phone implements InvocationInterceptor {
    static boolean deviceReady;
    static final NoUiDisplayComponent display = new NoUiDisplayComponent();
    /**
     * Every URL passed to platformRequest, in order; it is never cleared, so it accumulates across
     * test methods.
     */
    public static final ArrayList<String> openedUrls = new ArrayList<>();

    public static synchronized void startDevice() {
        // synchronized plus this guard run the MicroEmulator setup once, even if two tests reach
        // it together.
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
            public InputStream getResourceAsStream(String n) { return Phone.class.getResourceAsStream(n); }
            // The URL is only recorded, never opened.
            public boolean platformRequest(String u) { openedUrls.add(u); return false; }
        };
        // The memory record store keeps saves for the life of the JVM only; SaveTest's second
        // method depends on it to find the first method's save.
        new Common(ctx).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        deviceReady = true;
    }

    /** Loads the game (rewritten) and the tests anew; everything else comes from the test JVM. */
    static class MidletLoader extends ClassLoader {
        /**
         * Location of the game's compiled classes; class files under this path are instrumented,
         * while others are defined unchanged.
         */
        final String gameDir = CMidlet.class.getProtectionDomain().getCodeSource().getLocation().getPath();

        MidletLoader() {
            super(Phone.class.getClassLoader());
            // Each new loader replaces the previous test's loader as the one MIDletResourceLoader
            // uses.
            MIDletResourceLoader.classLoader = this;
        }

        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            Class<?> c = findLoadedClass(name);
            URL u = getParent().getResource(name.replace('.', '/') + ".class");
            // A class is defined here only if this loader has not loaded it yet, it is found as a
            // plain file rather than inside a jar, and its name does not start with Phone; classes
            // from jars and Phone's own classes come from the parent and are shared.
            if (c == null && u != null && "file".equals(u.getProtocol()) && !name.startsWith("Phone")) {
                try (InputStream in = u.openStream()) {
                    byte[] b = u.getPath().startsWith(gameDir)
                            ? ClassPreprocessor.instrument(in, new InstrumentationConfig()) : in.readAllBytes();
                    c = defineClass(name, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            // Anything not defined here falls back to ordinary parent delegation.
            return c != null ? c : super.loadClass(name, resolve);
        }
    }

    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
            ExtensionContext context) throws Throwable {
        // Keeps JUnit from running the method on its own instance, which the normal loader made.
        invocation.skip();
        startDevice();
        Class<?> test = new MidletLoader().loadClass(call.getTargetClass().getName());
        Constructor<?> make = test.getDeclaredConstructor();
        make.setAccessible(true);
        // Looked up without parameter types, so the test method must take no arguments.
        Method m = test.getDeclaredMethod(call.getExecutable().getName());
        m.setAccessible(true);
        try {
            m.invoke(make.newInstance());
        } catch (InvocationTargetException e) {
            // Rethrows the test's own failure so that JUnit reports it instead of the reflection
            // wrapper.
            throw e.getCause();
        }
    }
}
