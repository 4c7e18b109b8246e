/*
 * Tests ObjectsRequest's stored centre and screen box, and the search URL that prepareGetRequest
 * builds from them together with the stored FilterModel.
 */
package ru.galrivik.realestate.tools;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.galrivik.realestate.DataModels.FilterModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The location and screen-box preferences that the map's requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void centreIsStoredOnlyForPositiveCoordinatesAndDefaultsWhenUnset() {
        // A negative latitude is not stored, so the defaults for the unset state are read back:
        // 55.751667 and 37.617778 with an empty name.
        ObjectsRequest.setLocationPrefs(context, -10.0, 20.0);
        assertEquals(55.751667, ObjectsRequest.getLocationLat(context), 1e-4);
        assertEquals(37.617778, ObjectsRequest.getLocationLon(context), 1e-4);
        assertEquals("", ObjectsRequest.getLocationName(context));

        ObjectsRequest.setLocationPrefs(context, 59.93, 30.31, "Санкт-Петербург");
        // Neither the call without coordinates nor the one with null coordinates replaces the
        // stored Saint Petersburg centre or its name.
        ObjectsRequest.setLocationPrefs(context);
        ObjectsRequest.setLocationPrefs(context, null, null, "Самара");
        assertEquals(59.93, ObjectsRequest.getLocationLat(context), 1e-4);
        assertEquals(30.31, ObjectsRequest.getLocationLon(context), 1e-4);
        assertEquals("Санкт-Петербург", ObjectsRequest.getLocationName(context));

        // After clearing, the latitude reads 0, not the 55.751667 default that is read when
        // nothing was ever stored.
        ObjectsRequest.clearLocationPrefs(context);
        assertEquals(0, ObjectsRequest.getLocationLat(context), 0);
        assertEquals("", ObjectsRequest.getLocationName(context));
    }

    @Test
    public void requestTakesTheBoxFromTheCornersAndLeavesOutZeroBounds() {
        assertEquals(0f, ObjectsRequest.getZoom(context), 0);
        // The corners arrive as (55.5, 37.75) and (55.75, 37.25). The request takes the smaller
        // value on each axis as the minimum and the larger as the maximum: mnlt=55.5, mxlt=55.75,
        // mnlg=37.25, mxlg=37.75.
        ObjectsRequest.setScreenGeoPoints(context, 55.5, 37.75, 55.75, 37.25, 12f);
        // FilterModel stores its values through the context, so prepareGetRequest sees them even
        // though no filter is passed to it.
        FilterModel filter = new FilterModel(context);
        filter.setMode("sell");
        filter.setAction("land");
        filter.setPriceMax(5000000);
        filter.setAreaMin(100);

        String url = ObjectsRequest.prepareGetRequest(context);

        assertTrue(url, url.startsWith(ObjectsRequest.url + "?"));
        for (String part : new String[]{"mnlt=55.5", "mxlt=55.75", "mnlg=37.25", "mxlg=37.75",
                "mode=sell", "action=land", "price_max=5000000", "area_min=100"}) {
            assertTrue(url, url.contains(part));
        }
        // The price minimum and area maximum were never set and stay 0, and zero bounds are left
        // out of the URL.
        assertFalse(url, url.contains("price_min") || url.contains("area_max"));
        // Storing the box also stored its zoom of 12.
        assertEquals(12f, ObjectsRequest.getZoom(context), 0);
    }
}
