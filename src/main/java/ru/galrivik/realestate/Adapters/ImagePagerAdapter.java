/*
 * A view-based pager that shows the medium-size photos of a PhotoModel, loading each one with
 * Glide behind a preloader placeholder. Every image is tagged with its page position. Tapping an
 * image opens the ImagePager activity with the model's big-image list and that position as the
 * starting index. No pager state is saved or restored, so pages are always rebuilt from the model.
 */
package ru.galrivik.realestate.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import ru.galrivik.realestate.DataModels.PhotoModel;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.imageviewer.ImagePager;

public class ImagePagerAdapter extends android.support.v4.view.PagerAdapter implements View.OnClickListener{
    private Context mContext;
    private PhotoModel mPhotoModel = null;
    private LayoutInflater inflator;
    /**
     * Only the most recently inflated page is kept here. The pager hands each page back as its own
     * object, and destroyItem works from that object.
     */
    private View layout;
    private int mId;

    public ImagePagerAdapter(Context context, PhotoModel photoModel){
        mContext = context;
        mPhotoModel = photoModel;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public ImagePagerAdapter(Context context, PhotoModel photoModel, int id){
        mContext = context;
        mPhotoModel = photoModel;
        mId = id;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mPhotoModel.getItems().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as its key, so a view matches only the
        // object that created it.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String photo = mPhotoModel.getItems().get(position).getMedium();
        // The page is inflated without a parent and is then added to the container, two lines
        // below, by hand.
        layout = inflator.inflate(R.layout.adt_image_pager_item,null);
        AQuery aq = new AQuery(layout);
        Glide
                .with(mContext)
                .load(photo)
                .placeholder(R.drawable.franchise_gallery_preloader)
                .into(aq.id(R.id.gallery_image).getImageView());
        // The tag holds the position; onClick reads it back to choose which large image to open
        // first.
        aq.id(R.id.gallery_image).tag(position).clicked(this);
        container.addView(layout,0);
        return layout;
    }

    /**
     * Detaches the page and clears its image, so the removed view no longer holds the loaded
     * bitmap.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
        ((ImageView) ((View)object).findViewById(R.id.gallery_image)).setImageBitmap(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_image:
                Intent image_pager_intent = new Intent(mContext, ImagePager.class);
                image_pager_intent.putStringArrayListExtra("images", mPhotoModel.getBigImages());
                // The Integer tag set in instantiateItem is turned back into an int through its
                // string form. For example, tapping page 3 opens ImagePager at index 3.
                image_pager_intent.putExtra("current", Integer.parseInt(v.getTag().toString()));
                mContext.startActivity(image_pager_intent);
                break;
        }
    }
}
