/*
 * Turns a list of image strings into swipeable pages, one ImagePagerFragment per entry. Each
 * fragment receives its string under the "image" argument key. The page count follows the size of
 * the list the adapter was given.
 */
package ru.galrivik.realestate.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.galrivik.realestate.imageviewer.ImagePagerFragment;

public class ImageFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<String> mImages;

    public ImageFragmentAdapter(FragmentManager fm, ArrayList<String> images) {
        super(fm);
        mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        ImagePagerFragment imagePagerFragment = new ImagePagerFragment();
        // Passing the string through arguments rather than a setter lets the framework rebuild the
        // fragment with the same image after recreation.
        Bundle bundle = new Bundle();
        bundle.putString("image", mImages.get(position));
        imagePagerFragment.setArguments(bundle);
        return imagePagerFragment;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
