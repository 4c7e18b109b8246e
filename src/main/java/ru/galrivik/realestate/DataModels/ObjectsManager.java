/*
 * Loads real estate objects from a server as XML through AQuery and keeps them, with their ids, in
 * this instance. A caller sets the base URL, calls searchObjectsByFilter or searchObjectsByIds,
 * and reads getItems, getIds or getTotal once its listener is called back. The filter search
 * appends to what was loaded before, so pages pile up, while the id search clears the lists first.
 * Each object element becomes an Item, which parses coordinates, flags, info lines and a photo
 * link, and whose flags pick a map pin and a priority.
 */
package ru.galrivik.realestate.DataModels;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import java.util.ArrayList;

import ru.galrivik.realestate.R;
import ru.galrivik.realestate.network.Network;
import ru.galrivik.realestate.tools.VarCl;

public class ObjectsManager {
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Both searches fill this list in step with mItems: one id per parsed object, in the same
     * order. addItem and newItem add to mItems only.
     */
    private ArrayList<Integer> mIds = new ArrayList<Integer>();
    /**
     * Both defaults are 0, which the paging check treats as leaving the parameter out.
     */
    public static final Integer REQUEST_OFFSET = 0;
    public static final Integer REQUEST_LIMIT = 0;
    /**
     * This is the total the server reports, not the number of items held in mItems. It is replaced
     * by the "total" text of each successful response.
     */
    private int mTotal = 0;
    /**
     * Offset and limit are appended with "&", so this URL is expected to already carry a query
     * string.
     */
    private String mUrl = "";

    public ObjectsManager() {
    }

    public ObjectsManager(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Behaves like the six-argument form with both defaults, so the request carries neither offset
     * nor limit.
     */
    public void searchObjectsByFilter(AQuery aq, Context context, final OnObjectsRequestListner listner, final Boolean progressDialog) {
        searchObjectsByFilter(aq, context, listner, progressDialog, REQUEST_OFFSET, REQUEST_LIMIT);
    }

    /**
     * progressDialog, offset and limit are unboxed, so none may be null. Results are appended to
     * earlier ones, so asking for the next page with a higher offset grows the list.
     */
    public void searchObjectsByFilter(AQuery aq, Context context, final OnObjectsRequestListner listner, final Boolean progressDialog, final Integer offset, final Integer limit) {
        if (progressDialog) {
            aq.progress(Network.getProgressDialog(context));
        }

        // A page is asked for with offset and limit; 0 or less leaves each out, as in the request.
        String url = mUrl;
        // Example: mUrl "...?a=1", offset 20 and limit 10 give "...?a=1&offset=20&limit=10"; with
        // offset 0, only "&limit=10" is added.
        if (offset > 0) url += "&offset=" + offset;
        if (limit > 0) url += "&limit=" + limit;
        VarCl.log(url);
        AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
            // Runs when the request ends and calls the listener exactly once, unless parsing
            // throws first.
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {
                // xml is null when the request itself failed
                XmlDom objectsResult = xml != null ? xml.tag("result") : null;
                boolean loadResult = false;
                if (objectsResult != null) {
                    // A missing or non-numeric total or id throws NumberFormatException here,
                    // before the listener is reached.
                    mTotal = Integer.parseInt(objectsResult.text("total"));
                    for (XmlDom xmlObject : objectsResult.tag("objects").children("object")) {
                        Item item = new Item(xmlObject);
                        addItem(item);
                        mIds.add(Integer.valueOf(xmlObject.text("id")));
                    }
                    // The result is true only when the response had a result element. A failed
                    // request or an error element leaves it false and the lists unchanged.
                    loadResult = true;
                } else if (xml != null && xml.tag("error") != null) {

                }
                listner.onObjectsLoaded(loadResult);
            }
        };
        aq.ajax(url, XmlDom.class, cb);
    }

