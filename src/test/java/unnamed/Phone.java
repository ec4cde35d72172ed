package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone for tests: MicroEmulator in this JVM, headless, running the built suite from its JAD
 * (target/PuttPuttGolf.jad, or the system property phone.jad).
 *
 * <p>One emulator serves the whole JVM; one MIDlet runs at a time. The record store is kept in
 * memory: {@link #start} empties it, {@link #restart} keeps it (a new class loader, so the game's
 * statics start afresh, as on a phone).</p>
 */
public final class Phone implements AutoCloseable {
    static {
        // Set in the static initializer so it is in place before this class touches any AWT type
        // (BufferedImage, Graphics) or builds the emulator.
        System.setProperty("java.awt.headless", "true");
    }

    /** Key codes the phone sends (MicroEmulator's default device). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /**
     * Keypad keys send their character codes, e.g. STAR = '*' = 42, POUND = '#' = 35.
     */
    public static final int STAR = '*', POUND = '#';
    /**
     * NUM5 = '5' = 53; keys() relies on this by sending each character as its own key code.
     */
    public static final int NUM0 = '0', NUM1 = '1', NUM2 = '2', NUM3 = '3', NUM4 = '4',
            NUM5 = '5', NUM6 = '6', NUM7 = '7', NUM8 = '8', NUM9 = '9';

    /** Default screen: the default device's full screen. */
    public static final int WIDTH = 176, HEIGHT = 220;

    /**
     * Relative to the JVM's working directory.
     */
    private static final String JAD = System.getProperty("phone.jad", "target/PuttPuttGolf.jad");
    /**
     * Milliseconds: the base wait for paints in frames() and the whole wait for a call on the
     * event thread.
     */
    private static final long FRAME_TIMEOUT = 5000;

    /**
     * Built on the first launch and never replaced, so every Phone in the JVM shares it.
     */
    private static Emulator emulator;
    /**
     * Shared by all launches: start() empties it, restart() keeps it.
     */
    private static final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
    private static final Screen screen = new Screen();
    /**
     * These three lists are written from emulator threads; readers copy them while holding the
     * list's lock.
     */
    private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by Emulator.notifyDestroyed and compared by identity with this phone's MIDlet, so the
     * end of an earlier MIDlet never counts as this one's.
     */
    private static MIDlet destroyedMidlet;

    private final String[] jad;
    private final int width;
    private final int height;
    private MIDlet midlet;
    private MIDletAccess access;
    private boolean closed;

    private Phone(int width, int height, String[] jad) {
        this.width = width;
        this.height = height;
        this.jad = jad;
    }

    // ---- start and stop

    /** Starts the game with an empty record store; jad holds key, value pairs that replace or add (value null: remove) JAD lines. */
    public static Phone start(String... jad) {
        return start(WIDTH, HEIGHT, jad);
    }

    public static Phone start(int width, int height, String... jad) {
        // Emptied before the launch, so the game sees no stores left by an earlier test.
        records.deleteStores();
        Phone phone = new Phone(width, height, jad);
        phone.launch();
        return phone;
    }

    /** Ends the game and starts it again from the JAD, keeping the record store. */
    public Phone restart() {
        close();
        // close() marked this phone closed; clearing the flag lets a later close() end the new
        // MIDlet and lets frames() wait again.
        closed = false;
        launch();
        return this;
    }

