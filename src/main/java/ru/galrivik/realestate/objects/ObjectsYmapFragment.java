/*
 * Shows real-estate objects as pins on a Yandex map and fetches a new set whenever the user
 * finishes scrolling, zooming or scaling. onCreateView restores the saved centre and zoom and adds
 * one overlay. After a delay, onActivityCreated either draws the items already held by the shared
 * objectsManager or calls loadData. loadData saves the visible bounds through getScreenGeoPoints,
 * builds a request URL from them, replaces the shared objectsManager and starts a search whose
 * callback, onObjectsLoaded, redraws the pins. All changes to the status text, info image and
 * spinner are posted through handler.
 */
package ru.galrivik.realestate.objects;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.MapBuilder;

import ru.galrivik.realestate.DataModels.ObjectsManager;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.network.Network;
import ru.galrivik.realestate.object.ItemActivity;
import ru.galrivik.realestate.objectMap.ObjectBalloonItem;
import ru.galrivik.realestate.tools.VarCl;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

import static ru.galrivik.realestate.tools.ObjectsRequest.getLocationLat;
import static ru.galrivik.realestate.tools.ObjectsRequest.getLocationLon;
import static ru.galrivik.realestate.tools.ObjectsRequest.getZoom;
import static ru.galrivik.realestate.tools.ObjectsRequest.prepareGetRequest;
import static ru.galrivik.realestate.tools.ObjectsRequest.setLocationPrefs;
import static ru.galrivik.realestate.tools.ObjectsRequest.setScreenGeoPoints;
import static ru.galrivik.realestate.tools.VarCl.objectsManager;

