/*
 * Tests DBHelper's favorite flag and note for each object id. Both share one row per id and report
 * NOT_EXISTS when there is no row, EXISTS_AND_OFF when the row exists but that field is off or
 * empty, and EXISTS_AND_ON otherwise.
 */
package ru.galrivik.realestate.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The local database's favorite toggle and note states.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * A new helper for each test; both tests expect id 7 to start at NOT_EXISTS, so the database
     * must begin empty.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void favoriteToggles() {
        assertEquals(DBHelper.NOT_EXISTS, db.getStateFavorite(7));
        db.setFavorite(7);
        db.setFavorite(8);
        assertEquals(DBHelper.EXISTS_AND_ON, db.getStateFavorite(7));
        assertEquals(Arrays.asList(7, 8), db.getFavorite());

        // A second toggle turns the flag off but keeps the row, so the state is EXISTS_AND_OFF
        // rather than NOT_EXISTS, and getFavorite lists only ids that are on.
        db.setFavorite(7);
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateFavorite(7));
        assertEquals(Collections.singletonList(8), db.getFavorite());
        db.setFavorite(7);
        assertEquals(DBHelper.EXISTS_AND_ON, db.getStateFavorite(7));
    }

    @Test
    public void noteStates() {
        assertEquals(DBHelper.NOT_EXISTS, db.getStateComment(7));
        assertEquals("", db.getComment(7));

        db.setFavorite(7);
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateComment(7));
        db.setComment(7, "осмотр в пятницу");
        // A note on an unknown id creates its row with the favorite off.
        db.setComment(9, "дорого");
        assertEquals(DBHelper.EXISTS_AND_ON, db.getStateComment(7));
        assertEquals("осмотр в пятницу", db.getComment(7));
        assertEquals(DBHelper.EXISTS_AND_ON, db.getStateFavorite(7));
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateFavorite(9));

        // An empty note counts as off, and getComments keeps only ids with a non-empty note.
        db.setComment(9, "");
        assertEquals(DBHelper.EXISTS_AND_OFF, db.getStateComment(9));
        assertEquals(Collections.singletonMap(7, "осмотр в пятницу"), db.getComments());
    }
}
