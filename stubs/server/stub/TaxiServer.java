/*
 * Stand-in for the taxi company's server behind R.string.WEB_URL (FanTaxi app), for tests and manual runs.
 * All state (users, SMS codes, bookmarks, orders, messages) is kept in memory only and lost on exit.
 * The driver's side and the SMS are played by whoever runs it: SMS codes are printed on the console,
 * and the driver_* actions (driver_accept, driver_message, driver_cancel, driver_inbox) act for the driver.
 * JDK 17 only (com.sun.net.httpserver). Run: java -cp <classes> stub.TaxiServer [port]   (default 8765)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

public class TaxiServer {
    private static final String[] BOOKMARK_KEYS =
            {"title", "street", "street_no", "building", "scara", "details", "latitude", "longitude"};
    private static final String[] ORDER_KEYS =
            {"street", "street_no", "building", "scara", "details", "latitude", "longitude", "eta"};
    private static final String CANCELLED = "comanda_anulata", OK = "{\"result\":\"ok\"}";
    private static TaxiServer instance;

    /** A device's current order; foundMillis is 0 until a driver takes it. */
    private static final class Order {
        final Map<String, String> f = new LinkedHashMap<>();
        long foundMillis;
        int driverEta;
    }

    private final HttpServer http;
    private final Random random = new SecureRandom();
    private final List<String[]> places = loadPlaces();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();            // {device_id, mesaj}
    private final List<Map<String, String>> problems = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> bookmarks = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, List<String>> toDriver = new HashMap<>();
    private final Map<String, Deque<String>> fromDriver = new HashMap<>();

    private TaxiServer(int port, boolean daemon) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "taxi-server");
            t.setDaemon(daemon);
            return t;
        }));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new TaxiServer(port, false).http.start();
        System.out.println("Taxi server on http://localhost:" + port + "/");
    }

    /** Starts the server once for in-process tests (daemon threads only); later calls return the same instance. */
    public static synchronized TaxiServer startOnce(int port) {
        if (instance == null) {
            try {
                TaxiServer s = new TaxiServer(port, true);
                // the dispatcher thread inherits daemon status from the thread that calls start()
                Thread starter = new Thread(s.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public synchronized void reset() {
        users.clear(); codes.clear(); feedback.clear(); problems.clear();
        bookmarks.clear(); orders.clear(); toDriver.clear(); fromDriver.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json", body;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String action = p.getOrDefault("action", "");
            if (action.equals("check_messages")) type = "text/plain";
            body = act(action, p.getOrDefault("device_id", ""), p);
        } catch (IllegalArgumentException | IllegalStateException e) {
            status = 400;
            type = "text/plain";
            body = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            body = "server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized String act(String action, String dev, Map<String, String> p) {
        switch (action) {
            case "load_user_data": {
                Map<String, String> u = users.getOrDefault(dev, Map.of());
                return "{\"user_data\":{\"registered\":" + q(u.getOrDefault("registered", "0"))
                        + ",\"first_name\":" + q(u.getOrDefault("first_name", ""))
                        + ",\"phone\":" + q(u.getOrDefault("phone", "")) + "}}";
            }
            case "signup": {
                Map<String, String> u = newUser(); // registered "0" until the code is validated
                for (String k : new String[]{"first_name", "prefix", "phone"}) u.put(k, p.getOrDefault(k, ""));
                users.put(dev, u);
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(dev, code);
                System.out.println("SMS to " + u.get("prefix") + u.get("phone") + ": " + code);
                return OK;
            }
            case "validate_code": {
                boolean good = codes.containsKey(dev) && codes.get(dev).equals(p.get("code"));
                if (good) users.computeIfAbsent(dev, d -> newUser()).put("registered", "1");
                return "{\"result\":{\"code\":\"" + (good ? "1" : "0") + "\"}}";
            }
            case "save_settings":
                users.computeIfAbsent(dev, d -> newUser()).put("first_name", p.getOrDefault("first_name", ""));
                return OK;
            case "feedback":
                feedback.add(new String[]{dev, p.getOrDefault("mesaj", "")});
                return OK;
            case "submit_problem":
                problems.add(new LinkedHashMap<>(Map.of("device_id", dev,
                        "problem", p.getOrDefault("problem", ""), "indicativ", p.getOrDefault("indicativ", ""))));
                return OK;
            case "add_bookmark": {
                Map<String, String> b = new LinkedHashMap<>();
                for (String k : BOOKMARK_KEYS) b.put(k, p.getOrDefault(k, ""));
                bookmarks.computeIfAbsent(dev, d -> new ArrayList<>()).add(b);
                return OK;
            }
            case "list_bookmarks": {
                StringJoiner j = new StringJoiner(",", "{\"bookmarks\":[", "]}");
                for (Map<String, String> b : bookmarks.getOrDefault(dev, List.of())) j.add(obj(b));
                return j.toString();
            }
            case "delete_bookmark": {
                List<Map<String, String>> list = bookmarks.getOrDefault(dev, new ArrayList<>());
                try {
                    int i = Integer.parseInt(p.getOrDefault("bookmark_id", "").trim());
                    if (i >= 0 && i < list.size()) list.remove(i);
                } catch (NumberFormatException ignored) { /* not a row: no change */ }
                return OK;
            }
            case "nearby_places":
                return nearby(num(p.get("latitude"), "latitude"), num(p.get("longitude"), "longitude"));
            case "import_reservation": {
                Order o = new Order();
                for (String k : ORDER_KEYS) o.f.put(k, p.getOrDefault(k, ""));
                o.f.put("accepted", "0");
                o.f.put("timeCancel", "0");
                for (String k : new String[]{"car_company", "car_number", "car_initial_estimated_time", "driver_uuid"})
                    o.f.put(k, "");
                orders.put(dev, o);
                return OK;
            }
            case "accept":
                if (orders.containsKey(dev)) orders.get(dev).f.put("accepted", "1");
                return OK;
            case "cancel":
                orders.remove(dev);
                return OK;
            case "check_pickup_request": {
                Map<String, String> o = order(dev);
                if (o == null) return "{\"result\":[]}";
                return "{\"result\":[{\"timeCancel\":" + q(o.get("timeCancel"))
                        + ",\"car_found_time\":" + q(o.get("car_found_time"))
                        + ",\"car_company\":" + q(o.get("car_company"))
                        + ",\"car_number\":" + q(o.get("car_number"))
                        + ",\"car_initial_estimated_time\":" + q(o.get("car_initial_estimated_time"))
                        + ",\"car_estimated_time\":" + o.get("car_estimated_time")
                        + ",\"driver_uuid\":" + q(o.get("driver_uuid")) + "}]}";
            }
            case "send_message": {
                String m = p.getOrDefault("mesaj", "");
                toDriver.computeIfAbsent(dev, d -> new ArrayList<>()).add(m);
                System.out.println("Message from " + dev + " to the driver: " + m);
                return OK;
            }
            case "check_messages": {
                String m = fromDriver.getOrDefault(dev, new ArrayDeque<>()).poll();
                return m == null ? "" : m;
            }
            case "driver_accept":
                driverAccept(dev, p.getOrDefault("car_company", ""), p.getOrDefault("car_number", ""),
                        eta(p.get("eta")), p.getOrDefault("driver_uuid", ""));
                return OK;
            case "driver_message":
                driverMessage(dev, p.getOrDefault("mesaj", ""));
                return OK;
            case "driver_cancel":
                driverCancel(dev);
                return OK;
            case "driver_inbox": {
                StringJoiner j = new StringJoiner(",", "{\"messages\":[", "]}");
                for (String m : toDriver.getOrDefault(dev, List.of())) j.add(q(m));
                System.out.println("Driver inbox of " + dev + " read");
                return j.toString();
            }
            default:
                throw new IllegalArgumentException(action.isEmpty() ? "missing action" : "unknown action: " + action);
        }
    }

    private static Map<String, String> newUser() {
        return new LinkedHashMap<>(Map.of("first_name", "", "prefix", "", "phone", "", "registered", "0"));
    }

    private static double num(String s, String name) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad or missing " + name);
        }
    }

    private static int eta(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad or missing eta (whole minutes)");
        }
    }

    // ---------------------------------------------------------------- places

    private static List<String[]> loadPlaces() {
        List<String[]> rows = new ArrayList<>();
        InputStream in = TaxiServer.class.getResourceAsStream("places.csv");
        if (in == null) throw new IllegalStateException("places.csv not found beside TaxiServer.class");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine(); // header
            for (String line; (line = r.readLine()) != null; ) {
                String[] c = line.split(";", -1);
                if (c.length == 4) rows.add(new String[]{c[0].trim(), c[1].trim(), c[2].trim(), c[3].trim()});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    private String nearby(double lat, double lon) {
        List<Object[]> hits = new ArrayList<>(); // {distanceKm, row}
        for (String[] row : places) {
            double d = haversineKm(lat, lon, Double.parseDouble(row[2]), Double.parseDouble(row[3]));
            if (d <= 3.0) hits.add(new Object[]{d, row});
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
        StringJoiner j = new StringJoiner(",", "{\"places\":[", "]}");
        for (Object[] h : hits) {
            String[] r = (String[]) h[1];
            j.add("{\"title\":" + q(r[0]) + ",\"address\":" + q(r[1])
                    + ",\"latitude\":" + q(r[2]) + ",\"longitude\":" + q(r[3]) + "}");
        }
        return j.toString();
    }

    static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- JSON

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String obj(Map<String, String> m) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        m.forEach((k, v) -> j.add(q(k) + ":" + q(v)));
        return j.toString();
    }

    // ---------------------------------------------------------------- Java API for in-process tests

    public synchronized String codeFor(String deviceId) { return codes.get(deviceId); }

    public synchronized Map<String, String> user(String deviceId) {
        Map<String, String> u = users.get(deviceId);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public synchronized List<Map<String, String>> bookmarks(String deviceId) {
        return copyOf(bookmarks.getOrDefault(deviceId, List.of()));
    }

    private static List<Map<String, String>> copyOf(List<Map<String, String>> rows) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : rows) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    /** The order's fields plus car fields (car_found_time, car_estimated_time computed now); null when none. */
    public synchronized Map<String, String> order(String deviceId) {
        Order o = orders.get(deviceId);
        if (o == null) return null;
        Map<String, String> m = new LinkedHashMap<>(o.f);
        m.put("car_found_time", o.foundMillis == 0 ? "0" : String.valueOf(o.foundMillis / 1000));
        long minutes = (System.currentTimeMillis() - o.foundMillis) / 60000;
        m.put("car_estimated_time", o.foundMillis == 0 ? "0" : String.valueOf(Math.max(0, o.driverEta - minutes)));
        return m;
    }

    public synchronized List<String> feedback() {
        List<String> copy = new ArrayList<>();
        for (String[] f : feedback) copy.add(f[1]);
        return copy;
    }

    public synchronized List<Map<String, String>> problems() { return copyOf(problems); }

    public synchronized List<String> sentToDriver(String deviceId) {
        return new ArrayList<>(toDriver.getOrDefault(deviceId, List.of()));
    }

    public synchronized void driverAccept(String deviceId, String company, String number, int eta, String driverUuid) {
        Order o = orders.get(deviceId);
        if (o == null) throw new IllegalStateException("no order for device " + deviceId);
        o.foundMillis = System.currentTimeMillis();
        o.driverEta = eta;
        o.f.put("car_company", company);
        o.f.put("car_number", number);
        o.f.put("car_initial_estimated_time", String.valueOf(eta));
        o.f.put("driver_uuid", driverUuid);
        System.out.println("Driver " + driverUuid + " (" + company + " " + number + ") took the order of "
                + deviceId + ", eta " + eta + " min");
    }

    public synchronized void driverMessage(String deviceId, String text) {
        fromDriver.computeIfAbsent(deviceId, d -> new ArrayDeque<>()).add(text);
        System.out.println("Driver message to " + deviceId + ": " + text);
    }

    public synchronized void driverCancel(String deviceId) {
        Order o = orders.get(deviceId);
        if (o == null) throw new IllegalStateException("no order for device " + deviceId);
        if (o.f.put("timeCancel", "1").equals("1")) return; // already cancelled: "comanda_anulata" only once
        fromDriver.computeIfAbsent(deviceId, d -> new ArrayDeque<>()).addFirst(CANCELLED);
        System.out.println("Driver cancelled the order of " + deviceId);
    }
}
