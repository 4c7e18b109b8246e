// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit.utils;

/** A point in the map view's pixels. */
public class ScreenPoint {
    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
