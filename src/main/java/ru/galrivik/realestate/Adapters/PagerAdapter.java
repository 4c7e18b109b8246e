/*
 * Pages through property objects by id, building an ItemPageFragment for each id as the pager asks
 * for it. Tab titles are relative to a current position: pages before it read "<", pages after it
 * read ">", and the current page shows its one-based number, the R.string.in text and the total.
 * The current position is fixed by the first getItem call unless setCurrentPosition sets it
 * earlier or later.
 */
package ru.galrivik.realestate.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.object.ItemPageFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    public static final Integer OFFSET = 50;
    String mUrl;
    /**
     * This stays null until getItem or setCurrentPosition runs. getPageTitle unboxes it in its
     * comparisons, so it must be set before any title is requested.
     */
    Integer mCurrentPosition = null;
    Integer mTotal;
    ArrayList<Integer> mObjectIds = new ArrayList<>();
    /**
     * Each getItem call overwrites this, so it holds the latest fragment built, not necessarily
     * the visible one.
     */
    Fragment mFrg = null;
    Context mContext;

    public PagerAdapter(FragmentManager fm, Context context, ArrayList<Integer> objectIds) {
        super(fm);
        mContext = context;
        mObjectIds = objectIds;
    }

    @Override
    public Fragment getItem(int position) {
        // Only set while still unset, so the first page created fixes the current position.
        if(this.mCurrentPosition == null){
            this.mCurrentPosition = position;
        }
        mFrg = ItemPageFragment.newInstance(mObjectIds.get(position));
        return mFrg;
    }

    public Fragment getLoadingFrg(){
        return new Fragment();
    }

    @Override
    public int getCount() {
        return mObjectIds.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String str = "";
        if(position<this.mCurrentPosition){
            str = "<";
        }
        // With 10 ids and current position 4, page 4 gets "5", the R.string.in text, then "10".
        if(position==this.mCurrentPosition){
            str = (position+1)+mContext.getResources().getString(R.string.in)+getCount();
        }
        if(position>this.mCurrentPosition){
            str = ">";
        }
        return str;
    }

    public void setCurrentPosition(int position){
        this.mCurrentPosition = position;
    }

    public ArrayList<Integer> getObjectIds() {
        return mObjectIds;
    }

    /**
     * From this call on, getCount and getItem read the new list.
     */
    public void setObjectIds(ArrayList<Integer> objectIds) {
        this.mObjectIds = objectIds;
    }

}
