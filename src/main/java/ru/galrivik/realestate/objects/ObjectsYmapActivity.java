/*
 * Hosts ObjectsYmapFragment and passes it the reload flag taken from the launching intent. The
 * menu opens MainActivity for Up, ObjectsListActivity for the list view and ObjectsFilterActivity
 * for the filter.
 */
package ru.galrivik.realestate.objects;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import ru.galrivik.realestate.MainActivity;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseActivity;

public class ObjectsYmapActivity extends BaseActivity implements ObjectsYmapFragment.OnFragmentInteractionListener {

    public static final String EXTRA_RELOAD = "reload";
    private FragmentManager mFragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so any intent without the extra reloads the data; the list screen
        // passes false to keep it.
        Boolean dataReload = getIntent().getBooleanExtra(EXTRA_RELOAD, true);
        setContentView(R.layout.act_objects_ymap);
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Карта");

        // Added only on first creation. A restored fragment keeps the arguments it was first
        // created with, even if the intent's flag differs.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ObjectsYmapFragment.newInstance(dataReload))
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_objects_ymap, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts MainActivity as a new activity rather than finishing this one.
                myIntent = new Intent(this, MainActivity.class);
                startActivity(myIntent);
                return true;
            case R.id.viewAslist:
                myIntent = new Intent(getApplicationContext(), ObjectsListActivity.class);
                startActivity(myIntent);
                return true;
            case R.id.filter:
                myIntent = new Intent(this, ObjectsFilterActivity.class);
                startActivity(myIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onObjectYmapInteraction(Uri uri) {

    }
}
