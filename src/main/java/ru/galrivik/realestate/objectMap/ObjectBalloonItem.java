/*
 * Builds a map balloon for one ObjectsManager.Item. inflateView inflates the balloon layout and
 * keeps references to its title, three info rows and image. setText then fills the title and rows
 * from the item. setImageId or setImageBitmap can set a picture afterwards, and both flag the
 * balloon as changed.
 */
package ru.galrivik.realestate.objectMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.galrivik.realestate.DataModels.ObjectsManager;
import ru.galrivik.realestate.R;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class ObjectBalloonItem extends BalloonItem {
    protected Context mContext;
    protected ObjectsManager.Item mObject;
    protected AQuery aq;
    protected TextView titleView;
    protected TextView node1View;
    protected TextView node2View;
    protected TextView node3View;
    protected ImageView imageView;

    public ObjectBalloonItem(Context context, GeoPoint geoPoint, ObjectsManager.Item object) {
        super(context, geoPoint);
        mContext = context;
        mObject = object;
        aq = new AQuery(mContext);
        // This call fills the views at once. setText dereferences titleView and the node views, so
        // inflateView must already have set them when this line runs.
        setText("");
    }

    @Override
    public void setText(CharSequence text) {
        // Текст балуна берётся из объекта, переданный текст не используется
        titleView.setText(mObject.getName());
        // A row is shown only when its info string is non-empty, and nothing here hides a row
        // again. A row that was shown once keeps its old text if that info later becomes empty.
        // getItemInfo must return non-null for indexes 0 to 2, or isEmpty throws.
        if (!mObject.getItemInfo(0).isEmpty()) {
            node1View.setText(mObject.getItemInfo(0));
            node1View.setVisibility(View.VISIBLE);
        }
        if (!mObject.getItemInfo(1).isEmpty()) {
            node2View.setText(mObject.getItemInfo(1));
            node2View.setVisibility(View.VISIBLE);
        }
        if (!mObject.getItemInfo(2).isEmpty()) {
            node3View.setText(mObject.getItemInfo(2));
            node3View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Создаёт разметку балуна и находит в ней текстовые поля и изображение
     *
     * @param context
     */
    @Override
    public void inflateView(Context context) {
        // Inflating with a null parent returns the layout root unattached. It is stored in the
        // base class field model, and the lookups below search inside it.
        model = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.balloon_image_layout, null);
        titleView = (TextView) model.findViewById(R.id.balloonTitle);
        node1View = (TextView) model.findViewById(R.id.balloonNode1);
        node2View = (TextView) model.findViewById(R.id.balloonNode2);
        node3View = (TextView) model.findViewById(R.id.balloonNode3);
        imageView = (ImageView) model.findViewById(R.id.balloonImage);
    }

    /**
     * A call made before inflateView has set imageView is silently ignored, and setChange is not
     * called.
     */
    public void setImageId(int id) {
        if (imageView != null) {
            // Устанавливаем изображение
            imageView.setImageResource(id);
            // Устанавливаем, что отображение  модели изменилось
            setChange(true);
        }
    }

    /**
     * Works like setImageId but takes a ready bitmap, with the same null guard on imageView.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            // Устанавливаем, что отображение  модели изменилось
            setChange(true);
        }
    }

    @Override
    public int compareTo(Object another) {
        return 1;
    }
}
