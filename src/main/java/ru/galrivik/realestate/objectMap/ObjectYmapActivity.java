/*
 * Hosts the map screen for a single object. It reads latitude, longitude, zoom and object id from
 * the launching intent and hands them to ObjectYmapFragment.newInstance, adding that fragment to
 * the container once. The action bar's up button goes back through onBackPressed, and other menu
 * items fall through to the base class. Fragment callbacks arrive through onObjectYmapInteraction.
 */
package ru.galrivik.realestate.objectMap;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseActivity;

public class ObjectYmapActivity extends BaseActivity
        implements ObjectYmapFragment.OnFragmentInteractionListener {
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_ZOOM = "zoom";
    public static final String EXTRA_LIST_URL = "listUrl";
    public static final String EXTRA_OBJECT_ID = "objectId";
    double mLatitude;
    double mLongitude;
    int mObjectId;
    float mZoom;
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first. The
        // overlay feature lets the action bar float over the content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.act_object_ymap);
        Intent intent = getIntent();
        mLatitude = intent.getDoubleExtra(ObjectYmapActivity.EXTRA_LATITUDE, 0.0);
        mLongitude = intent.getDoubleExtra(ObjectYmapActivity.EXTRA_LONGITUDE, 0.0);
        // When the intent omits an extra, the defaults are zoom 14 and object id 0. The
        // coordinates above default to 0.0 and 0.0.
        int zoom = intent.getIntExtra(ObjectYmapActivity.EXTRA_ZOOM, 14);
        int objectId = intent.getIntExtra(ObjectYmapActivity.EXTRA_OBJECT_ID, 0);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Карта");

        // On recreation the fragment manager restores the fragment itself. Adding it only on a
        // fresh start keeps a single map fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    ObjectYmapFragment.newInstance(mLatitude, mLongitude, zoom, objectId)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports the item as handled; only unknown items are passed to the base
        // class.
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
               // Up acts like the back button, returning to whichever screen opened this map
               // rather than to a fixed one.
               onBackPressed();
                break;
            }
            default: res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onObjectYmapInteraction(Uri uri) {

    }
}
