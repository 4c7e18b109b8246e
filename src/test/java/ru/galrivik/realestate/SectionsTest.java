/*
 * Robolectric tests of the favorites and notes sections. Each test writes favorites or notes
 * through DBHelper, then stores the section's position under drawer_menu_position in the "state"
 * preferences before launching, so that the app opens on that section. rows waits for the loaded
 * list. The tests then check the row texts, the star and note in a row, and the card intent that a
 * row click starts.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.galrivik.realestate.object.ItemActivity;
import ru.galrivik.realestate.tools.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favorites and notes sections, and the list rows' star and note.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity launchAt(int position) throws Exception {
        // commit writes the preference synchronously, so it is stored before the launch that
        // follows.
        app().getSharedPreferences("state", Context.MODE_PRIVATE).edit()
                .putInt("drawer_menu_position", position).commit();
        return Robo.launch().get();
    }

    private static ListView rows(Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.container)
                .findViewById(android.R.id.list);
        // Rows appear only after the section has loaded, so the test waits for an adapter and at
        // least one child.
        Robo.waitFor("the loaded rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void favoritesListTheStarredObjectsAndARowOpensTheCard() throws Exception {
        DBHelper db = new DBHelper(app());
        // Stored in the order 1005 then 1002. The card intent below shows that the list keeps this
        // order: position 1 is 1002, and the URL ends with 1005,1002,.
        db.setFavorite(1005);
        db.setFavorite(1002);
        Activity activity = launchAt(MainActivity.SECTION_FAVORITES);

        ListView list = rows(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Robo.texts(list).containsAll(Arrays.asList(
                "Офис 210 м² на Арбате", "Офис 45 м² в Замоскворечье")));
        // The first row is a favorite, so its star uses the "on" drawable.
        ImageView star = (ImageView) list.getChildAt(0).findViewById(R.id.btn_star);
        assertEquals(R.drawable.ic_list_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());

        // Position 1 is the second row, which holds object 1002.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1002, card.getIntExtra("objectId", 0));
        assertEquals(2, card.getIntegerArrayListExtra("objectIds").size());
        // Each favorite id is followed by a comma, so two ids give "1005,1002," at the end of the
        // URL.
        assertTrue(card.getStringExtra("requestUrl").endsWith("/objects/1005,1002,"));

        // Tapping a row's star turns the favorite off. The record stays, in state EXISTS_AND_OFF,
        // and the icon switches to the "off" drawable.
        star.performClick();
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateFavorite(1005));
        assertEquals(R.drawable.ic_list_star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutFavoritesTheEmptyViewShows() throws Exception {
        // With no favorites stored, the section shows its empty view and hides the list.
        Activity activity = launchAt(MainActivity.SECTION_FAVORITES);
        View section = activity.findViewById(R.id.container);
        assertEquals(View.VISIBLE, section.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, section.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void notesListTheNotedObjectsWithTheirNote() throws Exception {
        DBHelper db = new DBHelper(app());
        // 1003 gets only a note and 1004 only a star. The notes section lists just 1003, so a
        // favorite without a note is not listed.
        db.setComment(1003, "Узнать про парковку");
        db.setFavorite(1004);
        Activity activity = launchAt(MainActivity.SECTION_NOTES);

        ListView list = rows(activity);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Офис 300 м² у Китай-города",
                ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A row with a note shows the note block and its text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_comment_rl).getVisibility());
        assertEquals("Узнать про парковку",
                ((TextView) row.findViewById(R.id.list_item_comment_rl_text)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(1003, card.getIntExtra("objectId", 0));
        // objectTotal is the number of objects in the section, here 1.
        assertEquals(1, card.getIntExtra("objectTotal", 0));
    }
}
