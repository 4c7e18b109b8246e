/*
 * Robolectric tests of the object map (ObjectsYmapActivity) and the object list
 * (ObjectsListActivity) against StubServer. Most tests reach the map as a user would. They launch
 * the main screen, pick the first category, build the map from the intent that pick started, and
 * wait in open until its info line shows a finished load. They then check the info line, the pins
 * gathered from every overlay of the MapView, and the newest /search/ request the stub server
 * recorded. StubServer's data, VarCl.objectsManager and the stored filter are shared between
 * tests, which is why @After resets the first two.
 */
package ru.galrivik.realestate.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.Robo;
import ru.galrivik.realestate.object.ItemActivity;
import ru.galrivik.realestate.objectMap.ObjectBalloonItem;
import ru.galrivik.realestate.tools.VarCl;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The objects map loaded from the listing server, and the objects list.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsMapTest {

    /**
     * Runs after every test, because one test points the server at a temp file and every map load
     * fills the static manager; both would otherwise leak into the next test.
     */
    @After
    public void defaultData() {
        StubServer.useData(null);
        VarCl.objectsManager = null;
    }

    /** Rent, "Офисы": the map that the category pick opens, once its first load has shown. */
    private static Activity openOfficeRentMap() throws Exception {
        Activity main = Robo.launch().get();
        ListView categories = (ListView) main.findViewById(android.R.id.list);
        // Row 0 is the first category; only the mode=rent and action=office checks in the first
        // test tie it to office rent.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        // Drops the main screen's requests, so lastSearch sees only those the map sends once open
        // builds it.
        StubServer.clearRequests();
        // Robolectric records the started intent without starting it, so open has to build the
        // activity from it.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        Activity map = Robolectric.buildActivity(ObjectsYmapActivity.class, intent).setup().get();
        final TextView info = (TextView) map.findViewById(R.id.mapInfo);
        // The wait ends only when the line is non-empty, no longer the "Загрузка" text, and the
        // progress view is hidden. Any result line (found, not found, over the cap or no
        // connection) therefore counts as a finished load.
        Robo.waitFor("the map's load", () -> !info.getText().toString().startsWith("Загрузка")
                && !map.findViewById(R.id.progressLoading).isShown()
                && info.getText().length() > 0);
        return map;
    }

    private static String info(Activity map) {
        return ((TextView) map.findViewById(R.id.mapInfo)).getText().toString();
    }

    private static List<OverlayItem> pins(Activity map) {
        // Items from every overlay are pooled, so the count does not depend on how many overlays
        // the activity uses.
        List<OverlayItem> pins = new ArrayList<>();
        MapView view = (MapView) map.findViewById(R.id.map);
        for (Overlay overlay : view.getMapController().getOverlayManager().getOverlays()) {
            pins.addAll(overlay.getOverlayItems());
        }
        return pins;
    }

    private static String lastSearch() {
        List<String> requests = StubServer.requests();
        // Walks from the newest request back and returns the first containing "/search/", or null
        // when the map has sent none since clearRequests.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains("/search/")) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void mapLoadsTheVisibleBoxForTheFilterAndShowsPins() throws Exception {
        Activity map = openOfficeRentMap();

        // Four is the number of matching objects in the stub server's data for this box, and the
        // info line and the pin count must agree on it.
        assertEquals("Найдено 4 объекта", info(map));
        assertEquals(4, pins(map).size());
        String search = lastSearch();
        assertNotNull(search);
        assertTrue(search, search.contains("mode=rent") && search.contains("action=office"));
        // Only whole degrees are checked: every edge of the box must be at latitude 55.x and
        // longitude 37.x, consistent with the 55.751667, 37.617778 default location that
        // ObjectsRequestTest reads when nothing is stored.
        for (String bound : new String[]{"mnlt=55.", "mxlt=55.", "mnlg=37.", "mxlg=37."}) {
            assertTrue(search, search.contains(bound));
        }
        // Counts pins with priority 2; exactly one of the four loaded objects must have it.
        int hot = 0;
        for (OverlayItem pin : pins(map)) {
            hot += pin.getPriority() == 2 ? 1 : 0;
        }
        assertEquals(1, hot);
    }

    @Test
    public void notFoundOverMaxAndNoConnectionLines() throws Exception {
        // A minimum of 900000000 is stored through a fresh FilterModel and must reach the map's
        // request, where it matches no object.
        new FilterModel(app()).setPriceMin(900000000);
        Activity map = openOfficeRentMap();
        assertEquals("Ничего не найдено", info(map));
        assertTrue(lastSearch().contains("price_min=900000000"));
        assertEquals(0, pins(map).size());

        // The price is set back to 0, which prepareGetRequest leaves out of the URL
        // (ObjectsRequestTest checks this for price_min); otherwise the stored minimum would hide
        // all 60 objects below too.
        new FilterModel(app()).setPriceMin(0);
        StringBuilder data = new StringBuilder("<objects>");
        // Builds 60 rent offices with ids 5000 to 5059, each 0.0005 degrees north of the last, so
        // latitudes run from 55.74 to 55.7695 at longitude 37.61.
        for (int i = 0; i < 60; i++) {
            data.append("<object id=\"").append(5000 + i).append("\" mode=\"rent\" action=\"office\" lat=\"")
                    .append(55.74 + i * 0.0005).append("\" lng=\"37.61\" area=\"50\" price=\"1000\">")
                    .append("<name>Офис ").append(i).append("</name></object>");
        }
        Path file = Files.createTempFile("objects", ".xml");
        // Written as UTF-8 because the names are Cyrillic.
        Files.write(file, data.append("</objects>").toString().getBytes("UTF-8"));
        StubServer.useData(file);
        map = open(new Intent(app(), ObjectsYmapActivity.class));
        // 60 are found but 50 shown: the line and the pin count prove the map caps its pins at 50
        // and asks for a narrower filter.
        assertEquals("Показаны 50 объектов, уточните фильтр", info(map));
        assertEquals(50, pins(map).size());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next map reports no connection instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        map = open(new Intent(app(), ObjectsYmapActivity.class));
        assertEquals("Нет подключения к сети", info(map));
    }

    @Test
    public void aMapClosedBeforeItsFirstLoadStillShowsItsLine() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<ObjectsYmapActivity> controller = Robolectric.buildActivity(ObjectsYmapActivity.class).setup();
        TextView info = (TextView) controller.get().findViewById(R.id.mapInfo);
        // The activity goes through pause, stop and destroy before anything is awaited. info is
        // held from before destroy, and the wait passes only if the no-connection line is still
        // written after the activity is gone.
        controller.pause().stop().destroy();
        Robo.waitFor("the delayed load", () -> info.getText().toString().equals("Нет подключения к сети"));
    }

    @Test
    public void aDragReloadsTheNewBox() throws Exception {
        Activity map = openOfficeRentMap();
        String before = lastSearch();
        MapView view = (MapView) map.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // In the stub MapView the first move is 60 px right and 20 down from the press, which
        // passes the touch slop and starts the drag. Each move then shifts the centre by its own
        // step, 120 px right and 40 down in all.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 220, 140, 0));
        // The release ends the drag and sends MSG_SCROLL_END to the map listeners. The new search
        // happens after that, so the test waits for it instead of checking at once.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 220, 140, 0));

        Robo.waitFor("a new search", () -> !before.equals(lastSearch()));
        String after = lastSearch();
        // Dragging right and down moves the centre west and north, because moveBy subtracts dx
        // from longitude and adds dy to latitude. Both the minimum longitude and the minimum
        // latitude therefore change.
        assertNotEquals(Robo.param(before, "mnlg"), Robo.param(after, "mnlg"));
        assertNotEquals(Robo.param(before, "mnlt"), Robo.param(after, "mnlt"));
    }

    @Test
    public void aClickOnAPinsBalloonOpensTheObject() throws Exception {
        Activity map = openOfficeRentMap();
        MapView view = (MapView) map.findViewById(R.id.map);
        OverlayItem pin = pins(map).get(0);
        // The first pin's point is projected with the same controller the view uses for hit
        // testing, so the tap lands in the middle of its drawable.
        ScreenPoint at = view.getMapController().getScreenPoint(pin.getGeoPoint());
        long t = SystemClock.uptimeMillis();
        // A press and release at one point with no move counts as a tap. It shows the balloon of
        // the topmost pin whose drawable covers that point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.getX(), at.getY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.getX(), at.getY(), 0));

        assertNotNull(view.getShownBalloon());
        TextView title = (TextView) view.getShownBalloon().getModel().findViewById(R.id.balloonTitle);
        // The balloon title is compared with the manager's first item, so the first pin gathered
        // by pins() must belong to that item.
        int id = VarCl.objectsManager.getItems().get(0).getId();
        assertEquals(VarCl.objectsManager.getItemById(id).getName(), title.getText().toString());
        ((ObjectBalloonItem) view.getShownBalloon()).setImageId(R.drawable.no_image);
        // After setImageId, the balloon's image view must show a drawable created from that
        // resource id.
        ImageView image = (ImageView) view.getShownBalloon().getModel().findViewById(R.id.balloonImage);
        assertEquals(R.drawable.no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Clicking the balloon's root view opens the card; the tap on the map above only showed
        // the balloon.
        view.getShownBalloon().getModel().findViewById(R.id.balloon).performClick();

        Intent card = shadowOf(map).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(id, card.getIntExtra("objectId", 0));
        // Besides the chosen id, the card receives the ids of all loaded objects and a search
        // request URL.
        assertEquals(VarCl.objectsManager.getIds(), card.getIntegerArrayListExtra("objectIds"));
        assertTrue(card.getStringExtra("requestUrl").contains("/search/?"));
    }

    @Test
    public void listShowsTheLoadedObjectsAndARowOpensTheCard() throws Exception {
        Activity map = openOfficeRentMap();
        // The list is reached through the map's menu, and its activity is built by hand from the
        // started intent, the same way as the map's.
        shadowOf(map).clickMenuItem(R.id.viewAslist);
        Activity list = Robolectric.buildActivity(ObjectsListActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        Robo.idle(100);

        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list shows the same four objects that the map loaded into the static
        // VarCl.objectsManager.
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(Robo.texts(rows).contains("Офис 120 м² на Тверской"));
        assertTrue(Robo.texts(rows).contains("120 м²"));
        // Row 1 must open the card of the manager's second item, so the rows follow the manager's
        // order.
        rows.performItemClick(rows.getChildAt(1), 1, 1);

        Intent card = shadowOf(list).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), card.getComponent().getClassName());
        assertEquals((int) VarCl.objectsManager.getItems().get(1).getId(), card.getIntExtra("objectId", 0));
    }

    @Test
    public void listWithNothingLoadedGoesBackToTheMap() {
        // Cleared here as well, so the result does not depend on another test's @After having run
        // first.
        VarCl.objectsManager = null;
        Activity list = Robolectric.buildActivity(ObjectsListActivity.class).setup().get();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ObjectsYmapActivity.class.getName(), next.getComponent().getClassName());
    }
}
