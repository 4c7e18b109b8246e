// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit.overlay;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

/** A layer of pins; every change redraws the map view. */
public class Overlay {
    private final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
        redraw();
    }

    public void clearOverlayItems() {
        items.clear();
        redraw();
    }

    /** A copy of the items, in the order they were added. */
    public List<OverlayItem> getOverlayItems() {
        return new ArrayList<OverlayItem>(items);
    }

    private void redraw() {
        if (mapController != null) {
            View view = mapController.getMapView();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                view.invalidate();
            } else {
                view.postInvalidate();
            }
        }
    }
}
