/*
 * Lists the objects the user has written notes for. It reads a map of object id to note text from
 * the local database. The keys build a request URL for an ObjectsManager, and onObjectsLoaded
 * fills the list when the fetch completes. A tap logs an analytics event and opens ItemActivity
 * with the tapped id, the request URL, the id set and the item count. An empty map hides the list
 * and shows the empty view. Only the map keys are used here.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.Context;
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

import java.util.Map;

import ru.galrivik.realestate.Adapters.ObjectListAdapter;
import ru.galrivik.realestate.DataModels.ObjectsManager;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.object.ItemActivity;
import ru.galrivik.realestate.tools.DBHelper;

public class NotesFragment extends BaseFragment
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
     * Текущий Context
     */
	private Context mActivity;

    /**
     * Менеджер объектов
     */
	private ObjectsManager mObjectsManager;

    /**
     * Интерфейс для работы с локальной БД
     */
	private DBHelper mDbHelper;

    /**
     * Список заметок (id объекта и сам текст)
     */
	private Map<Integer, String> mComments;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
		// The view is inflated unattached; the fragment manager places it in the container.
		View rootView = inflater.inflate(
                R.layout.frg_notes_list,
                container,
                false
        );
        // The AQuery on the root view runs the manager's request.
        AQuery aq = new AQuery(rootView);

		mActivity = getActivity();
		mDbHelper = new DBHelper(getActivity());
		
		mList = (ListView) rootView.findViewById(android.R.id.list);
		mEmpty = rootView.findViewById(android.R.id.empty);

		// Notes are read once per view creation; edits elsewhere show up only after the view is
		// rebuilt.
		mComments = mDbHelper.getComments();
		// по массиву ID формируем список объектов
		if (mComments.size() > 0) {
            // The URL is built only when at least one note exists.
            String url = getUrl();
			mObjectsManager = new ObjectsManager(url);
			// mObjectsManager exists only on this path, which is the only one leading to
			// onObjectsLoaded and onItemClick.
			mObjectsManager.searchObjectsByIds(aq, mActivity, this);
			
			mList.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

    /**
     * Adds each map key with a trailing comma, in the map's iteration order; keys 7 and 3 give
     * ".../objects/7,3," or ".../objects/3,7," depending on the map.
     */
    private String getUrl() {
        String url = "http://www.realty-app.example/kn-api/API_KEY/objects/";
        for (Map.Entry<Integer, String> comment : mComments.entrySet()) {
            url += comment.getKey() + ",";
        }
        return url;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires MainActivity as host, and the arguments must carry the section number
        // set by MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(MainActivity.ARG_SECTION_NUMBER)
        );
    }

    @Override
	public void onObjectsLoaded(boolean error) {
		// Uses the Context saved in onCreateView and the manager's items as loaded.
		ObjectListAdapter adapter = new ObjectListAdapter(
                mActivity,
                R.layout.adt_objects_list_item,
                android.R.id.text1,
                mObjectsManager.getItems()
        );

		mList.setAdapter(adapter);
        // The listener is attached after the adapter, so tap positions index the loaded items.
        mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {
		// Only the list with id android.R.id.list is handled.
		switch(parent.getId()) {
			case android.R.id.list:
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
				intent.putExtra(ItemActivity.EXTRA_REQUEST_URL, mObjectsManager.getUrl());
                intent.putExtra(ItemActivity.EXTRA_OBJECT_IDS, mObjectsManager.getIds());
                // Sends the item count at the moment of the tap as EXTRA_TOTAL along with the id
                // set and URL.
                intent.putExtra(ItemActivity.EXTRA_TOTAL, mObjectsManager.getItems().size());
				startActivity(intent);
				break;
		}
	}
}
