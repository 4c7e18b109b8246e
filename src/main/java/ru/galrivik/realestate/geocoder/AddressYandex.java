/*
 * An Android Address that also keeps a bounding box, stored as two space-separated corner strings.
 * Each getter splits its string on demand. toString builds a short, comma-separated label from
 * only the name fields that are set.
 */
package ru.galrivik.realestate.geocoder;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AddressYandex extends Address {
    private String lowerCorner;
    private String upperCorner;

    public AddressYandex(Locale locale) {
        super(locale);
    }

    public void setLowerCorner(String lowerCorner) {
        this.lowerCorner = lowerCorner;
    }

    public void setUpperCorner(String upperCorner) {
        this.upperCorner = upperCorner;
    }

    /**
     * A setter must run first, or split meets a null field; "37.5 55.7" splits into ["37.5",
     * "55.7"].
     */
    public String[] getLowerCorner() {
        return lowerCorner.split(" ");
    }

    public String[] getUpperCorner() {
        return upperCorner.split(" ");
    }

    @Override
    public String toString() {
        // Null parts are skipped, so ("Tverskaya 1", null, "Russia") gives "Tverskaya 1, Russia",
        // and all-null gives an empty string.
        ArrayList<String> result = new ArrayList<String>();
        if (getFeatureName() != null) {
            result.add(getFeatureName());
        }
        if (getAdminArea() != null) {
            result.add(getAdminArea());
        }
        if (getCountryName() != null) {
            result.add(getCountryName());
        }
        return TextUtils.join(", ", result);
    }
}
