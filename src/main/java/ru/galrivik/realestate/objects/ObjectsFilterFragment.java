/*
 * Shows and edits the property search filter: it fills the spinners and numeric fields from a
 * FilterModel and offers a city field whose suggestions come from a geocoder. Typing in the city
 * field goes through mFilter, which debounces on mHandler. executeAutocomplete then runs a worker
 * thread that asks YandexGeocoder for up to 5 matches, stores them in mGeocoderResult and posts
 * updateAutocomplete to refill the adapter. Picking a suggestion records its label and
 * coordinates. On submit, onClick checks the ranges and the city field, copies the widget values
 * into mFilterModel, saves the location through ObjectsRequest and notifies the host activity
 * through OnFragmentInteractionListener.
 */
package ru.galrivik.realestate.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.util.ArrayList;

import ru.galrivik.realestate.DataModels.ActionModel;
import ru.galrivik.realestate.DataModels.FilterModel;
import ru.galrivik.realestate.DataModels.ModeModel;
import ru.galrivik.realestate.DataModels.PriceCategoryModel;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.geocoder.AddressYandex;
import ru.galrivik.realestate.geocoder.GeocoderResult;
import ru.galrivik.realestate.geocoder.yandex.YandexGeocoder;
import ru.galrivik.realestate.tools.ObjectsRequest;
import ru.galrivik.realestate.tools.VarCl;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ObjectsFilterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ObjectsFilterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ObjectsFilterFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Event name passed to the host listener after a submit passes every check; the payload is
     * null.
     */
    public static final String EVENT_FILTER_SUBMIT = "filterSubmit";
    private Activity mActivity;
    private Spinner mMode;
    private Spinner mAction;
    private Spinner mPriceCategory;
    private EditText mPriceMin;
    private EditText mPriceMax;
    private EditText mAreaMin;
    private EditText mAreaMax;
    /**
     * Its getFilter returns mFilter, whose publishResults does nothing, so the widget's own
     * filtering never changes the list; only updateAutocomplete fills it.
     */
    private ArrayAdapter<AddressYandex> mAutocompleteAdapter;
    private AutoCompleteTextView mCityAutocompleteTV = null;
    /**
     * Last geocoder result. It is written by the lookup worker thread and read by
     * updateAutocomplete. An empty result leaves it as it was and posts nothing.
     */
    private GeocoderResult mGeocoderResult = null;
    private boolean mTextChanged = false;
    private FilterModel mFilterModel;
    /**
     * The label starts as the saved location's name; label and coordinates are set when a
     * suggestion is picked. Coordinates stay null if none was picked, and all three are handed to
     * setLocationPrefs on submit while the field still shows the label.
     */
    private String mLocationVal;
    private Double mLatVal;
    private Double mLonVal;

    private Resources mResources;

    SharedPreferences mPrefs;

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment; the debounce and the adapter refill both run there.
     */
    final Handler mHandler = new Handler();

    private OnFragmentInteractionListener mListener;
    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static ObjectsFilterFragment newInstance() {
        ObjectsFilterFragment fragment = new ObjectsFilterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public ObjectsFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mResources = getResources();
        // One model instance serves the whole screen: onCreateView reads it, and onItemSelected
        // and updateFilterAttributes write to it.
        mFilterModel = new FilterModel(mActivity);
        mPrefs = mActivity.getPreferences(Context.MODE_PRIVATE);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_objects_filter, container, false);
        AQuery aq = new AQuery(rootView);
        mCityAutocompleteTV = (AutoCompleteTextView) rootView.findViewById(R.id.frgObjectsFilterLocationAutocomplete);
        mCityAutocompleteTV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The default Filter converts the picked item with toString, so the field text
                // then equals mLocationVal and later checks accept it.
                ArrayAdapter<AddressYandex> adapter = (ArrayAdapter<AddressYandex>) parent.getAdapter();
                AddressYandex item = adapter.getItem(position);
                mLocationVal = item.toString();
                mLatVal = item.getLatitude();
                mLonVal = item.getLongitude();
                // Moving focus away fires the focus listener below with hasFocus false; since the
                // text now matches mLocationVal, it is kept.
                mAreaMin.requestFocus();
            }
        });
        mCityAutocompleteTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field with text that is neither the saved label nor a current
                // suggestion wipes it, so free-typed text never reaches submit.
                if (hasFocus== false && !checkAutocompleteEntered()) {
                    mCityAutocompleteTV.setText("");
                }
            }
        });
        mAutocompleteAdapter = new ArrayAdapter<AddressYandex>(
                mActivity,
                R.layout.spinner_dropdown_item
        ) {
            @Override
            public Filter getFilter() {
                return mFilter;
            }
        };
        mCityAutocompleteTV.setAdapter(mAutocompleteAdapter);
        mLocationVal = ObjectsRequest.getLocationName(mActivity);
        // The coordinates stay null here, so submitting without a new pick saves the label with
        // null coordinates.
        mCityAutocompleteTV.setText(mLocationVal);
        // Only the mode spinner gets this fragment as its selection listener, so changing the mode
        // rebuilds the other two lists; the action and price spinners have no listener.
        mMode = aq.id(R.id.frgObjectsFilterModeEdit)
                .adapter(createModeAdapter())
                .setSelection(ModeModel.getPositionByAlias(mFilterModel.getMode()))
                .itemSelected(this)
                .getSpinner();
        mAction = aq.id(R.id.frgObjectsFilterActionEdit)
                .adapter(createActionAdapter())
                .setSelection(ActionModel.getPositionByAlias(mFilterModel.getAction(), mActivity))
                .getSpinner();
        mPriceCategory = aq.id(R.id.frgObjectsFilterPriceCategoryEdit)
                .adapter(createPriceCategoryAdapter())
                .setSelection(PriceCategoryModel.getPositionByPrice(mFilterModel.getPriceType(), mFilterModel.getPricePeriod(), mActivity))
                .getSpinner();
        mAreaMin = aq.id(R.id.frgObjectsFilterAreaFrom).getEditText();
        mAreaMax = aq.id(R.id.frgObjectsFilterAreaTo).getEditText();
        mPriceMin = aq.id(R.id.frgObjectsFilterPriceFrom).getEditText();
        mPriceMax = aq.id(R.id.frgObjectsFilterPriceTo).getEditText();
        // Each field is paired with its counterpart. The filters only set error marks and always
        // accept the typed text.
        mAreaMin.setFilters(new InputFilter[] { new InputFilterMinMax(mAreaMin, mAreaMax, InputFilterMinMax.THIS_MIN) });
        mAreaMax.setFilters(new InputFilter[]{ new InputFilterMinMax(mAreaMax, mAreaMin, InputFilterMinMax.THIS_MAX) });
        mPriceMin.setFilters(new InputFilter[]{ new InputFilterMinMax(mPriceMin, mPriceMax, InputFilterMinMax.THIS_MIN) });
        mPriceMax.setFilters(new InputFilter[]{ new InputFilterMinMax(mPriceMax, mPriceMin, InputFilterMinMax.THIS_MAX) });
        // Values of 0 or less show an empty field, which matches string2int reading empty text
        // back as 0.
        setNumInputText(mAreaMin, mFilterModel.getAreaMin());
        setNumInputText(mAreaMax, mFilterModel.getAreaMax());
        setNumInputText(mPriceMin, mFilterModel.getPriceMin());
        setNumInputText(mPriceMax, mFilterModel.getPriceMax());
        // Routes the submit button to onClick below.
        aq.id(R.id.frgObjectsFilterButtonSubmit).clicked(this);
        return rootView;
    }
    /**
     * True when the field is empty, shows the saved or picked location, or when its text exactly
     * equals (case-sensitive) the toString of a current suggestion.
     */
    public Boolean checkAutocompleteEntered() {
        ArrayAdapter<AddressYandex> adapter = (ArrayAdapter<AddressYandex>) mCityAutocompleteTV.getAdapter();
        ArrayList<String> adapterItems = new ArrayList<>();
        // The adapter holds only the latest geocoder batch, so text matching a suggestion from an
        // earlier lookup no longer passes.
        for (int i=0; i<adapter.getCount(); i++) {
            adapterItems.add(adapter.getItem(i).toString());
        }
        if (mCityAutocompleteTV.getText().toString().isEmpty()
                || mCityAutocompleteTV.getText().toString().equals(mLocationVal)) {
            return true;
        } else if (adapterItems.size() !=0 && adapterItems.indexOf(mCityAutocompleteTV.getText().toString()) != -1) {
            return true;
        } else {
            return false;
        }
    }
    public ArrayAdapter<ModeModel.Item> createModeAdapter() {
        // Spinner items use spinner_item when closed and spinner_dropdown_item in the open list.
        // The mode adapter is built once; the other two are rebuilt on each mode change.
        ArrayAdapter<ModeModel.Item> adtModeList = new ArrayAdapter<>(mActivity, R.layout.spinner_item, ModeModel.getItems());
        adtModeList.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adtModeList;
    }
    public ArrayAdapter<ActionModel.Item> createActionAdapter() {
        ArrayAdapter<ActionModel.Item> adtActionList = new ArrayAdapter<>(mActivity, R.layout.spinner_item, ActionModel.getItems(mActivity));
        adtActionList.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adtActionList;
    }
    public ArrayAdapter<PriceCategoryModel.Item> createPriceCategoryAdapter() {
        ArrayAdapter<PriceCategoryModel.Item> adtPriceCategoryList = new ArrayAdapter<>(mActivity, R.layout.spinner_item, PriceCategoryModel.getItems(mActivity));
        adtPriceCategoryList.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adtPriceCategoryList;
    }
    public void onButtonPressed() {
        if (mListener != null) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast if the host does not implement the listener; the message names the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frgObjectsFilterButtonSubmit:
                // Order matters. First the range checks, then the location check, then save the
                // filter, save the location, send analytics and notify the host. Any failed check
                // stops the submit.
                // An empty maximum reads as 0, which means no limit, as in the request.
                int areaMax = VarCl.string2int(mAreaMax.getText().toString());
                // Example: area to "50" and area from "80" gives 80 > 50, so the toast shows and
                // nothing is saved. Equal bounds pass, and an empty maximum skips the check.
                int priceMax = VarCl.string2int(mPriceMax.getText().toString());
                if (areaMax > 0 && VarCl.string2int(mAreaMin.getText().toString()) > areaMax) {
                    Toast.makeText(mActivity, "Исправьте ошибки в фильтрах", Toast.LENGTH_SHORT).show();
                    break;
                } else if (priceMax > 0 && VarCl.string2int(mPriceMin.getText().toString()) > priceMax) {
                    Toast.makeText(mActivity, "Исправьте ошибки в фильтрах", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The first failed press clears the field and stops. A second press finds the
                // field empty, so the check passes and the filter is saved without a location, as
                // the toast tells the user.
                if (!checkAutocompleteEntered()) {
                    mCityAutocompleteTV.setText("");
                    Toast.makeText(mActivity, "При вводе города, он не был выбран из списка, это поле не будет применено. Вернитесь и выбирете город или нажмите кнопку еще раз", Toast.LENGTH_LONG).show();
                    break;
                }
                // Runs before the location is reset, so the filter values are saved even when the
                // location ends up null.
                updateFilterAttributes();
                // A field emptied since the pick stores no location.
                if (!mCityAutocompleteTV.getText().toString().equals(mLocationVal)) {
                    mLocationVal = null;
                    mLatVal = null;
                    mLonVal = null;
                }
                ObjectsRequest.setLocationPrefs(mActivity, mLatVal, mLonVal, mLocationVal);
                // Sends an analytics event through the tracker inherited from BaseFragment before
                // the host is told.
                tracker.send(MapBuilder.createEvent(GA_NAME, "filterApplied", "", null).build());
                mListener.onObjectsFilterInteraction(EVENT_FILTER_SUBMIT, null);
                break;
            default:
                break;
        }
    }
    /**
     * Maps each spinner position back to the same item lists the adapters were built from. It
     * writes the mode, action, price type and period, then the four numbers, where empty reads as
     * 0, and asks ObjectsRequest to dump the filter.
     */
    public void updateFilterAttributes() {
        int position;

        position = mMode.getSelectedItemPosition();
        mFilterModel.setMode(ModeModel.getItems().get(position).alias);
        position = mAction.getSelectedItemPosition();
        mFilterModel.setAction(ActionModel.getItems(mActivity).get(position).alias);
        position = mPriceCategory.getSelectedItemPosition();
        mFilterModel.setPriceType(PriceCategoryModel.getItems(mActivity).get(position).priceType);
        // Price type and period both come from the one selected category item.
        mFilterModel.setPricePeriod(PriceCategoryModel.getItems(mActivity).get(position).pricePeriod);

        mFilterModel.setPriceMin(VarCl.string2int(mPriceMin.getText().toString()));
        mFilterModel.setPriceMax(VarCl.string2int(mPriceMax.getText().toString()));
        mFilterModel.setAreaMin(VarCl.string2int(mAreaMin.getText().toString()));
        mFilterModel.setAreaMax(VarCl.string2int(mAreaMax.getText().toString()));

        ObjectsRequest.dumpFilterAttributes(mActivity);
    }
    public interface OnFragmentInteractionListener {
        /**
         * The event is a string constant such as EVENT_FILTER_SUBMIT, and the object is an
         * optional payload.
         */
        public void onObjectsFilterInteraction(String event, Object object);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        switch (adapter.getId()) {
            case R.id.frgObjectsFilterModeEdit:
                // The mode is written to the model right away, before submit, so the rebuilt
                // adapters and their selections below read the new mode.
                mFilterModel.setMode(ModeModel.getItems().get(position).alias);
                mAction.setAdapter(createActionAdapter());
                // The selection is restored from the model's saved action and price values, so a
                // value that still exists in the new lists stays selected.
                mAction.setSelection(ActionModel.getPositionByAlias(mFilterModel.getAction(), mActivity));
                mPriceCategory.setAdapter(createPriceCategoryAdapter());
                mPriceCategory.setSelection(PriceCategoryModel.getPositionByPrice(mFilterModel.getPriceType(), mFilterModel.getPricePeriod(), mActivity));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Marks the edited field with an error when its value would cross its counterpart, for a
     * minimum at or above the maximum, or a maximum at or below the minimum.
     */
    public class InputFilterMinMax implements InputFilter {
        public static final String THIS_MIN = "min";
        public static final String THIS_MAX = "max";
        EditText mCompareFrom;
        EditText mCompareTo;
        String mCmp;
        public InputFilterMinMax(EditText compareFrom, EditText compareTo, String cmp) {
            mCompareFrom = compareFrom;
            mCompareTo = compareTo;
            mCmp = cmp;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Create the new string
            int compareFrom = VarCl.string2int(dest.toString().substring(0,dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
            int compareTo = VarCl.string2int(mCompareTo.getText().toString());
            // Clears the counterpart's error so a pair that is fixed from the other side loses its
            // old mark.
            mCompareTo.setError(null);
            // A zero on either side means the field is empty or unlimited, so no comparison is
            // made.
            if (compareTo != 0 && compareFrom != 0) {
                try {
                    switch(mCmp) {
                        case THIS_MIN: {
                            if (compareFrom >= compareTo) {
                                mCompareFrom.setError("Больше максимального");
                            }
                            break;
                        }
                        case THIS_MAX: {
                            if (compareFrom <= compareTo) {
                                mCompareFrom.setError("Меньше минимального");
                            }
                            break;
                        }
                    }
                }
                catch (NumberFormatException nfe) { }
            }
            // Returning null keeps the edit unchanged.
            return null;
        }
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
    final Filter mFilter = new Filter() {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // ignore this
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Only constraints longer than 2 characters start a lookup. Each keystroke cancels the
            // pending run and schedules a new one 600 ms later, so the lookup fires once typing
            // pauses.
            if (constraint != null && constraint.length()>2){
                VarCl.log("doing a search ..");
                mHandler.removeCallbacks(executeAutocomplete);
                mHandler.postDelayed(executeAutocomplete, 600);
            }
            // A null result means publishResults gets nothing, and the list is left to
            // updateAutocomplete.
            return null;
        }
    };
    public Runnable executeAutocomplete = new Runnable() {
        @Override
        public void run() {
            // The network lookup runs on a new thread so it does not block the handler's thread.
            // It reads the field text at run time, not the constraint that scheduled it.
            Thread lookupThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    YandexGeocoder geocoder = new YandexGeocoder(mActivity);
                    try {
                        GeocoderResult result = geocoder.getFromLocationName(mCityAutocompleteTV.getText().toString(), 5);
                        if (result.size() != 0) {
                            mGeocoderResult = result;
                            // The adapter is changed only on the handler's thread. An IOException
                            // is printed and leaves the suggestions as they were.
                            mHandler.post(updateAutocomplete);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            lookupThread.start();
        }
    };
    public Runnable updateAutocomplete = new Runnable() {
        public void run() {
            // Replaces the whole list with the latest batch. setAdapter runs only if the field
            // lost its adapter; otherwise the change is announced.
            mAutocompleteAdapter.clear();
            for (int i=0; i < mGeocoderResult.size(); i++) {
                mAutocompleteAdapter.add(mGeocoderResult.get(i));
            }
            if (mCityAutocompleteTV.getAdapter() == null) {
                mCityAutocompleteTV.setAdapter(mAutocompleteAdapter);
            } else {
                mAutocompleteAdapter.notifyDataSetChanged();
            }
        }
    };
    private void setNumInputText(TextView textView, int value) {
        if (value > 0) {
            textView.setText(String.valueOf(value));
        } else {
            textView.setText("");
        }
    }
}
