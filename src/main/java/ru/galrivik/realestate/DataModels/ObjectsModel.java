/*
 * Process-wide static store of real estate objects parsed from XML, with an Item type that reads
 * the info lines, coordinates, id, address and photo link of one object element. Unlike
 * ObjectsManager, it holds a single shared list and has no loading code; items arrive through
 * addItem or newItem.
 */
package ru.galrivik.realestate.DataModels;

import android.graphics.drawable.Drawable;

import com.androidquery.util.XmlDom;

import java.util.ArrayList;

public class ObjectsModel {
    public static ArrayList<Item> items = new ArrayList<Item>();
    /**
     * The methods here never change ids or total; newItem adds to items only.
     */
    public static ArrayList<Integer> ids = new ArrayList<Integer>();
    public static int total = 0;

    public static void addItem(Item item) {
    ObjectsModel.items.add(item);
    }

    public static void newItem(XmlDom xmlObject) {
    Item item = new ObjectsModel.Item(xmlObject);
    ObjectsModel.addItem(item);
    }

    public static ArrayList<Integer> getIds() {
        return ObjectsModel.ids;
    }

    /**
     * Scans items in order and returns the first with this id, or null when none has it.
     */
    public static Item getItemById(int id) {
        for (Item item : ObjectsModel.items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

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
        private ArrayList<String> info = new ArrayList<String>();

        /**
         * A missing or non-numeric lat, lng, id or has_photo throws NumberFormatException, and an
         * item is made only when all of them parse.
         */
        public Item(XmlDom xml) {
            for (XmlDom node : xml.tag("info").tags("node")) {
                this.info.add(node.text());
            }
            this.latitude = Float.parseFloat(xml.text("lat"));
            this.longitude = Float.parseFloat(xml.text("lng"));
            this.id = Integer.valueOf(xml.text("id"));
            this.address = xml.text("adress");
            // The area is the first info line, or "" when there are none.
            this.area = this.getItemInfo(0);
            int has_photo = Integer.parseInt(xml.text("has_photo"));
            // photoUrl stays null unless has_photo is exactly 1.
            if (has_photo == 1) {
                this.photoUrl = xml.text("photo");
            }
        }

        /**
         * Returns "" for an index outside the list. For example, with one info line total is 0, so
         * only index 0 returns text.
         */
        public String getItemInfo(int index) {
            int total = this.info.size() - 1;
            String result = "";
            if (index >= 0 && index <= total) {
                result = this.info.get(index);
            }

            return result;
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
