/*
 * Holds the fixed catalogue of property categories offered for sale and for rent, and picks one of
 * the two lists by the mode stored through FilterModel. The static block fills both lists once,
 * when the class loads. Five categories go into both lists, and "land" goes only into the sale
 * list. Callers then turn an alias into a list position or ask for the list size, and each call
 * reads the stored mode again.
 */
package ru.galrivik.realestate.DataModels;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.galrivik.realestate.R;

public class ActionModel {
/**
 * These two lists are shared by all callers, and getItems hands out the lists themselves, so a
 * caller that changes one changes it for everyone.
 */
private static List<Item> mItemsSell = new ArrayList<Item>();
private static List<Item> mItemsRent = new ArrayList<Item>();

    static {
        addItemBoth(new Item("office", "Офисы и офисные центры", R.drawable.ic_office));
        addItemBoth(new Item("retail", "Торговая недвижимость", R.drawable.ic_market));
        addItemBoth(new Item("stock", "Складские комплексы", R.drawable.ic_storage));
        addItemBoth(new Item("spec", "Специального назначения", R.drawable.ic_spec));
        addItemBoth(new Item("industry", "Производственные площади", R.drawable.ic_factory));
        addItemSell(new Item("land", "Земельные участки", R.drawable.ic_land));
    }

    /**
     * The same Item object goes into both lists, so a change to its public fields shows in the
     * sale and the rent list alike.
     */
    private static void addItemBoth(Item item) {
        mItemsRent.add(item);
        mItemsSell.add(item);
    }

    private static void addItemRent(Item item) {
        mItemsRent.add(item);
    }

    private static void addItemSell(Item item) {
        mItemsSell.add(item);
    }

    /**
     * Any stored mode other than "sell", including the empty default, yields the rent list. In
     * rent mode the list has five entries; in sale mode it has six.
     */
    public static List<Item> getItems(Context context) {
        FilterModel filterModel = new FilterModel(context);
        return "sell".equals(filterModel.getMode()) ? mItemsSell : mItemsRent;
    }

    /**
     * Returns the index of the first entry with this alias, and 0 when none matches. For example,
     * "land" in rent mode finds nothing and returns 0, the same as "office".
     */
    public static int getPositionByAlias(String alias, Context context) {
        int position = 0;
        List<Item> items = getItems(context);
        for (Item item : items) {
            if (item.alias.equals(alias)) {
                position = items.indexOf(item);
                break;
            }
        }
        return position;
    }

    public static int getTotal(Context context) {
        return getItems(context).size();
    }

    public static class Item {
        public String alias;
        public String title;
        public int icon;

        public Item(String alias, String title, int icon) {
            this.alias = alias;
            this.title = title;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }
}
