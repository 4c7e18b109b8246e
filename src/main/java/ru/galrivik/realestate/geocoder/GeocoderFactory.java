/*
 * Picks a Geocoder implementation by variant name. Since the variant is a fixed string, build
 * returns a new YandexGeocoder built on the given Context.
 */
package ru.galrivik.realestate.geocoder;

import android.content.Context;

import ru.galrivik.realestate.geocoder.yandex.YandexGeocoder;

public class GeocoderFactory {

    public static Geocoder build(Context ctx) throws IllegalArgumentException {
        // Only the Yandex geocoder is supported
        String geocoderVariant = "Yandex";
        // An unmatched variant name would raise IllegalArgumentException instead of returning
        // null.
        if (geocoderVariant.equals("Yandex")) {
            return new YandexGeocoder(ctx);
        } else
            throw new IllegalArgumentException(geocoderVariant + " is unknown geocoding variant");

    }
}
