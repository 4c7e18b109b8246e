/*
 * Tests Network's static helpers and the two spinner font adapters. prepareGetRequest is checked
 * in its String-array, NameValuePair-list and Map forms, including their empty cases.
 * getAppLoadingDialog is shown on a plain Activity. SpinnerAdapterFont and SpinnerAdapterFontBold
 * are checked to put their shared static TYPEFACE on the rows they build.
 */
package ru.galrivik.realestate.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.ui.SpinnerAdapterFont;
import ru.galrivik.realestate.ui.SpinnerAdapterFontBold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Network's three request forms, the loading dialog and the spinner font adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void prepareGetRequestForms() {
        // Array form: each "name=value" is split at its first '=' and the value is form-encoded in
        // UTF-8, with space as + and '=' as %3D. The pairs are joined with & and prefixed with
        // '?'. Example: "q=a=b c" becomes q=a%3Db+c.
        assertEquals("?geocode=%D0%A1%D0%B0%D0%BC%D0%B0%D1%80%D0%B0&q=a%3Db+c",
                Network.prepareGetRequest(new String[]{"geocode=Самара", "q=a=b c"}));
        // Null and empty arrays both give an empty string, with no '?'.
        assertEquals("", Network.prepareGetRequest((String[]) null));
        assertEquals("", Network.prepareGetRequest(new String[0]));

        List<NameValuePair> pairs = new ArrayList<>();
        assertEquals("", Network.prepareGetRequest(pairs));
        pairs.add(new BasicNameValuePair("mode", "rent"));
        pairs.add(new BasicNameValuePair("action", "office"));
        // The list form keeps insertion order and also starts with '?'.
        assertEquals("?mode=rent&action=office", Network.prepareGetRequest(pairs));

        // Unlike the other two forms, the map form has no leading '?'. Only one entry is used,
        // because a HashMap's iteration order is not fixed.
        assertEquals("", Network.prepareGetRequest(new HashMap<String, String>()));
        assertEquals("mode=sell", Network.prepareGetRequest(
                new HashMap<>(Collections.singletonMap("mode", "sell"))));
    }

    @Test
    public void loadingDialogAndFontAdaptersHaveTheirLayoutsAndFonts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog loading = Network.getAppLoadingDialog(activity);
        loading.show();
        assertTrue(loading.isShowing());

        SpinnerAdapterFont font = new SpinnerAdapterFont(activity, R.layout.spinner_item);
        SpinnerAdapterFontBold bold = new SpinnerAdapterFontBold(activity, R.layout.spinner_dropdown_item);
        assertNotNull(SpinnerAdapterFont.TYPEFACE);
        assertNotNull(SpinnerAdapterFontBold.TYPEFACE);
        font.add("Аренда");
        bold.add("Продажа");
        // A null convertView and parent make the adapter inflate a fresh row.
        TextView row = font.getView(0, null, null);
        assertEquals("Аренда", row.getText().toString());
        assertSame(SpinnerAdapterFont.TYPEFACE, row.getTypeface());
        // The bold adapter is checked through its dropdown view, the plain one through getView.
        TextView boldRow = bold.getDropDownView(0, null, null);
        assertEquals("Продажа", boldRow.getText().toString());
        assertSame(SpinnerAdapterFontBold.TYPEFACE, boldRow.getTypeface());
    }
}