    private void launch() {
        if (emulator == null) {
            emulator = new Emulator();
        }
        // Cleared before loading, so errors(), log() and platformRequests() hold only this
        // launch's entries.
        log.clear();
        errors.clear();
        requests.clear();
        destroyedMidlet = null;
        String path = jadFile().getAbsolutePath();
        emulator.initParams(new ArrayList<String>(Collections.singletonList(path)),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // The size is set before initMIDlet so the MIDlet's first Canvas already sees it.
        setSize(width, height);
        emulator.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // No MIDlet, or the launcher, means the suite did not start; the errors logged so far go
        // into the message.
        if (m == null || m instanceof Launcher) {
            throw new IllegalStateException("the MIDlet did not start from " + path + ": " + errors);
        }
        midlet = m;
        access = MIDletBridge.getMIDletAccess(m);
    }

    private File jadFile() {
        File original = new File(JAD);
        if (!original.isFile()) {
            throw new IllegalStateException("no " + original.getAbsolutePath() + " (run mvn package first)");
        }
        // With no overrides the JAD is used as it is.
        if (jad.length == 0) {
            return original;
        }
        try {
            // Keys keep the order of their first appearance; a repeated key keeps its last value.
            // Lines with no colon, or starting with one, are dropped. A value is split at the
            // first colon only, so URLs in values survive.
            Map<String, String> lines = new LinkedHashMap<String, String>();
            for (String line : Files.readAllLines(original.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    lines.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            // The JAD must have a MIDlet-Jar-URL line, or building the path below fails.
            String jar = lines.get("MIDlet-Jar-URL");
            // The copy lives in the temp directory, where a relative jar path would not resolve,
            // so it becomes an absolute file URL next to the original JAD.
            lines.put("MIDlet-Jar-URL", new File(original.getAbsoluteFile().getParentFile(), jar).toURI().toString());
            // Pairs are read as key, value; an odd key left at the end is ignored. For example
            // start("MIDlet-Name", null) drops that line.
            for (int i = 0; i + 1 < jad.length; i += 2) {
                if (jad[i + 1] == null) {
                    lines.remove(jad[i]);
                } else {
                    lines.put(jad[i], jad[i + 1]);
                }
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : lines.entrySet()) {
                text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            // Each launch with overrides writes a new file; all of them go when the JVM exits.
            File copy = File.createTempFile("phone", ".jad");
            copy.deleteOnExit();
            Files.write(copy.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return copy;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the MIDlet as the phone does (destroyApp(true)) unless it ended itself, and waits for its threads.
     * Fails when the MIDlet hangs: its threads are then stopped so the next test has a free phone.
     */
    public void close() {
        if (closed) {
            return;
        }
        // Set first so a second call returns at once and frames() stops waiting.
        closed = true;
        List<String> hung = new ArrayList<String>();
        // destroyApp runs on its own thread so a MIDlet that hangs in it cannot block the test
        // beyond 5 s.
        Thread destroy = new Thread(new Runnable() {
            public void run() {
                try {
                    access.destroyApp(true);
                } catch (Throwable e) {
                    errors.add("destroyApp: " + e);
                }
            }
        }, "phone-destroyApp");
        destroy.start();
        end(destroy, 5000, hung);
        // a loop thread waiting in serviceRepaints waits for ever once the event thread is cancelled: interrupt it
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("event-thread") && inMidlet(t)) {
                end(t, 1000, hung);
            }
        }
        // A MIDlet thread gets 300 ms to end by itself, then an interrupt and 2 s more; only then
        // is it counted as hung.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MIDletThread) {
                end(t, 300, null);
                if (t.isAlive()) {
                    t.interrupt();
                    end(t, 2000, hung);
                }
            }
        }
        if (!hung.isEmpty()) {
            // Also kept in errors() so later checks see the hang.
            errors.addAll(hung);
            throw new AssertionError("the MIDlet hung: " + hung);
        }
    }

    /** Waits for t to end; if it does not, notes where it is and stops it. */
    @SuppressWarnings("deprecation")
    private void end(Thread t, long ms, List<String> hung) {
        long end = System.currentTimeMillis() + ms;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            try {
                // Joins in 50 ms slices until the deadline. An interrupted test thread returns at
                // once with its flag set and leaves t running.
                t.join(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // With hung null, t is only waited for: it is neither stopped nor reported.
        if (t.isAlive() && hung != null) {
            hung.add(describe(t));
            try {
                t.stop();
            } catch (Throwable e) {
                // Thread.stop is gone after Java 19: the thread keeps running
            }
        }
    }

    /** True while t runs code of the MIDlet's classes. */
    private boolean inMidlet(Thread t) {
        for (StackTraceElement e : t.getStackTrace()) {
            try {
                // Looked up without initializing, so no static initializer runs. Only classes the
                // MIDlet's loader defined itself count, not library classes it delegates to its
                // parent.
                if (Class.forName(e.getClassName(), false, loader()).getClassLoader() == loader()) {
                    return true;
                }
            } catch (ClassNotFoundException | LinkageError x) {
                // not the MIDlet's
            }
        }
        return false;
    }

    private static String describe(Thread t) {
        StringBuilder b = new StringBuilder("\n  ").append(t.getName()).append(' ').append(t.getState());
        StackTraceElement[] trace = t.getStackTrace();
        // Six frames at most, enough to see where the thread waits.
        for (int i = 0; i < Math.min(6, trace.length); i++) {
            b.append("\n    at ").append(trace[i]);
        }
        return b.toString();
    }

    /** Where the event thread and the MIDlet's threads are: for failure messages. */
    private static String threads() {
        StringBuilder b = new StringBuilder();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MIDletThread || t.getName().equals("event-thread")) {
                b.append(describe(t));
            }
        }
        return b.toString();
    }

    // ---- keys and time

    /** Puts the key down (Canvas.keyPressed on the event thread); keys are ignored once the MIDlet has ended. */
    public void keyDown(int keyCode) {
        if (!destroyed()) {
            display().keyPressed(keyCode);
        }
    }

    public void keyUp(int keyCode) {
        if (!destroyed()) {
            display().keyReleased(keyCode);
        }
    }

    /** Presses and releases each key in turn, two frames down and two frames up. */
    public void press(int... keyCodes) {
        for (int k : keyCodes) {
            // Each key takes four paints in all: two held down, two released.
            hold(k, 2);
            frames(2);
        }
    }

    /** Holds the key down for n frames. */
    public void hold(int keyCode, int n) {
        keyDown(keyCode);
        frames(n);
        keyUp(keyCode);
    }

    /** Types on the keypad: digits, '*' and '#', e.g. keys("*27481#"). */
    public void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // The char is sent as its code, so '5' sends NUM5; any other character is sent as its
            // code too.
            press(keys.charAt(i));
        }
    }

    /** Waits until the screen has been painted n more times (about one paint a frame), or the MIDlet ends. */
    public void frames(int n) {
        // The wait grows with n: 5000 + 200·n ms, e.g. 7000 ms for 10 frames.
        screen.await(n, FRAME_TIMEOUT + n * 200L, this);
    }

    public void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the condition holds, checking every frame; fails after timeoutMs. */
    public void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Checked on the test thread every 20 ms. It is checked at least once, so a condition that
        // already holds passes even with timeout 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; errors " + errors + "; threads:" + threads());
            }
            sleep(20);
        }
    }

    // ---- the game's state (its classes as the MIDlet's class loader defined them)

    public ClassLoader loader() {
        // The MIDlet's own loader, not the test's: its classes and statics are separate from those
        // the test compiles against, and new on each launch.
        return midlet.getClass().getClassLoader();
    }

    public MIDlet midlet() {
        return midlet;
    }

    public Class<?> classOf(String className) {
        try {
            // Initializes the class, running its static initializer if it has not run yet.
            return Class.forName(className, true, loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /** A static field's value, e.g. get("unnamed.GameScreen", "sceneState"). */
    public Object get(String className, String field) {
        try {
            return field(classOf(className), field).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getInt(String className, String field) {
        // Any Number field works; a long is cut to its low 32 bits.
        return ((Number) get(className, field)).intValue();
    }

    public boolean getBoolean(String className, String field) {
        return (Boolean) get(className, field);
    }

    /** An instance field's value (private fields and those of superclasses too). */
    public Object get(Object target, String field) {
        try {
            // The search starts at the runtime class of target.
            return field(target.getClass(), field).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(String className, String field, Object value) {
        try {
            // Static fields only; a boxed value is unboxed for a primitive field.
            field(classOf(className), field).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method (of any access) by name and argument count; static when target is a class name String. */
    public Object call(Object target, String method, Object... args) {
        return GameCalls.call(this, target, method, args);
    }

    private static Field field(Class<?> c, String name) {
        // The nearest declaration wins, so a subclass field hides a superclass one with the same
        // name; interfaces are not searched.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + c);
    }

    // ---- what the phone shows and was asked

    public Displayable current() {
        DisplayAccess da = access.getDisplayAccess();
        // Null when the MIDlet has no Display, where display() would throw.
        return da == null ? null : da.getCurrent();
    }

    /** A copy of the screen as last painted. */
    public BufferedImage screenshot() {
        return screen.copy();
    }

    /** Paints so far (all MIDlets since the JVM started). */
    public int paints() {
        // The count never resets, so tests compare two readings.
        return screen.count();
    }

    /** The addresses the MIDlet passed to platformRequest. */
    public List<String> platformRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** True once the MIDlet called notifyDestroyed (close() makes the game call it too). */
    public boolean destroyed() {
        // Reset by each launch; true after close(), since destroyApp is called then.
        return destroyedMidlet == midlet;
    }

    /** Errors logged by the emulator: MIDlet thread deaths, printStackTrace, System.err, event thread exceptions. */
    public List<String> errors() {
        synchronized (errors) {
            return new ArrayList<String>(errors);
        }
    }

    /** Everything the emulator and the MIDlet logged (System.out lines included) since start. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    // ---- what the phone does to the MIDlet

    /** MIDlet.pauseApp, as when the phone takes over. */
    public void pause() {
        access.pauseApp();
    }

    /** MIDlet.startApp again, as when the phone gives the MIDlet back. */
    public void resume() {
        try {
            access.startApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current Displayable's hideNotify, on the event thread as the phone calls it. */
    public void hideNotify() {
        notify("hideNotify");
    }

    public void showNotify() {
        notify("showNotify");
    }

    /** Turns the phone: the screen becomes width x height and the Canvas gets sizeChanged. */
    public void resize(int newWidth, int newHeight) {
        // The size changes before sizeChanged is queued, so the Canvas reads the new size; the
        // call blocks until the event thread has run it.
        setSize(newWidth, newHeight);
        final DisplayAccess da = display();
        runOnEventThread(new Runnable() {
            public void run() {
                da.sizeChanged();
            }
        });
    }

    private void notify(final String name) {
        final DisplayAccess da = display();
        // The Displayable is taken on the test thread when this is called, not when the event
        // thread runs.
        final Displayable d = da.getCurrent();
        runOnEventThread(new Runnable() {
            public void run() {
                try {
                    // hideNotify and showNotify are not public, so they are called through
                    // reflection.
                    Method m = Displayable.class.getDeclaredMethod(name, Display.class);
                    m.setAccessible(true);
                    m.invoke(d, da.getDisplay());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        });
    }

    private void runOnEventThread(final Runnable r) {
        final Object done = new Object();
        // An array so the inner class can set it; it is read and written only under the lock on
        // done.
        final boolean[] ran = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    // Waits in 100 ms slices up to FRAME_TIMEOUT; an interrupt returns without
                    // failing.
                    done.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (!ran[0]) {
            throw new AssertionError("the event thread did not run the call; errors " + errors + "; threads:" + threads());
        }
    }

    private DisplayAccess display() {
        DisplayAccess da = access.getDisplayAccess();
        if (da == null) {
            throw new IllegalStateException("the MIDlet has no Display (ended?)");
        }
        return da;
    }

    private static void setSize(int w, int h) {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Both rectangles take the full size; Screen sizes its image from the display's full width
        // and height.
        d.setDisplayRectangle(new Rectangle(0, 0, w, h));
        d.setDisplayPaintable(new Rectangle(0, 0, w, h));
    }

    // ---- the emulator

    /** MicroEmulator's Common, telling the test when the MIDlet ends itself. */
    private static final class Emulator extends Common {
        Emulator() {
            super(new Context());
            setRecordStoreManager(records);
            Logger.removeAllAppenders();
            Logger.addAppender(event -> {
                Throwable t = event.getThrowable();
                String text = event.getMessage() + (t == null ? "" : " " + t);
                // ThreadDeath comes from stopping a hung thread in close(), which is already
                // reported as a hang.
                if (text.startsWith("Loading MIDlet class") || t instanceof ThreadDeath) {
                    return;
                }
                log.add(text);
                // Anything with a throwable is an error whatever its level. "wait thread" lines
                // stay in log() but are not printed.
                if (event.getLevel() == LoggingEvent.ERROR || t != null) {
                    errors.add(text);
                    System.err.println("[phone] " + text);
                    if (t != null) {
                        t.printStackTrace();
                    }
                } else if (event.getLevel() >= LoggingEvent.INFO && !text.startsWith("wait thread")) {
                    System.out.println("[phone] " + text);
                }
            });
            // Replaces the handler for every thread in the JVM, not only the MIDlet's.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (e instanceof ThreadDeath) {
                    return;
                }
                errors.add(thread.getName() + ": " + e);
                System.err.println("[phone] uncaught in " + thread.getName());
                e.printStackTrace();
            });
        }

        @Override
        public void notifyDestroyed(MIDletContext context) {
            // The launcher's end is ignored, so destroyed() tells only whether the game ended.
            if (context != null && !(context.getMIDlet() instanceof Launcher)) {
                destroyedMidlet = context.getMIDlet();
            }
            super.notifyDestroyed(context);
        }
    }

    /** As org.microemu.app.Headless's, with our screen and platformRequest. */
    private static final class Context implements EmulatorContext {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return screen;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public java.io.InputStream getResourceAsStream(String name) {
            // Resources are read through the running MIDlet's class, so they come from its jar.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            // Recorded only, never opened; false tells the MIDlet it need not exit first.
            requests.add(url);
            return false;
        }
    }

    /** NoUiDisplayComponent that counts paints and follows the screen size; the test reads a copy, never waiting on a paint. */
    private static final class Screen implements DisplayComponent {
        /**
         * Drawn into only by repaintRequest; volatile so getDisplayImage callers see a replaced
         * image.
         */
        private volatile J2SEMutableImage back;
        private BufferedImage front;
        private int count;

        public void addDisplayRepaintListener(DisplayRepaintListener l) {
        }

        public void removeDisplayRepaintListener(DisplayRepaintListener l) {
        }

        public MutableImage getDisplayImage() {
            return back;
        }

        public void repaintRequest(int x, int y, int w, int h) {
            MIDletAccess ma = MIDletBridge.getMIDletAccess();
            DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
            // With nothing to show, no paint is counted.
            if (da == null || da.getCurrent() == null) {
                return;
            }
            J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
            J2SEMutableImage image = back;
            // Rebuilt when the display's full size changes, as after resize().
            if (image == null || image.getWidth() != d.getFullWidth() || image.getHeight() != d.getFullHeight()) {
                image = new J2SEMutableImage(d.getFullWidth(), d.getFullHeight());
                back = image;
            }
            Graphics g = image.getImage().getGraphics();
            if (!d.isFullScreenMode()) {
                d.paintControls(g);
            }
            d.paintDisplayable(g, x, y, w, h);
            g.dispose();
            BufferedImage src = (BufferedImage) image.getImage();
            // The whole frame is copied to front under the lock, so copy() never sees half a
            // paint.
            synchronized (this) {
                if (front == null || front.getWidth() != src.getWidth() || front.getHeight() != src.getHeight()) {
                    front = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
                }
                front.setData(src.getRaster());
                // One count for each request, whatever the size of the region painted.
                count++;
                notifyAll();
            }
        }

        synchronized int count() {
            return count;
        }

        synchronized void await(int n, long timeoutMs, Phone phone) {
            // Counted from the paints done when the call starts: n more, not n in all.
            int target = count + n;
            long end = System.currentTimeMillis() + timeoutMs;
            // Returns without failing once the phone is closed or the MIDlet ended.
            while (count < target && !phone.closed && !phone.destroyed()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    // Paints done so far, e.g. n = 10, target 110, count 107 gives "7 of 10".
                    throw new AssertionError("the screen was painted " + (n - (target - count)) + " of " + n
                            + " times in " + timeoutMs + " ms; errors " + errors + "; threads:" + threads());
                }
                try {
                    // At most 100 ms, because closing or ending the MIDlet does not call
                    // notifyAll.
                    wait(Math.min(left, 100));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        synchronized BufferedImage copy() {
            if (front == null) {
                // Null until the first paint.
                return null;
            }
            BufferedImage out = new BufferedImage(front.getWidth(), front.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.setData(front.getRaster());
            return out;
        }
    }
}
