/*
 * Shows listings as swipeable pages. The launching intent supplies the id to open, the ordered id
 * list that becomes the pages, a total and a request URL. The ViewPager opens at the position of
 * that id in the list. On each later page change, the new page's id is sent to the tracker
 * inherited from the base activity, and the pager position is pushed into the adapter, so the
 * adapter always knows which page is showing.
 */
package ru.galrivik.realestate.object;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import ru.galrivik.realestate.Adapters.PagerAdapter;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseFragmentActivity;

public class ItemActivity extends BaseFragmentActivity implements
		ItemPageFragment.OnFragmentInteractionListener {
	public static final String EXTRA_OBJECT_ID = "objectId";
	public static final String EXTRA_OBJECT_IDS = "objectIds";
	public static final String EXTRA_TOTAL = "objectTotal";
	public static final String EXTRA_REQUEST_URL = "requestUrl";

	/**
	 * Holds this same activity; it is handed to the adapter as its context.
	 */
	ItemActivity mActivity;
	ViewPager mPager;
	PagerAdapter mPagerAdapter;
	Integer mObjectId;
	ArrayList<Integer> mObjectIds;
	Integer mObjectTotal;
	String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_object_item);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		mActivity = this;
		// Both integer extras fall back to 0 when absent.
		mObjectId = getIntent().getIntExtra(EXTRA_OBJECT_ID, 0);
		mObjectIds = getIntent()
				.getIntegerArrayListExtra(EXTRA_OBJECT_IDS);
		mObjectTotal = getIntent().getIntExtra(EXTRA_TOTAL, 0);
		mUrl = getIntent().getStringExtra(EXTRA_REQUEST_URL);

		mPager = (ViewPager) findViewById(R.id.objectViewPager);
		PagerTitleStrip titleStrip = (PagerTitleStrip) findViewById(R.id.objectViewPagerTitle);
		mPagerAdapter = new PagerAdapter(
				getSupportFragmentManager(), mActivity, mObjectIds);

		mPager.setAdapter(mPagerAdapter);
		// mObjectIds must be non-null, since it is dereferenced here and by the adapter; the list
		// order defines the page order.
		mPager.setCurrentItem(mObjectIds.indexOf(getIntent().getIntExtra(
				EXTRA_OBJECT_ID, 0)));
		// Seeds the adapter with the opening position, because the listener below only reacts to
		// later page selections.
		mPagerAdapter.setCurrentPosition(mPager.getCurrentItem());

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The event label is the id of the fragment the adapter returns for the new
				// position.
				tracker.send(MapBuilder.createEvent(GA_ACTIVITY_NAME,
						"PageSelected",
						String.valueOf(mPagerAdapter.getItem(position)
								.getId()), null).build());
				mPagerAdapter.setCurrentPosition(mPager.getCurrentItem());
			}
		});
	}

	/**
	 * Exists to satisfy the page fragments' attach check; interactions are ignored.
	 */
	@Override
	public void onFragmentInteraction(String id, Object o) {
	}
}
