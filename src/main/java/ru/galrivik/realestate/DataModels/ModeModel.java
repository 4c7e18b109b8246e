/*
 * Lists the two deal modes, "sell" and "rent", each with a display title. The static block adds
 * them in a fixed order at class load, and an alias can be mapped back to its position. "sell" is
 * the value that ActionModel and PriceCategoryModel test the stored mode against.
 */
package ru.galrivik.realestate.DataModels;

import java.util.ArrayList;
import java.util.List;

public class ModeModel {
    private static List<Item> items = new ArrayList<Item>();
    static {
        addItem(new Item("sell", "Продажа"));
        addItem(new Item("rent", "Аренда"));
    }

    private static void addItem(Item item) {
        ModeModel.items.add(item);
    }

    public static List<Item> getItems() {
        return ModeModel.items;
    }

    /**
     * Returns the index of the first entry with this alias. An unknown, empty or null alias
     * matches nothing and yields 0, the "sell" entry.
     */
    public static int getPositionByAlias(String alias) {
        int position = 0;
        for (Item item : items) {
            if (item.alias.equals(alias)) {
                position = items.indexOf(item);
                break;
            }
        }
        return position;
    }

    public static class Item {
        public String alias;
        public String title;

        public Item(String alias, String title) {
            this.alias = alias;
            this.title = title;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }
}
