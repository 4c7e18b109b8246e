/*
 * Turns a place name into addresses through a GET request to the geocoder and a DOM parse of its
 * XML answer. The locale is fixed at construction and given to every address built. mResponseBegin
 * is a skip offset: setResponseBegin sets it, and every later request reuses it until it changes,
 * which is how callers page through results. getFromLocationName builds the URL, rejects any
 * status but 200, and hands the body to parse. parse reads each GeoObject element through the
 * namespace-scoped text helper.
 */
package ru.galrivik.realestate.geocoder.yandex;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ru.galrivik.realestate.geocoder.AddressYandex;
import ru.galrivik.realestate.geocoder.Geocoder;
import ru.galrivik.realestate.geocoder.GeocoderResult;
import ru.galrivik.realestate.geocoder.PagedGeocoder;
import ru.galrivik.realestate.network.Network;

/**
 * Yandex geocoder HTTP API client. It runs synchronously, so callers keep it off the main thread.
 */
public class YandexGeocoder implements Geocoder, PagedGeocoder {
    private static final String URL = "http://geocode-maps.yandex.ru/1.x/";
    private static final String NS_YMAPS = "http://maps.yandex.ru/ymaps/1.x";
    private static final String NS_GML = "http://www.opengis.net/gml";
    private static final String NS_XAL = "urn:oasis:names:tc:ciq:xsdschema:xAL:2.0";

    private final Locale mLocale;
    /**
     * Number of leading results to skip; 0 asks for the first page.
     */
    private int mResponseBegin = 0;

    public YandexGeocoder(Context context) {
        mLocale = context.getResources().getConfiguration().locale;
    }

    @Override
    public void setResponseBegin(int responseBegin) {
        mResponseBegin = responseBegin;
    }

    /**
     * A failed request or an unreadable answer throws IOException.
     */
    @Override
    public GeocoderResult getFromLocationName(String locationName, int maxLocations) throws IOException {
        // With mResponseBegin 20 and maxLocations 10 the query carries results=10 and skip=20, so
        // the answer starts at the 21st match.
        String url = URL + Network.prepareGetRequest(new String[]{
                "geocode=" + locationName,
                "results=" + maxLocations,
                "skip=" + mResponseBegin
        });
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Geocoder answered " + connection.getResponseCode());
            }
            return parse(connection.getInputStream());
        } finally {
            // Runs after a failed parse too, so the connection is released on every path.
            connection.disconnect();
        }
    }

    private GeocoderResult parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed for getElementsByTagNameNS. Without namespace awareness the parsed elements
            // carry no namespace, and none of the lookups below would match.
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }

        GeocoderResult result = new GeocoderResult();
        NodeList geoObjects = document.getElementsByTagNameNS(NS_YMAPS, "GeoObject");
        // Addresses keep the order of the GeoObject elements in the answer; an answer with none
        // gives an empty result.
        for (int i = 0; i < geoObjects.getLength(); i++) {
            Element geoObject = (Element) geoObjects.item(i);
            AddressYandex address = new AddressYandex(mLocale);
            address.setFeatureName(text(geoObject, NS_GML, "name"));
            address.setAdminArea(text(geoObject, NS_XAL, "AdministrativeAreaName"));
            address.setCountryName(text(geoObject, NS_XAL, "CountryName"));
            // "longitude latitude"
            String[] pos = text(geoObject, NS_GML, "pos").split(" ");
            // Index 0 is the longitude and index 1 the latitude, so a pos of "37.6 55.7" sets
            // longitude 37.6 and latitude 55.7.
            address.setLongitude(Double.parseDouble(pos[0]));
            address.setLatitude(Double.parseDouble(pos[1]));
            address.setLowerCorner(text(geoObject, NS_GML, "lowerCorner"));
            address.setUpperCorner(text(geoObject, NS_GML, "upperCorner"));
            result.add(address);
        }
        return result;
    }

    /**
     * Text of the first such element inside parent, or null when there is none.
     */
    private static String text(Element parent, String namespace, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, name);
        // Searches all descendants, so the first match in document order wins; whitespace around
        // the text is trimmed.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
