/*
 * Gives list fragments an analytics name and tracker. GA_NAME is the runtime subclass's simple
 * name, and tracker stays null until onAttach fetches EasyTracker for the activity.
 */
package ru.galrivik.realestate.components;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * List fragment that sends analytics events under its own class name.
 */
public class BaseListFragment extends ListFragment {
    protected final String GA_NAME = getClass().getSimpleName();
    protected EasyTracker tracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tracker = EasyTracker.getInstance(activity);
    }
}
