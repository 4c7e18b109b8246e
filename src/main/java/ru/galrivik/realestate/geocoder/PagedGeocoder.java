/*
 * Declares one setter, setResponseBegin, taking an int index.
 */
package ru.galrivik.realestate.geocoder;

public interface PagedGeocoder {
    void setResponseBegin(int responseBegin);
}
