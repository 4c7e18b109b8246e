/*
 * An ArrayAdapter over geocoder address results that inflates the object-list row layout for each
 * position and returns it without binding any address data to it. A DBHelper is opened with the
 * adapter's context so that a private helper can pick a filled or outline star icon from an
 * object's stored favourite state.
 */
package ru.galrivik.realestate.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.geocoder.AddressYandex;
import ru.galrivik.realestate.tools.DBHelper;

public class FilterAutocompleteAdapter extends ArrayAdapter<AddressYandex> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<AddressYandex> mObjects;
    private DBHelper mDbHelper;

    public FilterAutocompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<AddressYandex> objects) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mDbHelper = new DBHelper(mContext);
        mObjects = objects;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is reused as is. Only a null convertView triggers
        // inflation, and attachToRoot is false so that the list attaches the row itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adt_objects_list_item, parent, false);
        }

        return convertView;
    }

    /**
     * Only EXISTS_AND_ON shows the filled star; any other state shows the empty one.
     */
    private void showStarButton(ImageView v, int id){
        if(mDbHelper.getStateFavorite(id) == DBHelper.EXISTS_AND_ON) v.setImageResource(R.drawable.ic_list_star_on);
        else v.setImageResource(R.drawable.ic_list_star_off);
    }
}
