/*
 * Hosts ObjectsListFragment and routes its events and menu choices to other screens. The Up button
 * and the map item both open ObjectsYmapActivity with EXTRA_RELOAD false, and the filter item
 * opens ObjectsFilterActivity. A selected item opens ItemActivity with its id plus the request URL
 * and the id list from VarCl.objectsManager.
 */
package ru.galrivik.realestate.objects;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseActivity;
import ru.galrivik.realestate.object.ItemActivity;
import ru.galrivik.realestate.tools.VarCl;

public class ObjectsListActivity extends BaseActivity implements ObjectsListFragment.OnFragmentInteractionListener {
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_objects_list);
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Список");

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no copy is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ObjectsListFragment.newInstance())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_objects_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;
        switch (item.getItemId()) {
            // Up starts the map screen instead of returning to a parent. EXTRA_RELOAD false lets
            // the map reuse the loaded data.
            case android.R.id.home:
                myIntent = new Intent(this, ObjectsYmapActivity.class);
                myIntent.putExtra(ObjectsYmapActivity.EXTRA_RELOAD, false);
                startActivity(myIntent);
                return true;
            case R.id.ymap:
                myIntent = new Intent(this, ObjectsYmapActivity.class);
                myIntent.putExtra(ObjectsYmapActivity.EXTRA_RELOAD, false);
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
    public void onObjectListInteraction(String eventType, Object object) {
        Intent myIntent;
        switch (eventType) {
            case "itemSelected":
                myIntent = new Intent(this, ItemActivity.class);
                // The payload's toString must parse as an int, or parseInt throws
                // NumberFormatException.
                myIntent.putExtra(ItemActivity.EXTRA_OBJECT_ID, Integer.parseInt(object.toString()));
                myIntent.putExtra(ItemActivity.EXTRA_REQUEST_URL, VarCl.objectsManager.getUrl());
                myIntent.putExtra(ItemActivity.EXTRA_OBJECT_IDS, VarCl.objectsManager.getIds());
                startActivity(myIntent);
                break;
            case "objectNoData":
                // No EXTRA_RELOAD is set, so ObjectsYmapActivity falls back to its default of true
                // and reloads.
                myIntent = new Intent(this, ObjectsYmapActivity.class);
                startActivity(myIntent);
                break;
        }

    }
}
