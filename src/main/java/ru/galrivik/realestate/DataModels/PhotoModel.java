/*
 * Holds an ordered list of photos, each a pair of medium and big image links. A photo can be built
 * from the two links directly or read from an XML element with medium and big children.
 * getBigImages collects the big links in list order.
 */
package ru.galrivik.realestate.DataModels;

import com.androidquery.util.XmlDom;

import java.util.ArrayList;

public class PhotoModel {
    ArrayList<Item> mItems = new ArrayList<Item>();

    public ArrayList<Item> getItems() {
        return mItems;
    }

    /**
     * Builds a new list on each call, in the same order as mItems. An empty model gives an empty
     * list.
     */
    public ArrayList<String> getBigImages() {
        ArrayList<String> result = new ArrayList<String>();
        for (Item item : mItems) {
            result.add(item.getBig());
        }

        return result;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public static class Item {

        private String mMedium;
        private String mBig;

        public Item(String medium, String big) {
            mMedium = medium;
            mBig = big;
        }

        /**
         * Reads the text of the medium and big children of this element.
         */
        public Item(XmlDom xml) {
            mMedium = xml.child("medium").text();
            mBig = xml.child("big").text();
        }

        public String getMedium() {
            return mMedium;
        }

        public void setMedium(String mMedium) {
            this.mMedium = mMedium;
        }

        public String getBig() {
            return mBig;
        }

        public void setBig(String mBig) {
            this.mBig = mBig;
        }

        /**
         * The string form is the medium link.
         */
        @Override
        public String toString() {
            return this.mMedium;
        }
    }
}
