/*
 * A stand-in of the line's server for local runs and tests; it is NOT the real server.
 *
 * It answers the app's calls (GET /<folder>/api.jsp?api=<name>&...) and the two Google map
 * addresses the app uses (geocode and staticmap) from records read out of a JSON data file:
 * one object of tables, each an array of records. On load, "{today}", "{today+N}" and
 * "{today-N}" in the file become that date as yyyy/MM/dd. Every api answer is
 * {"datas":[...],"count":<rows>}; an unknown api gets 404.
 *
 * Most calls are rows of one table, filtered by parameters, optionally limited to a date
 * window, projected and made distinct; those are described by a Spec. The rest (list_service,
 * list_service_place, qry_by_service, qry_by_port, cargoTrack_list, cargoTrack_moreHistory,
 * exchangeRate_by_vessel, list_place with its "ALL" row) are small handlers.
 *
 * Run: java server.LineServer [port] [data file]   (defaults 8080 and stubs/lines.json)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request goes through handle, which answers the two Google map paths directly. Other paths
 * ending in api.jsp look up a handler keyed by the folder segment before api.jsp plus the api
 * parameter. The handler's rows are cut to pageLimit when that is all digits, and send writes them
 * as JSON; any exception becomes a 500 carrying the exception's text.
 */
public class LineServer {

    /** Query parameters by name; a name may repeat (telexRelease sends bl_no several times). */
    private static final class Query {
        final Map<String, List<String>> params = new HashMap<>();

