/*
 * Tests YandexGeocoder against StubServer's geocode answers. The factory's geocoder parses place
 * names, coordinates and bounding boxes, and sends the query percent-encoded, with results and
 * skip parameters. setResponseBegin moves skip forward. A stopped server makes a lookup throw
 * IOException; that test starts the server again in finally, so later tests still have it.
 */
package ru.galrivik.realestate.geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import ru.galrivik.realestate.geocoder.yandex.YandexGeocoder;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The geocoder's parsing, its paging and its failed request.
 */
@RunWith(RobolectricTestRunner.class)
public class YandexGeocoderTest {

    @Test
    public void namesAreFoundWithTheirPlaceAndBox() throws Exception {
        StubServer.start();
        Geocoder geocoder = GeocoderFactory.build(RuntimeEnvironment.getApplication());
        // Asks for at most 5 results for a one-letter query; the server's answer holds three.
        GeocoderResult result = geocoder.getFromLocationName("М", 5);

        assertEquals(3, result.size());
        AddressYandex moscow = result.get(0);
        assertEquals("Москва, Москва, Россия", moscow.toString());
        assertEquals(55.755814, moscow.getLatitude(), 1e-6);
        assertEquals(37.617635, moscow.getLongitude(), 1e-6);
        // Corners come back as strings, longitude first, then latitude.
        assertArrayEquals(new String[]{"37.319329", "55.490637"}, moscow.getLowerCorner());
        assertArrayEquals(new String[]{"37.967845", "55.957565"}, moscow.getUpperCorner());
        assertEquals("Мытищи, Московская область, Россия", result.get(1).toString());
        // The query letter goes out as its UTF-8 bytes in percent form (%D0%9C), with results=5
        // and skip starting at 0.
        assertTrue(StubServer.requests().toString().contains("geocode=%D0%9C&results=5&skip=0"));
    }

    @Test
    public void pagingSkipsTheBegin() throws Exception {
        StubServer.start();
        YandexGeocoder geocoder = new YandexGeocoder(RuntimeEnvironment.getApplication());
        // A begin of 1 skips the first match, so the single result asked for is the second place,
        // Мытищи.
        geocoder.setResponseBegin(1);
        GeocoderResult result = geocoder.getFromLocationName("м", 1);
        assertEquals(1, result.size());
        assertEquals("Мытищи", result.get(0).getFeatureName());
        // A query with no matches gives an empty result rather than an exception.
        assertEquals(0, geocoder.getFromLocationName("Лондон", 5).size());
    }

    @Test
    public void aFailedRequestThrows() {
        // With the server stopped, the request cannot connect, and only an IOException passes the
        // test.
        StubServer.stop();
        try {
            new YandexGeocoder(RuntimeEnvironment.getApplication()).getFromLocationName("Москва", 5);
            fail();
        } catch (IOException expected) {
        } finally {
            StubServer.start();
        }
    }
}
