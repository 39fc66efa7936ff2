/*
 * Boots the app's MAIN/LAUNCHER activity under Robolectric with a StubServer and MediaHost
 * installed, then replays the comma-separated actions of the keys property. After each step it
 * prints the top activity, the texts of each shown window and the focused view. Each step calls
 * tick repeatedly: the main looper runs in virtual time, then playSystem creates the activities
 * and services the app asked for, retires finishing activities and advances smooth scrolls, then
 * real time passes for background threads. The activities list is the back stack, top last;
 * services holds one instance per class. A SecurityManager turns the app's System.exit into an
 * exception that ends the key loop.
 */
package com.belnelia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelia.base.util.SPUtil;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.mplayer.PlayerService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start harness. It plays the Android system's part around the app: boots it from the
 * manifest's MAIN/LAUNCHER activity with the server stand-in on 127.0.0.1, creates every activity
 * and service the app starts, runs the main looper while background work goes on in real time,
 * delivers remote-control keys and prints, after each step, the foreground screen.
 *
 * <p>mvn -q test -Dtest=StartApp -Dkeys="DOWN,ENTER,WAIT:3000,PNG:home.png,BACK" [-Ddata=stubs/data]
 * [-Dlog=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {

    /**
     * Real time each key step runs the looper before the screen is printed; WAIT:n uses n instead.
     */
    private static final long STEP_MILLIS = 1500;

    /**
     * Virtual time added after a round that leaves tasks still due, about one display frame.
     */
    private static final long FRAME_MILLIS = 16;

    /**
     * Caps the tasks per round, so work that re-posts itself at once still lets the clock advance.
     */
    private static final int TASKS_PER_FRAME = 100;

    private StubServer server;

    /**
     * Back stack of the activities this harness started; the last entry is the top, and playSystem
     * drops finishing ones.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /**
     * One started instance per service class; startService hands later intents to the existing
     * one.
     */
    private final List<Service> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set before the bind below so that Robolectric binds the app's real service classes.
        System.setProperty("robolectric.bindRealServices", "true");
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // The data directory comes from -Ddata, defaulting to stubs/data; settings and MediaHost
        // are in place before the test launches the app.
        server = new StubServer(new File(System.getProperty("data", "stubs/data"))).start();
        pointAtServer(server);
        MediaHost.install(server);
        // A TV has no touch screen: the windows start out of touch mode, so focus shows.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The player service runs as it does once the DLNA renderer has started it, so that the
        // renderer's bind (without BIND_AUTO_CREATE) connects to it.
        Application app = RuntimeEnvironment.getApplication();
        // The connection ignores its callbacks; the bind with BIND_AUTO_CREATE only serves to
        // create the player service.
        app.bindService(new Intent(app, PlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The settings that name the servers point at the stand-in. */
    public static void pointAtServer(StubServer server) {
        SPUtil.putString("iepg_url", server.baseUrl() + "/iepg");
        // Host-only settings get the loopback address, while URL settings get baseUrl plus a path.
        SPUtil.putString("tv_server_address", "127.0.0.1");
        SPUtil.putString("udp_broadcast_address", "127.0.0.1");
        SPUtil.putString("liveapi_url", server.baseUrl() + "/liveapi");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restricted to the app's own package, so only its launcher activities match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // A missing launcher ends the test early with a message, and the test passes.
        if (found.isEmpty()) {
            System.out.println("no MAIN/LAUNCHER activity in the manifest");
            return;
        }
        String name = found.get(0).activityInfo.name;
        System.out.println("server stand-in: " + server.baseUrl());
        System.out.println("launcher: " + name);
        try {
            // Loading the class first turns a manifest entry without a compiled class into a
            // message rather than a failure in buildActivity.
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("the launcher activity " + name + " is not built yet");
            return;
        }
        startActivity(launch.setClassName(app, name));
        step("start", STEP_MILLIS);
        String keys = System.getProperty("keys", "");
        // The previous SecurityManager is kept and restored in finally, so the trap covers only
        // the key loop.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            // Blank entries are skipped, so an empty keys property runs only the start step.
            for (String key : keys.split(",")) {
                key = key.trim();
                if (!key.isEmpty()) {
                    perform(key);
                }
            }
        } catch (AppExit e) {
            // An exit skips the remaining keys; the status is printed and the test still passes.
            System.out.println("== the app left: System.exit(" + e.status + ")");
        } finally {
            System.setSecurityManager(system);
        }
    }

    /** The app's System.exit ends the run instead of the JVM. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Both permission checks allow everything, so installing the trap changes nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown from inside System.exit, it unwinds the app's call back through perform to
            // the catch in start.
            throw new AppExit(status);
        }
    }

    /**
     * A SecurityException subclass, the unchecked type checkExit is declared to throw, carrying
     * the exit status.
     */
    private static final class AppExit extends SecurityException {
        final int status;

        AppExit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * WAIT:n runs the looper n ms, and PNG:file saves the top window with no step or print.
     * DLNA:name sends a phone's action, NOTIFICATION opens the newest notification, LONG:key is a
     * long press, and anything else is a key name. LONG:DOWN, for example, delivers a down, twenty
     * repeats and an up, then steps 1500 ms.
     */
    private void perform(String key) throws Exception {
        if (key.startsWith("WAIT:")) {
            step(key, Long.parseLong(key.substring(5)));
        } else if (key.startsWith("PNG:")) {
            savePng(new File(key.substring(4)));
        } else if (key.startsWith("DLNA:")) {
            dlna(key.substring(5));
            step(key, STEP_MILLIS);
        } else if (key.equals("NOTIFICATION")) {
            openNotification();
            step(key, STEP_MILLIS);
        } else if (key.startsWith("LONG:")) {
            pressKey(keyCode(key.substring(5)), true);
            step(key, STEP_MILLIS);
        } else {
            pressKey(keyCode(key), false);
            step(key, STEP_MILLIS);
        }
    }

    /** A user's tap on the newest notification the app has posted: its content intent is sent. */
    private static void openNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The last notification in the shadow's list is taken as the newest.
        Notification newest = posted.isEmpty() ? null : posted.get(posted.size() - 1);
        if (newest == null || newest.contentIntent == null) {
            System.out.println("no notification to open");
        } else {
            newest.contentIntent.send();
        }
    }

    /**
     * D-pad and a few other keys have short names. KEY_X becomes KEYCODE_X through
     * keyCodeFromString, so KEY_VOLUME_UP gives KEYCODE_VOLUME_UP. Any other name throws before
     * anything is sent.
     */
    private static int keyCode(String name) {
        switch (name) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "ENTER": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            default:
                if (name.startsWith("KEY_")) {
                    return KeyEvent.keyCodeFromString("KEYCODE_" + name.substring(4));
                }
                throw new IllegalArgumentException("unknown key " + name);
        }
    }

    /** Delivers a key to the top window as the system does, moving focus when no view takes it. */
    private void pressKey(int code, boolean longPress) {
        View root = topWindow();
        if (root == null) {
            System.out.println("no window for the key");
            return;
        }
        long now = SystemClock.uptimeMillis();
        // handled ends up true if any one of the down, repeat or up events was consumed.
        boolean handled = root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress) {
            // Twenty repeats with counts 1 to 20 and FLAG_LONG_PRESS, stamped 50 ms apart, so the
            // last is one second after the down; the clock itself does not move.
            for (int repeat = 1; repeat <= 20; repeat++) {
                handled |= root.dispatchKeyEvent(new KeyEvent(now, now + repeat * 50,
                        KeyEvent.ACTION_DOWN, code, repeat, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
            }
        }
        // The up reuses the first event's down time, closing the same press.
        handled |= root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        // Only the four d-pad keys get a direction; other keys give 0 and skip focus moving.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Does the view root's part when no view consumed the key. With nothing focused, the
        // default focus is restored; otherwise focusSearch picks the next view in that direction.
        if (!handled && direction != 0) {
            View focused = root.findFocus();
            if (focused == null) {
                root.restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                if (next != null && next != focused) {
                    next.requestFocus(direction);
                }
            }
        }
    }

    /** A phone's DLNA action (stubs/data/player/dlna/NAME.xml), sent while the looper runs. */
    private void dlna(String name) throws Exception {
        // A one-element array lets the thread hand back its answer; reading it after isAlive turns
        // false sees that write under the Java memory model.
        final String[] answer = new String[1];
        // The request runs on its own thread while this one keeps ticking, so main-looper work the
        // renderer needs can run before it answers.
        Thread phone = new Thread(() -> {
            try {
                answer[0] = MediaHost.dlna(server, name);
            } catch (Exception e) {
                // A failure is printed in place of the answer rather than ending the run.
                answer[0] = String.valueOf(e);
            }
        });
        phone.start();
        while (phone.isAlive()) {
            tick();
        }
        System.out.println("dlna " + name + ": " + answer[0]);
    }

    /** Runs the main looper for the given time, playing the system's part meanwhile. */
    private void step(String what, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The do-while means even WAIT:0 runs one tick before the print.
        do {
            tick();
        } while (System.currentTimeMillis() < end);
        print(what);
    }

    /** One turn of the system: the main looper runs on, the system plays its part, time passes. */
    private void tick() throws Exception {
        // 50 ms of looper time, then the system's part, then 20 ms of real time for background
        // threads such as the server's.
        runMainLooper(50);
        playSystem();
        Thread.sleep(20);
    }

    /**
     * Runs the main looper's tasks as their times come, for the given time. Work that re-posts
     * itself at once (a gallery's fling) would hold the clock still; as on a device, time runs on
     * while it works: after a round of tasks still due, the clock moves on a frame.
     */
    private static void runMainLooper(long millis) {
        // Traced from uptime 1000 with 50 ms, end is 1050. If a round of up to 100 tasks leaves
        // work due, the clock moves 16 ms. If the looper is idle with a task due at 1030, it jumps
        // 30 ms to it; with nothing scheduled (next time 0) it jumps to 1050. max(1, …) moves the
        // clock at least 1 ms per pass, so the loop reaches end.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            for (int task = 0; task < TASKS_PER_FRAME && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            long until = !looper.isIdle() ? SystemClock.uptimeMillis() + FRAME_MILLIS
                    : next == 0 ? end : Math.min(end, next);
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, until - SystemClock.uptimeMillis())));
        }
    }

    private void playSystem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Intents the app queued since the last tick are drained, services first, then activities.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        // Walks from the top down so removing an entry does not shift the ones not yet visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                // Whether it was the top is read before removal; only then is the new top
                // restarted, resumed and made visible.
                boolean top = i == activities.size() - 1;
                controller.pause().stop().destroy();
                activities.remove(i);
                if (top && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume().visible();
                }
            }
        }
        for (View window : windows()) {
            computeScrolls(window);
        }
    }

    /** What a frame's draw does for each view: a running smooth scroll moves on. */
    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An implicit intent is resolved through the package manager; with no match it is dropped
        // with a message.
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity for " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The previous top is paused and stopped first, which MediaHost's surface hosting takes as
        // its window going away, destroying its surfaces.
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        // setup() takes the new activity through create, start, resume and visible.
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // A second start of a service that is already running goes to that instance's
        // onStartCommand instead of creating another.
        for (Service service : services) {
            if (service.getClass() == type) {
                service.onStartCommand(intent, 0, services.size());
                return;
            }
        }
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        services.add(service);
    }

    /** The root views of the windows on screen, bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        // WindowManagerGlobal's private mViews list is read by reflection; its order is the order
        // in which windows were added, so the last shown one is taken as the top.
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                if (view.isShown()) {
                    shown.add(view);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View topWindow() {
        List<View> windows = windows();
        // Null when no window is shown; callers then print a message.
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    private void print(String what) {
        // Example output: "== after DOWN", then "activity: …", one "window …: a | b" line per
        // shown window, and "focus: TextView #title \"a\"".
        StringBuilder out = new StringBuilder("== after ").append(what).append('\n');
        out.append("activity: ").append(activities.isEmpty() ? "(none)"
                : activities.get(activities.size() - 1).get().getClass().getName()).append('\n');
        for (View window : windows()) {
            List<String> texts = new ArrayList<>();
            collectTexts(window, texts);
            out.append("window ").append(window.getClass().getSimpleName()).append(": ")
                    .append(String.join(" | ", texts)).append('\n');
        }
        View top = topWindow();
        View focused = top == null ? null : top.findFocus();
        out.append("focus: ").append(describe(focused)).append('\n');
        System.out.print(out);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and their whole subtrees add no text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed, with newlines turned into spaces, so each window stays on one printed
                // line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static String describe(View view) {
        if (view == null) {
            return "(none)";
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Uses the resource entry name; an id with no resource entry throws, and the
                // number is printed instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    private void savePng(File file) throws Exception {
        View root = topWindow();
        if (root == null) {
            System.out.println("no window to save");
            return;
        }
        // Width and height are at least 1 because createBitmap rejects a zero size, which a window
        // not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Real pixels here depend on the class's native graphics mode.
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
