// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * Centre, zoom and listeners of one MapView. Projection: d = 360 / (256 * 2^zoom) degrees per
 * pixel; lon = centreLon + (x - width/2) * d; lat = centreLat - (y - height/2) * d. Only user
 * drags (reported by MapView) notify listeners; calls made here notify none.
 */
public class MapController {
    private final MapView mapView;
    private final OverlayManager overlayManager;
    private final List<OnMapListener> listeners = new ArrayList<OnMapListener>();
    private double centreLat;
    private double centreLon;
    private float zoom = 10f;

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.overlayManager = new OverlayManager(this);
    }

    public void addMapListener(OnMapListener listener) {
        listeners.add(listener);
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = zoom;
        mapView.onCameraChanged();
    }

    public float getZoomCurrent() {
        return zoom;
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        centreLat = point.getLat();
        centreLon = point.getLon();
        mapView.onCameraChanged();
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public MapView getMapView() {
        return mapView;
    }

    public int getWidth() {
        return mapView.getWidth();
    }

    public int getHeight() {
        return mapView.getHeight();
    }

    /** Before layout (size 0) every point maps to the centre. */
    public GeoPoint getGeoPoint(ScreenPoint point) {
        if (getWidth() == 0 || getHeight() == 0) {
            return new GeoPoint(centreLat, centreLon);
        }
        double d = degreesPerPixel();
        return new GeoPoint(centreLat - (point.getY() - getHeight() / 2.0) * d,
                centreLon + (point.getX() - getWidth() / 2.0) * d);
    }

    /** Before layout (size 0) every point maps to the view's centre. */
    public ScreenPoint getScreenPoint(GeoPoint point) {
        if (getWidth() == 0 || getHeight() == 0) {
            return new ScreenPoint(getWidth() / 2f, getHeight() / 2f);
        }
        double d = degreesPerPixel();
        return new ScreenPoint((float) (getWidth() / 2.0 + (point.getLon() - centreLon) / d),
                (float) (getHeight() / 2.0 - (point.getLat() - centreLat) / d));
    }

    private double degreesPerPixel() {
        // The same scale serves both axes everywhere, which is a flat projection. The real MapKit
        // shows a Mercator map, where a pixel spans fewer degrees of latitude the farther it is
        // from the equator.
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /** Moves the centre so the map follows a finger moved by (dx, dy) pixels. */
    void moveBy(float dx, float dy) {
        double d = degreesPerPixel();
        centreLon -= dx * d;
        centreLat += dy * d;
        mapView.onCameraChanged();
    }

    void notifyListeners(MapEvent event) {
        for (OnMapListener listener : new ArrayList<OnMapListener>(listeners)) {
            listener.onMapActionEvent(event);
        }
    }
}
