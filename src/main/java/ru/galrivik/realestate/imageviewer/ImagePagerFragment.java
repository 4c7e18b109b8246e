/*
 * Shows one image page: a fragment whose view holds a single ImageView that Glide fills from the
 * "image" argument. When there is no connection it shows the offline toast and builds no view.
 */
package ru.galrivik.realestate.imageviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.components.BaseFragment;
import ru.galrivik.realestate.network.Network;

public class ImagePagerFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Offline, the method returns null, so the fragment has no view until it is recreated
        // while online.
        if (!Network.isOnline(getActivity()))
            Network.showMessageOffline(getActivity());
        else {
            // The fragment must be created with arguments holding an "image" string; Glide loads
            // whatever that string points to.
            String image = getArguments().getString("image");
            v = inflater.inflate(R.layout.frg_image_pager_item,null);
            final ImageView iv = (ImageView) v.findViewById(R.id.image);
            Glide.with(this).load(image).into(iv);
        }
        return v;
    }
}
