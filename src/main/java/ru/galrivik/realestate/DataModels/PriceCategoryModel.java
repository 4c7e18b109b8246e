/*
 * Lists the price units a filter can offer, each a price type, a price period and a title. There
 * is one list for sale and one for rent, chosen by the mode stored through FilterModel. Rent
 * entries pair type "a" or "m" with period "m" or "y", while sale entries use the type alone with
 * an empty period. getPositionByPrice turns a stored type and period back into a position in the
 * current list.
 */
package ru.galrivik.realestate.DataModels;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PriceCategoryModel {
    private static List<PriceCategoryModel.Item> mItemsSell = new ArrayList<PriceCategoryModel.Item>();
    private static List<PriceCategoryModel.Item> mItemsRent = new ArrayList<PriceCategoryModel.Item>();

    static {
        addItemRent(new PriceCategoryModel.Item("a", "m", "руб/мес"));
        addItemRent(new PriceCategoryModel.Item("a", "y", "руб/год"));
        addItemRent(new PriceCategoryModel.Item("m", "m", "руб/м²/мес"));
        addItemRent(new PriceCategoryModel.Item("m", "y", "руб/м²/год"));
        addItemSell(new PriceCategoryModel.Item("m", "", "руб/м²"));
        addItemSell(new PriceCategoryModel.Item("a", "", "руб/общая"));
    }

    private static void addItemSell(PriceCategoryModel.Item item) {
        mItemsSell.add(item);
    }

    private static void addItemRent(PriceCategoryModel.Item item) {
        mItemsRent.add(item);
    }

    /**
     * Any stored mode other than "sell", including the empty default, gives the rent list.
     */
    public static List<PriceCategoryModel.Item> getItems(Context context) {
        FilterModel filterModel = new FilterModel(context);
        return "sell".equals(filterModel.getMode()) ? mItemsSell : mItemsRent;
    }

    /**
     * The position of the entry with this price type and period; 0, the first, when none has them.
     */
    public static int getPositionByPrice(String priceType, String pricePeriod, Context context) {
        // Example: in sale mode, type "a" with period "" gives 1. In rent mode, "m" with "y" gives
        // 3, while a sale pair such as "a" with "" finds no entry and gives 0.
        List<PriceCategoryModel.Item> items = getItems(context);
        for (int i = 0; i < items.size(); i++) {
            // Type and period must both match. A null argument never equals an entry's value, so
            // it leads to 0.
            if (items.get(i).priceType.equals(priceType) && items.get(i).pricePeriod.equals(pricePeriod)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gives 2 in sale mode and 4 in rent mode.
     */
    public static int getTotal(Context context) {
        return PriceCategoryModel.getItems(context).size();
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
