/*
 * Shows one object on a map. newInstance packs latitude, longitude, zoom and object id into the
 * arguments, and onCreateView reads them back to zoom and centre the map and place a single pin.
 * The pin image comes from the shared VarCl.objectsManager when it knows the id, so the pin's look
 * depends on what the last object load left there.
 */
package ru.galrivik.realestate.objectMap;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.galrivik.realestate.DataModels.ObjectsManager;
import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.tools.VarCl;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Map of one object: its point in the centre at the given zoom, with its pin.
 */
public class ObjectYmapFragment extends BaseFragment {
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    private static final String ARG_ZOOM = "zoom";
    private static final String ARG_OBJECT_ID = "objectId";

    /**
     * The only place the arguments are set. A fragment built with the plain constructor has none,
     * and onCreateView fails when it reads them.
     */
    public static ObjectYmapFragment newInstance(double latitude, double longitude, int zoom, int objectId) {
        ObjectYmapFragment fragment = new ObjectYmapFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_LATITUDE, latitude);
        args.putDouble(ARG_LONGITUDE, longitude);
        args.putInt(ARG_ZOOM, zoom);
        args.putInt(ARG_OBJECT_ID, objectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_object_ymap, container, false);
        Bundle args = getArguments();
        GeoPoint point = new GeoPoint(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE));

        MapController mapController = ((MapView) v.findViewById(R.id.map)).getMapController();
        // Zoom and centre are applied without animation, and the user's location marker is turned
        // off so only the object's pin shows.
        mapController.setZoomCurrent(args.getInt(ARG_ZOOM));
        mapController.setPositionNoAnimationTo(point);
        mapController.getOverlayManager().getMyLocation().setEnabled(false);

        // The object's own pin when the last map load holds it, else the common one.
        int pin = R.drawable.ic_pin_is_common;
        // Falls back to the common pin both when nothing is loaded and when getItemById returns
        // null for this id.
        ObjectsManager.Item item = VarCl.objectsManager != null
                ? VarCl.objectsManager.getItemById(args.getInt(ARG_OBJECT_ID))
                : null;
        if (item != null) {
            pin = item.getMapPin();
        }
        // The pin sits on its own overlay, registered with the map's overlay manager.
        Overlay overlay = new Overlay(mapController);
        overlay.addOverlayItem(new OverlayItem(point, getResources().getDrawable(pin)));
        mapController.getOverlayManager().addOverlay(overlay);
        return v;
    }

    public interface OnFragmentInteractionListener {
        public void onObjectYmapInteraction(Uri uri);
    }
}
