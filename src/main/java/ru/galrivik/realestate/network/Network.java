/*
 * Static helpers for network work: a connectivity check, an offline toast, query strings built
 * from "key=value" arrays, pair lists or maps, and loading or progress dialogs. Query building
 * routes every input through BasicNameValuePair lists and URLEncodedUtils.format with UTF-8, so
 * names and values come out percent-encoded.
 */
package ru.galrivik.realestate.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import ru.galrivik.realestate.R;

public class Network {

    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int DATA_TIMEOUT = 15000;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which counts as offline; a
        // network that is still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void showMessageOffline(Context context) {
        Toast.makeText(context, R.string.networkError, Toast.LENGTH_LONG).show();
    }

    public static List<NameValuePair> prepareNameValuePairs(String[] queryData) {
        List<NameValuePair> nameValuePairs = null;

        // Null or empty input returns null rather than an empty list.
        if (queryData != null && queryData.length > 0) {

            nameValuePairs = new ArrayList<NameValuePair>(queryData.length);
            for (String aPost : queryData) {
                String[] nameValue = aPost.split("=");
                // Only the first '=' splits name from value, so "a=b=c" gives name "a" and value
                // "b=c". An entry with no '=' uses the whole string as both name and value,
                // because indexOf gives -1 and substring(0) keeps everything.
                nameValuePairs.add(new BasicNameValuePair(nameValue[0], aPost.substring(aPost.indexOf('=') + 1)));
            }
        }
        return nameValuePairs;
    }

    /**
     * Формируем извращенную GET-строку в формате key=value
     *
     * @param queryData Массив значений, находящихся в ячейках следующим образом: "key=value"
     * @return Возвращает строку для GET-запроса в формате "?key1=value1&key2=value2"
     */
    public static String prepareGetRequest(String[] queryData) {
        String resultGetQuery = "";

        // The length check keeps the null list from prepareNameValuePairs out of format. Example:
        // {"q=Moscow city", "page=2"} gives "?q=Moscow+city&page=2".
        if (queryData != null && queryData.length > 0) {
            List<NameValuePair> nameValuePairs = prepareNameValuePairs(queryData);
            String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            resultGetQuery += "?" + paramString;
        }

        return resultGetQuery;
    }


    /**
     * @param nameValuePairs Формируем извращенную GET-строку в формате key=value
     * @return Возвращает строку для GET-запроса в формате "?key1=value1&key2=value2"
     */
    public static String prepareGetRequest(List<NameValuePair> nameValuePairs) {
        String resultGetQuery = "";

        // The list must not be null; an empty list yields "" with no "?".
        if (!nameValuePairs.isEmpty()) {
            String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            resultGetQuery += "?" + paramString;
        }

        return resultGetQuery;
    }

    /**
     * @param hashMap Формируем извращенную GET-строку в формате key=value
     * @return Возвращает строку для GET-запроса в формате "key1=value1&key2=value2"
     */
    public static String prepareGetRequest(HashMap<String, String> hashMap) {
        String resultGetQuery = "";

        // Unlike the other overloads, this one adds no leading "?". Pair order follows the
        // HashMap's iteration order, not insertion order, and a null key or value would fail in
        // toString.
        if (!hashMap.isEmpty()) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(hashMap.size());
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
            }
            resultGetQuery = URLEncodedUtils.format(nameValuePairs, "utf-8");
        }

        return resultGetQuery;
    }

    public static AlertDialog getAppLoadingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View progressView = LayoutInflater.from(context).inflate(R.layout.loading_rl, null);
        builder.setView(progressView);
        AlertDialog progress = builder.create();
        // The no-title feature is requested after create but before the dialog is shown; the
        // caller calls show and dismiss.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return progress;
    }

    public static ProgressDialog getProgressDialog(Context context) {

        // Returned unshown, so the caller decides when to show it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.title_download_async_task));

        return progressDialog;
    }

    /**
     * Creates and shows a dialog in one step, and returns it for the caller to dismiss.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.title_download_async_task));
        progressDialog.show();
        return progressDialog;
    }


}
