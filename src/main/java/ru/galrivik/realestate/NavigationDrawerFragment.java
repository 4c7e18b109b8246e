/*
 * Shows the drawer's sections as a checkable list and reports each pick to the holding activity
 * through NavigationDrawerCallbacks. The start position comes from shared preferences in onCreate
 * and is reported at once. The list does not exist yet at that point, so the row is checked later,
 * in onCreateView. The activity must call setUp after the view exists to hand over the
 * DrawerLayout. Until then isDrawerOpen is false, the home button is not handled here, and
 * selectItem skips closing the drawer. Opening the drawer refreshes the list's badges, and both
 * opening and closing make the activity rebuild its options menu.
 */
package ru.galrivik.realestate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ru.galrivik.realestate.Adapters.NavigationDrawerAdapter;
import ru.galrivik.realestate.DataModels.NavigationDrawerModel;

/**
 * Left menu (NavigationDrawer) of MainActivity. It opens on the section picked last time.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Where MainActivity stores the picked position.
     */
    private static final String PREF_STATE = "state";
    /**
     * Key of the int kept under PREF_STATE; when it is missing the drawer starts at position 0.
     */
    private static final String PREF_DRAWER_POSITION = "drawer_menu_position";

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Last picked row. It starts at 0 and is overwritten from preferences in onCreate.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run, so mCallbacks is set and the stored pick reaches the activity
        // during creation.
        mCurrentSelectedPosition = getActivity()
                .getSharedPreferences(PREF_STATE, Context.MODE_PRIVATE)
                .getInt(PREF_DRAWER_POSITION, 0);
        // No list or drawer exists yet, so only the position is kept and the callback fires; the
        // row is checked later in onCreateView.
        selectItem(mCurrentSelectedPosition);
        // The action bar's home button opens and closes the drawer.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        mDrawerListView = (ListView) inflater.inflate(
                R.layout.frg_navigation_drawer,
                container,
                false
        );
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mDrawerListView.setAdapter(new NavigationDrawerAdapter(
                getActivity(),
                R.layout.adt_drawer_list_item,
                R.id.title,
                NavigationDrawerModel.getItems()
        ));
        // Applies the pick made in onCreate, which could not reach the list before it existed.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no DrawerLayout to ask.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * @param fragmentId   id of this fragment in the activity's layout
     * @param drawerLayout the layout holding it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run once the activity's content view holds this fragment, or the lookup finds no
        // view to open and close.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Replaces any drawer listener set on the layout before.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The favorite and note badges are counted again each time the drawer opens.
                ((BaseAdapter) mDrawerListView.getAdapter()).notifyDataSetChanged();
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    private void selectItem(int position) {
        // Stored even when the views are missing, so onCreateView can check the right row later.
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // Once setUp has run, picking a section always closes the drawer.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // Null after onDetach, so a pick made then is dropped instead of being reported.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface fails here with ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before setUp the home press is not treated as a drawer toggle. After it, each press
        // flips the drawer: an open drawer closes and a closed one opens.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            // Returning true marks the home press as handled; every other item goes to the default
            // handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the activity that holds the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
