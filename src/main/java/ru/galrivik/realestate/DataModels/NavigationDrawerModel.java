/*
 * Defines the five navigation drawer entries, each with an alias, a display title and an icon
 * resource, in the order the static block adds them. The list is built once at class load and
 * shared by every caller through getItems. These aliases are separate from ModeModel's: the sale
 * entry here is "sale", not "sell".
 */
package ru.galrivik.realestate.DataModels;

import java.util.ArrayList;
import java.util.List;

import ru.galrivik.realestate.R;

public class NavigationDrawerModel {
    private static List<Item> mItems = new ArrayList<Item>();

    static {
        addItem(new Item("rent", "Аренда", R.drawable.ic_nav_drawer_rent));
        addItem(new Item("sale", "Продажа", R.drawable.ic_nav_drawer_sell));
        addItem(new Item("favorite", "Избранное", R.drawable.ic_nav_drawer_favorite));
        addItem(new Item("notes", "Заметки", R.drawable.ic_nav_drawer_note));
        addItem(new Item("about", "О программе", R.drawable.ic_nav_drawer_settings));
    }

    private static void addItem(Item item) {
        NavigationDrawerModel.mItems.add(item);
    }

    /**
     * Returns the shared list itself, so a caller that changes it changes what getTotal and
     * getPositionByAlias see.
     */
    public static List<Item> getItems() {
        return NavigationDrawerModel.mItems;
    }

    public static int getTotal() {
        return getItems().size();
    }

    /**
     * Returns the position of the first entry whose alias matches. No match gives 0, the "rent"
     * entry, so a missing alias gives the same result as asking for that entry.
     */
    public static int getPositionByAlias(String alias) {
        int position = 0;
        for (Item item : mItems) {
            if (item.alias.equals(alias)) {
                position = mItems.indexOf(item);
                break;
            }
        }
        return position;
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
