/*
 * Swaps Robolectric's SystemClock.sleep for one that really blocks the calling thread for ms
 * milliseconds, rather than only moving the paused clock, and keeps the rest of
 * ShadowPausedSystemClock.
 */
package ru.galrivik.realestate;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that blocks the calling thread for real, as on a device, so that the map
 * screen's loading thread waits for the map's layout as it does there.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because the catch clears it and callers could not
            // otherwise see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
