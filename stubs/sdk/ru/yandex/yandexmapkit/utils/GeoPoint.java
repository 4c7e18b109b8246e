// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit.utils;

/** A latitude/longitude pair in degrees. */
public class GeoPoint {
    private final double lat;
    private final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
