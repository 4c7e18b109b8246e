/*
 * Fixed list of the two sale price units, type "m" then "a", each with a title and no period,
 * built once at class load.
 */
package ru.galrivik.realestate.DataModels;

import java.util.ArrayList;
import java.util.List;

public class PriceCategorySellModel {
/**
 * This list is public and mutable, so code outside the class can change what getTotal counts.
 */
public static List<Item> items = new ArrayList<Item>();
    static {
        addItem(new Item("m", "руб/м²"));
        addItem(new Item("a", "руб/общая"));
    }

    private static void addItem(Item item) {
        PriceCategorySellModel.items.add(item);
    }

    public static int getTotal(){
        return PriceCategorySellModel.items.size();
    }

    public static class Item {
        public String priceType;
        public String title;

        public Item(String priceType, String title) {
            this.priceType = priceType;
            this.title = title;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }
}
