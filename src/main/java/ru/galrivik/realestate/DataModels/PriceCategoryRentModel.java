/*
 * Fixed list of the four rent price units, type "a" or "m" paired with period "m" or "y", in the
 * same order as the rent list in PriceCategoryModel. It is built once at class load and does not
 * read the stored mode.
 */
package ru.galrivik.realestate.DataModels;

import java.util.ArrayList;
import java.util.List;

public class PriceCategoryRentModel {
    private static List<Item> items = new ArrayList<Item>();
    static {
        addItem(new Item("a", "m", "руб/мес"));
        addItem(new Item("a", "y", "руб/год"));
        addItem(new Item("m", "m", "руб/м²/мес"));
        addItem(new Item("m", "y", "руб/м²/год"));
    }

    private static void addItem(Item item) {
        PriceCategoryRentModel.items.add(item);
    }

    /**
     * Returns the shared static list itself, so a change made by any caller is seen by every other
     * caller and by getTotal.
     */
    public static List<Item> getItems() {
        return PriceCategoryRentModel.items;
    }

    public static int getTotal(){
        return PriceCategoryRentModel.getItems().size();
    }

    public static class Item {
        public String priceType;
        public String pricePeriod;
        public String title;

        public Item(String priceType, String pricePeriod, String title) {
            this.priceType = priceType;
            this.pricePeriod = pricePeriod;
            this.title = title;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }
}
