// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

/** The overlays of one map, in the order they were added (later ones drawn over earlier ones). */
public class OverlayManager {
    private final MapController mapController;
    private final MyLocationOverlay myLocation = new MyLocationOverlay();
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    OverlayManager(MapController mapController) {
        this.mapController = mapController;
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        mapController.getMapView().refresh();
    }

    /** A copy of the overlay list. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }
}
