// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit;

/** The "my location" layer; it only remembers whether it is enabled. */
public class MyLocationOverlay {
    private boolean enabled = true;

    MyLocationOverlay() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
