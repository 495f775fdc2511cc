/*
 * Part of the backend stand-in (see BackendServer): the in-memory store, seeded from
 * data/seed.json (collection name -> list of objects), and the route table data/routes.json,
 * which maps each path to a spec (or to a list of specs, the first whose "if" params match):
 *   "open": true      no login needed (otherwise a request without a logged-in session gets code "2")
 *   "fn": name        a named action in Actions, for what the table can't say
 *   "do": save        stores the request's JSON body (Base64 pictures become uploads) in "coll";
 *                     "key" field gets a new id; "set" values are written, "init" ones only if
 *                     missing; "upsert": [fields] merges into an item with the same values
 *   "do": list        items of "coll" matching "where" (field: value, "!field" must differ),
 *                     "before"/"after" (field below/above the value), sorted by "order"
 *                     ("-field" descending), cut to "limit", fields copied by "map" (new: old);
 *                     "as": list (default), one (first, or "default"), page ({rows, records}),
 *                     count, flag ("1"/"0"), bool, ok (no data); "pick": one field of each item;
 *                     "ifNone"/"ifAny": [code, message] to fail with
 *   "do": update      "set" on the items matching "where"; "do": delete removes them
 *   after a save, update or delete: "then" (another spec), "data" (a value), or "reply": key | item
 * Values: "$p.x" request parameter ("$p.x[]" split on commas; a blank one filters nothing in a
 * list), "$u.x" field of the logged-in account ("$u.blockCodes", "$u.houseCodes": where it lives),
 * "$b.x" field of the item being saved, "$h.x" field of the house its houseCode names, "$now",
 * "$id" (the saved key, also inside a text).
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class Store {

    static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private final Map<String, List<Map<String, Object>>> colls = new LinkedHashMap<>();
    private final Map<String, Object> routes;
    private long nextId = 100000;

    Store(Path dataDir) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) read(dataDir.resolve("seed.json"));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) colls.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
        }
        for (Map<String, Object> account : coll("accounts")) {
            account.put("_md5", Actions.md5((String) account.remove("password")));
        }
        routes = (Map<String, Object>) read(dataDir.resolve("routes.json"));
    }

    private static Object read(Path file) throws IOException {
        return BackendServer.GSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Object.class);
    }

    static String date(Date d) {
        return new SimpleDateFormat(DATE_PATTERN).format(d);
    }

    List<Map<String, Object>> coll(String name) {
        return colls.computeIfAbsent(name, k -> new ArrayList<>());
    }

    long newId() {
        return nextId++;
    }

    Map<String, Object> account(String phone) {
        for (Map<String, Object> a : coll("accounts")) {
            if (phone != null && phone.equals(a.get("loginNumber"))) return a;
        }
        return null;
    }

    // ---- dispatch ----

    Reply dispatch(BackendServer server, Req req) {
        Object entry = routes.get(req.path);
        if (entry instanceof List) {
            Object chosen = null;
            for (Object alt : (List<Object>) entry) {
                Map<String, Object> cond = (Map<String, Object>) ((Map<String, Object>) alt).get("if");
                if (cond == null || matchesParams(cond, req)) {
                    chosen = alt;
                    break;
                }
            }
            entry = chosen;
        }
        if (entry == null) return Reply.fail("404", "接口不存在：" + req.path);
        Map<String, Object> route = (Map<String, Object>) entry;
        req.user = account(req.session.phone);
        if (req.user == null && !Boolean.TRUE.equals(route.get("open"))) {
            return Reply.fail("2", "会话已失效，请重新登录");
        }
        if (route.containsKey("fn")) return server.actions.call((String) route.get("fn"), req);
        return run(server, route, req);
    }

    private static boolean matchesParams(Map<String, Object> cond, Req req) {
        for (Map.Entry<String, Object> c : cond.entrySet()) {
            if (!String.valueOf(c.getValue()).equals(req.p(c.getKey()))) return false;
        }
        return true;
    }

    Reply run(BackendServer server, Map<String, Object> r, Req req) {
        String op = String.valueOf(r.get("do"));
        switch (op) {
            case "save": {
                Map<String, Object> item = save(server, r, req);
                return then(server, r, req, item);
            }
            case "list":
                return answer(r, req, select(r, req, coll((String) r.get("coll")), true));
            case "update": {
                List<Map<String, Object>> hits = select(r, req, coll((String) r.get("coll")), false);
                if (hits.isEmpty() && r.containsKey("ifNone")) return failure(r.get("ifNone"));
                for (Map<String, Object> hit : hits) apply(r.get("set"), req, hit, true);
                return then(server, r, req, hits.isEmpty() ? null : hits.get(0));
            }
            case "delete": {
                List<Map<String, Object>> hits = select(r, req, coll((String) r.get("coll")), false);
                coll((String) r.get("coll")).removeAll(hits);
                return then(server, r, req, null);
            }
            default:
                return Reply.fail("500", "路由表错误：" + op);
        }
    }

    /** What a save, update or delete answers: "then" runs another spec; else "reply" or "data". */
    private Reply then(BackendServer server, Map<String, Object> r, Req req, Map<String, Object> item) {
        if (r.containsKey("then")) return run(server, (Map<String, Object>) r.get("then"), req);
        if (r.containsKey("data")) return Reply.ok(eval(r.get("data"), req, item));
        String reply = String.valueOf(r.get("reply"));
        if (item != null && reply.equals("key")) return Reply.ok(str(item.get(r.get("key"))));
        if (item != null && reply.equals("item")) return Reply.ok(item);
        return Reply.ok(null);
    }

    /** Stores the request's body (or an empty item) with the route's "set" and "init" values. */
    Map<String, Object> save(BackendServer server, Map<String, Object> r, Req req) {
        Map<String, Object> item = new LinkedHashMap<>();
        if (req.body instanceof Map) item.putAll((Map<String, Object>) req.body);
        else if (req.body != null) item.put("items", req.body);
        storeImages(server, req.base, item);
        String key = (String) r.get("key");
        List<Map<String, Object>> coll = coll((String) r.get("coll"));
        if (key != null && isBlank(item.get(key))) item.put(key, newId());
        if (key != null) req.id = item.get(key);
        apply(r.get("set"), req, item, true);
        apply(r.get("init"), req, item, false);
        Map<String, Object> existing = null;
        for (Map<String, Object> old : coll) {
            boolean sameKey = key != null && !isBlank(item.get(key)) && str(item.get(key)).equals(str(old.get(key)));
            boolean sameFields = r.get("upsert") != null;
            if (sameFields) {
                for (Object f : (List<Object>) r.get("upsert")) {
                    sameFields &= String.valueOf(str(item.get(f))).equals(String.valueOf(str(old.get(f))));
                }
            }
            if (sameKey || sameFields) {
                existing = old;
                break;
            }
        }
        if (existing == null) {
            coll.add(item);
            return item;
        }
        for (Map.Entry<String, Object> e : item.entrySet()) {
            if ((key == null || !key.equals(e.getKey())) && e.getValue() != null) existing.put(e.getKey(), e.getValue());
        }
        return existing;
    }

    private void apply(Object set, Req req, Map<String, Object> item, boolean overwrite) {
        if (set == null) return;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) set).entrySet()) {
            if (!overwrite && !isBlank(item.get(e.getKey()))) continue;
            Object v = eval(e.getValue(), req, item);
            // A blank request parameter means "not given": a date field must not become "".
            if (String.valueOf(e.getValue()).startsWith("$p.") && isBlank(v)) v = null;
            item.put(e.getKey(), v);
        }
    }

    /** Base64 pictures in a saved object become uploads; the field then holds their URL. */
    void storeImages(BackendServer server, String base, Map<String, Object> item) {
        for (Map.Entry<String, Object> e : item.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                String url = image(server, base, (String) v);
                if (url != null) e.setValue(url);
            } else if (v instanceof List) {
                List<Object> list = (List<Object>) v;
                for (int i = 0; i < list.size(); i++) {
                    String url = list.get(i) instanceof String ? image(server, base, (String) list.get(i)) : null;
                    if (url != null) list.set(i, url);
                }
            }
        }
    }

    /** The URL (base + "/upload/...") of a Base64 JPEG, PNG or GIF, or null if s is none of them. */
    static String image(BackendServer server, String base, String s) {
        // A JPEG's Base64 starts with "/9j/", a served path with "/".
        if (s.length() < 64 || s.startsWith("http") || s.startsWith("/") && !s.startsWith("/9j/") || s.startsWith("{")) return null;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String ext = imageType(bytes);
        return ext == null ? null : base + server.keepUpload(bytes, ext);
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        return null;
    }

    // ---- selection ----

    /**
     * Items matching "where" (field: value; a "!field" must differ), "before" and "after", in
     * "order". A list skips the tests whose request parameter is blank; an update or delete doesn't.
     */
    List<Map<String, Object>> select(Map<String, Object> r, Req req, List<Map<String, Object>> from, boolean skipBlank) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> where = (Map<String, Object>) r.get("where");
        Map<String, Object> before = (Map<String, Object>) r.get("before");
        Map<String, Object> after = (Map<String, Object>) r.get("after");
        next:
        for (Map<String, Object> item : from) {
            if (where != null) {
                for (Map.Entry<String, Object> w : where.entrySet()) {
                    Object want = eval(w.getValue(), req, null);
                    if (skipBlank && skipped(w.getValue(), want)) continue;
                    boolean negate = w.getKey().startsWith("!");
                    String field = negate ? w.getKey().substring(1) : w.getKey();
                    if (matches(item.get(field), want) == negate) continue next;
                }
            }
            if (!compare(before, req, item, -1) || !compare(after, req, item, 1)) continue;
            out.add(item);
        }
        String order = (String) r.get("order");
        if (order != null) {
            boolean desc = order.startsWith("-");
            String field = desc ? order.substring(1) : order;
            out.sort((a, b) -> (desc ? -1 : 1) * compareValues(a.get(field), b.get(field)));
        }
        return out;
    }

    private boolean compare(Map<String, Object> spec, Req req, Map<String, Object> item, int sign) {
        if (spec == null) return true;
        for (Map.Entry<String, Object> c : spec.entrySet()) {
            Object limit = eval(c.getValue(), req, null);
            if (skipped(c.getValue(), limit)) continue;
            String have = str(item.get(c.getKey()));
            String bound = str(limit);
            if (have == null) return false;
            int n = Math.min(have.length(), bound.length());
            if (Integer.signum(have.substring(0, n).compareTo(bound.substring(0, n))) != sign) return false;
        }
        return true;
    }

    /** A request parameter that is absent or blank does not filter. */
    private static boolean skipped(Object expr, Object value) {
        return String.valueOf(expr).startsWith("$p.") && (isBlank(value)
                || (value instanceof Collection && ((Collection<?>) value).isEmpty()));
    }

    private static boolean matches(Object have, Object want) {
        if (want instanceof Collection) {
            for (Object w : (Collection<Object>) want) {
                if (String.valueOf(str(w)).equals(str(have))) return true;
            }
            return false;
        }
        return String.valueOf(str(want)).equals(str(have));
    }

    static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(str(a)).compareTo(String.valueOf(str(b)));
    }

    /** Shapes a selection as the route's "as" says, after "ifNone"/"ifAny", "limit", "map" and "pick". */
    Reply answer(Map<String, Object> r, Req req, List<Map<String, Object>> items) {
        if (items.isEmpty() && r.containsKey("ifNone")) return failure(r.get("ifNone"));
        if (!items.isEmpty() && r.containsKey("ifAny")) return failure(r.get("ifAny"));
        int total = items.size();
        Object limit = eval(r.get("limit"), req, null);
        if (!isBlank(limit)) items = items.subList(0, Math.min(items.size(), (int) Double.parseDouble(str(limit))));
        List<Object> shaped = new ArrayList<>();
        for (Map<String, Object> item : items) shaped.add(shape(r, item));
        String as = r.containsKey("as") ? (String) r.get("as") : "list";
        switch (as) {
            case "one":
                return Reply.ok(shaped.isEmpty() ? eval(r.get("default"), req, null) : shaped.get(0));
            case "page": {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("rows", shaped);
                page.put("records", total);
                return Reply.ok(page);
            }
            case "count":
                return Reply.ok(String.valueOf(total));
            case "flag":
                return Reply.ok(total > 0 ? "1" : "0");
            case "bool":
                return Reply.ok(total > 0);
            case "ok":
                return Reply.ok(null);
            default:
                return Reply.ok(shaped);
        }
    }

    private static Object shape(Map<String, Object> r, Map<String, Object> item) {
        if (r.containsKey("pick")) return item.get(r.get("pick"));
        Map<String, Object> copy = new LinkedHashMap<>(item);
        Map<String, Object> map = (Map<String, Object>) r.get("map");
        if (map != null) {
            for (Map.Entry<String, Object> m : map.entrySet()) copy.put(m.getKey(), item.get(m.getValue()));
        }
        return copy;
    }

    static Reply failure(Object spec) {
        List<Object> codeAndMessage = (List<Object>) spec;
        return Reply.fail(String.valueOf(codeAndMessage.get(0)), String.valueOf(codeAndMessage.get(1)));
    }

    // ---- values ----

    /** "$p.x" request parameter ("[]" splits on commas), "$u.x" the account, "$b.x" the item, "$h.x" its house, "$now", "$id". */
    Object eval(Object expr, Req req, Map<String, Object> item) {
        if (!(expr instanceof String)) return expr;
        String s = (String) expr;
        if (s.startsWith("$p.")) {
            boolean split = s.endsWith("[]");
            String v = req.p(s.substring(3, split ? s.length() - 2 : s.length()));
            if (!split || v == null) return v;
            List<String> parts = new ArrayList<>();
            for (String part : v.split(",")) if (!part.trim().isEmpty()) parts.add(part.trim());
            return parts;
        }
        if (s.startsWith("$u.")) return userValue(req, s.substring(3));
        if (s.startsWith("$b.")) return item == null ? null : item.get(s.substring(3));
        if (s.startsWith("$h.")) {
            for (Map<String, Object> h : coll("houses")) if (item != null && same(item.get("houseCode"), h.get("houseCode"))) return h.get(s.substring(3));
            return null;
        }
        if (s.equals("$now")) return BackendServer.now();
        if (s.contains("$id")) return s.equals("$id") ? req.id : s.replace("$id", String.valueOf(str(req.id)));
        return s;
    }

    /** A field of the logged-in account, or "blockCodes"/"houseCodes" of the houses it lives in. */
    Object userValue(Req req, String name) {
        if (req.user == null) return null;
        if (name.equals("blockCodes") || name.equals("houseCodes")) {
            List<Object> codes = new ArrayList<>();
            String field = name.equals("blockCodes") ? "blockCode" : "houseCode";
            for (Map<String, Object> live : coll("lives")) {
                if (req.user.get("loginNumber").equals(live.get("loginNumber")) && !codes.contains(live.get(field))) {
                    codes.add(live.get(field));
                }
            }
            return codes;
        }
        return req.user.get(name);
    }

    static String str(Object v) {
        if (v == null) return null;
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    /** Equal as text, so that 2001 and "2001" are the same id; null is never the same. */
    static boolean same(Object a, Object b) {
        return a != null && b != null && str(a).equals(str(b));
    }

    static boolean isBlank(Object v) {
        return v == null || String.valueOf(v).trim().isEmpty();
    }

    /** A copy of data without the store's private fields (names starting with "_"). */
    static Object visible(Object data) {
        if (data instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                if (!e.getKey().startsWith("_")) copy.put(e.getKey(), visible(e.getValue()));
            }
            return copy;
        }
        if (data instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Iterator<?> it = ((Collection<?>) data).iterator(); it.hasNext(); ) copy.add(visible(it.next()));
            return copy;
        }
        return data;
    }
}
