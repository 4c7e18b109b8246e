// Plain stand-in for the Yandex MapKit SDK, not the real one.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * A plain map view: no tiles, only the pins of its overlays, each drawable centred on its point
 * (higher priority drawn over lower). A drag moves the centre and ends with MSG_SCROLL_END to the
 * map listeners; a tap on a pin shows its balloon above it, a tap on empty map hides the balloon.
 */
public class MapView extends FrameLayout {
    private static final Comparator<OverlayItem> BY_PRIORITY = new Comparator<OverlayItem>() {
        @Override
        public int compare(OverlayItem a, OverlayItem b) {
            return a.getPriority() - b.getPriority();
        }
    };

    private final MapController mapController;
    private final int touchSlop;
    private boolean zoomButtons;
    private boolean findMeButton;
    private boolean jamsButton;
    private BalloonItem shownBalloon;
    private OverlayItem shownItem;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mapController = new MapController(this);
    }

    public void showZoomButtons(boolean show) {
        // The three show* calls only store a flag that nothing reads, so no buttons appear. The
        // real MapView draws these controls on the map.
        zoomButtons = show;
    }

    public void showFindMeButton(boolean show) {
        findMeButton = show;
    }

    public void showJamsButton(boolean show) {
        jamsButton = show;
    }

    public MapController getMapController() {
        return mapController;
    }

    /** The balloon shown now, or null. */
    public BalloonItem getShownBalloon() {
        return shownBalloon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (OverlayItem item : sortedItems()) {
            Drawable drawable = item.getDrawable();
            if (drawable != null) {
                drawable.setBounds(bounds(item));
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                if (!dragging && dx * dx + dy * dy > (float) touchSlop * touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    mapController.moveBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                } else {
                    tap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                break;
            // A second finger's events land here and are ignored, so there is no pinch zoom as on
            // the real MapView; only one-finger drags and taps have an effect.
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        mapController.notifyListeners(new MapEvent(MapEvent.MSG_SCROLL_END));
    }

    private void tap(float x, float y) {
        View shownModel = shownBalloon == null ? null : shownBalloon.getModel();
        if (shownModel != null && shownModel.getParent() == this
                && x >= shownModel.getLeft() && x < shownModel.getRight()
                && y >= shownModel.getTop() && y < shownModel.getBottom()) {
            return; // a tap on the balloon itself (outside its clickable views)
        }
        List<OverlayItem> items = sortedItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            OverlayItem item = items.get(i);
            Rect r = bounds(item);
            if (item.getDrawable() != null && x >= r.left && x < r.right && y >= r.top && y < r.bottom) {
                if (item.getBalloonItem() != null) {
                    showBalloon(item);
                }
                return;
            }
        }
        hideBalloon();
    }

    private void showBalloon(OverlayItem item) {
        BalloonItem balloon = item.getBalloonItem();
        if (balloon != shownBalloon) {
            hideBalloon();
            shownBalloon = balloon;
            shownItem = item;
            ViewGroup model = balloon.getModel();
            if (model != null) {
                if (model.getParent() instanceof ViewGroup) {
                    ((ViewGroup) model.getParent()).removeView(model);
                }
                addView(model);
                positionBalloon();
            }
            OnBalloonListener listener = balloon.getOnBalloonListener();
            if (listener != null) {
                listener.onBalloonShow(balloon);
            }
        }
    }

    private void hideBalloon() {
        BalloonItem balloon = shownBalloon;
        if (balloon == null) {
            return;
        }
        shownBalloon = null;
        shownItem = null;
        if (balloon.getModel() != null && balloon.getModel().getParent() == this) {
            removeView(balloon.getModel());
        }
        OnBalloonListener listener = balloon.getOnBalloonListener();
        if (listener != null) {
            listener.onBalloonHide(balloon);
        }
    }

    /** Places the shown balloon centred horizontally on its pin, bottom edge at the pin's top. */
    private void positionBalloon() {
        View model = shownBalloon == null ? null : shownBalloon.getModel();
        if (model == null || model.getParent() != this) {
            return;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        model.measure(unspecified, unspecified);
        ScreenPoint p = mapController.getScreenPoint(shownItem.getGeoPoint());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = Math.round(p.getX() - model.getMeasuredWidth() / 2f);
        lp.topMargin = bounds(shownItem).top - model.getMeasuredHeight();
        model.setLayoutParams(lp);
    }

    /** The drawn bounds of an item: its drawable's intrinsic size centred on its screen point. */
    private Rect bounds(OverlayItem item) {
        ScreenPoint p = mapController.getScreenPoint(item.getGeoPoint());
        Drawable d = item.getDrawable();
        int w = d == null ? 0 : Math.max(0, d.getIntrinsicWidth());
        int h = d == null ? 0 : Math.max(0, d.getIntrinsicHeight());
        int left = Math.round(p.getX() - w / 2f);
        int top = Math.round(p.getY() - h / 2f);
        return new Rect(left, top, left + w, top + h);
    }

    /** All items of all overlays, lowest priority first (stable, so later-added items are on top). */
    private List<OverlayItem> sortedItems() {
        List<OverlayItem> items = new ArrayList<OverlayItem>();
        for (Overlay overlay : mapController.getOverlayManager().getOverlays()) {
            items.addAll(overlay.getOverlayItems());
        }
        Collections.sort(items, BY_PRIORITY);
        return items;
    }

    /** Redraws, from any thread. */
    void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /** Centre or zoom changed: redraw and move the shown balloon with its pin. */
    void onCameraChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
            positionBalloon();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    onCameraChanged();
                }
            });
        }
    }
}
