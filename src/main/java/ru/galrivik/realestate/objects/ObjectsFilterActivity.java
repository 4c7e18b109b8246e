/*
 * Hosts ObjectsFilterFragment and turns menu choices and the fragment's submit event into
 * navigation. The up button, the ymap menu item and a filter submit each start
 * ObjectsYmapActivity. The viewAslist item starts ObjectsListActivity. Each of these starts a new
 * activity without finishing this one.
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

/**
 * Activity фильтра объектов
 */
public class ObjectsFilterActivity extends BaseActivity implements ObjectsFilterFragment.OnFragmentInteractionListener {
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_objects_filter);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Карта");

        // On recreation the fragment manager restores the fragment itself. Adding it only on a
        // fresh start keeps a single filter fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ObjectsFilterFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // This inflated menu supplies the ymap and viewAslist items that onOptionsItemSelected
         // handles.
         getMenuInflater().inflate(R.menu.act_objects_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports the item as handled; only items outside the three cases below go
        // to the base class.
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Возвращаемся на карту
                Intent goTo = new Intent(this, ObjectsYmapActivity.class);
                // Up opens a new ObjectsYmapActivity rather than stepping back, and this filter
                // activity is not finished here.
                startActivity(goTo);
                break;
            }
            case R.id.ymap: {
                Intent goTo = new Intent(this, ObjectsYmapActivity.class);
                startActivity(goTo);
                break;
            }
            case R.id.viewAslist: {
                // Switches to the list presentation of the objects instead of the map.
                Intent goTo = new Intent(this, ObjectsListActivity.class);
                startActivity(goTo);
                break;
            }
            default: res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onObjectsFilterInteraction(String action, Object object) {
        // Only EVENT_FILTER_SUBMIT is acted on, and other actions are ignored. A null action would
        // throw, as a switch on a String does.
        switch (action) {
            case ObjectsFilterFragment.EVENT_FILTER_SUBMIT:
                // Возвращаемся на карту
                Intent goTo = new Intent(this, ObjectsYmapActivity.class);
                // After a submit, the map is opened in the same way as from the menu. The object
                // argument passed with the event is not read here.
                startActivity(goTo);
                break;
        }
    }
}
