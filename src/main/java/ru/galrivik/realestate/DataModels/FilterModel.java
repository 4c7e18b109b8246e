/*
 * Keeps the user's search filter in the private SharedPreferences file "filterData": area and
 * price bounds, price type and period, mode and action. The values therefore outlive the object.
 * Every FilterModel reads and writes the same file, which is how ActionModel and
 * PriceCategoryModel see a mode that was set elsewhere. Getters read straight from the
 * preferences, and each setter writes one key and commits at once.
 */
package ru.galrivik.realestate.DataModels;

import android.content.Context;
import android.content.SharedPreferences;

public class FilterModel {
private SharedPreferences prefs;
/**
 * The editor is created once in the constructor and reused by every setter. Each setter commits
 * only the key it has just put.
 */
private SharedPreferences.Editor editor;
private static final String PREF_STORAGE_FILTER = "filterData";
private static final String PREF_FILTER_AREA_MAX = "areaMax";
private static final String PREF_FILTER_AREA_MIN = "areaMin";
private static final String PREF_FILTER_PRICE_MAX = "priceMax";
private static final String PREF_FILTER_PRICE_MIN = "priceMin";
private static final String PREF_FILTER_PRICE_TYPE = "priceType";
private static final String PREF_FILTER_PRICE_PERIOD = "pricePeriod";
private static final String PREF_FILTER_MODE = "mode";
private static final String PREF_FILTER_ACTION = "action";

    public FilterModel(Context context) {
        prefs = context.getSharedPreferences(PREF_STORAGE_FILTER, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Returns 0 when the key has never been set. The other int bounds use the same default, so an
     * unset bound reads the same as a stored 0.
     */
    public int getAreaMax() {
        return prefs.getInt(PREF_FILTER_AREA_MAX, 0);
    }

    public void setAreaMax(int areaMax) {
        editor.putInt(PREF_FILTER_AREA_MAX, areaMax);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public int getAreaMin() {
        return prefs.getInt(PREF_FILTER_AREA_MIN, 0);
    }

    public void setAreaMin(int areaMin) {
        editor.putInt(PREF_FILTER_AREA_MIN, areaMin);
        editor.commit();
    }

    public int getPriceMax() {
        return prefs.getInt(PREF_FILTER_PRICE_MAX, 0);
    }

    public void setPriceMax(int priceMax) {
        editor.putInt(PREF_FILTER_PRICE_MAX, priceMax);
        editor.commit();
    }

    public int getPriceMin() {
        return prefs.getInt(PREF_FILTER_PRICE_MIN, 0);
    }

    public void setPriceMin(int priceMin) {
        editor.putInt(PREF_FILTER_PRICE_MIN, priceMin);
        editor.commit();
    }

    /**
     * Returns "" when unset; price period, mode and action share this default.
     */
    public String getPriceType() {
        return prefs.getString(PREF_FILTER_PRICE_TYPE, "");
    }

    public void setPriceType(String priceType) {
        editor.putString(PREF_FILTER_PRICE_TYPE, priceType);
        editor.commit();
    }

    public String getPricePeriod() {
        return prefs.getString(PREF_FILTER_PRICE_PERIOD, "");
    }

    public void setPricePeriod(String pricePeriod) {
        editor.putString(PREF_FILTER_PRICE_PERIOD, pricePeriod);
        editor.commit();
    }

    /**
     * ActionModel and PriceCategoryModel compare this with "sell". Any other value, including the
     * empty default, makes them use their rent lists.
     */
    public String getMode() {
        return prefs.getString(PREF_FILTER_MODE, "");
    }

    public void setMode(String mode) {
        editor.putString(PREF_FILTER_MODE, mode);
        editor.commit();
    }

    public String getAction() {
        return prefs.getString(PREF_FILTER_ACTION, "");
    }

    public void setAction(String action) {
        editor.putString(PREF_FILTER_ACTION, action);
        editor.commit();
    }
}
