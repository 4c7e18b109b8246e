/*
 * Shows the actions from ActionModel as a list for the rent and sale sections. After the activity
 * is created, it copies each ActionModel item's alias, title and icon into a row map. A
 * SimpleAdapter binds the title and icon of each row. A tap stores the row's alias as the filter
 * action and logs an event labelled with mode and action. It then opens ObjectsYmapActivity with
 * the row title. The filter mode was already set by MainActivity when the section was chosen.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.galrivik.realestate.DataModels.ActionModel;
import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.components.BaseListFragment;
import ru.galrivik.realestate.objects.ObjectsYmapActivity;

public class ObjectTypeListFragment extends
        BaseListFragment {

    /**
     * The alias key is not bound to any view; it is kept in each row only for the click handler.
     */
    final String OBJECT_TYPE_ACTION = "alias";
    final String OBJECT_TYPE_TITLE = "title";
    final String OBJECT_TYPE_ICON = "icon";

    private ArrayList<Map<String, Object>> mItems;
    private int mArgSectionNumber;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super.onActivityCreated, when getActivity() is available for ActionModel and
        // the adapter.
        renderObjectTypeList();
        mArgSectionNumber = getArguments().getInt(MainActivity.ARG_SECTION_NUMBER);
    }

    public void renderObjectTypeList() {
        // The list capacity is the action count, so no resizing happens while filling it.
        mItems = new ArrayList<Map<String, Object>>(
                ActionModel.getTotal(getActivity())
        );
        // getTotal is checked on each pass and getItems is indexed by i, so getTotal must not
        // exceed the size of getItems or get(i) throws.
        for (int i = 0; i < ActionModel.getTotal(getActivity()); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(
                    OBJECT_TYPE_ACTION,
                    ActionModel.getItems(getActivity()).get(i).alias
            );
            item.put(
                    OBJECT_TYPE_TITLE,
                    ActionModel.getItems(getActivity()).get(i).title
            );
            item.put(
                    OBJECT_TYPE_ICON,
                    ActionModel.getItems(getActivity()).get(i).icon
            );
            mItems.add(item);
        }

        // массив имен атрибутов, из которых будут читаться данные
        String[] from = new String[]{OBJECT_TYPE_TITLE, OBJECT_TYPE_ICON};
        // массив ID View-компонентов, в которые будут вставлять данные
        int[] to = new int[]{R.id.frgObjectTypeListItemTitle, R.id.frgObjectTypeListItemIcon};

        SimpleAdapter sAdapter = new SimpleAdapter(
                getActivity(),
                mItems,
                R.layout.adt_objects_type_list_item,
                from,
                to
        );

        setListAdapter(sAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes mItems directly, since the adapter is backed by that same list.
        Intent intent = new Intent(getActivity(), ObjectsYmapActivity.class);
        intent.putExtra(
                "TITLE",
                (String) mItems.get(position).get(OBJECT_TYPE_TITLE)
        );

        FilterModel filter = new FilterModel(getActivity());
        // The action is stored before the event is built, so getAction below returns the tapped
        // alias; mode "m" and alias "a" give the label "m - a".
        filter.setAction(
                (String) mItems.get(position).get(OBJECT_TYPE_ACTION)
        );

        tracker.send(MapBuilder.createEvent(
                GA_NAME,
                "openCategory",
                filter.getMode() + " - " + filter.getAction(),
                null
        ).build());

        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity, and the arguments must hold the section number.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(MainActivity.ARG_SECTION_NUMBER)
        );
    }
}
