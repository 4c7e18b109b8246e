/*
 * Shared helpers for the Robolectric tests. launch starts StubServer and builds the launcher's
 * activity. idle, waitFor and draw move only the paused main looper, always in small steps, so
 * anything done on another thread has to be waited for with waitFor, which also sleeps in real
 * time between steps. param and texts read a request's query and the visible labels of a screen.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-in server, the app's start, and waiting for the main looper.
 */
public final class Robo {
    private Robo() {
    }

    /**
     * Starts the activity that the launcher would, through the package's launch intent.
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        StubServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(pkg);
        // The launch intent names its activity only as a class-name string, so the class is loaded
        // by reflection; the cast is unchecked because Class.forName returns Class<?>.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls, intent).setup();
        // Runs 100 ms of posted main-looper work, in five 20 ms steps, before the controller is
        // returned.
        idle(100);
        return controller;
    }

    /**
     * Runs what the main looper has due while the clock moves on by ms.
     */
    public static void idle(long ms) {
        // Always steps in whole 20 ms slices, so a value of 0 or less runs nothing and 50 runs
        // three steps (t = 0, 20, 40), 60 ms in all.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs the main looper, letting background threads work, until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is real wall-clock time, 15 s, because the work being waited for runs in
        // real time and not on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // A real sleep gives other threads time to post their results before the looper runs
            // again.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a timeout fails with the given description.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /**
     * Draws the window a few times, as the screen would, so that animations such as the
     * drawer's slide go on.
     */
    public static void draw(Activity activity, int frames) {
        View decor = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size; Bitmap.createBitmap rejects zero
        // dimensions, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            decor.draw(new Canvas(bitmap));
            // 16 ms per frame, about one display frame, lets the callbacks due in that frame run
            // before the next draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * The value of a query parameter in a request URI, or null when it has none.
     */
    public static String param(String uri, String name) {
        // With no '?' in uri, indexOf gives -1 and the whole string is scanned. Values come back
        // exactly as written, still URL-encoded. Example: for a?x=1&xy=2 and name xy, the pair x=1
        // does not start with "xy=", so the method returns 2.
        for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * The texts of the shown TextViews under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden view prunes its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so blank labels never show up in the result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
