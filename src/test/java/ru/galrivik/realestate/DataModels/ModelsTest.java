/*
 * Checks that the action and price category lists follow the mode stored through FilterModel, and
 * that lookups by alias fall back to position 0.
 */
package ru.galrivik.realestate.DataModels;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The models' lists by mode, and their positions by alias.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsFollowTheStoredMode() {
        // Before any setMode the counts match the rent counts asserted later: 5 actions and 4
        // price categories.
        FilterModel filter = new FilterModel(context);
        assertEquals(5, ActionModel.getTotal(context));
        assertEquals(4, PriceCategoryModel.getTotal(context));

        filter.setMode("sell");
        assertEquals(6, ActionModel.getTotal(context));
        assertEquals("land", ActionModel.getItems(context).get(5).alias);
        // Under "sell", "land" is the sixth action, at position 5.
        assertEquals(5, ActionModel.getPositionByAlias("land", context));
        assertEquals(2, PriceCategoryModel.getTotal(context));
        // The first sale price category has an empty period.
        assertEquals("", PriceCategoryModel.getItems(context).get(0).pricePeriod);

        filter.setMode("rent");
        assertEquals(5, ActionModel.getTotal(context));
        // Under "rent", "land" is not among the actions, so the lookup falls back to 0.
        assertEquals(0, ActionModel.getPositionByAlias("land", context));
        assertEquals("y", PriceCategoryModel.getItems(context).get(3).pricePeriod);
    }

    @Test
    public void positionsByAliasFallBackToTheFirst() {
        assertEquals(1, ModeModel.getPositionByAlias("rent"));
        assertEquals(0, ModeModel.getPositionByAlias("lease"));
        assertEquals(3, NavigationDrawerModel.getPositionByAlias("notes"));
        assertEquals(0, NavigationDrawerModel.getPositionByAlias("sell"));
        // "stock" is at 2 here with no mode set. It is the same row MainActivityTest clicks under
        // rent.
        assertEquals(2, ActionModel.getPositionByAlias("stock", context));
    }
}
