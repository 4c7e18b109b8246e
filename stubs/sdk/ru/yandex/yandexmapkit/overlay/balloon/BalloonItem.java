// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The balloon of a pin. Its view is {@link #model}, made by {@link #inflateView(Context)}, which
 * the constructor calls (and calls nothing else a subclass may override).
 */
@SuppressWarnings("rawtypes")
public class BalloonItem implements Comparable {
    protected ViewGroup model;

    private final GeoPoint geoPoint;
    private TextView textView;
    private OnBalloonListener onBalloonListener;
    private boolean changed;

    public BalloonItem(Context context, GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
        inflateView(context);
    }

    /** Makes a plain layout holding one TextView; subclasses assign their own {@link #model}. */
    public void inflateView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        textView = new TextView(context);
        layout.addView(textView);
        model = layout;
    }

    /** Sets the text of the base layout's TextView (no effect if a subclass made the model). */
    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** Marks that the model's look has changed. */
    public void setChange(boolean change) {
        this.changed = change;
    }

    /** Orders by latitude, then longitude. */
    public int compareTo(Object another) {
        if (!(another instanceof BalloonItem)) {
            return 0;
        }
        GeoPoint other = ((BalloonItem) another).geoPoint;
        int byLat = Double.compare(geoPoint.getLat(), other.getLat());
        return byLat != 0 ? byLat : Double.compare(geoPoint.getLon(), other.getLon());
    }

    /**
     * Remembers the listener; a click on the view with this id inside the model (the model itself
     * if its id matches) calls listener.onBalloonViewClick(this, view).
     */
    public void setOnBalloonViewClickListener(int viewId, final OnBalloonListener listener) {
        this.onBalloonListener = listener;
        if (model == null) {
            return;
        }
        // findViewById checks the model itself first, then its descendants.
        View target = model.findViewById(viewId);
        if (target != null) {
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBalloonViewClick(BalloonItem.this, view);
                    }
                }
            });
        }
    }

    public ViewGroup getModel() {
        return model;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public OnBalloonListener getOnBalloonListener() {
        return onBalloonListener;
    }
}
