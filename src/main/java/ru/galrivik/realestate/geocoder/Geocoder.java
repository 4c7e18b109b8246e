/*
 * Looks up a place name, yielding a GeocoderResult or throwing IOException.
 */
package ru.galrivik.realestate.geocoder;

import java.io.IOException;

public interface Geocoder {
    GeocoderResult getFromLocationName(String locationName, int maxLocations) throws IOException;
}
