// Stand-in for the booking API server, which can't be had here: a small working replacement for
// tests and the start. It serves the calls the app's GlobalController makes, computes every answer
// from resources/bookingapi/data.json and the request, keeps bookings in memory, and listens on
// 127.0.0.1 only. Use: BookingApiServer s = BookingApiServer.start(); s.baseUrl().
package bookingapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookingApiServer {

    private static final String[] PROVIDERS = {"agoda", "bookingcom", "hotelscom", "expedia", "asiarooms"};
    private static final Pattern PHOTO = Pattern.compile("/photos/([a-z0-9_]+)\\.png");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int PAGE = 20;

    private final HttpServer http;
    private final JSONObject data;
    private final Set<String> featureKeys;
    private final Map<Integer, JSONObject> hotels = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> rooms = new HashMap<>();
    private final Map<Integer, JSONObject> hotelOfRoom = new HashMap<>();
    private final Map<String, Booking> bookings = new HashMap<>();
    private int bookingCount;
    private final SecureRandom random = new SecureRandom();

    /** A booking held in memory while the server runs. */
    private static final class Booking implements Cloneable {
        String key;
        int number, numberOfRooms;
        JSONObject hotel, room, guest;
        LocalDate checkIn, checkOut;
        String coupon;
        boolean pending;

        Booking copy() {
            try {
                return (Booking) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An answer {"status":"error","message":...}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) { super(message); }
    }

    private static final String JSON = "application/json; charset=utf-8";

    private record Reply(int code, String type, byte[] body) { }

    /** Loads the data and starts serving on 127.0.0.1 at a free port. */
    public static BookingApiServer start() {
        try {
            return new BookingApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BookingApiServer() throws IOException {
        try (InputStream in = BookingApiServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("bookingapi/data.json is not on the class path");
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            featureKeys = new TreeSet<>(strings(data.getJSONArray("feature_keys")));
            for (JSONObject h : objects(data.getJSONArray("hotels"))) {
                hotels.put(h.getInt("id"), h);
                if (!featureKeys.containsAll(strings(h.getJSONArray("features"))))
                    throw new IllegalStateException("hotel " + h.getInt("id") + ": a feature key not in feature_keys");
                for (JSONObject r : objects(h.getJSONArray("rooms"))) {
                    rooms.put(r.getInt("id"), r);
                    hotelOfRoom.put(r.getInt("id"), h);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bookingapi/data.json: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "booking-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** e.g. "http://127.0.0.1:41234", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String rawQuery = ex.getRequestURI().getRawQuery();
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            Map<String, String> query = rawQuery == null ? Map.of() : pairs(rawQuery, StandardCharsets.UTF_8);
            Charset cs = bodyCharset(ex);
            Map<String, String> form = pairs(new String(ex.getRequestBody().readAllBytes(), cs), cs);
            reply = answer(ex.getRequestMethod(), path, query, form, base(ex));
        } catch (Fail f) {
            reply = new Reply(200, JSON, envelope(f.getMessage()));
        } catch (RuntimeException | JSONException e) {
            reply = new Reply(500, JSON, envelope("Kesalahan server: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } finally {
            ex.close();
        }
    }

    private static byte[] envelope(String error) {
        return ("{\"status\":\"error\",\"message\":" + JSONObject.quote(error) + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** One request at a time, so the bookings need no further locking. */
    private synchronized Reply answer(String method, String path, Map<String, String> query,
            Map<String, String> form, String base) throws IOException, JSONException {
        Matcher photo = PHOTO.matcher(path);
        if (method.equals("GET") && photo.matches()) return photo(photo.group(1));
        String[] seg = path.substring(1).split("/", 3);
        String route = method + " " + seg[0] + (seg.length > 1 ? "/" + seg[1] : "") + (seg.length > 2 ? "/*" : "");
        String arg = seg.length > 2 ? seg[2] : "";
        return switch (route) {
            case "GET hotel/search" -> ok(search(query, base));
            case "GET hotel/index/*" -> ok(new JSONObject().put("hotel", hotelDetail(hotel(arg), base)));
            case "GET hotel/rooms/*" -> ok(roomList(hotel(arg), query, base));
            case "POST hotel/book" -> ok(book(form));
            case "PUT hotel/book/*" -> ok(update(booking(arg), form));
            case "DELETE hotel/book/*" -> ok(new JSONObject().put("key", delete(arg)));
            case "GET hotel/invoice/*" -> ok(new JSONObject().put("invoice", invoice(booking(arg), base)));
            case "GET hotel/payment/*" -> ok(payment(booking(arg), base));
            case "POST hotel/pending/*" -> ok(pending(booking(arg), form));
            case "POST auth/authenticate" -> ok(login(form));
            case "GET coupon/index/*" -> ok(new JSONObject().put("coupon", couponInfo(coupon(arg))));
            case "GET pay/card/*" -> cardPage(arg);
            default -> new Reply(404, JSON, envelope("Alamat tidak dikenal: " + method + " " + path));
        };
    }

    private static Reply ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("status", "success").put("data", data);
        return new Reply(200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Splits "a=1&b=2"; each name and value is URL-decoded in the given charset. */
    private static Map<String, String> pairs(String s, Charset decode) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, decode), URLDecoder.decode(v, decode));
        }
        return m;
    }

    private static Charset bodyCharset(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)").matcher(type == null ? "" : type);
        try {
            return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** Photo URLs point back at this server, under the host the request was sent to. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        boolean plain = host != null && host.matches("[\\w.\\-]+(:\\d+)?|\\[[0-9a-fA-F:.]+\\](:\\d+)?");
        return plain ? "http://" + host : baseUrl();
    }

    private static String photoUrl(String base, String name) {
        return base + "/photos/" + name + ".png";
    }

    private Reply photo(String name) throws IOException {
        try (InputStream in = BookingApiServer.class.getResourceAsStream("photos/" + name + ".png")) {
            return in == null ? new Reply(404, JSON, envelope("Foto tidak ditemukan: " + name))
                    : new Reply(200, "image/png", in.readAllBytes());
        }
    }

    // ---- search, hotel, rooms ----

    private JSONObject search(Map<String, String> q, String base) throws JSONException {
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        double[] from = position(q);
        List<long[]> prices = new ArrayList<>();
        for (String r : items(q.get("prices"))) {
            String[] ab = r.split("-");
            try {
                prices.add(new long[] {Long.parseLong(ab[0].trim()), Long.parseLong(ab[1].trim())});
            } catch (RuntimeException e) {
                throw new Fail("Rentang harga tidak valid: " + r);
            }
        }
        Set<Integer> stars = new TreeSet<>();
        for (String s : items(q.get("stars"))) stars.add(number(s, "stars"));
        List<String> features = items(q.get("features"));
        for (String f : features)
            if (!f.equals("swimming_pool") && !featureKeys.contains(f)) throw new Fail("Fasilitas tidak dikenal: " + f);

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject h : hotels.values()) {
            String text = (h.getString("name") + " " + h.getString("address")).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String w : words) match &= text.contains(w);
            if (!match) continue;
            JSONObject row = hotelRow(h, from, base);
            int price = row.getInt("price");
            boolean priced = row.getBoolean("price_available");
            if (!prices.isEmpty() && (!priced || prices.stream().noneMatch(r -> r[0] <= price && price <= r[1]))) continue;
            if (!stars.isEmpty() && !stars.contains((int) starValue(h))) continue;
            Set<String> has = new TreeSet<>(strings(h.getJSONArray("features")));
            if (has.contains("indoor_pool") || has.contains("outdoor_pool")) has.add("swimming_pool");
            if (!has.containsAll(features)) continue;
            row.put("_km", km(from, h)).put("_star", starValue(h));
            found.add(row);
        }
        String sort = q.getOrDefault("sort_by", "");
        Comparator<JSONObject> order = switch (sort) {
            case "" -> null;
            case "price" -> Comparator.comparing((JSONObject r) -> !r.optBoolean("price_available"))
                    .thenComparingInt(r -> r.optInt("price"));
            case "star" -> Comparator.comparingDouble((JSONObject r) -> -r.optDouble("_star"));
            case "distance" -> Comparator.comparingDouble((JSONObject r) -> r.optDouble("_km"));
            default -> throw new Fail("Urutan tidak dikenal: " + sort);
        };
        if (order != null) found.sort(order);

        int offset = Math.max(0, q.containsKey("offset") ? number(q.get("offset"), "offset") : 0);
        int limit = q.containsKey("limit") ? number(q.get("limit"), "limit") : PAGE;
        limit = limit <= 0 ? PAGE : Math.min(limit, 100);
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            found.get(i).remove("_km");
            found.get(i).remove("_star");
            page.put(found.get(i));
        }
        return new JSONObject().put("total_hotels", found.size()).put("hotels", page);
    }

    /** The latitude and longitude sent, or the data's default position (Monas, Jakarta) without them. */
    private double[] position(Map<String, String> q) throws JSONException {
        try {
            return new double[] {Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))};
        } catch (RuntimeException e) {
            JSONObject p = data.getJSONObject("default_position");
            return new double[] {p.getDouble("lat"), p.getDouble("lon")};
        }
    }

    /** Haversine distance in km. */
    private static double km(double[] from, JSONObject h) throws JSONException {
        double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(h.getDouble("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(h.getDouble("lon") - from[1]);
        double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double starValue(JSONObject h) throws JSONException {
        return Double.parseDouble(h.getString("star").replace(',', '.'));
    }

    /**
     * A hotel as a search row. Its price is its cheapest priced room's (price_provider null, the
     * app's Pesan button shows); a hotel without priced rooms takes its cheapest provider's price
     * and names that provider; with neither it has no price.
     */
    private JSONObject hotelRow(JSONObject h, double[] from, String base) throws JSONException {
        JSONObject best = null;
        for (JSONObject r : objects(h.getJSONArray("rooms")))
            if (r.has("rate") && (best == null || price(r) < price(best))) best = r;
        JSONObject providers = h.optJSONObject("providers");
        String provider = null;
        for (String p : PROVIDERS)
            if (providers != null && providers.optInt(p) > 0
                    && (provider == null || providers.getInt(p) < providers.getInt(provider))) provider = p;
        JSONObject row = new JSONObject()
                .put("id", h.getInt("id")).put("name", h.getString("name")).put("address", h.getString("address"))
                .put("distance", (int) Math.round(km(from, h))).put("distance_unit", "km")
                .put("star", h.getString("star"))
                .put("small_photo_url", photoUrl(base, h.getJSONArray("photos").getString(0)))
                .put("currency_symbol", data.getString("currency_symbol"));
        if (best != null) {
            putPrice(row, best);
            row.put("price_provider", JSONObject.NULL);
        } else {
            int price = provider == null ? 0 : providers.getInt(provider);
            row.put("price_available", provider != null).put("publish_price", price).put("price", price)
                    .put("price_provider", provider == null ? JSONObject.NULL : provider)
                    .put("promotion", false).put("promotion_type", JSONObject.NULL)
                    .put("promotion_value", JSONObject.NULL);
        }
        for (String p : PROVIDERS) row.put(p + "_price", providers == null ? 0 : providers.optInt(p));
        return row;
    }

    /** Nightly price after the room's promotion. */
    private static int price(JSONObject room) throws JSONException {
        int rate = room.getInt("rate");
        JSONArray promo = room.optJSONArray("promo");
        if (promo == null) return rate;
        return promo.getString(0).equals("discount_rate")
                ? (int) Math.round(rate * (100 - promo.getInt(1)) / 100.0) : rate - promo.getInt(1);
    }

    private static void putPrice(JSONObject o, JSONObject room) throws JSONException {
        boolean priced = room.has("rate");
        JSONArray promo = priced ? room.optJSONArray("promo") : null;
        o.put("price_available", priced).put("publish_price", priced ? room.getInt("rate") : 0)
                .put("price", priced ? price(room) : 0).put("promotion", promo != null)
                .put("promotion_type", promo == null ? JSONObject.NULL : promo.getString(0))
                .put("promotion_value", promo == null ? JSONObject.NULL : promo.getInt(1));
    }

    private JSONObject hotel(String id) {
        JSONObject h = null;
        try {
            h = hotels.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // falls through to the error answer
        }
        if (h == null) throw new Fail("Hotel tidak ditemukan: " + id);
        return h;
    }

    private JSONObject hotelDetail(JSONObject h, String base) throws JSONException {
        int id = h.getInt("id");
        JSONArray photos = new JSONArray();
        for (String p : strings(h.getJSONArray("photos")))
            photos.put(new JSONObject().put("photo_url", photoUrl(base, p)));
        JSONObject feature = new JSONObject();
        for (String k : featureKeys) feature.put(k, false);
        for (String k : strings(h.getJSONArray("features"))) feature.put(k, true);
        JSONObject o = new JSONObject().put("id", id).put("name", h.getString("name")).put("star", h.getString("star"))
                .put("address", h.getString("address")).put("photos", photos)
                .put("latitude", h.getDouble("lat")).put("longitude", h.getDouble("lon"));
        for (String p : PROVIDERS) o.put(p + "_url", "https://" + p + ".example/hotel/" + id);
        return o.put("feature", feature);
    }

    private JSONObject roomList(JSONObject h, Map<String, String> q, String base) throws JSONException {
        nights(q.get("check_in_date"), q.get("check_out_date"));
        JSONArray out = new JSONArray();
        for (JSONObject r : objects(h.getJSONArray("rooms"))) {
            JSONObject room = new JSONObject().put("id", r.getInt("id")).put("name", r.getString("name"))
                    .put("maximum_occupancy", r.getInt("max")).put("breakfast_included", r.getInt("breakfast") > 0)
                    .put("number_of_persons_breakfast_included", r.getInt("breakfast"))
                    .put("photo_url", photoUrl(base, r.getString("photo")))
                    .put("currency_symbol", data.getString("currency_symbol"));
            putPrice(room, r);
            out.put(room);
        }
        return new JSONObject().put("rooms", out);
    }

    // ---- bookings ----

    private JSONObject book(Map<String, String> f) throws JSONException {
        JSONObject room = rooms.get(number(f.getOrDefault("room_id", ""), "room_id"));
        if (room == null) throw new Fail("Kamar tidak ditemukan: " + f.get("room_id"));
        if (!room.has("rate")) throw new Fail("Kamar ini tidak dapat dipesan");
        nights(f.get("check_in_date"), f.get("check_out_date"));
        int count = number(f.getOrDefault("number_of_rooms", ""), "number_of_rooms");
        if (count < 1) throw new Fail("Jumlah kamar minimal 1");
        Booking b = new Booking();
        b.number = ++bookingCount;
        byte[] r = new byte[4];
        random.nextBytes(r);
        b.key = String.format("ZB%05d%08X", b.number, java.nio.ByteBuffer.wrap(r).getInt());
        b.hotel = hotelOfRoom.get(room.getInt("id"));
        b.room = room;
        b.checkIn = date(f.get("check_in_date"));
        b.checkOut = date(f.get("check_out_date"));
        b.numberOfRooms = count;
        bookings.put(b.key, b);
        return bookingInfo(b);
    }

    private static JSONObject bookingInfo(Booking b) throws JSONException {
        int free = b.room.getInt("free");
        return new JSONObject().put("key", b.key).put("room_available", b.numberOfRooms <= free)
                .put("number_of_available_rooms", free).put("pending", b.pending);
    }

    private Booking booking(String key) {
        Booking b = bookings.get(key);
        if (b == null) throw new Fail("Pemesanan tidak ditemukan: " + key);
        return b;
    }

    /** PUT book/{key}: a coupon code alone applies it; the guest form sets the guest. An error changes nothing. */
    private JSONObject update(Booking b, Map<String, String> f) throws JSONException {
        boolean guest = f.containsKey("guest_name") || f.containsKey("guest_email") || f.containsKey("guest_telephone");
        String code = f.get("coupon_code");
        if (!guest && code == null && !f.containsKey("check_in_date") && !f.containsKey("check_out_date")
                && !f.containsKey("number_of_rooms")) throw new Fail("Tidak ada data pemesanan yang diubah");
        String in = f.getOrDefault("check_in_date", b.checkIn.toString());
        String out = f.getOrDefault("check_out_date", b.checkOut.toString());
        nights(in, out);
        int count = f.containsKey("number_of_rooms")
                ? number(f.get("number_of_rooms"), "number_of_rooms") : b.numberOfRooms;
        if (count < 1) throw new Fail("Jumlah kamar minimal 1");
        if (guest) {
            if (f.getOrDefault("guest_name", "").isBlank()) throw new Fail("Nama tamu wajib diisi");
            if (!EMAIL.matcher(f.getOrDefault("guest_email", "")).matches()) throw new Fail("Email tamu tidak valid");
            if (f.getOrDefault("guest_telephone", "").isBlank()) throw new Fail("Nomor telepon tamu wajib diisi");
        }
        if (code != null) {
            JSONObject info = couponInfo(coupon(code));
            if (info.getBoolean("used")) throw new Fail("Kupon diskon sudah pernah digunakan");
            if (info.getBoolean("expired")) throw new Fail("Masa berlaku kupon diskon sudah habis");
        }
        Booking t = b.copy();
        t.checkIn = date(in);
        t.checkOut = date(out);
        t.numberOfRooms = count;
        if (code != null) t.coupon = coupon(code).getString("code");
        if (t.coupon != null && invoice(t, "").getInt("total") < 10000)
            throw new Fail("Kupon tidak dapat digunakan karena minimum pembayaran adalah Rp 10.000");
        if (guest) {
            t.guest = new JSONObject();
            for (Map.Entry<String, String> e : f.entrySet())
                if (!e.getKey().equals("coupon_code")) t.guest.put(e.getKey(), e.getValue());
        }
        bookings.put(t.key, t);
        return bookingInfo(t).put("coupon_code", t.coupon == null ? JSONObject.NULL : t.coupon);
    }

    private String delete(String key) {
        if (bookings.remove(key) == null) throw new Fail("Pemesanan tidak ditemukan: " + key);
        return key;
    }

    /** price = nightly price x nights; subtotal = price + surcharge + tax; total = subtotal x rooms - coupon. */
    private JSONObject invoice(Booking b, String base) throws JSONException {
        int nights = (int) ChronoUnit.DAYS.between(b.checkIn, b.checkOut);
        int price = price(b.room) * nights, surcharge = b.room.optInt("surcharge") * nights;
        int tax = (int) Math.round((price + surcharge) * data.getInt("tax_percent") / 100.0);
        int subtotal = price + surcharge + tax;
        int discount = b.coupon == null ? 0 : coupon(b.coupon).getInt("amount");
        return new JSONObject().put("key", b.key).put("hotel_name", b.hotel.getString("name"))
                .put("hotel_photo_url", photoUrl(base, b.hotel.getJSONArray("photos").getString(0)))
                .put("check_in_date", b.checkIn.toString()).put("check_out_date", b.checkOut.toString())
                .put("room_name", b.room.getString("name")).put("number_of_nights", nights)
                .put("currency_symbol", data.getString("currency_symbol"))
                .put("price", price).put("surcharge", surcharge).put("tax", tax).put("subtotal", subtotal)
                .put("number_of_rooms", b.numberOfRooms)
                .put("coupon_code", b.coupon == null ? JSONObject.NULL : b.coupon).put("discount", discount)
                .put("total", subtotal * b.numberOfRooms - discount)
                .put("cancellation_policy", b.hotel.optString("policy", data.getString("cancellation_policy")));
    }

    private JSONObject payment(Booking b, String base) throws JSONException {
        if (!bookingInfo(b).getBoolean("room_available"))
            throw new Fail("Kamar tidak tersedia; pemesanan menunggu konfirmasi hotel");
        if (b.guest == null) throw new Fail("Data tamu belum diisi");
        // A virtual account style code: 8808 and the booking's number (the app makes the BCA code from it).
        return new JSONObject().put("url", base + "/pay/card/" + b.key)
                .put("code", String.format("8808%08d", b.number));
    }

    private Reply cardPage(String key) throws JSONException {
        Booking b = bookings.get(key);
        String body = b == null ? "<p>Pemesanan tidak ditemukan.</p>"
                : "<p>Kode pemesanan: " + html(b.key) + "</p><p>" + html(b.hotel.getString("name")) + ", "
                + html(b.room.getString("name")) + "</p><p>Total: " + html(data.getString("currency_symbol")) + " "
                + String.format(Locale.forLanguageTag("id-ID"), "%,d", invoice(b, "").getInt("total")) + "</p>"
                + "<p>Halaman pengganti: tidak ada pembayaran sungguhan di sini.</p>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pembayaran Kartu Kredit</title></head><body>"
                + "<h1>Pembayaran Kartu Kredit</h1>" + body + "</body></html>";
        return new Reply(b == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JSONObject pending(Booking b, Map<String, String> f) throws JSONException {
        if (!"1".equals(f.get("pending"))) throw new Fail("pending harus 1");
        b.pending = true;
        return bookingInfo(b);
    }

    // ---- users and coupons ----

    private JSONObject login(Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) throw new Fail("Email dan kata sandi wajib diisi");
        for (JSONObject u : objects(data.getJSONArray("users"))) {
            if (u.getString("email").equalsIgnoreCase(email) && u.getString("password").equals(password)) {
                byte[] t = new byte[16];
                random.nextBytes(t);
                StringBuilder token = new StringBuilder();
                for (byte x : t) token.append(String.format("%02x", x));
                return new JSONObject().put("user", new JSONObject().put("email", u.getString("email"))
                        .put("name", u.getString("name")).put("token", token.toString()));
            }
        }
        throw new Fail("Email atau kata sandi salah");
    }

    private JSONObject coupon(String code) throws JSONException {
        for (JSONObject c : objects(data.getJSONArray("coupons")))
            if (c.getString("code").equalsIgnoreCase(code.trim())) return c;
        throw new Fail("Kupon tidak ditemukan: " + code);
    }

    /** expired is counted from the coupon's valid_until against today. */
    private static JSONObject couponInfo(JSONObject c) throws JSONException {
        return new JSONObject().put("code", c.getString("code")).put("amount", c.getInt("amount"))
                .put("used", c.getBoolean("used"))
                .put("expired", LocalDate.now().isAfter(LocalDate.parse(c.getString("valid_until"))));
    }

    // ---- small helpers ----

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    /** A comma list such as "5,4," without its empty items. */
    private static List<String> items(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String i : s.split(",")) if (!i.isBlank()) l.add(i.trim());
        return l;
    }

    private static int number(String s, String name) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(name + " tidak valid: " + s);
        }
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s == null ? "" : s.trim());
        } catch (DateTimeParseException e) {
            throw new Fail("Tanggal tidak valid: " + s);
        }
    }

    private static int nights(String in, String out) {
        long n = ChronoUnit.DAYS.between(date(in), date(out));
        if (n < 1) throw new Fail("Tanggal check-out harus setelah tanggal check-in");
        return (int) n;
    }
}
