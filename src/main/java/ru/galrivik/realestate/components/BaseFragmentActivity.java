/*
 * Gives subclass screens an analytics name and tracker. GA_ACTIVITY_NAME is the runtime subclass's
 * simple name, and tracker is null until onCreate fetches EasyTracker for this activity.
 */
package ru.galrivik.realestate.components;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Screen that sends analytics events under its own class name.
 */
public class BaseFragmentActivity extends BaseActivity {
    protected final String GA_ACTIVITY_NAME = getClass().getSimpleName();
    protected EasyTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(this);
    }
}
