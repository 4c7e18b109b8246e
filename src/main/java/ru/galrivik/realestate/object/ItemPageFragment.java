/*
 * Renders one listing's detail page from the XML returned by the listing API. The object id comes
 * from the fragment arguments, and onCreateView starts an asynchronous AQuery request. When it
 * returns, callbackLoadObjectData fills in the title, address, photo gallery, info rows, contact,
 * description, extra field groups and a static map image. The favorite flag and the user comment
 * live in the local DBHelper store, keyed by the same id. The options menu reads them to pick
 * which item of each pair to show, while the comment dialog and the favorite toggle write them
 * back. Taps on the phone or the map open the dialer or the map screen.
 */
package ru.galrivik.realestate.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

import ru.galrivik.realestate.Adapters.ImagePagerAdapter;
import ru.galrivik.realestate.DataModels.PhotoModel;
import ru.galrivik.realestate.MainActivity;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.network.Network;
import ru.galrivik.realestate.objectMap.ObjectYmapActivity;
import ru.galrivik.realestate.tools.DBHelper;
import ru.galrivik.realestate.tools.VarCl;
import ru.galrivik.realestate.ui.UninterceptableViewPager;

public class ItemPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_OBJECT_ID = "objectId";
    /**
     * Set from the response coordinates at the end of the callback; they stay 0 until then.
     */
    double mLatitude, mLongitude;
    /**
     * Replaced with a fresh model when the response contains photos.
     */
    private PhotoModel mPhotoModel = new PhotoModel();
    private OnFragmentInteractionListener mListener;
    private LayoutInflater mInflater;
    private ViewGroup mWrapComment;
    private TextView mBodyComment;
    private ScrollView mMainSV;
    /**
     * Phone, title and share URL are all taken from the response, so they stay null until the
     * callback has run.
     */
    private String mPhone, mObgectTitle, mUrl;
    /**
     * Cast in onCreate, so this fragment only works when hosted by ItemActivity.
     */
    private ItemActivity mActivity;
    private DBHelper mDbHelper;

    private RelativeLayout mImagesGallery;
    UninterceptableViewPager mViewPager;
    private AQuery aq;
    View rarrow,larrow;
    /**
     * Zero-based index of the selected gallery photo; galleryCountStatus shows it one-based.
     */
    Integer gallery_pos = 0;
    private int mPageNumber;
    /**
     * Stays 0 when no arguments were set.
     */
    private int mObjectId;

    /**
     * Stores the id in the arguments bundle, so it survives the system recreating the fragment.
     */
    public static ItemPageFragment newInstance(int id) {
        ItemPageFragment fragment = new ItemPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_OBJECT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ItemActivity)getActivity();
        // Created here, before onCreateView and the menu callbacks that query it.
        mDbHelper = new DBHelper(mActivity);

        if (getArguments() != null) {
            mObjectId = getArguments().getInt(ARG_OBJECT_ID);
        }

        // Lets this fragment add its favorite, comment and share items to the activity's action
        // bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = mInflater.inflate(
                R.layout.frg_object_item_page, container, false);
        mMainSV = (ScrollView) rootView.findViewById(R.id.item_sv);
        mWrapComment = (ViewGroup)rootView.findViewById(R.id.user_comment);
        mBodyComment = (TextView)rootView.findViewById(R.id.bodyComment);
        aq = new AQuery(rootView);

        // The request starts as soon as the view is built; results arrive later in
        // callbackLoadObjectData, which relies on aq and the views found above.
        loadObjectData(aq);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.act_object_item, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each pair is mutually exclusive: exactly one of add/delete favorite and one of
        // add/existing comment is visible, based on the stored state for this id.
        boolean favorite = mDbHelper.getStateFavorite(mObjectId) == DBHelper.EXISTS_AND_ON;
        menu.findItem(R.id.delete_favorite).setVisible(favorite);
        menu.findItem(R.id.add_favorite).setVisible(!favorite);
        boolean comment = mDbHelper.getStateComment(mObjectId) == DBHelper.EXISTS_AND_ON;
        menu.findItem(R.id.comment_exists).setVisible(comment);
        menu.findItem(R.id.comment_add).setVisible(!comment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Bundle bundle = getArguments();
        switch (item.getItemId()) {
            case android.R.id.home:
                // A "back" argument of favorites or notes returns to that MainActivity section
                // with CLEAR_TOP. Any other non-null value starts MainActivity without a section,
                // and with none the normal back behaviour runs.
                if (bundle.getString("back") != null) {
                    Intent intentHome = new Intent(getActivity(), MainActivity.class);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (bundle.getString("back").equals(
                            "favorites")) {
                        intentHome.putExtra("current", MainActivity.SECTION_FAVORITES);
                    } else if (bundle.getString("back").equals(
                            "notes")) {
                        intentHome.putExtra("current", MainActivity.SECTION_NOTES);
                    }
                    startActivity(intentHome);
                } else getActivity().onBackPressed();
                break;
            case R.id.add_favorite:
            // Both favorite items lead to the same toggle, which picks its direction from the
            // stored state.
            case R.id.delete_favorite:
                setFavorite(item);
                break;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mObgectTitle);
                // Shares the listing's title as the subject and its web URL as the text, both from
                // the last response.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mUrl);

                tracker.send(MapBuilder.createEvent(GA_NAME, "objectShare",
                        String.valueOf(mObjectId), null).build());

                startActivity(Intent.createChooser(shareIntent,
                        "Поделиться"));
                break;
            case R.id.comment_add:
            // Both comment items open the same dialog, which prefills any existing comment.
            case R.id.comment_exists:
                changeComment(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void loadObjectData(final AQuery aq) {
        // When offline, only the message is shown and no request is made, so the page stays
        // unfilled.
        if (!Network.isOnline(mActivity)) {
            Network.showMessageOffline(mActivity);
        } else {
            String url = "http://www.listings.example/kn-api/YOUR_API_KEY/object/"
                        + mObjectId;
            // AQuery shows the loading view while the request runs.
            aq.progress(R.id.frg_object_item_page_loading);
            // The handler string names the method that AQuery invokes on this object with the
            // response, so it must keep that name and signature.
            aq.ajax(url, XmlDom.class, -1, this, "callbackLoadObjectData");
        }
    }

    public void callbackLoadObjectData(String url, XmlDom xml, AjaxStatus status) {
        // the request failed, there is nothing to show but the network message
        if (xml == null) {
            Network.showMessageOffline(mActivity);
            return;
        }

        // All fields below are read from these two sections of the response.
        XmlDom contact = xml.tag("contact");
        XmlDom info = xml.tag("info");

        this.mObgectTitle = info.child("name").text();
        this.mUrl = info.child("url").text();

        aq.id(R.id.object_name).text(this.mObgectTitle);
        aq.id(R.id.address).text(info.tag("adress").text());

        // The metro row is hidden when the tag is absent or its text is empty.
        if (info.tags("metro").size() == 0 || info.tag("metro").text().length() == 0) {
            aq.id(R.id.metro).gone();
        } else {
            aq.id(R.id.metro).text(info.tag("metro").text()).visible();
        }

        // With no photo children the whole gallery block is hidden; otherwise each photo element
        // becomes one model item, in document order.
        List<XmlDom> gallery_imgs = info.tag("photos").children("photo");
        if (gallery_imgs.size() == 0) {
            aq.id(R.id.images_gallery_RL).gone();
        } else {
            mPhotoModel = new PhotoModel();
            for (int i = 0; i < gallery_imgs.size(); i++) {
                PhotoModel.Item item = new PhotoModel.Item(gallery_imgs.get(i));
                                        mPhotoModel.addItem(item);
            }
            mViewPager = new UninterceptableViewPager(mActivity, null, mMainSV);
            mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT));
            mViewPager.setPadding(0, 0, 0, 0);
            mViewPager.setId(R.id.gallery_viewpager);

            mImagesGallery=(RelativeLayout)aq.id(R.id.images_gallery_RL).getView();
            // The pager is built in code and added as the last child of the gallery layout.
            mImagesGallery.addView(mViewPager,mImagesGallery.getChildCount());

            final ImagePagerAdapter imgAdapter = new ImagePagerAdapter(mActivity,mPhotoModel,mObjectId);

            // A negative page margin of two-ninths of the first value from VarCl.getDisplaySize
            // lets neighbouring photos overlap the current one. For example, 1080 gives gal_pad
            // 360 and real pad 360 - 120 = 240, so the margin is -240.
            int gal_pad = VarCl.getDisplaySize(mActivity)[0]/3;
            int gal_real_pad = gal_pad - gal_pad/3;
            // The limit equals the photo count, so every photo page is kept alive.
            mViewPager.setOffscreenPageLimit(mPhotoModel.getItems().size());
            mViewPager.setFadingEdgeLength(10);
            mViewPager.setPageMargin(-gal_real_pad);
            mViewPager.setHorizontalFadingEdgeEnabled(false);
            mViewPager.setVerticalFadingEdgeEnabled(false);
            mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
            mViewPager.setCurrentItem(1);
            rarrow=aq.id(R.id.gallery_rarrow).getView();
            larrow=aq.id(R.id.gallery_larrow).getView();
            // Sets the counter and arrows once for the starting index, before any swipe.
            galleryCountStatus(gallery_pos,imgAdapter.getCount());
            mViewPager.setAdapter(imgAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }
                @Override
                public void onPageSelected(int position) {
                    // Only the index is recorded here; the counter refreshes on scroll-state
                    // changes, such as when a swipe settles.
                    gallery_pos = position;
                }
                @Override
                public void onPageScrollStateChanged(int i) {
                    galleryCountStatus(gallery_pos,imgAdapter.getCount());
                }


            });
        }

        // The fallthrough is deliberate. Three items fill the tax, second-area and first-area
        // rows; two fill the last two; one fills only the first. Zero or more than three leave all
        // of them untouched.
        List<XmlDom> info_list = info.tag("main-info").children("info");
        switch (info_list.size()) {
            case 3:
                aq.id(R.id.object_tax).text(info_list.get(2).text()).visible();
            case 2:
                aq.id(R.id.object_area2).text(info_list.get(1).text()).visible();
            case 1:
                aq.id(R.id.object_area1).text(info_list.get(0).text()).visible();
                break;
        }

        // Shows the stored comment for this id under the details, if there is one.
        changeViewComment();

        aq.id(R.id.object_id).text(
                mActivity.getResources().getString(R.string.theAds) + "" + mObjectId);
        aq.id(R.id.object_updated).
                text(mActivity.getResources().getString(R.string.updated) + "" + info.tag("updated").text());
        aq.id(R.id.contactFace).text(contact.tag("name").text());

        mPhone = contact.tag("phone").text();
        // Phone, phone icon and contact name all route to onClick, which opens the dialer.
        aq.id(R.id.contactPhone).text(mPhone).clicked(this);
        aq.id(R.id.imageContactPhone).clicked(this);
        aq.id(R.id.contactFace).clicked(this);
        aq.id(R.id.object_description).text(info.tag("description").text());

        // Each group adds a title view and then one row per field into addInfo, in document order.
        List<XmlDom> groups = info.tag("add_info").children("group");
        LinearLayout addInfo = (LinearLayout) aq.id(R.id.addInfo).getView();
        View view;
        for (XmlDom group : groups) {
            view = mInflater.inflate(
                    R.layout.frg_object_item_page_add_info_title, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(group.tag("title").text());
            addInfo.addView(view);

            List<XmlDom> fields = group.children("field");
            for (XmlDom field : fields) {
                try {
                    view = mInflater.inflate(
                            R.layout.frg_object_item_page_add_info_item, null);
                    TextView value = (TextView) view.findViewById(R.id.value);
                    // When a field has a name, it becomes the bold prefix "name: "; otherwise the
                    // bold part is whatever text the inflated row already holds.
                    if (field.tag("name").text().length() > 0) {
                        value.setText(field.tag("name").text() + ": ");
                    }
                    // The value is appended inside HTML, so any markup in it is rendered.
                    value.setText(
                            Html.fromHtml("<b>" + value.getText() + "</b>"
                                    + field.tag("value").text()
                            )
                    );
                    addInfo.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // parseDouble throws on a missing or malformed coordinate, which ends the callback before
        // the map image is set.
        mLongitude = Double.parseDouble(info.tag("coord").tag("lng").text());
        mLatitude = Double.parseDouble(info.tag("coord").tag("lat").text());
        int width = 650;
        // A static map request centred on the point, with a marker at the same point, zoom 14 and
        // a 650 by 250 pixel size; longitude precedes latitude in both pairs.
        String imageUrl = "http://static-maps.yandex.ru/1.x/?ll=" + this.mLongitude + ","
                + this.mLatitude + "&size=" + width
                + ",250&z=14&l=map&pt=" + this.mLongitude + "," + this.mLatitude + ",pm2orgl";

        VarCl.log("imageUrl: " + imageUrl);

        // Loaded with AQuery memory and file caching enabled; a tap opens the interactive map
        // screen.
        aq.id(R.id.map).image(imageUrl, true, true, 0, 0, null, 0, Float.MAX_VALUE).
                clicked(this);
    }

    /**
     * Shows a one-based counter and hides any arrow with no photo beyond it. With 5 photos, index
     * 0 shows 1 of 5 with only the right arrow, index 4 shows 5 of 5 with only the left, and
     * middle indexes show both. A single photo hides both arrows.
     */
    private void galleryCountStatus(int gallery_pos,int num) {
        int pos=gallery_pos+1;
        aq.id(R.id.frg_item_page_gallery_count).text(R.string.frg_item_page_gallery_count,pos,num);
        if(num==1) {
            rarrow.setVisibility(View.GONE);
            larrow.setVisibility(View.GONE);
        }
        else {
            if(pos==1) {
                rarrow.setVisibility(View.VISIBLE);
                larrow.setVisibility(View.GONE);
            }
            else {
                if(pos==num) {
                    rarrow.setVisibility(View.GONE);
                    larrow.setVisibility(View.VISIBLE);
                }
                else {
                    rarrow.setVisibility(View.VISIBLE);
                    larrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, which ItemActivity does.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference, so the activity is not held after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id, Object o);
    }

    private void changeComment(final MenuItem item) {
        View v = mInflater.inflate(R.layout.comment, null);
        final EditText input = (EditText) v.findViewById(R.id.textComment);
        // Read before the dialog opens, so after saving the toast can tell added, changed and
        // deleted apart.
        final Boolean wasComment = mDbHelper.getStateComment(mObjectId) == DBHelper.EXISTS_AND_ON;
        if(wasComment) input.setText(mDbHelper.getComment(mObjectId));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.titleComment)
                .setView(v)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String comment = input.getText().toString().trim();
                        // The state is read back after writing rather than inferred from the text,
                        // so whatever setComment stored decides the icon and message. If there was
                        // no comment before and none is stored now, no toast or event is sent.
                        mDbHelper.setComment(mObjectId, comment);
                        if (mDbHelper.getStateComment(mObjectId) == DBHelper.EXISTS_AND_ON) {
                            item.setIcon(R.drawable.ic_menu_comment_pressed);
                            if(wasComment) {
                                Toast.makeText(mActivity, "Комментарий изменен", Toast.LENGTH_LONG).show();
                                tracker.send(MapBuilder.createEvent(GA_NAME, "commentChanged",
                                        String.valueOf(mObjectId), null).build());
                            }
                            else {
                                Toast.makeText(mActivity, "Комментарий добавлен", Toast.LENGTH_LONG).show();
                                tracker.send(MapBuilder.createEvent(GA_NAME, "commentAdded",
                                        String.valueOf(mObjectId), null).build());
                            }
                        } else {
                            item.setIcon(R.drawable.ic_menu_comment);
                            if(wasComment) {
                                Toast.makeText(mActivity, "Комментарий удален", Toast.LENGTH_LONG).show();
                                tracker.send(MapBuilder.createEvent(GA_NAME, "commentDeleted",
                                        String.valueOf(mObjectId), null).build());
                            }
                        }
                        // Refreshes the comment block on the page in every outcome, as does cancel
                        // below.
                        changeViewComment();
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                tracker.send(MapBuilder.createEvent(GA_NAME,
                                        "commentAddingCansel", String.valueOf(mObjectId), null).build());
                                changeViewComment();
                            }
                        }).create();

        dialog.show();
        // Attached after show(); when the field gains focus, the keyboard is requested for the
        // dialog window.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    /**
     * Called after loading and after the dialog closes, so the page always reflects the stored
     * comment.
     */
    private void changeViewComment() {
        if (mDbHelper.getStateComment(mObjectId) == DBHelper.EXISTS_AND_ON) {
            mWrapComment.setVisibility(View.VISIBLE);
            mBodyComment.setText(mDbHelper.getComment(mObjectId));
        } else {
            mWrapComment.setVisibility(View.GONE);
        }
    }

    private void setFavorite(MenuItem item) {
        // The direction comes from the state read before the call. setFavorite is called
        // identically in both branches; only the icon, toast and analytics event differ.
        if(mDbHelper.getStateFavorite(mObjectId) == DBHelper.EXISTS_AND_ON) {
            mDbHelper.setFavorite(mObjectId);
            item.setIcon(R.drawable.ic_menu_star);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.removedFavorite),
                    Toast.LENGTH_SHORT).show();
            tracker.send(MapBuilder.createEvent(GA_NAME, "favoriteUnset", String.valueOf(mObjectId), null).build());
        } else {
            mDbHelper.setFavorite(mObjectId);
            item.setIcon(R.drawable.ic_menu_star_pressed);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.addedFavorite),
                    Toast.LENGTH_SHORT).show();
            tracker.send(MapBuilder.createEvent(GA_NAME, "favoriteSet", String.valueOf(mObjectId), null).build());
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageContactPhone:
		case R.id.contactPhone:
		case R.id.contactFace:
			tracker.send(MapBuilder.createEvent(GA_NAME, "contactPhoneClick",
					String.valueOf(mObjectId), null).build());
			Intent intentCall = new Intent(Intent.ACTION_DIAL);
			// Opens the dialer prefilled with the phone from the response, rather than placing a
			// call.
			intentCall.setData(Uri.parse("tel: " + mPhone));
			startActivity(intentCall);
			break;
		case R.id.map:
			tracker.send(MapBuilder.createEvent(GA_NAME, "objectMapClick",
					String.valueOf(mObjectId), null).build());
			// Passes the response coordinates, zoom 14 and the object id to the map screen.
			Intent intent = new Intent(getActivity(), ObjectYmapActivity.class);
			intent.putExtra(ObjectYmapActivity.EXTRA_LATITUDE, mLatitude);
			intent.putExtra(ObjectYmapActivity.EXTRA_LONGITUDE, mLongitude);
			intent.putExtra(ObjectYmapActivity.EXTRA_ZOOM, 14);
			intent.putExtra(ObjectYmapActivity.EXTRA_OBJECT_ID, mObjectId);
			startActivity(intent);
			break;
		}
	}
}
