// Stand-in for the listing API, the Yandex geocoder HTTP API and the static map / photo images, for tests and the start; not the real service.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves data files from {@code ${stubs.dir:-stubs}/data} on port 80: objects.xml (listings),
 * places.xml (geocoder) and image.png (every photo and static map).
 */
public final class StubServer {
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final String SITE = "http://www.listings.example/";
    private static final String XML = "text/xml; charset=utf-8";
    private static final Locale RU = new Locale("ru");
    private static final int MAX_LISTED = 50;
    /** Search bounds in pairs (min, max); the first four are required. */
    private static final String[] BOUNDS = {"mnlt", "mxlt", "mnlg", "mxlg", "price_min", "price_max", "area_min", "area_max"};
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    /** A listing object: the fields searched on, and its XML made once at load time. */
    private record Obj(String mode, String action, double lat, double lng, double price, double area, String item, String detail) {}

    private record Place(String name, String xml) {}

    private static HttpServer server;
    private static volatile Map<Long, Obj> objects;
    private static volatile List<Place> places;
    private static volatile byte[] image;

    private StubServer() {}

    /** Starts the server on port 80 of all local addresses, once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            Path dir = dataDir();
            if (objects == null) objects = loadObjects(dir.resolve("objects.xml"));
            places = loadPlaces(dir.resolve("places.xml"));
            image = Files.readAllBytes(dir.resolve("image.png"));
            HttpServer s = HttpServer.create(new InetSocketAddress(80), 50);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Stops the server (tests of failed requests); start() starts it again. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** Loads the listing objects from another file; null goes back to the default file. */
    public static synchronized void useData(Path objectsXml) {
        Path file = objectsXml != null ? objectsXml : dataDir().resolve("objects.xml");
        try {
            objects = loadObjects(file);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + file, e);
        }
    }

    /** The request URIs (raw path and query) seen since the last {@link #clearRequests()}, in order. */
    public static List<String> requests() {
        return List.copyOf(REQUESTS);
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on port 80, data in " + dataDir());
        Thread.sleep(Long.MAX_VALUE);
    }

    private static Path dataDir() {
        return Path.of(System.getProperty("stubs.dir", "stubs"), "data");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            REQUESTS.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            try {
                String path = uri.getPath();
                String[] p = path.split("/");
                Map<String, String> q = params(uri.getRawQuery());
                boolean api = p.length >= 4 && p[1].equals("kn-api"), yandex = path.equals("/1.x/") || path.equals("/1.x");
                Obj one = api && p.length == 5 && p[3].equals("object") ? find(p[4]) : null;
                // Every path under /photos/ and every /1.x request without a geocode parameter
                // gets the same image.png. That includes static map requests, whatever centre,
                // zoom or size they ask for; the real static map service draws the map that was
                // requested.
                if (!ex.getRequestMethod().equals("GET")) send(ex, 404, null, new byte[0]);
                else if (api && p.length == 4 && p[3].equals("search")) xml(ex, search(q));
                else if (api && p.length <= 5 && p[3].equals("objects")) xml(ex, byIds(p.length == 5 ? p[4] : ""));
                else if (one != null) xml(ex, one.detail);
                else if (path.startsWith("/photos/") || yandex && !q.containsKey("geocode")) send(ex, 200, "image/png", image);
                else if (yandex) xml(ex, geocode(q));
                else send(ex, 404, null, new byte[0]);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, null, new byte[0]);
            }
        }
    }

    // ---- listing API ----

    private static String search(Map<String, String> q) {
        double[] b = new double[BOUNDS.length];
        for (int i = 0; i < b.length; i++) {
            String v = q.get(BOUNDS[i]);
            if (v == null || v.isBlank()) {
                if (i < 4) return error("Не задан параметр " + BOUNDS[i]);
                b[i] = i % 2 == 0 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            } else {
                try {
                    b[i] = new BigDecimal(v.trim()).doubleValue();
                } catch (NumberFormatException e) {
                    return error("Неверное значение параметра " + BOUNDS[i] + ": " + v);
                }
            }
        }
        String mode = q.get("mode"), action = q.get("action");
        if (mode == null || action == null) return error("Не задан параметр " + (mode == null ? "mode" : "action"));
        return result(objects.values().stream()
                .filter(o -> o.mode.equals(mode) && o.action.equals(action) && in(o.lat, b[0], b[1])
                        && in(o.lng, b[2], b[3]) && in(o.price, b[4], b[5]) && in(o.area, b[6], b[7]))
                .toList(), q);
    }

    private static String byIds(String csv) {
        List<Obj> found = new ArrayList<>();
        for (String id : csv.split(",")) {
            Obj o = find(id);
            if (o != null) found.add(o);
        }
        return result(found, Map.of());
    }

    private static Obj find(String id) {
        try {
            return objects.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean in(double v, double min, double max) {
        return v >= min && v <= max;
    }

    /** The total found, and a page of them: from offset, at most limit and MAX_LISTED. */
    private static String result(List<Obj> found, Map<String, String> q) {
        StringBuilder sb = new StringBuilder(HEAD + "<response><result><total>" + found.size() + "</total><objects>");
        found.stream().skip(Math.max(0, number(q.get("offset"), 0)))
                .limit(Math.max(0, Math.min(MAX_LISTED, number(q.get("limit"), MAX_LISTED)))).forEach(o -> sb.append(o.item));
        return sb.append("</objects></result></response>").toString();
    }

    private static String error(String text) {
        return HEAD + "<response>" + el("error", text) + "</response>";
    }

    // ---- geocoder ----

    private static String geocode(Map<String, String> q) {
        // Matches places only by whether their name, lower-cased with Russian rules, starts with
        // the typed text, then applies skip and results to that list. The real geocoder searches
        // and ranks by the whole address text, so a query that does not begin with a place's name
        // finds nothing here.
        String typed = q.get("geocode").toLowerCase(RU);
        StringBuilder sb = new StringBuilder(HEAD + "<ymaps xmlns=\"http://maps.yandex.ru/ymaps/1.x\""
                + " xmlns:gml=\"http://www.opengis.net/gml\"><GeoObjectCollection>");
        places.stream().filter(p -> p.name.toLowerCase(RU).startsWith(typed))
                .skip(Math.max(0, number(q.get("skip"), 0))).limit(Math.max(0, number(q.get("results"), 10)))
                .forEach(p -> sb.append(p.xml));
        return sb.append("</GeoObjectCollection></ymaps>").toString();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- data files ----

    private static Map<Long, Obj> loadObjects(Path file) throws Exception {
        Map<Long, Obj> result = new LinkedHashMap<>();
        for (Element e : children(root(file), "object")) {
            String id = e.getAttribute("id"), lat = e.getAttribute("lat"), lng = e.getAttribute("lng");
            String name = text(e, "name"), address = text(e, "address");
            int photos = e.hasAttribute("photos") ? Integer.parseInt(e.getAttribute("photos")) : 0;
            String item = "<object>" + el("id", id) + el("name", name) + el("lat", lat) + el("lng", lng)
                    + el("is_hot", flag(e, "hot")) + el("is_pro", flag(e, "pro")) + el("adress", address)
                    + el("has_photo", photos > 0 ? "1" : "0") + el("photo", photos > 0 ? photo(id, 1, "medium") : "")
                    + "<info>" + el("node", e.getAttribute("area") + " м²") + el("node", e.getAttribute("priceText"))
                    + (e.hasAttribute("extra") ? el("node", e.getAttribute("extra")) : "") + "</info></object>";
            StringBuilder d = new StringBuilder(HEAD + "<response><contact>" + el("name", e.getAttribute("contact"))
                    + el("phone", e.getAttribute("phone")) + "</contact><info>" + el("name", name)
                    + el("url", SITE + "object/" + id) + el("adress", address)
                    + (e.hasAttribute("metro") ? el("metro", e.getAttribute("metro")) : "") + "<photos>");
            for (int n = 1; n <= photos; n++) {
                d.append("<photo>").append(el("medium", photo(id, n, "medium"))).append(el("big", photo(id, n, "big"))).append("</photo>");
            }
            d.append("</photos><main-info>");
            for (Element m : children(e, "main")) d.append(el("info", m.getTextContent().trim()));
            d.append("</main-info><updated>15.11.2026</updated>").append(el("description", text(e, "description"))).append("<add_info>");
            for (Element g : children(e, "group")) {
                d.append("<group>").append(el("title", g.getAttribute("title")));
                for (Element f : children(g, "field")) {
                    d.append("<field>").append(el("name", f.getAttribute("name"))).append(el("value", f.getTextContent().trim())).append("</field>");
                }
                d.append("</group>");
            }
            d.append("</add_info><coord>").append(el("lat", lat)).append(el("lng", lng)).append("</coord></info></response>");
            result.put(Long.parseLong(id), new Obj(e.getAttribute("mode"), e.getAttribute("action"), Double.parseDouble(lat),
                    Double.parseDouble(lng), Double.parseDouble(e.getAttribute("price")), Double.parseDouble(e.getAttribute("area")),
                    item, d.toString()));
        }
        return Collections.unmodifiableMap(result);
    }

    private static List<Place> loadPlaces(Path file) throws Exception {
        List<Place> result = new ArrayList<>();
        for (Element e : children(root(file), "place")) {
            result.add(new Place(e.getAttribute("name"), "<gml:featureMember><GeoObject><gml:metaDataProperty><GeocoderMetaData>"
                    + "<AddressDetails xmlns=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\"><Country>" + el("CountryName", e.getAttribute("country"))
                    + "<AdministrativeArea>" + el("AdministrativeAreaName", e.getAttribute("area")) + "</AdministrativeArea></Country>"
                    + "</AddressDetails></GeocoderMetaData></gml:metaDataProperty>" + el("gml:name", e.getAttribute("name"))
                    + "<gml:boundedBy><gml:Envelope>" + el("gml:lowerCorner", e.getAttribute("lower"))
                    + el("gml:upperCorner", e.getAttribute("upper")) + "</gml:Envelope></gml:boundedBy>"
                    + "<gml:Point>" + el("gml:pos", e.getAttribute("pos")) + "</gml:Point></GeoObject></gml:featureMember>"));
        }
        return List.copyOf(result);
    }

    private static Element root(Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
    }

    /** Elements named tag anywhere under e, in document order. */
    private static List<Element> children(Element e, String tag) {
        NodeList list = e.getElementsByTagName(tag);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) result.add((Element) list.item(i));
        return result;
    }

    private static String text(Element e, String tag) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    private static String flag(Element e, String attribute) {
        return e.getAttribute(attribute).equals("1") ? "1" : "0";
    }

    private static String photo(String id, int n, String size) {
        return SITE + "photos/" + id + "/" + n + "/" + size + ".png";
    }

    // ---- HTTP and XML helpers ----

    private static Map<String, String> params(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) result.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return result;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String el(String tag, String text) {
        return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, XML, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
