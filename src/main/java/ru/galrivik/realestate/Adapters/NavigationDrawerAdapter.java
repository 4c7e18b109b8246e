/*
 * Binds navigation drawer rows, each with an icon and a title from its item. The "favorite" and
 * "notes" rows also get a count badge taken from the database on every bind: the size of the
 * stored favourites list or the size of the stored comments list. A badge is shown only when its
 * count is above zero. All other aliases never show one.
 */
package ru.galrivik.realestate.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.galrivik.realestate.DataModels.NavigationDrawerModel;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.tools.DBHelper;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerModel.Item> {
    private Context mContext;
    private LayoutInflater mInflater;
    private DBHelper mDBHelper;

    private List<NavigationDrawerModel.Item> mObjects;

    public NavigationDrawerAdapter(Context context, int resource, int textViewResourceId, List<NavigationDrawerModel.Item> objects) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mObjects = objects;
        mDBHelper = new DBHelper(mContext);
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counts are queried on each call, not cached, so a redraw of the list picks up favourites or
     * notes that were added since the last bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adt_drawer_list_item, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView number = (TextView) convertView.findViewById(R.id.number);
        icon.setImageResource(mObjects.get(position).icon);
        title.setText(mObjects.get(position).title);

        int num = 0;
        // Switching on a String needs a non-null alias; a null alias would throw
        // NullPointerException here.
        switch (mObjects.get(position).alias){
            case "favorite":
                number.setBackgroundResource(R.drawable.numbers);
                number.setTextColor(mContext.getResources().getColor(R.color.menu_items_numbers));
                num = mDBHelper.getFavorite().size();
                // A count of 0 hides the badge, while 3 favourites shows "3". INVISIBLE rather
                // than GONE keeps the badge's layout space, so the row keeps the same shape either
                // way.
                if(num > 0){
                    number.setText(String.valueOf(num));
                    number.setVisibility(View.VISIBLE);
                }else{
                    number.setVisibility(View.INVISIBLE);
                }
                break;
            case "notes":
                number.setBackgroundResource(R.drawable.numbers);
                number.setTextColor(mContext.getResources().getColor(R.color.menu_items_numbers));
                num = mDBHelper.getComments().size();
                if(num > 0){
                    number.setText(String.valueOf(num));
                    number.setVisibility(View.VISIBLE);
                }else{
                    number.setVisibility(View.INVISIBLE);
                }
                break;
            // Rows are recycled, so hiding the badge here stops a count from an earlier favourite
            // or notes row showing on an unrelated item.
            default:
                number.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
