/*
 * Drives ObjectsManager against StubServer. Each search reports success as a Boolean into results,
 * and await blocks until the expected number of answers has arrived. The tests cover two filter
 * searches whose items add up, a search by ids that replaces them, and paged filter searches. They
 * also cover two failure paths, an error answer and a request to a stopped server; both report
 * false and leave no items.
 */
package ru.galrivik.realestate.DataModels;

import com.androidquery.AQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.Robo;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ObjectsManager's parsing of a result, of an error answer and of a failed request.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsManagerTest {
    private static final String API = "http://www.realty-api.example/kn-api/KEY/";
    /**
     * A fixed bounding box; each search appends its mode, action and price parameters.
     */
    private static final String BOX = "search/?mnlt=55.7&mxlt=55.8&mnlg=37.5&mxlg=37.7";

    /**
     * Gets one entry per finished search, in order, so its size counts the answers.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());

    private void await(int count) throws Exception {
        // Waits until results holds count answers, so assertions on the manager run only after the
        // search has finished.
        Robo.waitFor("the answer", () -> results.size() == count);
    }

    @Test
    public void filterSearchesAddUpAndTheIdSearchReplaces() throws Exception {
        StubServer.start();
        ObjectsManager manager = new ObjectsManager(API + BOX + "&mode=rent&action=office&price_max=200000");
        manager.searchObjectsByFilter(aq, RuntimeEnvironment.getApplication(), results::add, false);
        await(1);
        assertTrue(results.get(0));
        // getTotal and getMapPin return boxed values, hence the casts to int.
        assertEquals(2, (int) manager.getTotal());
        assertEquals(Arrays.asList(1002, 1004), manager.getIds());
        ObjectsManager.Item item = manager.getItemById(1002);
        assertEquals("Офис 45 м² в Замоскворечье", item.getName());
        assertEquals("45 м²", item.getArea());
        assertEquals("90 000 руб/мес", item.getItemInfo(1));
        // An info index with nothing behind it gives an empty string, not null.
        assertEquals("", item.getItemInfo(7));
        assertEquals(55.7425f, item.getLatitude(), 1e-4f);
        assertEquals(R.drawable.ic_pin_is_pro, (int) item.getMapPin());
        assertEquals(ObjectsManager.Item.MAP_PRIORITY_PRO, item.getMapPriority());
        assertTrue(item.getPhotoUrl().endsWith("/photos/1002/1/medium.png"));

        // setUrl swaps the query on the same manager. The price_min search adds one more object,
        // 1003, to the two already held, giving 3.
        manager.setUrl(API + BOX + "&mode=rent&action=office&price_min=1000000");
        manager.searchObjectsByFilter(aq, RuntimeEnvironment.getApplication(), results::add, false);
        await(2);
        assertEquals(3, manager.getItems().size());
        // 1003 comes without a photo, so getPhotoUrl is null and its pin is the common one.
        assertNull(manager.getItemById(1003).getPhotoUrl());
        assertEquals(R.drawable.ic_pin_is_common, (int) manager.getItemById(1003).getMapPin());

        // The id search replaces the list. Of 1001 and 9999 only 1001 comes back, and the three
        // earlier items are gone.
        manager.setUrl(API + "objects/1001,9999,");
        manager.searchObjectsByIds(aq, RuntimeEnvironment.getApplication(), results::add);
        await(3);
        assertEquals(1, manager.getItems().size());
        assertEquals(Arrays.asList(1001), manager.getIds());
        assertEquals(R.drawable.ic_pin_is_hot, (int) manager.getItems().get(0).getMapPin());
    }

    @Test
    public void aFilterSearchAsksForThePageItIsGiven() throws Exception {
        StubServer.start();
        ObjectsManager manager = new ObjectsManager(API + BOX + "&mode=rent&action=office&price_max=200000");
        // Two calls with the same query differ only in the fifth argument, each with 1 as the
        // sixth. Together they load the two objects of the unpaged search in the same order, and
        // the total stays 2 instead of summing.
        manager.searchObjectsByFilter(aq, RuntimeEnvironment.getApplication(), results::add, false, 0, 1);
        await(1);
        manager.searchObjectsByFilter(aq, RuntimeEnvironment.getApplication(), results::add, false, 1, 1);
        await(2);
        assertEquals(Arrays.asList(1002, 1004), manager.getIds());
        assertEquals(2, (int) manager.getTotal());
    }

    @Test
    public void anErrorAnswerAndAFailedRequestLoadNothing() throws Exception {
        StubServer.start();
        // A non-numeric mnlt draws the error answer this test expects.
        ObjectsManager manager = new ObjectsManager(API + "search/?mnlt=x&mxlt=1&mnlg=1&mxlg=1&mode=rent&action=office");
        manager.searchObjectsByFilter(aq, RuntimeEnvironment.getApplication(), results::add, false);
        await(1);
        assertEquals(false, results.get(0));
        assertTrue(manager.getItems().isEmpty());

        // With the stub stopped, the request itself fails. The finally block starts the stub again
        // even when an assertion throws.
        StubServer.stop();
        try {
            manager.setUrl(API + "objects/1001,");
            manager.searchObjectsByIds(aq, RuntimeEnvironment.getApplication(), results::add);
            await(2);
            assertEquals(false, results.get(1));
            assertTrue(manager.getItems().isEmpty());
        } finally {
            StubServer.start();
        }
    }
}
