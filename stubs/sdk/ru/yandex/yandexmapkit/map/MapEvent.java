// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit.map;

/** A map gesture event; MapView sends MSG_SCROLL_END when a user drag ends. */
public class MapEvent {
    public static final int MSG_SCALE_END = 1;
    public static final int MSG_ZOOM_END = 2;
    public static final int MSG_SCROLL_END = 3;

    private final int msg;

    public MapEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
