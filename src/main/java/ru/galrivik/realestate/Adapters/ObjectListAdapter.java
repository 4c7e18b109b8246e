/*
 * Fills each row of the property object list with a name, two info lines and a thumbnail loaded by
 * Glide. It also reads the locally stored comment and favourite state for the object's id through
 * DBHelper. A non-empty comment shows the comment block, and the star icon reflects whether the
 * favourite state equals EXISTS_AND_ON. Tapping the star calls setFavorite for that id and then
 * re-reads the state to redraw the icon.
 */
package ru.galrivik.realestate.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.util.List;

import ru.galrivik.realestate.DataModels.ObjectsManager;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.tools.DBHelper;

public class ObjectListAdapter extends ArrayAdapter<ObjectsManager.Item> {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<ObjectsManager.Item> mObjects;
    private DBHelper mDbHelper;

    public ObjectListAdapter(Context context, int resource, int textViewResourceId, List<ObjectsManager.Item> objects) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mDbHelper = new DBHelper(mContext);
        mObjects = objects;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adt_objects_list_item, parent, false);
        }

        TextView title  = (TextView) convertView.findViewById(R.id.title);
        TextView node1  = (TextView) convertView.findViewById(R.id.node01);
        TextView node2  = (TextView) convertView.findViewById(R.id.node02);
        // AQuery serves only to reach the thumbnail ImageView that Glide loads into.
        AQuery image = new AQuery(convertView.findViewById(R.id.thumbImage));
        final ImageView starButton = (ImageView) convertView.findViewById(R.id.btn_star);
        final RelativeLayout commentRL = (RelativeLayout) convertView.findViewById(R.id.list_item_comment_rl);
        final TextView commentTV = (TextView) convertView.findViewById(R.id.list_item_comment_rl_text);

        title.setText(mObjects.get(position).getName());
        // getItemInfo is called with indexes 0 and 1 to fill the two info lines in order.
        node1.setText(mObjects.get(position).getItemInfo(0));
        node2.setText(mObjects.get(position).getItemInfo(1));

        String UrlImg = mObjects.get(position).getPhotoUrl();
        Glide.with(mContext).load(UrlImg).placeholder(R.drawable.no_image).into(image.getImageView());

        // The id is final so the click listener below can capture it for this binding.
        final Integer id = mObjects.get(position).getId();
        String comment = mDbHelper.getComment(mObjects.get(position).getId());
        // getComment must return a non-null string. A zero-length comment hides the whole block
        // with GONE, so the row closes up.
        if(comment.length()>0){
            commentRL.setVisibility(RelativeLayout.VISIBLE);
            commentTV.setText(comment);
        }else{
            commentRL.setVisibility(RelativeLayout.GONE);
        }

        showStarButton(starButton, mObjects.get(position).getId());
        // A new listener replaces the old one on every bind, so a recycled row's star always acts
        // on the current item's id and not on the id it was first built for.
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.setFavorite(id);
                showStarButton((ImageView) v, id);
            }
        });
        return convertView;
    }

    /**
     * The database is queried on each call, so the icon follows the stored state rather than any
     * cached value. Every state other than EXISTS_AND_ON gives the outline icon.
     */
    private void showStarButton(ImageView v, int id){
        if(mDbHelper.getStateFavorite(id) == DBHelper.EXISTS_AND_ON) v.setImageResource(R.drawable.ic_list_star_on);
        else v.setImageResource(R.drawable.ic_list_star_off);
    }
}
