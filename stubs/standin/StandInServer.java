/*
 * Server stand-in: one HTTP server on this machine that answers every endpoint the app calls on
 * its hosts (the real servers can't be reached here). The app reaches it through the JVM proxy
 * settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>; routing is by request path. Its
 * state lives in memory, is loaded at start from seed.json beside this file, and every answer is
 * computed from that state and the request.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Every request goes through handle, which serves stored files directly or asks the single Store
 * for a JSON answer. start builds a fresh Store from the seed each time, so state changed by
 * earlier requests or tests is lost on restart.
 */
public class StandInServer {

    /**
     * Draws the six-digit verification codes and the numeric part of the ids that registration
     * creates.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Set by start and cleared by stop; both methods are synchronized on the class, so they cannot
     * interleave.
     */
    private static HttpServer server;
    /**
     * Replaced on each start and never cleared by stop, so store() still returns the last state
     * after the server stops.
     */
    private static Store store;

    /** Starts the server on 127.0.0.1 (0 = any free port) with the seed's state; returns the port. */
    public static synchronized int start(int port) throws IOException {
        // Closes any server from an earlier start before binding again, so calling start twice
        // with the same port does not fail on a busy port.
        stop();
        store = new Store(loadSeed());
        // Binds to the loopback address only, and a backlog of 0 lets the JDK pick its default
        // queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root catches every path; handle does the routing itself.
        server.createContext("/", StandInServer::handle);
        server.start();
        // Reads back the bound port, which differs from the argument when 0 asked for any free
        // port.
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for exchanges still in
            // progress.
            server.stop(0);
            server = null;
        }
    }

    /** The live state, for a test that arranges what the server holds. */
    public static Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the server listens on 8089; a non-numeric argument makes parseInt
        // throw before anything starts.
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }

    private static JSONObject loadSeed() throws IOException {
        // seed.json is looked up on the classpath relative to this class's package.
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read reports end of stream (-1) or returns 0, growing the output as needed.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A RuntimeException from parsing or from an endpoint becomes a 500 answer, and IOException
     * passes to the HttpServer. The exchange is closed in every case.
     */
    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Request req = new Request(ex);
            byte[] body;
            String type = "application/json;charset=utf-8";
            int status = 200;
            // File paths keep everything after the second slash as the file name: "/icon/a/b.jpg"
            // looks up "a/b.jpg".
            if (path.startsWith("/icon/") || path.startsWith("/app_apk/")) {
                // store.file is synchronized on the Store, the same monitor the JSON branch locks,
                // so reads never overlap an upload.
                body = store.file(path.substring(path.indexOf('/', 1) + 1));
                type = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                // Only the last path segment selects the endpoint, so "/x/y/login.do" and
                // "/login.do" give the same answer whatever the host or prefix.
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                Object answer;
                // Endpoints change the Store's shared JSONArrays, so each answer runs while
                // holding the Store's monitor, one request at a time.
                synchronized (store) {
                    answer = store.answer(endpoint, req);
                }
                // answer returns null only from its default case, for an endpoint name it does not
                // know.
                if (answer == null) {
                    status = 404;
                    answer = Store.error(404, "no such endpoint: " + path);
                }
                // Errors the endpoints report are still sent with HTTP 200; only the code field
                // inside the body carries them.
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // With HttpServer a length of 0 selects chunked encoding, so the empty 404 body is
            // sent as a chunked response with no data.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            // The exception's toString, class name included, becomes the description of the 500
            // body.
            byte[] body = JSON.toJSONString(Store.error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** A request's parameters: query string, url-encoded body and multipart fields and files. */
    static class Request {
        /**
         * One value per name: a later occurrence replaces an earlier one, so a body field
         * overrides a query field of the same name.
         */
        final Map<String, String> params = new HashMap<>();
        /**
         * Uploaded file contents keyed by the form field name, not by the file name.
         */
        final Map<String, byte[]> files = new HashMap<>();

        /**
         * The query is parsed before the body, which gives body parameters precedence on duplicate
         * names.
         */
        Request(HttpExchange ex) throws IOException {
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                // Takes all text after "boundary=" and strips quotes: `multipart/form-data;
                // boundary="xy"` gives xy.
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                // Any other non-empty body is read as url-encoded form data, whatever its
                // Content-Type says.
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        /**
         * A null query is skipped. Pairs without "=" or with an empty name are dropped:
         * "a=1&b&=2&c=" gives a="1" and c="".
         */
        private void parseQuery(String q) throws IOException {
            if (q == null) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            // ISO-8859-1 maps each byte to exactly one char and back, so binary file data survives
            // the string split and is restored byte for byte at the getBytes below.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            // The preamble before the first delimiter and the closing "--" piece have no blank
            // line after headers and are skipped by the check below.
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                // Drops the CRLF that precedes the next delimiter, so it is not counted as part of
                // the content.
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                // A part that names a filename goes into files; any other part becomes a text
                // parameter decoded as UTF-8.
                if (head.contains("filename=")) {
                    files.put(name.group(1), bytes);
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        String get(String name) {
            return params.get(name);
        }

        /**
         * Missing or empty values give def; a non-numeric value throws NumberFormatException,
         * which handle turns into a 500.
         */
        int getInt(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    /** The server's data and the endpoints' rules. */
    public static class Store {
        /**
         * All but feedback and fixes are the seed's own arrays, and the endpoints change them in
         * place.
         */
        private final JSONArray users, equips, follows, applies, fixes, fences, messages, packages, orders, feedback;
        private final JSONObject version;
        private final Map<String, byte[]> files = new HashMap<>();

        /**
         * Turns the seed's relative times into dates counted back from today, so data stays recent
         * on whatever day the server starts.
         */
        Store(JSONObject seed) {
            users = seed.getJSONArray("users");
            equips = seed.getJSONArray("equips");
            follows = seed.getJSONArray("follows");
            applies = seed.getJSONArray("applies");
            fences = seed.getJSONArray("fences");
            messages = seed.getJSONArray("messages");
            packages = seed.getJSONArray("packages");
            orders = seed.getJSONArray("orders");
            feedback = new JSONArray();
            version = seed.getJSONObject("version");
            fixes = new JSONArray();
            // Each fix is copied: daysAgo 1 with time "08:30:00" becomes createTime "<yesterday>
            // 08:30:00", and the two source keys are removed.
            for (Object o : seed.getJSONArray("fixes")) {
                JSONObject f = (JSONObject) o;
                JSONObject fix = new JSONObject(f);
                fix.put("createTime", dayTime(f.getIntValue("daysAgo"), f.getString("time")));
                fix.remove("daysAgo");
                fix.remove("time");
                fixes.add(fix);
            }
            // Messages and orders are changed in place and keep their daysAgo and time keys beside
            // the computed time.
            for (Object o : messages) {
                JSONObject m = (JSONObject) o;
                m.put("sendTime", dayTime(m.getIntValue("daysAgo"), m.getString("time")));
            }
            for (Object o : orders) {
                JSONObject m = (JSONObject) o;
                m.put("createTime", dayTime(m.getIntValue("daysAgo"), m.getString("time")));
            }
            // Each seeded file's value is stored as the UTF-8 bytes of its text form.
            for (Map.Entry<String, Object> e : seed.getJSONObject("files").entrySet()) {
                files.put(e.getKey(), String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8));
            }
        }

        /**
         * These accessors hand out the live objects, not copies, so changes a test makes show in
         * the next request.
         */
        public JSONObject equip(String equipId) {
            return find(equips, "equipId", equipId);
        }

        public JSONArray messages() {
            return messages;
        }

        public JSONArray fixes() {
            return fixes;
        }

        public JSONArray orders() {
            return orders;
        }

        public JSONObject version() {
            return version;
        }

        public JSONArray feedback() {
            return feedback;
        }

        /**
         * Today's local date minus daysAgo days, followed by time exactly as given.
         */
        private static String dayTime(int daysAgo, String time) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -daysAgo);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()) + " " + time;
        }

        private static String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        }

        /**
         * The order-keeping JSONObject sends keys as state, code, description, results; results is
         * left out when null.
         */
        static JSONObject ok(Object results) {
            JSONObject o = new JSONObject(true);
            o.put("state", "success");
            o.put("code", 200);
            o.put("description", "成功");
            if (results != null) {
                o.put("results", results);
            }
            return o;
        }

        /**
         * Same envelope as ok without results; handle also uses it for its 404 and 500 bodies.
         */
        static JSONObject error(int code, String description) {
            JSONObject o = new JSONObject(true);
            o.put("state", "error");
            o.put("code", code);
            o.put("description", description);
            return o;
        }

        /**
         * Locks the Store itself, the monitor handle holds around answer.
         */
        synchronized byte[] file(String name) {
            return files.get(name);
        }

        /**
         * Compares as strings, so an Integer 5 matches a stored "5" or 5; a null value never
         * matches, and the first match in array order wins.
         */
        private static JSONObject find(JSONArray list, String key, Object value) {
            for (Object o : list) {
                if (value != null && value.toString().equals(((JSONObject) o).getString(key))) {
                    return (JSONObject) o;
                }
            }
            return null;
        }

        /**
         * Same matching as find, collecting every match in array order.
         */
        private static List<JSONObject> all(JSONArray list, String key, Object value) {
            List<JSONObject> out = new ArrayList<>();
            for (Object o : list) {
                if (value != null && value.toString().equals(((JSONObject) o).getString(key))) {
                    out.add((JSONObject) o);
                }
            }
            return out;
        }

        /**
         * Tries equipId first, then userId, so a parameter holding either kind of id finds the
         * account.
         */
        private JSONObject user(String id) {
            JSONObject u = find(users, "equipId", id);
            return u != null ? u : find(users, "userId", id);
        }

        public JSONObject fence(String fenceId) {
            return find(fences, "fenceId", fenceId);
        }

        public JSONObject fenceNamed(String name) {
            return find(fences, "fenceName", name);
        }

        public JSONObject order(String payId) {
            return find(orders, "payId", payId);
        }

        public JSONArray follows() {
            return follows;
        }

        public JSONArray applies() {
            return applies;
        }

        /** The follow of a device by an account's own id, or null. */
        public JSONObject follow(String equipId, String ownerId) {
            for (JSONObject f : all(follows, "equipId", equipId)) {
                if (f.getString("ownerId").equals(ownerId)) {
                    return f;
                }
            }
            return null;
        }

        /** A device as EquipInfo, with isSuperAdmin as seen by ownerId. */
        private JSONObject equipInfo(JSONObject equip, String ownerId) {
            JSONObject info = new JSONObject(true);
            for (String k : new String[]{"equipId", "equipName", "equipIcon", "equipCode", "mobileNumber", "battery", "equipType", "gender", "memo"}) {
                info.put(k, equip.get(k));
            }
            JSONObject f = follow(equip.getString("equipId"), ownerId);
            info.put("isSuperAdmin", f != null && f.getIntValue("role") == 1 ? 1 : 0);
            return info;
        }

        /**
         * Pages are 1-based and both numbers are clamped to at least 1: page 2 with 15 rows over
         * 20 items returns items 15 to 19, and a page past the end gives an empty array.
         */
        private static JSONArray page(List<JSONObject> newestFirst, Request req) {
            int page = Math.max(1, req.getInt("page", 1));
            int rows = Math.max(1, req.getInt("rows", 15));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * rows; i < Math.min(newestFirst.size(), page * rows); i++) {
                out.add(newestFirst.get(i));
            }
            return out;
        }

        /**
         * Sorts a copy in descending order by plain string comparison, which is chronological
         * because the times are "yyyy-MM-dd HH:mm:ss" strings.
         */
        private static List<JSONObject> newestFirst(List<JSONObject> list, final String timeKey) {
            List<JSONObject> sorted = new ArrayList<>(list);
            sorted.sort((a, b) -> b.getString(timeKey).compareTo(a.getString(timeKey)));
            return sorted;
        }

        /**
         * Oldest first, so the last element is the device's latest fix.
         */
        private List<JSONObject> fixesOf(String equipId) {
            List<JSONObject> out = all(fixes, "equipId", equipId);
            out.sort((a, b) -> a.getString("createTime").compareTo(b.getString("createTime")));
            return out;
        }

        /**
         * The first 16 hex digits of a random UUID.
         */
        private static String newId() {
            return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }

        /**
         * Returns an ok or error envelope for a known endpoint name, or null for any other.
         */
        Object answer(String endpoint, Request r) {
            switch (endpoint) {
                // ---- accounts
                case "getCode.do": {
                    String phone = r.get("phone");
                    // A phone that is already a loginName gets no code.
                    if (find(users, "loginName", phone) != null) {
                        return error(400, "该手机号已注册");
                    }
                    // Six digits with leading zeros: 42 becomes "000042". The code is only
                    // returned, not kept in the store.
                    String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                    JSONObject res = new JSONObject(true);
                    res.put("code", code);
                    res.put("time", 60);
                    res.put("status", "true");
                    return ok(res);
                }
                case "register.do": {
                    String loginName = r.get("loginName");
                    if (loginName == null || r.get("password") == null) {
                        return error(400, "注册信息不完整");
                    }
                    if (find(users, "loginName", loginName) != null) {
                        return error(400, "该手机号已注册");
                    }
                    // "P" plus the remainder modulo 10^14, padded to 14 digits: a remainder of 123
                    // gives "P00000000000123".
                    String ownId = "P" + String.format(Locale.ROOT, "%014d", Math.abs(RANDOM.nextLong()) % 100000000000000L);
                    // Registration adds three records: the account, a device of type "P" for the
                    // account itself, and a role-1 follow of that device by itself.
                    JSONObject u = new JSONObject(true);
                    u.put("userId", UUID.randomUUID().toString());
                    u.put("equipId", ownId);
                    u.put("loginName", loginName);
                    u.put("password", r.get("password"));
                    users.add(u);
                    JSONObject e = new JSONObject(true);
                    e.put("equipId", ownId);
                    e.put("equipName", r.get("nickName"));
                    e.put("equipIcon", r.get("equipIcon"));
                    e.put("equipCode", ownId);
                    e.put("mobileNumber", r.get("mobileNumber"));
                    e.put("equipType", "P");
                    e.put("gender", r.getInt("gender", 0));
                    equips.add(e);
                    JSONObject f = new JSONObject(true);
                    f.put("equipId", ownId);
                    f.put("ownerId", ownId);
                    f.put("role", 1);
                    follows.add(f);
                    return ok(null);
                }
                case "login.do": {
                    // An absent loginName matches nothing, since find never matches null.
                    JSONObject u = find(users, "loginName", r.get("loginName"));
                    if (u == null) {
                        return error(400, "账号不存在");
                    }
                    // Compared ignoring case; an absent password compares as the text "null".
                    if (!u.getString("password").equalsIgnoreCase(String.valueOf(r.get("password")))) {
                        return error(400, "密码错误");
                    }
                    // Each login replaces the stored token; expirationTime is now plus 30 days,
                    // 2,592,000,000 ms.
                    u.put("token", UUID.randomUUID().toString());
                    JSONObject res = new JSONObject(true);
                    res.put("equipId", u.getString("equipId"));
                    res.put("userId", u.getString("userId"));
                    res.put("token", u.getString("token"));
                    res.put("expirationTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
                    return ok(res);
                }
                case "updatePassword.do": {
                    // The userId parameter may carry either the account's userId or its equipId,
                    // see user.
                    JSONObject u = user(r.get("userId"));
                    if (u == null) {
                        return error(400, "账号不存在");
                    }
                    if (!u.getString("password").equalsIgnoreCase(String.valueOf(r.get("prePassword")))) {
                        return error(400, "原密码错误");
                    }
                    u.put("password", r.get("password"));
                    return ok(null);
                }
                // ---- devices and follows
                case "getFreindEquipList.do": {
                    JSONArray out = new JSONArray();
                    // Lists every device whose follow has this ownerId, skipping follows whose
                    // device no longer exists.
                    for (JSONObject f : all(follows, "ownerId", r.get("userId"))) {
                        JSONObject e = find(equips, "equipId", f.getString("equipId"));
                        if (e != null) {
                            out.add(equipInfo(e, r.get("userId")));
                        }
                    }
                    return ok(out);
                }
                case "getEquipDetail.do": {
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    return e == null ? error(400, "设备不存在") : ok(equipInfo(e, r.get("userId")));
                }
                case "findEquidList.do": {
                    JSONArray out = new JSONArray();
                    String key = r.get("keyId");
                    for (Object o : equips) {
                        JSONObject e = (JSONObject) o;
                        // Exact match on code or id only; without keyId the result is an empty
                        // list.
                        if (key != null && (key.equals(e.getString("equipCode")) || key.equals(e.getString("equipId")))) {
                            out.add(equipInfo(e, r.get("userId")));
                        }
                    }
                    return ok(out);
                }
                case "applyEquip.do": {
                    // equipId is the applicant's own id and applyId the device it wants to follow.
                    String own = r.get("equipId");
                    String target = r.get("applyId");
                    // Checks run in order: self, unknown device, already following, then an
                    // earlier application, which answers code 202 with state "exist".
                    if (own != null && own.equals(target)) {
                        return error(201, "不能关注自己");
                    }
                    if (find(equips, "equipId", target) == null) {
                        return error(400, "设备不存在");
                    }
                    if (follow(target, own) != null) {
                        return error(400, "你已经关注了该设备");
                    }
                    for (JSONObject a : all(applies, "applyEquipId", target)) {
                        if (a.getString("equipId").equals(own)) {
                            JSONObject o = error(202, "你已经申请过了");
                            o.put("state", "exist");
                            return o;
                        }
                    }
                    JSONObject a = new JSONObject(true);
                    a.put("applyId", newId());
                    a.put("equipId", own);
                    a.put("applyEquipId", target);
                    a.put("createTime", now());
                    applies.add(a);
                    return ok(null);
                }
                case "getApplyEquipsList.do": {
                    String own = r.get("equipId");
                    JSONArray out = new JSONArray();
                    for (Object o : applies) {
                        JSONObject a = (JSONObject) o;
                        JSONObject f = follow(a.getString("applyEquipId"), own);
                        // Shows applications only for devices the caller follows with role 1 or 2;
                        // plain followers (role 3) and non-followers see none of them.
                        if (f == null || f.getIntValue("role") > 2) {
                            continue;
                        }
                        JSONObject applicant = find(equips, "equipId", a.getString("equipId"));
                        JSONObject device = find(equips, "equipId", a.getString("applyEquipId"));
                        JSONObject item = new JSONObject(true);
                        item.put("applyId", a.getString("applyId"));
                        item.put("equipId", a.getString("equipId"));
                        item.put("equipName", applicant == null ? null : applicant.getString("equipName"));
                        item.put("equipIcon", applicant == null ? null : applicant.getString("equipIcon"));
                        item.put("applyEquipId", a.getString("applyEquipId"));
                        item.put("applyEquipType", device == null ? null : device.getString("equipType"));
                        // Every listed application reports status 1, since decided ones are
                        // removed from the list.
                        item.put("status", 1);
                        item.put("createTime", a.getString("createTime"));
                        out.add(item);
                    }
                    return ok(out);
                }
                case "auditEquip.do": {
                    JSONObject a = find(applies, "applyId", r.get("applyId"));
                    if (a == null) {
                        return error(400, "申请不存在");
                    }
                    // The application is removed whatever the decision; only state 1 adds the
                    // applicant as a role-3 follower.
                    applies.remove(a);
                    if (r.getInt("state", 0) == 1) {
                        JSONObject f = new JSONObject(true);
                        f.put("equipId", a.getString("applyEquipId"));
                        f.put("ownerId", a.getString("equipId"));
                        f.put("role", 3);
                        follows.add(f);
                    }
                    return ok(null);
                }
                case "removeBandEquip.do": {
                    // bandId is the followed device and equipId the follower whose follow is
                    // removed.
                    JSONObject f = follow(r.get("bandId"), r.get("equipId"));
                    if (f == null) {
                        return error(400, "未关注该设备");
                    }
                    follows.remove(f);
                    return ok(null);
                }
                case "getFocusers.do": {
                    // Only a follower of the device may list its followers; roleType reports the
                    // caller's own role.
                    JSONObject mine = follow(r.get("equipId"), r.get("userId"));
                    if (mine == null) {
                        return error(403, "未关注该设备");
                    }
                    JSONObject res = new JSONObject(true);
                    JSONArray admins = new JSONArray(), normals = new JSONArray();
                    for (JSONObject f : all(follows, "equipId", r.get("equipId"))) {
                        JSONObject e = find(equips, "equipId", f.getString("ownerId"));
                        // Skips the device's follow of itself, which register creates, and follows
                        // whose follower device is gone.
                        if (e == null || e.getString("equipId").equals(r.get("equipId"))) {
                            continue;
                        }
                        // Builds the entry as seen by the follower itself, then sets isSuperAdmin
                        // from this follow's role on the listed device.
                        JSONObject info = equipInfo(e, e.getString("equipId"));
                        info.put("isSuperAdmin", f.getIntValue("role") == 1 ? 1 : 0);
                        if (f.getIntValue("role") == 1) {
                            // With more than one role-1 follow, the last one in array order is
                            // reported.
                            res.put("superAdmin", info);
                        } else {
                            (f.getIntValue("role") == 2 ? admins : normals).add(info);
                        }
                    }
                    res.put("admins", admins);
                    res.put("normals", normals);
                    res.put("roleType", mine.getIntValue("role"));
                    return ok(res);
                }
                case "removeFocuser.do": {
                    JSONObject mine = follow(r.get("equipId"), r.get("userId"));
                    JSONObject theirs = follow(r.get("equipId"), r.get("focuserId"));
                    // A lower role number ranks higher, and the caller's must be strictly lower:
                    // role 1 may remove roles 2 and 3, role 2 only role 3, equal roles never.
                    if (mine == null || theirs == null || mine.getIntValue("role") >= theirs.getIntValue("role")) {
                        return error(403, "无权取消该关注");
                    }
                    follows.remove(theirs);
                    return ok(null);
                }
                // ---- device settings
                case "getEquipWorkStatus.do": {
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    if (e == null) {
                        return error(400, "设备不存在");
                    }
                    JSONObject res = new JSONObject(true);
                    res.put("dailyStart", e.getString("dailyStart"));
                    res.put("dailyEnd", e.getString("dailyEnd"));
                    // Kept in minutes; setEquipWorkModel takes seconds and divides by 60 without
                    // rounding, so 90 seconds is stored as 1.
                    res.put("workModelTime", e.getIntValue("workModelTime"));
                    return ok(res);
                }
                case "setEquipWorkTime.do": {
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    // Any follow of the device, whatever its role, allows the change.
                    if (e == null || follow(r.get("equipId"), r.get("userId")) == null) {
                        return error(400, "设置失败");
                    }
                    e.put("dailyStart", r.get("dailyStart"));
                    e.put("dailyEnd", r.get("dailyEnd"));
                    return ok(null);
                }
                case "setEquipWorkModel.do": {
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    if (e == null || follow(r.get("equipId"), r.get("userId")) == null) {
                        return error(400, "设置失败");
                    }
                    e.put("workModelTime", r.getInt("second", 0) / 60);
                    return ok(null);
                }
                case "updateEquip.do": {
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    if (e == null) {
                        return error(400, "设备不存在");
                    }
                    // Every other parameter, known key or not, is written onto the device as a
                    // string, so gender "1" replaces a numeric gender.
                    for (Map.Entry<String, String> p : r.params.entrySet()) {
                        if (!p.getKey().equals("userId") && !p.getKey().equals("equipId")) {
                            e.put(p.getKey(), p.getValue());
                        }
                    }
                    return ok(equipInfo(e, r.get("userId")));
                }
                case "updateEquipIcon.do": {
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    byte[] icon = r.files.get("equipIcon");
                    if (e == null || icon == null) {
                        return error(400, "头像上传失败");
                    }
                    // The upload is kept under a new random name and is then served at
                    // /icon/<name>.
                    String name = newId() + ".jpg";
                    files.put(name, icon);
                    e.put("equipIcon", name);
                    JSONObject res = new JSONObject(true);
                    res.put("equipIcon", name);
                    return ok(res);
                }
                // ---- locations
                case "getLastLocation.do": {
                    List<JSONObject> list = fixesOf(r.get("equipId"));
                    // The latest fix object, or an empty array when the device has none.
                    return ok(list.isEmpty() ? new JSONArray() : list.get(list.size() - 1));
                }
                case "getBathLocation.do": {
                    JSONArray out = new JSONArray();
                    // A comma-separated id list; ids are trimmed and those without fixes are left
                    // out, and an absent parameter becomes "null", which matches no device.
                    for (String id : String.valueOf(r.get("phones")).split(",")) {
                        List<JSONObject> list = fixesOf(id.trim());
                        if (!list.isEmpty()) {
                            out.add(list.get(list.size() - 1));
                        }
                    }
                    return ok(out);
                }
                case "queryGpsVisit.do":
                    return ok(stops(r.get("equipId"), r.get("day")));
                // ---- fences
                case "queryGuardFences.do": {
                    JSONArray out = new JSONArray();
                    for (Object o : fences) {
                        JSONObject f = (JSONObject) o;
                        // Wrapping both sides in commas makes ids match whole: ",112,5," contains
                        // ",5," but not ",12,".
                        if (("," + f.getString("bandIds") + ",").contains("," + r.get("bindId") + ",")) {
                            out.add(fenceEntity(f));
                        }
                    }
                    return ok(out);
                }
                case "queryFenceDetail.do": {
                    JSONObject f = find(fences, "fenceId", r.get("fenceId"));
                    return f == null ? error(400, "围栏不存在") : ok(fenceEntity(f));
                }
                case "create.do":
                case "modify.do": {
                    JSONObject f;
                    // Both endpoints share the field copy below; only create.do assigns id,
                    // creator and creation time and adds the fence.
                    if (endpoint.equals("modify.do")) {
                        f = find(fences, "fenceId", r.get("fenceId"));
                        if (f == null) {
                            return error(400, "围栏不存在");
                        }
                    } else {
                        f = new JSONObject(true);
                        f.put("fenceId", newId());
                        f.put("createId", r.get("createId"));
                        f.put("createTime", now());
                        fences.add(f);
                    }
                    for (String k : new String[]{"fenceName", "state", "warningType", "fenceType", "dailyStart", "dailyEnd", "bandIds", "area"}) {
                        // Only parameters present are written, so modify.do leaves fields it is
                        // not sent unchanged.
                        if (r.get(k) != null) {
                            f.put(k, r.get(k));
                        }
                    }
                    // results is the fence id as a plain string.
                    return ok(f.getString("fenceId"));
                }
                case "setFenceState.do": {
                    JSONObject f = find(fences, "fenceId", r.get("fenceId"));
                    if (f == null) {
                        return error(400, "围栏不存在");
                    }
                    // Stored as the string parameter; fenceEntity converts it to a number when
                    // answering.
                    f.put("state", r.get("state"));
                    return ok(null);
                }
                case "delete.do": {
                    JSONObject f = find(fences, "fenceId", r.get("fenceId"));
                    if (f == null) {
                        return error(400, "围栏不存在");
                    }
                    fences.remove(f);
                    return ok(null);
                }
                // ---- messages
                case "getMsgList.do": {
                    List<JSONObject> list = new ArrayList<>();
                    // msgType must match, so without it the list is empty; equipId narrows the
                    // list only when given.
                    for (JSONObject m : all(messages, "msgType", r.get("msgType"))) {
                        if (r.get("equipId") == null || r.get("equipId").equals(m.getString("equipId"))) {
                            list.add(m);
                        }
                    }
                    return ok(page(newestFirst(list, "sendTime"), r));
                }
                case "removeMsg.do": {
                    // A log id takes precedence; otherwise every message of the given device is
                    // removed.
                    List<JSONObject> gone = r.get("msgLogId") != null ? all(messages, "logId", r.get("msgLogId"))
                            : all(messages, "equipId", r.get("equipId"));
                    if (gone.isEmpty()) {
                        return error(400, "消息不存在");
                    }
                    messages.removeAll(gone);
                    return ok(null);
                }
                case "feedbackInfo.do": {
                    // Requires a non-empty description; userId is stored as sent, even when
                    // absent.
                    if (r.get("description") == null || r.get("description").isEmpty()) {
                        return error(400, "反馈内容为空");
                    }
                    JSONObject fb = new JSONObject(true);
                    fb.put("userId", r.get("userId"));
                    fb.put("description", r.get("description"));
                    fb.put("createTime", now());
                    feedback.add(fb);
                    return ok(null);
                }
                // ---- packages and orders
                case "getPayPackage.do":
                    return ok(packages);
                case "addPayOrder.do": {
                    JSONObject p = find(packages, "packageId", r.get("packageId"));
                    JSONObject e = find(equips, "equipId", r.get("equipId"));
                    if (p == null || e == null) {
                        return error(400, "下单失败");
                    }
                    JSONObject o = new JSONObject(true);
                    // 14 digits of the current local time followed by 4 hex characters, 18
                    // characters in all.
                    o.put("payId", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + newId().substring(0, 4));
                    o.put("equipId", e.getString("equipId"));
                    o.put("packageId", p.getString("packageId"));
                    o.put("orderState", 0);
                    o.put("createTime", now());
                    orders.add(o);
                    return ok(orderEntity(o));
                }
                case "getPayOrder.do": {
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject o : all(orders, "equipId", r.get("equipId"))) {
                        // An absent orderState selects state 0, the value addPayOrder gives new
                        // orders.
                        if (o.getIntValue("orderState") == r.getInt("orderState", 0)) {
                            list.add(orderEntity(o));
                        }
                    }
                    JSONObject res = new JSONObject(true);
                    res.put("data", page(newestFirst(list, "createTime"), r));
                    // total counts every matching order, not just the page returned.
                    res.put("total", list.size());
                    return ok(res);
                }
                case "removePayOrder.do": {
                    JSONObject o = find(orders, "payId", r.get("payId"));
                    if (o == null) {
                        return error(400, "订单不存在");
                    }
                    orders.remove(o);
                    return ok(null);
                }
                case "finishPayOrder.do": {
                    // The orderId parameter is matched against payId; finishing sets orderState 1
                    // and can be repeated.
                    JSONObject o = find(orders, "payId", r.get("orderId"));
                    if (o == null) {
                        return error(400, "订单不存在");
                    }
                    o.put("orderState", 1);
                    return ok(orderEntity(o));
                }
                // ---- versions
                case "getVersion.do":
                    return ok(version);
                default:
                    return null;
            }
        }

        /**
         * Joins the order with its package and device; a missing package or device leaves those
         * fields null.
         */
        private JSONObject orderEntity(JSONObject o) {
            JSONObject p = find(packages, "packageId", o.getString("packageId"));
            JSONObject e = find(equips, "equipId", o.getString("equipId"));
            JSONObject out = new JSONObject(true);
            out.put("payId", o.getString("payId"));
            out.put("packageId", o.getString("packageId"));
            out.put("packageName", p == null ? null : p.getString("packageName"));
            out.put("charge", p == null ? null : p.getString("charge"));
            out.put("equipId", o.getString("equipId"));
            out.put("equipName", e == null ? null : e.getString("equipName"));
            out.put("equipCode", e == null ? null : e.getString("equipCode"));
            out.put("createTime", o.getString("createTime"));
            return out;
        }

        /**
         * State and type fields are read with getIntValue, so string values such as "1" become
         * numbers and absent ones become 0.
         */
        private JSONObject fenceEntity(JSONObject f) {
            JSONObject out = new JSONObject(true);
            out.put("fenceId", f.getString("fenceId"));
            out.put("fenceName", f.getString("fenceName"));
            out.put("state", f.getIntValue("state"));
            out.put("warningType", f.getIntValue("warningType"));
            out.put("fenceType", f.getIntValue("fenceType"));
            out.put("dailyStart", f.getString("dailyStart"));
            out.put("dailyEnd", f.getString("dailyEnd"));
            out.put("area", f.getString("area"));
            out.put("createTime", f.getString("createTime"));
            JSONArray band = new JSONArray();
            // Only ids in bandIds that name an existing device are listed.
            for (String id : String.valueOf(f.getString("bandIds")).split(",")) {
                JSONObject e = find(equips, "equipId", id);
                if (e != null) {
                    JSONObject w = new JSONObject(true);
                    for (String k : new String[]{"equipId", "equipName", "equipIcon", "gender", "memo"}) {
                        w.put(k, e.get(k));
                    }
                    band.add(w);
                }
            }
            out.put("bandEquip", band);
            JSONObject creater = find(equips, "equipId", f.getString("createId"));
            // The creator is described as seen by itself, so isSuperAdmin reflects its follow of
            // its own device.
            out.put("creater", creater == null ? null : equipInfo(creater, f.getString("createId")));
            return out;
        }

        /** A day's stops, newest first: consecutive fixes within about 200 m of the stop's first fix form one stop. */
        private JSONArray stops(String equipId, String day) {
            JSONArray out = new JSONArray();
            JSONObject stop = null;
            for (JSONObject fix : fixesOf(equipId)) {
                if (day == null || !fix.getString("createTime").startsWith(day)) {
                    continue;
                }
                String hm = fix.getString("createTime").substring(11, 16);
                // Compares with the stop's first fix, which never moves: fixes A at 08:00 and
                // A+0.001 at 08:10 extend one stop to 08:10, while a far fix at 09:00 opens stop
                // 2.
                if (stop != null && Math.abs(stop.getDoubleValue("lat") - fix.getDoubleValue("lat")) < 0.002
                        && Math.abs(stop.getDoubleValue("lon") - fix.getDoubleValue("lon")) < 0.002) {
                    stop.put("endTime", hm);
                    continue;
                }
                stop = new JSONObject(true);
                // Numbered from 1 in time order before the reversal, so the newest stop comes
                // first but keeps the highest position.
                stop.put("position", String.valueOf(out.size() + 1));
                stop.put("lat", fix.getDoubleValue("lat"));
                stop.put("lon", fix.getDoubleValue("lon"));
                stop.put("address", fix.getString("address"));
                stop.put("dataType", fix.getString("dataType"));
                stop.put("startTime", hm);
                stop.put("endTime", hm);
                out.add(stop);
            }
            Collections.reverse(out);
            return out;
        }
    }
}
