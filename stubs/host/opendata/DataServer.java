/*
 * Local stand-in for the Dallas open-data server (www.dallasopendata.com, Socrata "/resource/<id>.json"
 * API) and the web geocoding service (maps.googleapis.com "/maps/api/geocode/json"), for runs and
 * tests on this machine. It listens on 127.0.0.1 only and computes every answer from the request and
 * the JSON files in a data folder, which is re-read on each request.
 *
 * Run:  java stubs/host/opendata/DataServer.java [port] [dataDir]   (defaults 8089, stubs/data)
 * Test: DataServer s = DataServer.start(0, dir); ... s.baseUrl() ... s.stop();
 */
package opendata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Only GET requests for /resource/<id>.json and the geocode path are answered. Unlike Socrata, any
 * query parameter other than $where and $order, such as $limit or $select, is ignored, so every
 * matching row comes back rather than a default page of 1000. Unlike the Google geocoding service,
 * no key is needed.
 */
public final class DataServer {

    private static final Pattern DATASET = Pattern.compile("/resource/([A-Za-z0-9_-]+)\\.json");
    private static final String LITERAL = "'((?:[^']|'')*)'"; // SoQL string literal, '' escapes '
    private static final Pattern BETWEEN = Pattern.compile(
            "\\s*(\\w+)\\s+between\\s+" + LITERAL + "\\s+and\\s+" + LITERAL + "\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIKE = Pattern.compile("\\s*(\\w+)\\s+like\\s+" + LITERAL + "\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(?:\\s+(asc|desc))?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)(?:T(\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d{1,9}))?)?");

    private final HttpServer server;
    private final Path dataDir;

    private DataServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving dataDir on 127.0.0.1:port (0 = any free port). */
    public static DataServer start(int port, Path dataDir) {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            DataServer ds = new DataServer(http, dataDir);
            http.createContext("/", ds::handle);
            http.start();
            return ds;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        System.out.println(start(port, dir).baseUrl());
    }

    // ---- HTTP handling ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Matcher m = DATASET.matcher(path);
            boolean get = "GET".equals(ex.getRequestMethod());
            List<Object> rows = get && m.matches() && !m.group(1).equals("gazetteer")
                    ? readArray(m.group(1) + ".json") : null;
            String address = query.get("address");
            if (rows != null) {
                body = query(rows, query);
            } else if (get && path.equals("/maps/api/geocode/json")) {
                if (address == null || address.isBlank()) code = 400;
                body = code == 400 ? obj("results", List.of(), "status", "INVALID_REQUEST",
                        "error_message", "Invalid request. Missing the 'address' parameter.") : geocode(address);
            } else {
                code = 404;
                body = error("not found: " + path);
            }
        } catch (BadRequest e) {
            code = 400;
            body = error(e.getMessage());
        } catch (RuntimeException | IOException e) {
            code = 500;
            body = error(String.valueOf(e));
        }
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            try {
                params.putIfAbsent(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new BadRequest("bad query encoding: " + part);
            }
        }
        return params;
    }

    /** The JSON array in dataDir/name, or null if the file does not exist. */
    @SuppressWarnings("unchecked")
    private List<Object> readArray(String name) throws IOException {
        try {
            Object parsed = Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
            if (!(parsed instanceof List)) throw new IllegalStateException(name + " is not a JSON array");
            return (List<Object>) parsed;
        } catch (NoSuchFileException e) {
            return null;
        }
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String message) { super(message); }
    }

    private static Map<String, Object> error(String message) { return obj("error", true, "message", message); }

    // ---- /resource: $where (between, like) and $order ----

    private static List<Object> query(List<Object> rows, Map<String, String> q) {
        List<Object> out = new ArrayList<>(rows);
        String where = q.get("$where");
        if (where != null) {
            Matcher b = BETWEEN.matcher(where), l = LIKE.matcher(where);
            // $where takes exactly one between or like clause. A compound condition joined with
            // and/or, or any other operator Socrata accepts, gives 400 here.
            if (b.matches()) {
                String lo = key(unquote(b.group(2))), hi = key(unquote(b.group(3)));
                out.removeIf(r -> {
                    String v = key(field(r, b.group(1)));
                    // Values compare as text after ISO padding, so numeric fields order as strings
                    // ("10" before "9"), unlike Socrata's numeric columns.
                    return v == null || v.compareTo(lo) < 0 || v.compareTo(hi) > 0;
                });
            } else if (l.matches()) {
                Pattern like = likePattern(unquote(l.group(2)));
                out.removeIf(r -> {
                    String v = field(r, l.group(1));
                    return v == null || !like.matcher(v).matches();
                });
            } else {
                throw new BadRequest("unsupported $where: " + where);
            }
        }
        String order = q.get("$order");
        if (order != null) {
            Matcher o = ORDER.matcher(order);
            // Only a single column is accepted, whereas Socrata takes a comma-separated list,
            // which gives 400 here.
            if (!o.matches()) throw new BadRequest("unsupported $order: " + order);
            Comparator<String> dir = "desc".equalsIgnoreCase(o.group(2))
                    ? Comparator.reverseOrder() : Comparator.naturalOrder();
            out.sort(Comparator.comparing(r -> key(field(r, o.group(1))), Comparator.nullsLast(dir)));
        }
        return out;
    }

    private static String field(Object row, String name) {
        Object v = row instanceof Map ? ((Map<?, ?>) row).get(name) : null;
        return v == null ? null : v.toString();
    }

    private static String unquote(String literal) { return literal.replace("''", "'"); }

    /** Comparison key: ISO dates/timestamps padded to one form, so '2026-12-18T00:00:00' equals '...00.000'. */
    private static String key(String s) {
        Matcher m = s == null ? null : ISO.matcher(s);
        if (m == null || !m.matches()) return s;
        String frac = m.group(3) == null ? "" : m.group(3);
        return m.group(1) + "T" + (m.group(2) == null ? "00:00:00" : m.group(2)) + "."
                + (frac + "000000000").substring(0, 9);
    }

    /** SQL LIKE: % any run, _ one character, everything else literal, case-sensitive. */
    private static Pattern likePattern(String like) {
        StringBuilder re = new StringBuilder();
        for (char c : like.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL);
    }

    // ---- /maps/api/geocode/json ----

    private Map<String, Object> geocode(String address) throws IOException {
        List<Object> entries = readArray("gazetteer.json");
        String wanted = normalise(address);
        List<Object> results = new ArrayList<>();
        for (Object e : entries == null ? List.of() : entries) {
            String a = field(e, "address");
            // Matching is a case-insensitive substring test on the whitespace-collapsed address,
            // unlike Google's service, which parses and ranks addresses. Results carry only
            // formatted_address, place_id and geometry.location, without address_components or
            // types.
            if (a == null || !normalise(a).contains(wanted)) continue;
            Object location = obj("lat", new BigDecimal(field(e, "lat")), "lng", new BigDecimal(field(e, "lng")));
            results.add(obj("formatted_address", field(e, "formatted_address"), "place_id", field(e, "place_id"),
                    "geometry", obj("location", location)));
        }
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static String normalise(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim(); }

    /** A JSON object from alternating keys and values, in that order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    // ---- minimal JSON reader/writer: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> BigDecimal ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.fail("trailing text");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw fail("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                int k = "nrtbf".indexOf(e);
                if (k >= 0) b.append("\n\r\t\b\f".charAt(k));
                else if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(e); // \" \\ \/
            }
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean peek(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }

        private void expect(char c) { if (!peek(c)) throw fail("expected '" + c + "'"); }

        private IllegalStateException fail(String what) { return new IllegalStateException("JSON: " + what + " at " + i); }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.charAt(b.length() - 1) != '{') b.append(',');
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (Object o : (List<?>) v) {
                    if (b.charAt(b.length() - 1) != '[') b.append(',');
                    write(o, b);
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
