// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {
    void onMapActionEvent(MapEvent event);
}
