/*
 * Holds the app-wide object list and small helpers for logging, number parsing and screen size.
 */
package ru.galrivik.realestate.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import ru.galrivik.realestate.DataModels.ObjectsManager;

/**
 * Shared state and small helpers.
 */
public class VarCl {
    private static final String LOG_TAG = "galrivik_log";

    /**
     * The objects of the last map load; the list screen and the object map read them.
     */
    public static ObjectsManager objectsManager;

    public static void log(String message) {
        // Logs at debug level, always under the one tag, so all app messages filter together.
        Log.d(LOG_TAG, message);
    }

    /**
     * The number in the text, or 0 for an empty or non-numeric text.
     */
    public static int string2int(String text) {
        try {
            // Whitespace around the number is ignored: " 42 " gives 42, while "4.5" or "" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getDisplaySize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display of the activity's window manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
