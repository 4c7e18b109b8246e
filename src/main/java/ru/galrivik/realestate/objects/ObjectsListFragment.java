/*
 * Lists the objects held in VarCl.objectsManager and reports to the activity through
 * OnFragmentInteractionListener. onAttach binds the listener before onActivityCreated runs.
 * onActivityCreated then either sets the adapter or reports that there is no data, and onDetach
 * drops the listener.
 */
package ru.galrivik.realestate.objects;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ru.galrivik.realestate.Adapters.ObjectListAdapter;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseListFragment;
import ru.galrivik.realestate.tools.VarCl;

/**
 * The objects of the last map load as a list. A row sends "itemSelected" with the object's id;
 * with nothing loaded "objectNoData" is sent instead.
 */
public class ObjectsListFragment extends BaseListFragment {

    private OnFragmentInteractionListener mListener;

    public static ObjectsListFragment newInstance() {
        return new ObjectsListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null manager and an empty one are treated alike, and the list then gets no adapter.
        if (VarCl.objectsManager == null || VarCl.objectsManager.getItems().isEmpty()) {
            mListener.onObjectListInteraction("objectNoData", null);
        } else {
            setListAdapter(new ObjectListAdapter(
                    getActivity(),
                    R.layout.adt_objects_list_item,
                    android.R.id.text1,
                    VarCl.objectsManager.getItems()
            ));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the item at the clicked position from the manager's current list. Rows therefore
        // match only while that list is the one the adapter was built from.
        mListener.onObjectListInteraction(
                "itemSelected",
                VarCl.objectsManager.getItems().get(position).getId()
        );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with a message naming the activity that lacks the interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onObjectListInteraction(String eventType, Object object);
    }
}
