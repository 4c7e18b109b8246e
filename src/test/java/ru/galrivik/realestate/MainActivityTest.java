/*
 * Runs MainActivity under Robolectric and checks what a user sees: the centre stored on first
 * start, the drawer's sections and badges, and the rent and sale category lists. It also checks
 * the about screen's intents and the double back press that exits. Helpers write the drawer
 * position straight into the preferences file the drawer fragment reads, so a launch can open on
 * any section. openDrawer goes through the home button, as a user would. Intents the screens start
 * are taken in order from the shadow activity.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.objects.ObjectsYmapActivity;
import ru.galrivik.realestate.tools.DBHelper;
import ru.galrivik.realestate.tools.ObjectsRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the drawer, the categories, the about screen and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Uses the same file and key as NavigationDrawerFragment's PREF_STATE and
     * PREF_DRAWER_POSITION. commit writes synchronously, so the value is there before the next
     * launch reads it.
     */
    private static void storePosition(int position) {
        app().getSharedPreferences("state", Context.MODE_PRIVATE).edit()
                .putInt("drawer_menu_position", position).commit();
    }

    private static Activity launchAt(int position) throws Exception {
        storePosition(position);
        return Robo.launch().get();
    }

    /**
     * R.id.container holds the fragment of the current section.
     */
    private static View section(Activity activity) {
        return activity.findViewById(R.id.container);
    }

    /**
     * The drawer fragment's root view is the ListView built in its onCreateView, found under the
     * fragment's id.
     */
    private static ListView drawer(Activity activity) {
        return (ListView) activity.findViewById(R.id.frg_navigation_drawer);
    }

    /** Opens the drawer with the action bar's home button, as a user would. */
    private static void openDrawer(Activity activity) {
        // Goes through the options item dispatch, where the drawer fragment toggles the drawer on
        // home; opening it also refreshes the badges.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Robo.draw(activity, 40);
        assertTrue(((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.frg_navigation_drawer) != null);
    }

    @Test
    public void firstStartStoresLastKnownLocationAsCentre() throws Exception {
        // A GPS fix timestamped now with 50 m accuracy. It is set as the provider's last known
        // location before the launch reads it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.93);
        fix.setLongitude(30.31);
        fix.setAccuracy(50);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Only the stored centre is checked, so the launched activity is not kept.
        Robo.launch();

        assertEquals(59.93, ObjectsRequest.getLocationLat(app()), 1e-4);
        assertEquals(30.31, ObjectsRequest.getLocationLon(app()), 1e-4);
    }

    @Test
    public void firstStartWithoutFixStoresDefaultCentreAndShowsRentCategories() throws Exception {
        Activity activity = Robo.launch().get();

        // With no fix at all, the default centre is stored.
        assertEquals(55.751667, ObjectsRequest.getLocationLat(app()), 1e-4);
        assertEquals(37.617778, ObjectsRequest.getLocationLon(app()), 1e-4);
        // No stored position means position 0, the rent section, with its 5 categories.
        assertEquals("Аренда", activity.getActionBar().getTitle());
        ListView list = (ListView) section(activity).findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(Robo.texts(list).contains("Офисы и офисные центры"));
    }

    @Test
    public void drawerPicksReplaceSectionAndTitleAndNextStartOpensThere() throws Exception {
        Activity activity = Robo.launch().get();
        String[] titles = {"Аренда", "Продажа", "Избранное", "Заметки", "О программе"};
        Class<?>[] sections = {ObjectTypeListFragment.class, ObjectTypeListFragment.class,
                FavoritesFragment.class, NotesFragment.class, SettingsFragment.class};
        assertEquals(5, drawer(activity).getAdapter().getCount());

        // Visits every position and steps from sale back to rent. It ends on the about screen, so
        // the relaunch below has a non-default position to restore.
        for (int position : new int[]{4, 1, 2, 3, 0, 4}) {
            openDrawer(activity);
            ListView drawer = drawer(activity);
            // Clicking the row view fires the drawer's OnItemClickListener, which runs selectItem
            // and reports the pick to the activity.
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            Robo.draw(activity, 40);

            assertEquals(titles[position], activity.getActionBar().getTitle());
            // Rent and sale share ObjectTypeListFragment; the about entry is SettingsFragment.
            assertEquals(sections[position], ((MainActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.container).getClass());
            // The activity stores each pick, and this is what the next launch restores.
            assertEquals(position, app().getSharedPreferences("state", Context.MODE_PRIVATE)
                    .getInt("drawer_menu_position", -1));
        }

        // A new launch opens on position 4, the about screen, and shows its version field.
        Activity next = Robo.launch().get();
        assertEquals("О программе", next.getActionBar().getTitle());
        assertTrue(section(next).findViewById(R.id.version).isShown());
    }

    @Test
    public void drawerBadgesCountFavoritesAndNotesWhenItOpens() throws Exception {
        Activity activity = Robo.launch().get();
        // Writes after launch and before the drawer opens. The badges show these counts only
        // because opening the drawer calls notifyDataSetChanged.
        DBHelper db = new DBHelper(app());
        db.setFavorite(1001);
        db.setFavorite(1002);
        db.setComment(1003, "позвонить");

        openDrawer(activity);

        ListView drawer = drawer(activity);
        TextView rent = (TextView) drawer.getChildAt(0).findViewById(R.id.number);
        TextView favorites = (TextView) drawer.getChildAt(2).findViewById(R.id.number);
        TextView notes = (TextView) drawer.getChildAt(3).findViewById(R.id.number);
        // The rent row has no count, so its badge stays invisible.
        assertEquals(View.INVISIBLE, rent.getVisibility());
        // Two favourites and one note give badges of 2 and 1.
        assertEquals("2", favorites.getText().toString());
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals("1", notes.getText().toString());
    }

    @Test
    public void rentAndSaleListTheirCategoriesAndAPickOpensTheMap() throws Exception {
        // Opening on sale lists its 6 categories and stores mode "sell".
        Activity sale = launchAt(1);
        ListView list = (ListView) section(sale).findViewById(android.R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("sell", new FilterModel(app()).getMode());

        // Opening on rent switches the stored mode back. Position 2 is "stock", which the pick
        // stores as the action before starting the map with the category title in the TITLE extra.
        Activity rent = launchAt(0);
        list = (ListView) section(rent).findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(2), 2, 2);

        FilterModel filter = new FilterModel(app());
        assertEquals("rent", filter.getMode());
        assertEquals("stock", filter.getAction());
        Intent next = shadowOf(rent).getNextStartedActivity();
        assertEquals(ObjectsYmapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Складские комплексы", next.getStringExtra("TITLE"));
    }

    @Test
    public void aboutShowsVersionAndItsButtonsStartTheirIntents() throws Exception {
        Activity activity = launchAt(4);
        View about = section(activity);
        assertEquals("Версия 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.report).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so the checks below see
        // the buttons' intents one at a time.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The report is an ACTION_SEND wrapped in a chooser and addressed to the support_email
        // string.
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertEquals(app().getString(R.string.support_email),
                report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.email).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Сообщение", email.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.phone).performClick();
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        // The expected URI has a space after "tel:".
        assertEquals("tel: " + app().getString(R.string.contact_phone), phone.getData().toString());

        about.findViewById(R.id.assess).performClick();
        // Rating opens the app's own store page, found by package name.
        assertEquals("market://details?id=ru.galrivik.realestate",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        about.findViewById(R.id.place_ad).performClick();
        Intent placeAd = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, placeAd.getAction());
        assertEquals("http://www.realty-app.example/kn/requestAdd?red", placeAd.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesOnceShowsToast() throws Exception {
        Activity activity = Robo.launch().get();

        // The first press only shows the toast.
        activity.onBackPressed();
        assertEquals("Нажмите еще раз чтобы выйти", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The app reads the wall clock.
        Thread.sleep(2100);
        // 2.1 s outlasts the two-second window, so the next press counts as a first press again.
        // Resetting the toasts proves that a new toast is shown.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Нажмите еще раз чтобы выйти", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