    public void searchObjectsByIds(AQuery aq, Context context, final OnObjectsRequestListner listner) {
        // Unlike the filter search, this one always shows the progress dialog.
        aq.progress(Network.getProgressDialog(context));
        AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {
                // xml is null when the request itself failed
                XmlDom objectsResult = xml != null ? xml.tag("result") : null;
                boolean loadResult = false;
                if (objectsResult != null) {
                    // The items and ids are cleared so that this result replaces the previous list.
                    mItems.clear();
                    mIds.clear();
                    mTotal = Integer.parseInt(objectsResult.text("total"));
                    for (XmlDom xmlObject : objectsResult.tag("objects").children("object")) {
                        Item item = new Item(xmlObject);
                        addItem(item);
                        mIds.add(Integer.valueOf(xmlObject.text("id")));
                    }
                    loadResult = true;
                } else if (xml != null && xml.tag("error") != null) {

                }
                listner.onObjectsLoaded(loadResult);
            }
        };
        // Uses mUrl exactly as set, with no paging parameters.
        aq.ajax(mUrl, XmlDom.class, cb);
    }

    public ArrayList<Item> getItems() {
        return mItems;
    }

    public Integer getTotal() {
        return mTotal;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public void newItem(XmlDom xmlObject) {
        Item item = new Item(xmlObject);
        this.addItem(item);
    }

    public ArrayList<Integer> getIds() {
        return mIds;
    }

    /**
     * Scans mItems in order and returns the first item with this id, or null when none has it.
     */
    public Item getItemById(int id) {
        for (Item item : mItems) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public interface OnObjectsRequestListner {
        public void onObjectsLoaded(boolean result);
    }

    /**
     * One object parsed from its XML element. The is_hot and is_pro flags decide how it is drawn
     * on a map.
     */
    public static class Item {

        private Drawable photo; // Изображение
        private String name; // Наименование объекта
        private String specialName; // Специальное наименование объекта
        private String url; // Ссылка на объект
        private String photoUrl; // Ссылка на изображение
        private float latitude; // Широта
        private float longitude; // Долгота
        private Integer id; // ID объекта
        private String address; // Адрес объекта
        private String area; // Площадь объекта
        private Integer is_hot;
        private Integer is_pro;
        private ArrayList<String> info = new ArrayList<String>();
        public static final Byte MAP_PRIORITY_COMMON = 1;
        public static final Byte MAP_PRIORITY_HOT = 2;
        public static final Byte MAP_PRIORITY_PRO = 3;

        public Item(XmlDom xml) {
            // Each info/node text is kept in document order; these lines feed getItemInfo and the
            // area.
            for (XmlDom node : xml.tag("info").tags("node")) {
                this.info.add(node.text());
            }
            this.name = xml.text("name");
            this.latitude = Float.parseFloat(xml.text("lat"));
            this.longitude = Float.parseFloat(xml.text("lng"));
            this.id = Integer.valueOf(xml.text("id"));
            this.is_hot = Integer.valueOf(xml.text("is_hot"));
            this.is_pro = Integer.valueOf(xml.text("is_pro"));
            this.address = xml.text("adress");
            // The area is the first info line, or "" when the element has none.
            this.area = this.getItemInfo(0);
            // A missing or non-numeric has_photo throws NumberFormatException. Any value other
            // than 1 leaves photoUrl null.
            int has_photo = Integer.parseInt(xml.text("has_photo"));
            if (has_photo == 1) {
                this.photoUrl = xml.text("photo");
            }
        }

        /**
         * Returns "" for an index outside the list. For example, with three info lines total is 2,
         * so index 3 gives "".
         */
        public String getItemInfo(int index) {
            int total = this.info.size() - 1;
            String result = "";
            if (index >= 0 && index <= total) {
                result = this.info.get(index);
            }

            return result;
        }

        /**
         * is_hot is checked first, so an object flagged both hot and pro gets the hot pin.
         */
        public Integer getMapPin() {
            if (this.is_hot == 1) {
                return R.drawable.ic_pin_is_hot;
            } else if (this.is_pro == 1) {
                return R.drawable.ic_pin_is_pro;
            } else {
                return R.drawable.ic_pin_is_common;
            }
        }

        /**
         * Uses the same precedence as getMapPin, although pro has the larger value, 3, and hot has
         * 2.
         */
        public Byte getMapPriority() {
            if (this.is_hot == 1) {
                return ObjectsManager.Item.MAP_PRIORITY_HOT;
            } else if (this.is_pro == 1) {
                return ObjectsManager.Item.MAP_PRIORITY_PRO;
            } else {
                return ObjectsManager.Item.MAP_PRIORITY_COMMON;
            }
        }

        public Integer getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getSpecialName() {
            return this.specialName;
        }

        public String getUrl() {
            return this.url;
        }

        public String getPhotoUrl() {
            return this.photoUrl;
        }

        public String getAddress() {
            return this.address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Float getLatitude() {
            return this.latitude;
        }

        public Float getLongitude() {
            return this.longitude;
        }

        public Drawable getPhoto() {
            return this.photo;
        }

        public String getArea() {
            return this.area;
        }

        @Override
        public String toString() {
            return "test";
        }
    }
}
