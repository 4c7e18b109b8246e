/*
 * Shows the user's favourite objects as a list. On view creation it reads favourite ids from the
 * local database. If there are any, it builds a request URL from them and asks an ObjectsManager
 * to fetch those objects. When the manager calls back onObjectsLoaded, the list gets its adapter
 * and click listener. A tap logs an analytics event and opens ItemActivity with the tapped id, the
 * manager's id set and its request URL. With no favourites the list is hidden and the empty view
 * is shown.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import ru.galrivik.realestate.Adapters.ObjectListAdapter;
import ru.galrivik.realestate.DataModels.ObjectsManager;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.object.ItemActivity;
import ru.galrivik.realestate.tools.DBHelper;

/**
 * Acts as both the ObjectsManager load callback and the list click listener, so one instance
 * receives the fetched items and the taps on them.
 */
public class FavoritesFragment extends BaseFragment
        implements
        ObjectsManager.OnObjectsRequestListner,
        AdapterView.OnItemClickListener {

    /**
     * Вью со списком
     */
    private ListView mList;

    /**
     * Вью для пустого списка
     */
	private View mEmpty;

    /**
     * Менеджер объектов
     */
    private ObjectsManager mObjectsManager;

    /**
     * Интерфейс для работы с локальной БД
     */
    private DBHelper mDbHelper;

    /**
     * Список избранных объектов
     */
    private ArrayList<Integer> mFavorites;

    /**
     * Текущая активити
     */
    private Activity mActivity;

    private ProgressBar progressBar;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.frg_favorite_list,
                container,
                false
        );
        // The AQuery bound to the root view is handed to the manager, which runs the request
        // through it.
        AQuery aq = new AQuery(rootView);
        
        mActivity = getActivity();
        mDbHelper = new DBHelper(getActivity());

        mList = (ListView) rootView.findViewById(android.R.id.list);
        mEmpty = rootView.findViewById(android.R.id.empty);

        // Favourites are read once per view creation, so changes made elsewhere appear only when
        // the view is rebuilt.
        mFavorites = mDbHelper.getFavorite();
		// если избранное не пустое - заполняем список
		if (mFavorites.size() > 0) {
            // mObjectsManager is created only in this branch; onObjectsLoaded and onItemClick use
            // it and are reached only after this request.
            String url = this.getUrl();
			mObjectsManager = new ObjectsManager(url);
			// mList is already assigned above, so the callback can fill it whenever the load
			// finishes.
			mObjectsManager.searchObjectsByIds(aq, mActivity, this);
			
			// The list is made visible at once but stays empty until onObjectsLoaded sets its
			// adapter.
			mList.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
		
        return rootView;
    }

    /**
     * Appends each id followed by a comma to the base path, e.g. ids 12 and 40 give
     * ".../objects/12,40,". It reads mFavorites, so it must run after that field is loaded.
     */
    private String getUrl() {
        String url = "http://www.realty-app.example/kn-api/API_KEY/objects/";
        for (Integer id : mFavorites) {
            url += id + ",";
        }
        return url;
    }

    /**
     * При прикреплении фрагмента
     * указываем секцию
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        // The cast means this fragment can only attach to MainActivity, and the arguments must
        // hold ARG_SECTION_NUMBER; MainActivity sets both before committing.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(MainActivity.ARG_SECTION_NUMBER)
        );
    }

    @Override
	public void onObjectsLoaded(boolean error) {
		// The adapter is built from whatever items the manager holds when the callback fires.
		ObjectListAdapter adapter = new ObjectListAdapter(
                getActivity(),
                R.layout.adt_objects_list_item,
                android.R.id.text1,
                mObjectsManager.getItems()
        );
		
		mList.setAdapter(adapter);

        // The listener is set only after the adapter, so a tap position always indexes the same
        // list the manager returned.
        mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {
		// Only the view with id android.R.id.list is handled; other parents fall through without
		// action.
		switch(parent.getId()) {
			case android.R.id.list:
				// The event label is the tapped object's id as text.
				tracker.send(MapBuilder.createEvent(
                        GA_NAME,
                        "objectOpen",
                        String.valueOf(
                                mObjectsManager.getItems().get(position).getId()
                        ),
                        null
                ).build());
				
				Intent intent = new Intent(mActivity, ItemActivity.class);
				intent.putExtra(
                        ItemActivity.EXTRA_OBJECT_ID,
                        mObjectsManager.getItems().get(position).getId()
                );
                // The full id set and the request URL go along with the tapped id, so the detail
                // screen receives the same result set that this list shows.
                intent.putExtra(
                        ItemActivity.EXTRA_OBJECT_IDS,
                        mObjectsManager.getIds()
                );
				intent.putExtra(ItemActivity.EXTRA_REQUEST_URL, mObjectsManager.getUrl());
				
				startActivity(intent);
				break;
		}
	}
}
