package ru.galrivik.realestate.geocoder;

import java.util.ArrayList;

/**
 * The addresses a geocoder found, in the order of its answer.
 */
public class GeocoderResult extends ArrayList<AddressYandex> {
}
