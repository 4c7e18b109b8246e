/*
 * Builds the search request URL from the visible map area and the current filter, and keeps
 * location and map-view values in one shared preferences file. setScreenGeoPoints stores the
 * corners of the visible area and the zoom, and getScreenGeoPoints reads them back.
 * prepareGetRequest turns those corners into min/max latitude and longitude parameters, adding
 * filter fields read from FilterModel. The setLocationPrefs overloads store a center point and
 * name, falling back to fixed default coordinates when no positive coordinates are given and a
 * stored coordinate is still zero. All numbers are stored as floats and read back with a default
 * of 0.
 */
package ru.galrivik.realestate.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.network.Network;

public class ObjectsRequest {


    /**
     * Base of the request; prepareGetRequest appends "?" and the query built from its parameter
     * map.
     */
    public static String url = "http://www.realty-api.example/kn-api/API_KEY_PLACEHOLDER/search/";


    /**
     * Name of the preferences file that every method here reads or writes.
     */
    public static final String PREF_LOCATION = "locationPreferences";
    public static final String PREF_BOTTOM_RIGHT_LATITUDE = "botRightLatitude";
    public static final String PREF_BOTTOM_RIGHT_LONGTITUDE = "botRightLongtitude";
    public static final String PREF_TOP_LEFT_LATITUDE = "topLeftLatitude";
    public static final String PREF_TOP_LEFT_LONGTITUDE = "topLeftLongtitude";
    private static final String PREF_LOCATION_NAME = "filterLocation";
    private static final String PREF_ZOOM = "Zoom";
    private static final String PREF_CENTER_LATITUDE = "CenterLatitude";
    private static final String PREF_CENTER_LONGTITUDE = "CenterLongtitude";

    /**
     * Each call reads the filter and the stored corners afresh, so the result reflects the latest
     * setScreenGeoPoints call.
     */
    public static String prepareGetRequest(Context context){
        FilterModel filter = new FilterModel(context);
        String result = url;
        HashMap<String, String> queryFields = new HashMap<>();
        HashMap<String, Double> screenGeoPoints = ObjectsRequest.getScreenGeoPoints(context);
        // The bottom edge gives the minimum latitude and the top edge the maximum; the left edge
        // gives the minimum longitude and the right edge the maximum. Example: bottom-right (50.5,
        // 30.75) and top-left (51.0, 30.25) yield mnlt=50.5, mxlt=51.0, mnlg=30.25, mxlg=30.75.
        // Unstored corners come through as 0.0.
        queryFields.put("mnlt", screenGeoPoints.get(PREF_BOTTOM_RIGHT_LATITUDE).toString());
        queryFields.put("mxlt", screenGeoPoints.get(PREF_TOP_LEFT_LATITUDE).toString());
        queryFields.put("mnlg", screenGeoPoints.get(PREF_TOP_LEFT_LONGTITUDE).toString());
        queryFields.put("mxlg", screenGeoPoints.get(PREF_BOTTOM_RIGHT_LONGTITUDE).toString());
        queryFields.put("mode", filter.getMode());
        queryFields.put("action", filter.getAction());
            // Bounds of 0 or below count as unset, and the parameter is omitted.
            if(filter.getPriceMin() > 0){
                queryFields.put("price_min", String.valueOf(filter.getPriceMin()));
            }
            if(filter.getPriceMax() > 0){
                queryFields.put("price_max", String.valueOf(filter.getPriceMax()));
            }
            if(filter.getAreaMin() > 0){
                queryFields.put("area_min", String.valueOf(filter.getAreaMin()));
            }
            if (filter.getAreaMax()> 0){
                queryFields.put("area_max", String.valueOf(filter.getAreaMax()));
            }
        VarCl.log("Filter.mode " + filter.getMode());
        VarCl.log("Filter.action " + filter.getAction());
        result += "?" + Network.prepareGetRequest(queryFields);
        return result;
    }
    /**
     * Logs the filter fields, including price type and period, which prepareGetRequest does not
     * send.
     */
    public static void dumpFilterAttributes(Context context){
        FilterModel filter = new FilterModel(context);
        VarCl.log("================FILTER ATTRIBUTES==========================");
        VarCl.log("areaMax: "+filter.getAreaMax());
        VarCl.log("areaMin: "+filter.getAreaMin());
        VarCl.log("priceMax: "+filter.getPriceMax());
        VarCl.log("priceMin: "+filter.getPriceMin());
        VarCl.log("priceType: "+filter.getPriceType());
        VarCl.log("pricePeriod: "+filter.getPricePeriod());
        VarCl.log("mode: "+filter.getMode());
        VarCl.log("action: "+filter.getAction());
        VarCl.log("================END FILTER ATTRIBUTES==========================");
    }