        Query(String raw) {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value.trim());
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** All non-empty values of a parameter. */
        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, List.of())) if (!v.isEmpty()) out.add(v);
            return out;
        }

        /** The first non-empty value, or "". */
        String one(String name) {
            List<String> v = all(name);
            return v.isEmpty() ? "" : v.get(0);
        }
    }

    /**
     * One table-backed call.
     * filters: space-separated tokens, each "param=field" or "param" (same name as the field);
     *   an empty or absent parameter matches all, unless the token starts with '!' (then it must
     *   be given and match); '~' compares ignoring case and treating '_' as ' ';
     *   "field:value" is a fixed condition.
     * dates: "" or "fromParam toParam field" (yyyyMMdd, inclusive) or "duration field".
     * out: "*" for the whole record, else tokens "name=field" or "field".
     */
    private record Spec(String table, String filters, String dates, String out, boolean distinct) {}

    private static final Map<String, Spec> SPECS = new HashMap<>();

    private static void spec(String call, String table, String filters, String dates, String out, boolean distinct) {
        SPECS.put(call, new Spec(table, filters, dates, out, distinct));
    }

    static {
        spec("skd/list_nation", "places", "", "", "nation_name nation_code", true);
        spec("skd/list_place", "places", "nation_code", "", "place_name_e place_code", true);
        spec("skd/list_vsl", "calls", "", "", "name_e vsl_code", true);
        spec("skd/qry_by_vsl", "calls", "vsl_code", "duration s_arr_date",
                "place_name_e place_code i_voy_no e_voy_no status s_arr_date s_arr_time s_bth_date"
                        + " s_bth_time s_dep_date s_dep_time rtrip_code", false);
        spec("telexRelease/telexRelease", "telex", "bl_no", "", "*", false);
        spec("release/bl_vessel_list", "bl_release", "", "", "vsl_name=vessel_name_e", true);
        spec("release/do_vessel_list", "do_release", "", "", "name_e", true);
        spec("release/bl_release", "bl_release", "q_vessel=vessel_name_e q_plr=plr q_place_code=port q_voy=voyage",
                "q_date_s q_date_e issue_date", "*", false);
        spec("release/do_release", "do_release", "q_vessel=name_e q_place_code=place_code",
                "q_date_s q_date_e ob_date", "*", false);
        spec("callSign/vessel_list", "register", "", "", "vsl_name_e", true);
        spec("callSign/call_sign", "register", "q_vsl=vsl_name_e", "", "*", false);
        spec("callSign/register_no", "register", "q_exp=import_export q_vsl=vsl_name_e q_i_voyage=i_voyage",
                "q_e_close_date_s q_e_close_date_e e_close_date", "*", false);
        spec("booking/login", "accounts", "!company_id !account !password", "", "account_seq", false);
        spec("booking/qry_booking", "bookings", "!company_id !user_account_seq=account_seq",
                "date_from date_to etd", "*", false);
        spec("exchangeRate/nation_list_by_vessel", "rates", "", "", "nation_name_e nation_code", true);
        spec("exchangeRate/whl_vessel_list", "rates", "own:true", "", "name_e=vessel_name vsl_code", true);
        spec("exchangeRate/others_vessel_list", "rates", "own:false", "", "name_e=vessel_name vsl_code", true);
        spec("exchangeRate/port_list", "rates", "q_nation=nation_code", "", "port_name port", true);
        spec("freeTime/fm_nation_list", "free_time", "", "", "fm_nation_name=load_nation_name fm_nation", true);
        spec("freeTime/to_nation_list", "free_time", "", "", "to_nation_name=disc_nation_name to_nation", true);
        spec("freeTime/fm_nation_port_list", "free_time", "fm_nation", "", "pol_name=load_place_name pol", true);
        spec("freeTime/to_nation_port_list", "free_time", "to_nation", "", "pod pod_name=disc_place_name", true);
        spec("freeTime/free_time_list", "free_time", "exp_imp fm_nation pol to_nation pod ctnr_type", "", "*", false);
        spec("network/list_nation", "offices", "~continent", "", "nation_name nation_code", true);
        spec("network/list_city", "offices", "nation_code", "", "city", true);
        spec("network/list_office", "offices", "nation_code city", "", "*", false);
        spec("website/list_website", "websites", "", "", "*", false);
    }

    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.BASIC_ISO_DATE; // yyyyMMdd
    private static final Pattern TODAY = Pattern.compile("\\{today(?:([+-])(\\d+))?\\}");

    private final JSONObject data;
    private final Map<String, Function<Query, List<JSONObject>>> handlers = new HashMap<>();
    private HttpServer http;

    private LineServer(JSONObject data) {
        this.data = data;
        handlers.put("skd/list_service", this::listService);
        handlers.put("skd/list_service_place", this::listServicePlace);
        handlers.put("skd/qry_by_service", this::qryByService);
        handlers.put("skd/qry_by_port", this::qryByPort);
        handlers.put("cargoTrack/cargoTrack_list", this::cargoTrackList);
        handlers.put("cargoTrack/cargoTrack_moreHistory", this::cargoHistory);
        handlers.put("exchangeRate/exchangeRate_by_vessel", q -> select(new Spec("rates",
                "q_vessel=vsl_code q_exp=exp q_nation=nation_code q_place_code=port",
                "q_date_s q_date_e " + ("E".equalsIgnoreCase(q.one("q_exp")) ? "obdate" : "eta"),
                "vessel_name vsl_code tfc_code eta obdate ex_rate curr", false), q));
        // The line's server lists "ALL" (empty code: every port of the nation) before a nation's places.
        handlers.put("skd/list_place", q -> {
            List<JSONObject> rows = new ArrayList<>(List.of(obj("place_name_e", "ALL", "place_code", "")));
            rows.addAll(select(SPECS.get("skd/list_place"), q));
            return rows;
        });
        SPECS.forEach((call, spec) -> handlers.putIfAbsent(call, q -> select(spec, q)));
    }

    /** Loads the data file and starts serving on 127.0.0.1 (port 0 = any free port). */
    public static LineServer start(int port, File dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String text = Files.readString(dataFile.toPath(), StandardCharsets.UTF_8);
        LocalDate today = LocalDate.now();
        text = TODAY.matcher(text).replaceAll(m -> {
            long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
            return today.plusDays("-".equals(m.group(1)) ? -n : n).format(SLASHED);
        });
        LineServer server;
        try {
            server = new LineServer(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/lines.json");
        System.out.println("Line server stand-in at " + start(port, file).url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Query q = new Query(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/maps/api/geocode/json")) {
                send(ex, 200, "application/json; charset=utf-8", geocode(q.one("address")).toString());
            } else if (path.endsWith("/maps/api/staticmap")) {
                send(ex, 200, "image/png", placeholderPng());
            } else {
                String[] seg = path.split("/");
                int n = seg.length;
                Function<Query, List<JSONObject>> h = n >= 2 && seg[n - 1].equals("api.jsp")
                        ? handlers.get(seg[n - 2] + "/" + q.one("api")) : null;
                if (h == null) {
                    send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"unknown api\"}");
                    return;
                }
                List<JSONObject> rows = h.apply(q);
                int limit = q.one("pageLimit").matches("\\d+") ? Integer.parseInt(q.one("pageLimit")) : -1;
                if (limit >= 0 && rows.size() > limit) rows = rows.subList(0, limit);
                JSONObject answer = new JSONObject().put("datas", new JSONArray(rows)).put("count", rows.size());
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- generic selection ----

    private List<JSONObject> table(String name) {
        JSONArray array = data.optJSONArray(name);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) rows.add(array.optJSONObject(i));
        return rows;
    }

    /** Rows of the spec's table that pass its filters and date window, projected. */
    private List<JSONObject> select(Spec spec, Query q) {
        List<JSONObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JSONObject r : table(spec.table())) {
            if (!passes(r, spec, q)) continue;
            JSONObject row = project(r, spec.out());
            if (!spec.distinct() || seen.add(row.toString())) out.add(row);
        }
        return out;
    }

    private static boolean passes(JSONObject r, Spec spec, Query q) {
        for (String token : spec.filters().split(" ")) {
            if (token.isEmpty()) continue;
            int colon = token.indexOf(':');
            if (colon > 0) {
                if (!str(r, token.substring(0, colon)).equals(token.substring(colon + 1))) return false;
                continue;
            }
            boolean required = token.startsWith("!"), loose = token.startsWith("~");
            if (required || loose) token = token.substring(1);
            int eq = token.indexOf('=');
            String param = eq < 0 ? token : token.substring(0, eq), field = token.substring(eq + 1);
            List<String> wanted = q.all(param);
            if (wanted.isEmpty() && !required) continue;
            if (wanted.stream().noneMatch(w -> loose ? norm(w).equals(norm(str(r, field))) : w.equals(str(r, field))))
                return false;
        }
        String[] d = spec.dates().split(" ");
        if (d.length == 3) return inRange(str(r, d[2]), day(q.one(d[0])), day(q.one(d[1])));
        if (d.length == 2) return inWeeks(str(r, d[1]), q);
        return true;
    }

    private static JSONObject project(JSONObject r, String out) {
        JSONObject row = new JSONObject();
        try {
            if (out.equals("*")) {
                for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                    String k = it.next();
                    row.put(k, r.get(k));
                }
            } else {
                for (String token : out.split(" ")) {
                    int eq = token.indexOf('=');
                    Object v = r.opt(token.substring(eq + 1));
                    row.put(eq < 0 ? token : token.substring(0, eq), v == null ? "" : v);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    private static String str(JSONObject r, String field) {
        Object v = r.opt(field);
        return v == null ? "" : String.valueOf(v);
    }

    private static String norm(String s) {
        return s.replace('_', ' ').trim().toLowerCase();
    }

    // ---- dates ----

    /** yyyyMMdd of a date value or query date ("" stays ""). */
    private static String day(String value) {
        String s = value.length() > 10 ? value.substring(0, 10) : value;
        return s.replace("/", "").replace("-", "");
    }

    /** Whether a record date lies in [from, to]; an empty bound is open. */
    private static boolean inRange(String date, String from, String to) {
        String d = day(date);
        return (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
    }

    /** duration=N: from today to today + 7·N days; absent or empty matches all. */
    private static boolean inWeeks(String date, Query q) {
        String n = q.one("duration");
        if (!n.matches("\\d+")) return true;
        LocalDate today = LocalDate.now();
        return inRange(date, today.format(PLAIN), today.plusDays(7L * Integer.parseInt(n)).format(PLAIN));
    }

    // ---- special handlers ----

    private List<JSONObject> listService(Query q) {
        Map<String, JSONArray> areas = new LinkedHashMap<>();
        for (JSONObject s : table("services"))
            areas.computeIfAbsent(str(s, "area"), k -> new JSONArray()).put(project(s, "srv_name srv_code bound"));
        List<JSONObject> rows = new ArrayList<>();
        areas.forEach((area, services) -> rows.add(obj("area", area, "services", services)));
        return rows;
    }

    private List<JSONObject> listServicePlace(Query q) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : select(new Spec("services", "srv_code bound", "", "*", false), q)) {
            JSONArray route = s.optJSONArray("route");
            for (int i = 0; route != null && i < route.length(); i++)
                rows.add(project(route.optJSONObject(i), "place_code place_name"));
        }
        return rows;
    }

    /** One row per (vessel, voyage): vsl_name, voyage and {eta, etd} under each place code. */
    private List<JSONObject> qryByService(Query q) {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject c : select(new Spec("calls", "srv_code bound", "duration s_arr_date", "*", false), q)) {
            JSONObject row = groups.computeIfAbsent(str(c, "name_e") + "\n" + str(c, "voyage"),
                    k -> obj("vsl_name", str(c, "name_e"), "voyage", str(c, "voyage")));
            put(row, str(c, "place_code"), obj("eta", str(c, "s_arr_date"), "etd", str(c, "s_dep_date")));
        }
        return new ArrayList<>(groups.values());
    }

    /** Direct sailings: a call A in the from nation/port, then a later call B of the same voyage on the to side. */
    private List<JSONObject> qryByPort(Query q) {
        Map<String, String> nationOf = new HashMap<>();
        for (JSONObject p : table("places")) nationOf.put(str(p, "place_code"), str(p, "nation_code"));
        Map<String, List<JSONObject>> voyages = new LinkedHashMap<>();
        for (JSONObject c : table("calls"))
            voyages.computeIfAbsent(str(c, "vsl_code") + "\n" + str(c, "voyage"), k -> new ArrayList<>()).add(c);
        List<JSONObject> rows = new ArrayList<>();
        for (List<JSONObject> calls : voyages.values()) {
            for (int i = 0; i < calls.size(); i++) {
                JSONObject a = calls.get(i);
                if (!at(a, nationOf, q.one("fm_nation_code"), q.one("fm_place_code"))
                        || !inWeeks(str(a, "s_dep_date"), q)) continue;
                for (JSONObject b : calls.subList(i + 1, calls.size())) {
                    if (!at(b, nationOf, q.one("to_nation_code"), q.one("to_place_code"))) continue;
                    long days = ChronoUnit.DAYS.between(date(str(a, "s_dep_date")), date(str(b, "s_arr_date")));
                    rows.add(obj("dept_port_name", str(a, "place_name_e"), "dept_vessel", str(a, "name_e"),
                            "dept_voyage", str(a, "e_voy_no"), "dept_date", str(a, "s_dep_date"),
                            "ts_port_name", "", "arr_port_name", str(b, "place_name_e"),
                            "arr_vessel", str(b, "name_e"), "arr_voyage", str(b, "i_voy_no"),
                            "arr_date", str(b, "s_arr_date"), "transit_time", String.valueOf(days)));
                }
            }
        }
        return rows;
    }

    private static boolean at(JSONObject call, Map<String, String> nationOf, String nation, String place) {
        String code = str(call, "place_code");
        return (nation.isEmpty() || nation.equals(nationOf.get(code))) && (place.isEmpty() || place.equals(code));
    }

    private static LocalDate date(String value) {
        return LocalDate.parse(day(value), PLAIN);
    }

    /** The latest event of each container of the B/L, one row per container in first-seen order. */
    private List<JSONObject> cargoTrackList(Query q) {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject e : select(new Spec("cargo", "bl_no", "", "*", false), q))
            latest.merge(str(e, "ctnr_no"), e,
                    (old, e2) -> str(e2, "ctnr_date").compareTo(str(old, "ctnr_date")) > 0 ? e2 : old);
        return new ArrayList<>(latest.values());
    }

    /** A container's events, newest first. */
    private List<JSONObject> cargoHistory(Query q) {
        List<JSONObject> rows = select(new Spec("cargo", "ctnr_no", "", "*", false), q);
        rows.sort(Collections.reverseOrder((x, y) -> str(x, "ctnr_date").compareTo(str(y, "ctnr_date"))));
        return rows;
    }

    // ---- Google map addresses ----

    private JSONObject geocode(String address) {
        for (JSONObject p : table("places")) {
            if (address.equalsIgnoreCase(str(p, "place_name_e") + ", " + str(p, "nation_name"))) {
                JSONObject location = obj("lat", p.opt("lat"), "lng", p.opt("lng"));
                JSONArray results = new JSONArray().put(obj("geometry", obj("location", location)));
                return obj("status", "OK", "results", results);
            }
        }
        return obj("status", "ZERO_RESULTS", "results", new JSONArray());
    }

    /**
     * Google's Static Maps service draws a map for the requested center, zoom, size and markers.
     * This stub ignores all of those parameters and always returns the same 64 by 64 PNG filled
     * with one flat colour.
     */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9ec5e8));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- JSON helpers ----

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) put(o, (String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
