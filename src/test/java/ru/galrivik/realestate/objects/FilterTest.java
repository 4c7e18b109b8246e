/*
 * Robolectric tests of ObjectsFilterActivity. openFilter starts StubServer, sets up the activity
 * with window focus and lets the main looper run. The tests then change spinners and fields,
 * submit, and check what FilterModel and ObjectsRequest stored and whether an ObjectsYmapActivity
 * intent was started. The city tests type into the autocomplete, wait for the geocoder's
 * suggestions, and mark the window shown or hidden with shown so the dropdown can open. One test
 * builds the map from the submit intent and checks its search request's parameters and the centre
 * of its box.
 */
package ru.galrivik.realestate.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.Robo;
import ru.galrivik.realestate.tools.ObjectsRequest;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter screen, its checks, the city from the geocoder, and the map's next load.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity openFilter() {
        StubServer.start();
        Activity filter = Robolectric.buildActivity(ObjectsFilterActivity.class).setup()
                .windowFocusChanged(true).get();
        Robo.idle(100);
        return filter;
    }

    /** What the window manager tells the window: the city's suggestions drop down only in a shown one. */
    private static void shown(Activity filter, boolean shown) {
        // handleAppVisibility is not a public method, so ViewRootImpl is told about the window's
        // visibility through reflection.
        ReflectionHelpers.callInstanceMethod(filter.getWindow().getDecorView().getViewRootImpl(),
                "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, shown));
        Robo.idle(100);
    }

    private static EditText field(Activity filter, int id) {
        return (EditText) filter.findViewById(id);
    }

    private static Spinner spinner(Activity filter, int id) {
        return (Spinner) filter.findViewById(id);
    }

    private static AutoCompleteTextView city(Activity filter) {
        return (AutoCompleteTextView) filter.findViewById(R.id.frgObjectsFilterLocationAutocomplete);
    }

    private static void typeCity(Activity filter, String text) throws Exception {
        AutoCompleteTextView city = city(filter);
        city.requestFocus();
        city.setText(text);
        // Suggestions arrive only after a geocoder lookup, so the test waits until the adapter
        // holds at least one.
        Robo.waitFor("suggestions", () -> city.getAdapter().getCount() > 0);
    }

    @Test
    public void showsTheStoredFilterAndPlaceAndModeSwapsTheLists() {
        // Stored before the activity opens, so the screen has to show these values from the start.
        FilterModel stored = new FilterModel(app());
        stored.setMode("sell");
        stored.setAction("stock");
        stored.setPriceMin(1000);
        stored.setAreaMax(500);
        // The price type "a" is what selects the "руб/общая" category checked below.
        stored.setPriceType("a");
        ObjectsRequest.setLocationPrefs(app(), 55.75, 37.62, "Москва, Москва, Россия");
        Activity filter = openFilter();

        assertEquals("Продажа", spinner(filter, R.id.frgObjectsFilterModeEdit).getSelectedItem().toString());
        assertEquals("Складские комплексы",
                spinner(filter, R.id.frgObjectsFilterActionEdit).getSelectedItem().toString());
        // Sell mode offers 6 actions and 2 price categories; rent, at position 1, offers 5 and 4.
        assertEquals(6, spinner(filter, R.id.frgObjectsFilterActionEdit).getAdapter().getCount());
        assertEquals(2, spinner(filter, R.id.frgObjectsFilterPriceCategoryEdit).getAdapter().getCount());
        assertEquals("руб/общая", spinner(filter, R.id.frgObjectsFilterPriceCategoryEdit).getSelectedItem().toString());
        assertEquals("1000", field(filter, R.id.frgObjectsFilterPriceFrom).getText().toString());
        // A maximum that was never set shows as an empty field, not 0.
        assertEquals("", field(filter, R.id.frgObjectsFilterPriceTo).getText().toString());
        assertEquals("500", field(filter, R.id.frgObjectsFilterAreaTo).getText().toString());
        assertEquals("Москва, Москва, Россия", city(filter).getText().toString());

        // Position 1 is rent. Switching to it swaps the action and price lists but keeps the
        // chosen action.
        spinner(filter, R.id.frgObjectsFilterModeEdit).setSelection(1);
        Robo.idle(100);
        assertEquals(5, spinner(filter, R.id.frgObjectsFilterActionEdit).getAdapter().getCount());
        assertEquals("Складские комплексы",
                spinner(filter, R.id.frgObjectsFilterActionEdit).getSelectedItem().toString());
        assertEquals(4, spinner(filter, R.id.frgObjectsFilterPriceCategoryEdit).getAdapter().getCount());
    }

    @Test
    public void aMinimumAboveItsMaximumIsRefused() {
        Activity filter = openFilter();
        field(filter, R.id.frgObjectsFilterAreaFrom).setText("500");
        field(filter, R.id.frgObjectsFilterAreaTo).setText("100");
        // The error is set as soon as the maximum's text changes, before any submit.
        assertEquals("Меньше минимального", field(filter, R.id.frgObjectsFilterAreaTo).getError().toString());

        filter.findViewById(R.id.frgObjectsFilterButtonSubmit).performClick();
        assertEquals("Исправьте ошибки в фильтрах", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());
        // A refused submit stores nothing, so the model's area minimum is still 0.
        assertEquals(0, new FilterModel(app()).getAreaMin());

        // Clearing the area maximum removes that error, so a price minimum above its maximum on
        // its own is what now blocks the submit.
        field(filter, R.id.frgObjectsFilterAreaTo).setText("");
        field(filter, R.id.frgObjectsFilterPriceFrom).setText("9000");
        field(filter, R.id.frgObjectsFilterPriceTo).setText("800");
        filter.findViewById(R.id.frgObjectsFilterButtonSubmit).performClick();
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void aPickedCityAndTheFilterGoToTheMapsNextLoad() throws Exception {
        Activity filter = openFilter();
        spinner(filter, R.id.frgObjectsFilterModeEdit).setSelection(1);
        Robo.idle(100);
        field(filter, R.id.frgObjectsFilterPriceFrom).setText("100000");
        // The window is marked shown so the autocomplete's popup can open.
        shown(filter, true);
        typeCity(filter, "Мыт");
        AutoCompleteTextView city = city(filter);
        assertEquals("Мытищи, Московская область, Россия", city.getAdapter().getItem(0).toString());
        assertTrue(city.isPopupShowing());
        // Picks the first suggestion as a tap would; the window is then marked hidden again.
        city.setListSelection(0);
        city.performCompletion();
        shown(filter, false);
        assertEquals("Мытищи, Московская область, Россия", city.getText().toString());

        filter.findViewById(R.id.frgObjectsFilterButtonSubmit).performClick();
        FilterModel stored = new FilterModel(app());
        // Submit stores the mode set by the spinner, the action left at office, the price minimum
        // and the picked place.
        assertEquals("rent", stored.getMode());
        assertEquals("office", stored.getAction());
        assertEquals(100000, stored.getPriceMin());
        assertEquals("Мытищи, Московская область, Россия", ObjectsRequest.getLocationName(app()));
        // The picked place's latitude is stored, checked to within 0.05.
        assertEquals(55.91, ObjectsRequest.getLocationLat(app()), 0.05);

        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(ObjectsYmapActivity.class.getName(), next.getComponent().getClassName());
        // Earlier requests are cleared, so the first one recorded is the map's search.
        StubServer.clearRequests();
        Robolectric.buildActivity(ObjectsYmapActivity.class, next).setup();
        Robo.waitFor("the map's search", () -> StubServer.requests().toString().contains("/search/"));
        String search = StubServer.requests().get(0);
        // The search carries the filter's values as query parameters.
        assertTrue(search, search.contains("price_min=100000") && search.contains("mode=rent"));
        // The visible box is centred on the picked city.
        assertEquals(55.9105, (Double.parseDouble(Robo.param(search, "mnlt"))
                + Double.parseDouble(Robo.param(search, "mxlt"))) / 2, 0.01);
        // The longitude centre is checked the same way, as the mean of mnlg and mxlg.
        assertEquals(37.73, (Double.parseDouble(Robo.param(search, "mnlg"))
                + Double.parseDouble(Robo.param(search, "mxlg"))) / 2, 0.01);
    }

    @Test
    public void theSavedCityIsKeptAndAPickEmptiedAgainIsNotStored() throws Exception {
        ObjectsRequest.setLocationPrefs(app(), 55.75, 37.62, "Москва, Москва, Россия");
        Activity filter = openFilter();
        // Submitting without touching the stored city keeps it and opens the map.
        filter.findViewById(R.id.frgObjectsFilterButtonSubmit).performClick();
        assertEquals(ObjectsYmapActivity.class.getName(),
                shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Москва, Москва, Россия", ObjectsRequest.getLocationName(app()));

        shown(filter, true);
        typeCity(filter, "Мыт");
        city(filter).setListSelection(0);
        city(filter).performCompletion();
        shown(filter, false);
        // A pick that is then cleared from the field leaves the earlier stored city in place,
        // latitude included.
        city(filter).setText("");
        filter.findViewById(R.id.frgObjectsFilterButtonSubmit).performClick();
        assertEquals("Москва, Москва, Россия", ObjectsRequest.getLocationName(app()));
        assertEquals(55.75, ObjectsRequest.getLocationLat(app()), 0.01);
    }

    @Test
    public void aLaterLookupWithNoPlacesKeepsTheEarlierSuggestions() throws Exception {
        Activity filter = openFilter();
        // The filter fragment is the first in the support manager; its executeAutocomplete
        // runnable is called directly, so each lookup starts at a known moment.
        ObjectsFilterFragment fragment = (ObjectsFilterFragment)
                ((FragmentActivity) filter).getSupportFragmentManager().getFragments().get(0);
        // Two lookups overlap: the first posts its places, the second finds none before they show.
        StubServer.clearRequests();
        city(filter).setText("Мыт");
        fragment.executeAutocomplete.run();
        // Waits, at most 500 × 20 ms, until the first lookup has posted work to the main looper.
        // The looper is not run here, so its places are not shown yet.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        city(filter).setText("Ъъъ");
        fragment.executeAutocomplete.run();
        // Waits until the server has seen both lookups' requests.
        for (int i = 0; i < 500 && StubServer.requests().size() < 2; i++) {
            Thread.sleep(20);
        }
        // Extra real time lets the second lookup, which finds no places, finish before the looper
        // runs both results.
        Thread.sleep(300);
        Robo.idle(100);
        // The earlier suggestions survive the later lookup that found nothing.
        assertEquals("Мытищи, Московская область, Россия", city(filter).getAdapter().getItem(0).toString());
    }

    @Test
    public void aCityTypedButNotPickedIsCleared() throws Exception {
        Activity filter = openFilter();
        typeCity(filter, "Сам");
        // The text is changed after the suggestions arrived, so it no longer matches any picked
        // place.
        city(filter).setText("Самарканд");

        filter.findViewById(R.id.frgObjectsFilterButtonSubmit).performClick();
        // Submit clears the unpicked city, shows a toast starting "При вводе города" and opens
        // nothing.
        assertEquals("", city(filter).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("При вводе города"));
        assertNull(shadowOf(filter).getNextStartedActivity());
    }
}