    /**
     * Removes only the center point and the name; stored corners and zoom remain.
     */
    public static void clearLocationPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        preferencesEditor.remove(PREF_CENTER_LATITUDE);
        preferencesEditor.remove(PREF_CENTER_LONGTITUDE);
        preferencesEditor.remove(PREF_LOCATION_NAME);
        preferencesEditor.apply();
    }

    /**
     * Zeros are never stored: they reach the fallback branch, which writes the default coordinates
     * only while a stored coordinate is still 0.
     */
    public static void setLocationPrefs(Context context) {
        setLocationPrefs( 
                context,
                Double.valueOf(0),
                Double.valueOf(0),
                ""
        );
    }

    public static void setLocationPrefs(Context context, Double lat, Double lon){
        setLocationPrefs(context, lat, lon, "");
    }

    /**
     * Both coordinates must be non-null and above 0 to be stored, so a point with a negative
     * latitude or longitude is never saved. Example: (0, 0) with nothing stored reads a stored
     * latitude of 0 and recurses with the default coordinates and an empty name. If a point is
     * already stored, nothing changes.
     */
    public static void setLocationPrefs(Context context, Double lat, Double lon, String name) {
        if (lat != null && lat > 0 && lon != null && lon > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            // Narrowing to float keeps about seven significant digits, so stored coordinates can
            // differ slightly from the doubles passed in.
            preferencesEditor.putFloat(PREF_CENTER_LATITUDE, lat.floatValue());
            preferencesEditor.putFloat(PREF_CENTER_LONGTITUDE, lon.floatValue());
            preferencesEditor.putString(PREF_LOCATION_NAME, name);
            preferencesEditor.apply();
        }else if (
                ObjectsRequest.getLocationLat(context) == 0 || 
                ObjectsRequest.getLocationLon(context) == 0){
            // The recursion ends after one step because the defaults are positive and take the
            // first branch.
            setLocationPrefs(context, Double.valueOf(55.751667), Double.valueOf(37.617778));
        }
    }

    /**
     * Returns 0.0 when no latitude is stored, which setLocationPrefs treats as unset.
     */
    public static Double getLocationLat(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        Float result = prefs.getFloat(PREF_CENTER_LATITUDE, 0);
        return result.doubleValue();
    }

    public static Double getLocationLon(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        Float result = prefs.getFloat(PREF_CENTER_LONGTITUDE, 0);
        return result.doubleValue();
    }

    /**
     * Returns an empty string when no name is stored or after clearLocationPrefs.
     */
    public static String getLocationName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        return prefs.getString(PREF_LOCATION_NAME, "");
    }
    
    /**
     * All arguments must be non-null, since each is unboxed. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a following getScreenGeoPoints
     * already sees the new corners.
     */
    public static void setScreenGeoPoints(Context context, Double botRtLat, Double botRtLon, Double topLtLat, Double topLtLon, Float zoom){
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        preferencesEditor.putFloat(PREF_BOTTOM_RIGHT_LATITUDE, botRtLat.floatValue());
        preferencesEditor.putFloat(PREF_BOTTOM_RIGHT_LONGTITUDE, botRtLon.floatValue());
        preferencesEditor.putFloat(PREF_TOP_LEFT_LATITUDE, topLtLat.floatValue());
        preferencesEditor.putFloat(PREF_TOP_LEFT_LONGTITUDE, topLtLon.floatValue());
        preferencesEditor.putFloat(PREF_ZOOM, zoom);
        preferencesEditor.apply();
    }

    /**
     * The returned map is keyed by the same PREF_ constants used for storage; any missing corner
     * comes back as 0.0. The map is also logged.
     */
    public static HashMap<String, Double> getScreenGeoPoints(Context context){
        HashMap<String, Double> screenGeoPoints = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        Float botRtLat = prefs.getFloat(PREF_BOTTOM_RIGHT_LATITUDE, 0);
        Float botRtLon = prefs.getFloat(PREF_BOTTOM_RIGHT_LONGTITUDE, 0);
        Float topLtLat = prefs.getFloat(PREF_TOP_LEFT_LATITUDE, 0);
        Float topLtLon = prefs.getFloat(PREF_TOP_LEFT_LONGTITUDE, 0);

        screenGeoPoints.put(PREF_BOTTOM_RIGHT_LATITUDE, botRtLat.doubleValue());
        screenGeoPoints.put(PREF_BOTTOM_RIGHT_LONGTITUDE, botRtLon.doubleValue());
        screenGeoPoints.put(PREF_TOP_LEFT_LATITUDE, topLtLat.doubleValue());
        screenGeoPoints.put(PREF_TOP_LEFT_LONGTITUDE, topLtLon.doubleValue());
        VarCl.log(screenGeoPoints.toString());
        return screenGeoPoints;
    }

    /**
     * The zoom is written only by setScreenGeoPoints and is not removed by clearLocationPrefs; it
     * returns 0 when never set.
     */
    public static Float getZoom(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LOCATION, context.MODE_PRIVATE);
        return prefs.getFloat(PREF_ZOOM, 0);
    }
}