public class ObjectsYmapFragment extends BaseFragment implements
        OnMapListener,
        ObjectsManager.OnObjectsRequestListner {
	private MapController mMapController;
	private OverlayManager mOverlayManager;
	private Overlay mOverlay;
	private static final int MAX_VISIBLE = 50;

	/**
	 * Created in onCreate, so runnables posted from the background thread in onActivityCreated run
	 * on the thread that created the fragment.
	 */
	Handler handler;

	TextView mapInfo;
	View imageInfo;
	View progressLoading;

	private AQuery aq;
	private ObjectsYmapActivity mActivity;

	/**
	 * Argument key read in onCreate; when absent, data is reloaded.
	 */
	private static final String ARG_RELOAD_DATA = "reloadData";
	private static final int MAP_LOADED_DELAY = 1500;

	private final float DEFAULT_ZOOM = 11f;

	/**
	 * A value of false lets onActivityCreated reuse the items already loaded instead of sending a
	 * new request.
	 */
	private Boolean mParamReloadData = true;

	private OnFragmentInteractionListener mListener;

	/**
	 * Leaves the reload key unset, so onCreate falls back to true and the map always requests
	 * fresh data.
	 */
	public static ObjectsYmapFragment newInstance() {
		ObjectsYmapFragment fragment = new ObjectsYmapFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static ObjectsYmapFragment newInstance(Boolean reloadData) {
		ObjectsYmapFragment fragment = new ObjectsYmapFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_RELOAD_DATA, reloadData);
		fragment.setArguments(args);
		return fragment;
	}

	public ObjectsYmapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParamReloadData = getArguments().getBoolean(ARG_RELOAD_DATA, true);
		}
		// The host must be an ObjectsYmapActivity, or this cast throws ClassCastException.
		mActivity = (ObjectsYmapActivity) getActivity();


		handler = new Handler();
		aq = new AQuery(mActivity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_objects_ymap, container, false);

		progressLoading = v.findViewById(R.id.progressLoading);
		imageInfo = v.findViewById(R.id.imageInfo);
		mapInfo = (TextView) v.findViewById(R.id.mapInfo);

		MapView mapView = (MapView) v.findViewById(R.id.map);

		mapView.showZoomButtons(true);
		mapView.showFindMeButton(false);
		mapView.showJamsButton(false);

		// Saved centre from preferences; getScreenGeoPoints writes it after each load, so the map
		// reopens where it was left.
		Double latitude = getLocationLat(mActivity);
		Double longitude = getLocationLon(mActivity);

		mMapController = mapView.getMapController();
		mMapController.addMapListener(this);

		// A saved zoom of 0 counts as no zoom saved, so a first launch opens at DEFAULT_ZOOM, 11.
		if (getZoom(mActivity) != 0f) {
			mMapController.setZoomCurrent(getZoom(mActivity));
		} else {
			mMapController.setZoomCurrent(DEFAULT_ZOOM);
		}


		mMapController.setPositionNoAnimationTo(new GeoPoint(latitude, longitude));

		mOverlayManager = mMapController.getOverlayManager();
		// Turns off the map's own location marker.
		mOverlayManager.getMyLocation().setEnabled(false);

		// The single overlay that renderObjectsOnMap clears and refills on every load.
		mOverlay = new Overlay(mMapController);
		mOverlayManager.addOverlay(mOverlay);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The thread only waits; the runnables it posts do the work on the handler's thread.
		new Thread(new Runnable() {
			public void run() {
				// Give the map time to lay out before reading its bounds
				SystemClock.sleep(MAP_LOADED_DELAY);
				// Hides the spinner first; if loadData runs next, it shows it again through
				// setLoadindMessageRunable.
				handler.post(unsetLoadindMessageRunable);

				// Existing results are reused only when the caller asked not to reload and the
				// shared manager already holds items. Otherwise, loadData runs on the main thread,
				// as the map's own loads do.
				if (objectsManager != null && !objectsManager.getItems().isEmpty() && !mParamReloadData) {
					handler.post(renderObjectsOnMapRunable);
				} else {
					handler.post(new Runnable() {
						public void run() {
							loadData();
						}
					});
				}
			}
		}).start();
	}


	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onObjectYmapInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener, or attaching fails with a descriptive
			// ClassCastException.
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

	@Override
	public void onMapActionEvent(MapEvent event) {

		Integer eventMsg = event.getMsg();
		boolean SCALE_END = eventMsg.equals(MapEvent.MSG_SCALE_END);
		boolean ZOOM_END = eventMsg.equals(MapEvent.MSG_ZOOM_END);
		boolean SCROLL_END = eventMsg.equals(MapEvent.MSG_SCROLL_END);


		// Bounds come from the view size, so events that arrive before layout, when width or
		// height is 0, trigger no load.
		boolean mapReady = (mMapController.getWidth() != 0 && mMapController.getHeight() != 0);


		// Only end-of-gesture events reload, so a single drag or pinch sends one request rather
		// than one per frame.
		if (SCALE_END || ZOOM_END || SCROLL_END) {

			if (mapReady) {
				getScreenGeoPoints();
				loadData();
			}
		}

	}

	private void loadData() {

		// When offline, no request is made and the current pins and objectsManager stay as they
		// are.
		if (!Network.isOnline(mActivity)) {
			handler.post(setNoConectMessageRunable);

		} else {
			getScreenGeoPoints();
			String url = prepareGetRequest(mActivity);
			// Each request gets a new manager, and balloon clicks read objectsManager when tapped,
			// so the detail screen gets the latest result set.
			objectsManager = new ObjectsManager(url);
			Log.d("galrivik_log", url);
			handler.post(setLoadindMessageRunable);
			objectsManager.searchObjectsByFilter(aq, mActivity, this, false);
		}
	}

	@Override
	public void onObjectsLoaded(boolean result) {
		// On failure only the spinner is hidden; the previous pins remain on the map.
		if (result) handler.post(renderObjectsOnMapRunable);
		handler.post(unsetLoadindMessageRunable);
	}


	public interface OnFragmentInteractionListener {
		public void onObjectYmapInteraction(Uri uri);
	}

	Runnable renderObjectsOnMapRunable = new Runnable() {
		@Override
		public void run() {
			renderObjectsOnMap();
		}
	};

	private void renderObjectsOnMap() {
		// Clears the old pins so they do not accumulate across loads.
		mOverlay.clearOverlayItems();

		int total = objectsManager.getTotal();
		int foundSize = objectsManager.getItems().size();
		// Chooses the status text: total 0 gives "not found"; total 120 with 50 items returned
		// gives the over-max message with 50 and shows the info image; otherwise the plural
		// "found" text for the item count.
		if (total == 0) {
			mapInfo.setText(R.string.frg_objects_ymap_notFound);
			imageInfo.setVisibility(View.GONE);
		} else if (total > objectsManager.getItems().size()) {
			mapInfo.setText(mActivity.getResources().getString(R.string.frg_objects_ymap_OverMax, objectsManager.getItems().size()));
			imageInfo.setVisibility(View.VISIBLE);
		} else {
			mapInfo.setText(mActivity.getResources().getQuantityString(R.plurals.frg_objects_ymap_found, foundSize, foundSize));
			imageInfo.setVisibility(View.GONE);
		}

		for (ObjectsManager.Item item : objectsManager.getItems()) {
			addMapPin(item);
		}


		mMapController.setZoomCurrent(mMapController.getZoomCurrent());
	}


	public void addMapPin(final ObjectsManager.Item item) {
		Resources res = mActivity.getResources();

		// Item coordinates are floats and are widened to the GeoPoint's doubles.
		float latitude = item.getLatitude();
		float longitude = item.getLongitude();

		OverlayItem overlayItem = new OverlayItem(
				new GeoPoint(latitude, longitude),
				res.getDrawable(item.getMapPin())
		);

		// Priority decides which pin wins where pins overlap on the map.
		overlayItem.setPriority(item.getMapPriority());
		ObjectBalloonItem objectBalloonItem =
				new ObjectBalloonItem(mActivity, overlayItem.getGeoPoint(), item);

		// Open the object's details when its balloon is tapped
		objectBalloonItem
				.setOnBalloonViewClickListener(R.id.balloon,
						new OnBalloonListener() {

							@Override
							public void onBalloonViewClick(
									BalloonItem balloonItem, View view) {

								// Sends an analytics event with the object's id as its label
								// before opening the detail screen.
								tracker.send(MapBuilder
										.createEvent(GA_NAME, "objectOpen", String.valueOf(item.getId()), null)
										.build());

								Intent intent = new Intent(mActivity, ItemActivity.class);
								intent.putExtra(ItemActivity.EXTRA_OBJECT_ID, item.getId());
								// Passes all ids and the request URL of the current search
								// together with the tapped id, so the detail screen gets the full
								// result set.
								intent.putExtra(ItemActivity.EXTRA_OBJECT_IDS, objectsManager.getIds());
								intent.putExtra(ItemActivity.EXTRA_REQUEST_URL, objectsManager.getUrl());
								mActivity.startActivity(intent);

							}

							@Override
							public void onBalloonShow(BalloonItem balloonItem) {
							}

							@Override
							public void onBalloonHide(BalloonItem balloonItem) {
							}

							@Override
							public void onBalloonAnimationStart(BalloonItem balloonItem) {
							}

							@Override
							public void onBalloonAnimationEnd(BalloonItem balloonItem) {
							}
						});

		// Attach the balloon to the overlay item
		overlayItem.setBalloonItem(objectBalloonItem);
		mOverlay.addOverlayItem(overlayItem);


	}


	/**
	 * Converts the view's top-left corner (0,0), bottom-right corner (width,height) and centre to
	 * geo points; for a 1080x1920 view the centre is (540,960). The centre is saved as the
	 * location, and the bounds are saved with the zoom for prepareGetRequest.
	 */
	private void getScreenGeoPoints() {
		GeoPoint topLeftGP = mMapController.getGeoPoint(new ScreenPoint(0, 0));
		GeoPoint bottomRightGP = mMapController.getGeoPoint(new ScreenPoint(
				mMapController.getMapView().getWidth(),
				mMapController.getMapView().getHeight()));
		GeoPoint centerGP = mMapController.getGeoPoint(new ScreenPoint(
				mMapController.getMapView().getWidth() / 2,
				mMapController.getMapView().getHeight() / 2));

		setLocationPrefs(mActivity, centerGP.getLat(), centerGP.getLon());
		// Argument order is bottom-right lat and lon, then top-left lat and lon, then zoom.
		setScreenGeoPoints(mActivity, bottomRightGP.getLat()
				, bottomRightGP.getLon(), topLeftGP.getLat(), topLeftGP.getLon(),
				mMapController.getZoomCurrent());

	}


	Runnable setLoadindMessageRunable = new Runnable() {
		@Override
		public void run() {
			setLoadindMessage();
		}
	};

	/**
	 * Shows the loading text and spinner and hides the info image until unsetLoadindMessage runs.
	 */
	private void setLoadindMessage() {
		VarCl.log("setLoadindMessage");

		mapInfo.setText(mActivity.getResources().getString(R.string.frg_objects_ymap_loading));
		imageInfo.setVisibility(View.GONE);
		progressLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves mapInfo's text unchanged, so it keeps whatever renderObjectsOnMap or
	 * setLoadindMessage last wrote.
	 */
	private void unsetLoadindMessage() {
		VarCl.log("unsetLoadindMessage");
		imageInfo.setVisibility(View.VISIBLE);
		progressLoading.setVisibility(View.GONE);
	}

	Runnable unsetLoadindMessageRunable = new Runnable() {
		@Override
		public void run() {
			unsetLoadindMessage();
		}
	};

	Runnable setNoConectMessageRunable = new Runnable() {
		@Override
		public void run() {
			setNoConectMessage();
		}
	};

	/**
	 * Shows the no-connection text and the info image but leaves the spinner's visibility as it
	 * was.
	 */
	private void setNoConectMessage() {
		mapInfo.setText(mActivity.getResources().getString(R.string.frg_objects_ymap_noConnect));
		imageInfo.setVisibility(View.VISIBLE);
	}


}
