/*
 * A replacement of the radio service's server, for runs on this machine (the real backend cannot be
 * had). A small HTTP server on the JDK's com.sun.net.httpserver that answers, by path alone, the paths
 * the app calls (see shared/server-api.md), from the data file stubs/server/radio-data.json, with
 * per-user state kept in memory: activation and login ids, follows, likes, imports, seen updates,
 * heard interrupts, and the statistics it receives. Audio (WAV), pictures (PNG), plugin and update
 * files and the H5 pages are made here and served from the server's own loopback address.
 *
 * Start: java com.beltevel.radioserver.RadioServer [port] (0 or none = any free port), or in-process
 * with new RadioServer(port).start(), getBaseUrl(). The app reaches it through the
 * "radio.server" system property; the push address names the MQTT broker on 127.0.0.1 and the port
 * of the "radio.mqtt.port" system property (default 1883). "radio.server.data" names another data file.
 */
package com.beltevel.radioserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RadioServer {

    private static final Logger LOG = LoggerFactory.getLogger(RadioServer.class);

    private static final int OK = 10000;
    private static final int ERR_NO_USER = 50312;
    private static final int ERR_FOLLOWED = 50321;
    private static final int ERR_PARAM = 50501;
    private static final int ERR_NO_RESOURCE = 50503;
    private static final int ERR_NOT_ACTIVATED = 40301;
    /** PGC programmes come in batches of this many, keyed by the clock id of a batch's first item. */
    private static final int PGC_BATCH = 3;
    private static final int AUDIO_MS = 2000;
    private static final int AUDIO_RATE = 8000;
    private static final String API = "/api/v3.1/";
    private static final Pattern PICTURE_SIZE = Pattern.compile("(\\d{1,3})_(\\d{1,3})");
    /** A 1x1 transparent GIF, the answer of the t.gif and e.gif beacons. */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0,
            0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private final int requestedPort;
    private HttpServer server;
    private int mqttPort = Integer.getInteger("radio.mqtt.port", 1883);
    private String newestVersion;
    private String minVersion;

    private final JSONObject data;
    private final Map<Long, JSONObject> radios = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> audios = new HashMap<Long, JSONObject>();
    private final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<String>> subCategories = new HashMap<String, List<String>>();

    private final Map<String, Device> devicesByUdid = new HashMap<String, Device>();
    private final Map<String, Device> devicesByInstallId = new HashMap<String, Device>();
    private final Map<String, String> uidsByLogin = new HashMap<String, String>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> openIdsByCar = new HashMap<String, String>();
    private final Map<String, String> openIdsByWxCode = new HashMap<String, String>();
    private final List<Map<String, String>> statistics = new ArrayList<Map<String, String>>();
    private long nextId = 3000001;

    private final byte[] wav = makeWav();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private static class Device {
        String installId;
        String status = "";
        String version = "";
        final Set<String> versions = new LinkedHashSet<String>();
    }

    private static class User {
        final List<Long> follows = new ArrayList<Long>();
        final Set<Long> liked = new HashSet<Long>();
        final Set<Long> updatesSeen = new HashSet<Long>();
        final Set<Long> interruptsHeard = new HashSet<Long>();
        String interests = "";
    }

    /** An answer: status, content type and body. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public RadioServer(int port) throws IOException {
        this.requestedPort = port;
        this.data = JSON.parseObject(new String(readData(), StandardCharsets.UTF_8));
        JSONObject version = data.getJSONObject("version");
        newestVersion = version.getString("newest");
        minVersion = version.getString("min");
        List<String> top = new ArrayList<String>();
        for (Object o : data.getJSONArray("categories")) {
            top.add(indexCategory((JSONObject) o, null));
        }
        subCategories.put("0", top);
        for (Object o : data.getJSONArray("radios")) {
            JSONObject radio = (JSONObject) o;
            radios.put(radio.getLong("rid"), radio);
            indexAudios(radio, radio.getJSONArray("audios"), 1);
            indexAudios(radio, radio.getJSONArray("interrupted"), 0);
        }
        for (Object o : data.getJSONArray("plugins")) {
            JSONObject plugin = (JSONObject) o;
            files.put("/files/plugin/" + plugin.getString("packageName") + ".apk",
                    makeApk(plugin.getString("packageName"), plugin.getString("versionCode")));
        }
    }

    private String indexCategory(JSONObject category, JSONObject parent) {
        String id = category.getString("id");
        if (!categories.containsKey(id)) {
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("name", category.getString("name"));
            entry.put("rgb", category.containsKey("rgb") ? category.getString("rgb") : parent.getString("rgb"));
            entry.put("parent", parent == null ? "0" : parent.getString("id"));
            categories.put(id, entry);
        }
        if (category.containsKey("sub")) {
            List<String> subs = new ArrayList<String>();
            for (Object o : category.getJSONArray("sub")) {
                subs.add(indexCategory((JSONObject) o, categories.get(id)));
            }
            subCategories.put(id, subs);
        }
        return id;
    }

    private void indexAudios(JSONObject radio, JSONArray list, int firstOrder) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject audio = list.getJSONObject(i);
            audio.put("rid", radio.getLong("rid"));
            audio.put("orderNum", firstOrder == 0 ? 0 : firstOrder + i);
            audios.put(audio.getLong("id"), audio);
        }
    }

    private static byte[] readData() throws IOException {
        String path = System.getProperty("radio.server.data");
        if (path == null) {
            InputStream in = RadioServer.class.getResourceAsStream("/radio-data.json");
            if (in != null) {
                return readAll(in);
            }
            path = "stubs/server/radio-data.json";
        }
        return Files.readAllBytes(new File(path).toPath());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        LOG.info("radio server at {}", getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void setMqttPort(int port) {
        mqttPort = port;
    }

    /** Publishes a new app release: terminal/vc then offers it (forced below minVersion). */
    public synchronized void setLatestVersion(String newest, String min) {
        newestVersion = newest;
        minVersion = min;
    }

    /** The interest ids the survey last posted for a user ("i:" + install id, or "u:" + uid), "" if none. */
    public synchronized String getInterests(String userKey) {
        return users.containsKey(userKey) ? users.get(userKey).interests : "";
    }

    /** How many statistics requests of a kind ("t.gif", "e.gif", "play/report", "sharereport") arrived. */
    public synchronized int countStatistics(String kind) {
        return getStatistics(kind).size();
    }

    /** The parameters of each statistics request of a kind, in arrival order. */
    public synchronized List<Map<String, String>> getStatistics(String kind) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : statistics) {
            if (kind.equals(s.get("kind"))) {
                list.add(s);
            }
        }
        return list;
    }

    public static void main(String[] args) throws IOException {
        RadioServer radioServer = new RadioServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        radioServer.start();
        System.out.println(radioServer.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(path, params);
                }
            } catch (NumberFormatException e) {
                reply = json(answer(ERR_PARAM, "bad parameter: " + e.getMessage()));
            }
            LOG.debug("{} {} -> {}", exchange.getRequestMethod(), exchange.getRequestURI(), reply.status);
            send(exchange, reply);
        } catch (Exception e) {
            LOG.error("request failed: " + exchange.getRequestURI(), e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Sends a reply; a "bytes=N-" range of a binary file gets 206 with the rest, or 416 past its end. */
    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body;
        int status = reply.status;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (status == 200 && range != null && range.startsWith("bytes=") && !reply.type.startsWith("text")
                && !reply.type.startsWith("application/json")) {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
            if (from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[body.length - (int) from];
            System.arraycopy(body, (int) from, rest, 0, rest.length);
            body = rest;
            status = 206;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(String path, Map<String, String> p) throws IOException {
        User user = user(p);
        switch (path) {
            case API + "terminal/init":
                return ok(data.getJSONObject("init"));
            case API + "terminal/focus":
                return ok(layer(data.getJSONObject("splash")));
            case API + "floatlayer": {
                JSONObject layer = data.getJSONObject("floatLayers").getJSONObject(p.get("position"));
                return layer == null ? json(answer(ERR_NO_RESOURCE, "no float layer here")) : ok(layer(layer));
            }
            case API + "category/list": {
                List<String> subs = subCategories.get(param(p, "fid", "0"));
                if (subs == null) {
                    return json(answer(ERR_NO_RESOURCE, "no such category"));
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (String id : subs) {
                    JSONObject c = categories.get(id);
                    list.add(obj("categoryId", id, "categoryName", c.getString("name"), "rgb", c.getString("rgb"),
                            "hasSub", subCategories.containsKey(id) && !subCategories.get(id).isEmpty() ? 1 : 0));
                }
                return ok(obj("dataList", list));
            }
            case API + "play/myradio": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Long rid : user.follows) {
                    list.add(radioItem(radios.get(rid), user, false));
                }
                return ok(page(list, p, "pagesize", "pagenum"));
            }
            case API + "play/recommendradio":
                return ok(obj("dataList", recommendations(user, false)));
            case API + "play/recommendaudio":
                return ok(obj("dataList", recommendations(user, true)));
            case API + "album/updatereport": {
                JSONObject radio = radios.get(Long.parseLong(p.get("albumid")));
                if (radio == null) {
                    return json(answer(ERR_NO_RESOURCE, "no such album"));
                }
                user.updatesSeen.add(radio.getLong("rid"));
                return ok("reported");
            }
            case API + "terminal/pluginlist":
                return ok(obj("dataList", plugins(Integer.parseInt(param(p, "basevcode", String.valueOf(Integer.MAX_VALUE))))));
            case API + "terminal/vc":
                return ok(obj("updateType", updateType(p), "updateUrl", getBaseUrl() + "/files/update.apk"));
            case API + "radio/playlist":
                return pgcPlaylist(radios.get(Long.parseLong(p.get("radioid"))), param(p, "clockid", ""), user);
            case API + "album/audiolist": {
                JSONObject radio = radios.get(Long.parseLong(p.get("rid")));
                if (radio == null || !"0".equals(radio.getString("rtype")) || radio.getIntValue("online") == 0) {
                    return json(answer(ERR_NO_RESOURCE, "no such album"));
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Object o : radio.getJSONArray("audios")) {
                    list.add(audioInfo((JSONObject) o, user));
                }
                if ("-1".equals(p.get("sorttype"))) {
                    Collections.reverse(list);
                }
                return ok(page(list, p, "pagesize", "pagenum"));
            }
            case API + "album/newaudiolist": {
                JSONObject radio = radios.get(Long.parseLong(p.get("rid")));
                if (radio == null) {
                    return json(answer(ERR_NO_RESOURCE, "no such album"));
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                // the album's new episodes, seen or not: the app reports updatereport before it asks
                for (JSONObject audio : newEpisodes(radio, null)) {
                    list.add(audioInfo(audio, user));
                }
                return ok(page(list, p, "pagesize", "pagenum"));
            }
            case API + "play/next":
                return adjacentAudio(radios.get(Long.parseLong(p.get("radioid"))), Long.parseLong(p.get("currentplayid")),
                        "1".equals(p.get("isnext")), user);
            case API + "resource/audioinfo": {
                JSONObject audio = audios.get(Long.parseLong(p.get("id")));
                return audio == null ? json(answer(ERR_NO_RESOURCE, "no such audio")) : ok(audioInfo(audio, user));
            }
            case API + "typeradio/list": {
                List<JSONObject> groups = new ArrayList<JSONObject>();
                for (String id : param(p, "ids", "").split(",")) {
                    if (categories.containsKey(id)) {
                        groups.add(obj("labelId", Integer.parseInt(id), "labelName", categories.get(id).getString("name"),
                                "dataList", findRadios("", id, 0, user)));
                    }
                }
                return ok(obj("dataList", groups));
            }
            case API + "resource/list":
                return ok(obj("dataList", labels(param(p, "ids", ""), user)));
            case API + "resource/search":
                return ok(page(findRadios(param(p, "words", ""), param(p, "cid", "0"),
                        Integer.parseInt(param(p, "sorttype", "0")), user), p, "pagesize", "pagenum"));
            case API + "resource/radioinfo": {
                JSONObject radio = radios.get(Long.parseLong(p.get("rid")));
                return radio == null ? json(answer(ERR_NO_RESOURCE, "no such radio")) : ok(radioItem(radio, user, false));
            }
            case API + "user/interest":
                user.interests = param(p, "interesting", "");
                return ok("saved");
            case API + "sharereport":
                record("sharereport", p);
                return ok("reported");
            case API + "play/report":
                record("play/report", p);
                return ok("received");
            case "/t.gif":
                record("t.gif", p);
                return new Reply(200, "image/gif", GIF);
            case "/e.gif":
                record("e.gif", p);
                return new Reply(200, "image/gif", GIF);
            case "/v4/app/active":
                return ok(obj("installid", activate(p)));
            case "/v4/user/isold": {
                Device device = devicesByUdid.get(param(p, "udid", ""));
                boolean old = device != null && ("1".equals(device.status) || device.versions.size() > 1);
                return ok(obj("flag", old ? 1 : 0));
            }
            case "/v4/user/login":
                if (param(p, "type", "").isEmpty() || param(p, "username", "").isEmpty()) {
                    return json(answer(ERR_PARAM, "type and username are needed"));
                }
                return ok(obj("uid", login(p.get("type"), p.get("username"))));
            case "/v4/user/logout":
                return json(answer(OK, "logged out"));
            case "/v4/radio/import": {
                if (param(p, "uid", "").isEmpty()) {
                    return json(answer(ERR_NO_USER, "not logged in"));
                }
                User device = users.get("i:" + param(p, "installid", "10000"));
                int imported = 0;
                if (device != null && device != user) {
                    for (Long rid : device.follows) {
                        if (!user.follows.contains(rid)) {
                            user.follows.add(rid);
                            imported++;
                        }
                    }
                    user.liked.addAll(device.liked);
                }
                return json(answer(OK, "imported " + imported));
            }
            case "/v4/radio/followed": {
                JSONObject radio = radios.get(Long.parseLong(p.get("radioid")));
                if (radio == null) {
                    return json(answer(ERR_NO_RESOURCE, "no such radio"));
                }
                if (user.follows.contains(radio.getLong("rid"))) {
                    return json(answer(ERR_FOLLOWED, "already followed"));
                }
                user.follows.add(0, radio.getLong("rid"));
                return json(answer(OK, "followed"));
            }
            case "/v4/radio/unfollow":
                user.follows.remove(Long.valueOf(Long.parseLong(p.get("radioid"))));
                return json(answer(OK, "unfollowed"));
            case "/v4/audio/like": {
                JSONObject audio = audios.get(Long.parseLong(p.get("audioid")));
                if (audio == null) {
                    return json(answer(ERR_NO_RESOURCE, "no such audio"));
                }
                user.liked.add(audio.getLong("id"));
                return json(answer(OK, "liked"));
            }
            case "/push/api/getserver":
                return ok(obj("host", "127.0.0.1", "port", mqttPort));
            case "/v1/app/active": {
                String car = param(p, "appid", "") + ":" + param(p, "carid", "");
                if (!openIdsByCar.containsKey(car)) {
                    openIdsByCar.put(car, "car" + (nextId++));
                }
                return ok(obj("openid", openIdsByCar.get(car)));
            }
            case "/v1/app/init": {
                String openId = openIdsByCar.get(param(p, "appid", "") + ":" + param(p, "carid", ""));
                return openId == null ? notActivated() : ok(obj("openid", openId).toJSONString());
            }
            case "/v1/category/sublist": {
                if (!openIdsByCar.containsValue(param(p, "openid", ""))) {
                    return notActivated();
                }
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (String id : categories.keySet()) {
                    JSONObject parent = categories.get(categories.get(id).getString("parent"));
                    if ((!subCategories.containsKey(id) || subCategories.get(id).isEmpty()) && !carRadios(id, user).isEmpty()) {
                        list.add(obj("cid", id, "name", categories.get(id).getString("name"), "img", picture("category-" + id),
                                "description", parent == null ? "" : parent.getString("name")));
                    }
                }
                return ok(list);
            }
            case "/v1/content/list": {
                if (!openIdsByCar.containsValue(param(p, "openid", ""))) {
                    return notActivated();
                }
                JSONObject paged = page(carRadios(param(p, "cid", "0"), user), p, "size", "page");
                return ok(obj("list", paged.get("dataList"), "haveNext", paged.get("haveNext")));
            }
            case "/apph5/3.2/search.html":
                return searchPage(param(p, "words", ""), user);
            case "/apph5/3.2/signin.html":
                return signInPage(param(p, "mobile", ""));
            case "/sns/oauth2/access_token":
                return wxAccessToken(param(p, "code", ""));
            default:
                return routeByPrefix(path, user);
        }
    }

    private Reply routeByPrefix(String path, User user) throws IOException {
        if (path.startsWith(API + "play/interrupted/")) {
            return interrupted(radios.get(Long.parseLong(path.substring((API + "play/interrupted/").length()))), user);
        } else if (path.startsWith("/img/")) {
            String[] parts = path.split("/");
            Matcher size = PICTURE_SIZE.matcher(parts[parts.length - 1]);
            int w = 100;
            int h = 100;
            if (size.lookingAt()) {
                w = Math.max(1, Integer.parseInt(size.group(1)));
                h = Math.max(1, Integer.parseInt(size.group(2)));
            }
            return new Reply(200, "image/png", makePng(w, h, 0x404040 + (parts[2].hashCode() & 0x7F7F7F)));
        } else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
            JSONObject audio = audios.get(Long.parseLong(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)));
            return audio == null ? notFound() : new Reply(200, "audio/wav", wav);
        } else if (path.equals("/files/update.apk")) {
            return new Reply(200, "application/vnd.android.package-archive", makeApk("update", newestVersion));
        } else if (files.containsKey(path)) {
            return new Reply(200, "application/vnd.android.package-archive", files.get(path));
        } else if (data.getJSONObject("pages").containsKey(path)) {
            JSONObject page = data.getJSONObject("pages").getJSONObject(path);
            return html(page.getString("title"), "<p>" + esc(page.getString("text")) + "</p>");
        }
        return notFound();
    }

    // ---------------------------------------------------------------- state

    private User user(Map<String, String> p) {
        String uid = param(p, "uid", "");
        String key = uid.isEmpty() ? "i:" + param(p, "installid", "10000") : "u:" + uid;
        User user = users.get(key);
        if (user == null) {
            user = new User();
            users.put(key, user);
        }
        return user;
    }

    /** A device (by udid, else imei) keeps its install id; each activation adds its version and status. */
    private String activate(Map<String, String> p) {
        String udid = param(p, "udid", "imei:" + param(p, "imei", ""));
        Device device = devicesByUdid.get(udid);
        if (device == null) {
            device = new Device();
            device.installId = String.valueOf(nextId++);
            devicesByUdid.put(udid, device);
            devicesByInstallId.put(device.installId, device);
        }
        device.version = param(p, "version", "");
        device.versions.add(device.version);
        device.status = param(p, "status", "");
        return device.installId;
    }

    private String login(String type, String userName) {
        String key = type + ":" + userName;
        if (!uidsByLogin.containsKey(key)) {
            uidsByLogin.put(key, String.valueOf(nextId++));
        }
        return uidsByLogin.get(key);
    }

    /**
     * A plain stand-in of WeChat's sign-in service (its OAuth token endpoint): a code gets an openid made
     * on its first use and kept for it, with new tokens; an empty code gets WeChat's error answer.
     */
    private Reply wxAccessToken(String code) {
        // Unlike WeChat's own token endpoint, which also checks appid, secret and grant_type and
        // accepts a code only once, this one ignores those parameters and gives a reused code the
        // same openid again with fresh tokens; its answer also has no scope field, which WeChat's
        // carries.
        if (code.isEmpty()) {
            return json(obj("errcode", 40029, "errmsg", "invalid code"));
        }
        if (!openIdsByWxCode.containsKey(code)) {
            openIdsByWxCode.put(code, "wx" + (nextId++));
        }
        return json(obj("access_token", "wxat" + (nextId++), "expires_in", 7200, "refresh_token", "wxrt" + (nextId++),
                "openid", openIdsByWxCode.get(code)));
    }

    private void record(String kind, Map<String, String> p) {
        Map<String, String> s = new LinkedHashMap<String, String>(p);
        s.put("kind", kind);
        statistics.add(s);
    }

    /** -1 up to date, 0 optional, 1 forced; the version is the request's, else the device's last activation's. */
    private int updateType(Map<String, String> p) {
        String version = p.get("version");
        Device device = devicesByInstallId.get(param(p, "installid", ""));
        if (version == null && device != null) {
            version = device.version;
        }
        if (version == null || version.isEmpty()) {
            return -1;
        }
        return compareVersions(version, minVersion) < 0 ? 1 : compareVersions(version, newestVersion) < 0 ? 0 : -1;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    // ---------------------------------------------------------------- content

    private JSONObject layer(JSONObject source) {
        JSONObject layer = new JSONObject();
        layer.put("oid", source.getString("oid"));
        layer.put("img", picture(source.getString("img")));
        layer.put("actionType", source.getString("actionType"));
        layer.put("action", source.containsKey("rid") ? source.getString("rid") : getBaseUrl() + "/h5/" + source.getString("page") + ".html");
        if (source.containsKey("showTime")) {
            layer.put("showTime", source.getString("showTime"));
        }
        return layer;
    }

    private List<JSONObject> plugins(int baseVersionCode) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray("plugins")) {
            JSONObject plugin = (JSONObject) o;
            if (plugin.getIntValue("minBaseVcode") <= baseVersionCode) {
                byte[] apk = files.get("/files/plugin/" + plugin.getString("packageName") + ".apk");
                list.add(obj("name", plugin.getString("name"), "packageName", plugin.getString("packageName"),
                        "versionCode", plugin.getString("versionCode"), "apkSize", String.valueOf(apk.length),
                        "apkUrl", getBaseUrl() + "/files/plugin/" + plugin.getString("packageName") + ".apk",
                        "md5", md5(apk), "logo", picture(plugin.getString("logo")),
                        "launchService", plugin.getBooleanValue("launchService")));
            }
        }
        return list;
    }

    private String picture(String name) {
        return getBaseUrl() + "/img/" + name + "/default.png";
    }

    /** The category id and every id below it through the sub-category lists. */
    private Set<String> reach(String id) {
        Set<String> ids = new LinkedHashSet<String>();
        ids.add(id);
        if (subCategories.containsKey(id)) {
            for (String sub : subCategories.get(id)) {
                if (!ids.contains(sub)) {
                    ids.addAll(reach(sub));
                }
            }
        }
        return ids;
    }

    /** The car platform's radios of a category: its online PGC radios (a car plays each as a radio). */
    private List<JSONObject> carRadios(String cid, User user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : findRadios("", cid, 0, user)) {
            if (item.getIntValue("isOnline") == 1 && "3".equals(item.getString("rtype"))) {
                list.add(obj("cid", String.valueOf(item.getLong("rid")), "name", item.getString("rname"),
                        "img", item.getString("pic"), "description", item.getString("radioDesc")));
            }
        }
        return list;
    }

    /** Radios of a category (0 = all) whose name, description, category or host names hold all the words. */
    private List<JSONObject> findRadios(String words, String cid, int sortType, User user) {
        Set<String> ids = reach(cid);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject radio : radios.values()) {
            JSONObject category = categories.get(radio.getString("categoryId"));
            String text = (radio.getString("name") + " " + radio.getString("desc") + " " + category.getString("name") + " "
                    + radio.getJSONArray("hosts")).toLowerCase();
            boolean match = ids.contains(radio.getString("categoryId"));
            for (String word : words.toLowerCase().trim().split("\\s+")) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(radioItem(radio, user, false));
            }
        }
        if (sortType == 1) {
            found.sort(Comparator.comparingLong((JSONObject item) -> -item.getLongValue("followedNum")));
        } else if (sortType == 2) {
            found.sort(Comparator.comparingInt((JSONObject item) -> newest(radios.get(item.getLong("rid"))).getIntValue("daysAgo")));
        }
        return found;
    }

    /** Online radios the user does not follow, most followed first; with audio, albums carry their newest episode. */
    private List<JSONObject> recommendations(User user, boolean withAudio) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : findRadios("", "0", 1, user)) {
            if (item.getIntValue("isOnline") == 1 && item.getIntValue("isFollowed") == 0 && list.size() < 6) {
                list.add(withAudio ? radioItem(radios.get(item.getLong("rid")), user, true) : item);
            }
        }
        return list;
    }

    private List<JSONObject> labels(String ids, User user) {
        List<JSONObject> groups = new ArrayList<JSONObject>();
        for (String id : ids.split(",")) {
            for (Object o : data.getJSONArray("labels")) {
                JSONObject label = (JSONObject) o;
                if (label.getString("labelId").equals(id.trim())) {
                    List<JSONObject> items = new ArrayList<JSONObject>();
                    for (Object i : label.getJSONArray("items")) {
                        items.add(labelItem((JSONObject) i, user));
                    }
                    groups.add(obj("labelId", label.getIntValue("labelId"), "labelName", label.getString("labelName"),
                            "dataList", items));
                }
            }
        }
        return groups;
    }

    /** A label entry: a radio, an audio (type "1", under its album's id) or a web page (type "4"). */
    private JSONObject labelItem(JSONObject entry, User user) {
        if (entry.containsKey("rid")) {
            return radioItem(radios.get(entry.getLong("rid")), user, false);
        } else if (entry.containsKey("audioId")) {
            JSONObject info = audioInfo(audios.get(entry.getLong("audioId")), user);
            return obj("rid", info.getLong("albumId"), "rname", info.getString("audioName"), "rtype", "1",
                    "pic", info.getString("albumPic"), "categoryId", info.getLong("categoryId"), "isOnline", 1,
                    "newDesc", info.getString("albumName"), "tag", categories.get(info.getString("categoryId")).getString("name"),
                    "audioList", Collections.singletonList(obj("isSkip", 0, "audioInfo", info)));
        }
        return obj("rid", 0, "rname", entry.getString("name"), "rtype", "4", "pic", picture(entry.getString("img")),
                "isOnline", 1, "tag", entry.getString("name"), "webUrl", getBaseUrl() + "/h5/" + entry.getString("page") + ".html");
    }

    private JSONObject radioItem(JSONObject radio, User user, boolean withAudio) {
        long rid = radio.getLongValue("rid");
        JSONObject category = categories.get(radio.getString("categoryId"));
        JSONArray list = radio.getJSONArray("audios");
        JSONObject newest = newest(radio);
        int followers = radio.getIntValue("followers");
        for (User u : users.values()) {
            followers += u.follows.contains(rid) ? 1 : 0;
        }
        List<JSONObject> hosts = new ArrayList<JSONObject>();
        for (Object name : radio.getJSONArray("hosts")) {
            hosts.add(obj("name", name));
        }
        int updates = newEpisodes(radio, user).size();
        JSONObject item = obj("rid", rid, "rname", radio.getString("name"), "rtype", radio.getString("rtype"),
                "pic", picture("radio-" + rid), "categoryId", Long.parseLong(category.getString("id")),
                "categoryName", category.getString("name"), "tag", category.getString("name"), "color", category.getString("rgb"),
                "radioDesc", radio.getString("desc"), "newDesc", radio.getString("desc"), "isOnline", radio.getIntValue("online"),
                "isFollowed", user.follows.contains(rid) ? 1 : 0, "followedNum", followers, "countNum", list.size(),
                "host", hosts, "newNum", newest.getIntValue("orderNum"), "newTitle", newest.getString("name"),
                "updateNum", updates, "updateStatus", updates > 0 ? "1" : "0");
        if ("3".equals(radio.getString("rtype"))) {
            item.put("clockId", list.getJSONObject(0).getString("clockId"));
        }
        List<JSONObject> audioList = new ArrayList<JSONObject>();
        if (withAudio && "0".equals(radio.getString("rtype"))) {
            audioList.add(obj("isSkip", 0, "audioInfo", audioInfo(newest, user)));
        }
        item.put("audioList", audioList);
        return item;
    }

    private static JSONObject newest(JSONObject radio) {
        JSONArray list = radio.getJSONArray("audios");
        return list.getJSONObject(list.size() - 1);
    }

    /** Episodes of an album out today, until the user (null: any) reports the album's updates seen; newest first. */
    private List<JSONObject> newEpisodes(JSONObject radio, User user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if ("0".equals(radio.getString("rtype")) && (user == null || !user.updatesSeen.contains(radio.getLong("rid")))) {
            for (Object o : radio.getJSONArray("audios")) {
                if (((JSONObject) o).getIntValue("daysAgo") == 0) {
                    list.add(0, (JSONObject) o);
                }
            }
        }
        return list;
    }

    private JSONObject audioInfo(JSONObject audio, User user) {
        JSONObject radio = radios.get(audio.getLong("rid"));
        long id = audio.getLongValue("id");
        int daysAgo = audio.getIntValue("daysAgo");
        StringBuilder hosts = new StringBuilder();
        for (Object name : radio.getJSONArray("hosts")) {
            hosts.append(hosts.length() > 0 ? ", " : "").append(name);
        }
        JSONObject info = obj("audioId", id, "audioName", audio.getString("name"), "albumId", radio.getLongValue("rid"),
                "albumName", radio.getString("name"), "albumPic", picture("radio-" + radio.getLongValue("rid")),
                "categoryId", radio.getLongValue("categoryId"), "playUrl", getBaseUrl() + "/audio/" + radio.getLongValue("rid") + "/" + id + ".wav",
                "mp3PlayUrl", getBaseUrl() + "/audio/" + id + ".wav", "orderNum", audio.getIntValue("orderNum"),
                "isLiked", user.liked.contains(id) ? 1 : 0, "duration", AUDIO_MS, "hosts", hosts.toString(),
                "shareUrl", getBaseUrl() + "/share/audio/" + id + ".html", "fileSize", wav.length,
                "updateTime", daysAgo == 0 ? "Today"
                        : new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        if (audio.containsKey("clockId")) {
            info.put("clockId", audio.getString("clockId"));
        }
        return info;
    }

    /** A PGC radio's batch after the one whose first item has the clock id (the first batch for none), wrapping round. */
    private Reply pgcPlaylist(JSONObject radio, String clockId, User user) {
        if (radio == null || !"3".equals(radio.getString("rtype"))) {
            return json(answer(ERR_NO_RESOURCE, "no such radio"));
        }
        JSONArray list = radio.getJSONArray("audios");
        int start = 0;
        if (!clockId.isEmpty()) {
            start = -1;
            for (int i = 0; i < list.size(); i++) {
                if (clockId.equals(list.getJSONObject(i).getString("clockId"))) {
                    start = (i / PGC_BATCH + 1) * PGC_BATCH;
                }
            }
            if (start < 0) {
                return json(answer(ERR_PARAM, "no such clock id"));
            }
            start = start >= list.size() ? 0 : start;
        }
        List<JSONObject> batch = new ArrayList<JSONObject>();
        for (int i = start; i < Math.min(list.size(), start + PGC_BATCH); i++) {
            batch.add(audioInfo(list.getJSONObject(i), user));
        }
        return ok(obj("dataList", batch));
    }

    /** The next or previous item of a radio: albums end at their ends, PGC programmes wrap round. */
    private Reply adjacentAudio(JSONObject radio, long currentId, boolean next, User user) {
        if (radio == null) {
            return json(answer(ERR_NO_RESOURCE, "no such radio"));
        }
        JSONArray list = radio.getJSONArray("audios");
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getLongValue("id") == currentId) {
                int target = next ? i + 1 : i - 1;
                if ("3".equals(radio.getString("rtype"))) {
                    target = (target + list.size()) % list.size();
                }
                if (target < 0 || target >= list.size()) {
                    return json(answer(ERR_NO_RESOURCE, next ? "no next audio" : "no previous audio"));
                }
                return ok(audioInfo(list.getJSONObject(target), user));
            }
        }
        return json(answer(ERR_NO_RESOURCE, "audio not on this radio"));
    }

    /** A PGC radio's inserted items the user has not had yet; each is handed out once. */
    private Reply interrupted(JSONObject radio, User user) {
        if (radio == null) {
            return json(answer(ERR_NO_RESOURCE, "no such radio"));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray items = radio.getJSONArray("interrupted");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (user.interruptsHeard.add(items.getJSONObject(i).getLong("id"))) {
                list.add(audioInfo(items.getJSONObject(i), user));
            }
        }
        return ok(obj("hasInterrupted", list.isEmpty() ? 0 : 1, "dataList", list));
    }

    // ---------------------------------------------------------------- H5 pages

    private Reply searchPage(String words, User user) {
        StringBuilder body = new StringBuilder("<form method=\"get\"><input name=\"words\" value=\"" + esc(words)
                + "\"><button type=\"submit\">Search</button></form><ul>");
        if (!words.trim().isEmpty()) {
            for (JSONObject radio : findRadios(words, "0", 0, user)) {
                body.append(resultLink(String.valueOf(radio.getLong("rid")), radio.getString("rtype"), radio.getString("rname")));
            }
            for (JSONObject audio : audios.values()) {
                if (audio.getString("name").toLowerCase().contains(words.trim().toLowerCase())) {
                    body.append(resultLink(audio.getString("id"), "1", audio.getString("name")));
                }
            }
        }
        return html("Search", body.append("</ul>").toString());
    }

    private static String resultLink(String id, String type, String name) {
        return "<li><a href=\"javascript:kaolaApi.onSearchResultPlayClick('" + id + "','" + type + "'," + "1".equals(type)
                + ")\">" + esc(name) + "</a></li>";
    }

    /** Mobile sign-in: a number signs in as a type "1" user and the page hands the uid to the app. */
    private Reply signInPage(String mobile) {
        if (mobile.trim().isEmpty()) {
            return html("Sign in", "<form method=\"get\"><input name=\"mobile\" type=\"tel\"><button type=\"submit\">Sign in</button></form>");
        }
        String uid = login("1", mobile.trim());
        return html("Signed in", "<p>" + esc(mobile) + "</p><script>kaolaApi.onLoginSuccess('" + uid + "','"
                + esc(mobile.trim()).replace("'", "") + "');</script>");
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Reply ok(Object result) {
        return json(obj("code", OK, "message", "success", "result", result));
    }

    private static JSONObject answer(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notActivated() {
        return new Reply(403, "application/json; charset=utf-8",
                obj("errcode", ERR_NOT_ACTIVATED, "errmsg", "car not activated").toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A page of a list: pagesize (default 10) items of page pagenum (from 1), with haveNext and nextPage. */
    private static JSONObject page(List<JSONObject> all, Map<String, String> p, String sizeKey, String numKey) {
        int size = Integer.parseInt(param(p, sizeKey, "10"));
        size = size > 0 ? size : 10;
        int num = Math.max(1, Integer.parseInt(param(p, numKey, "1")));
        int from = (int) Math.min(all.size(), (long) (num - 1) * size);
        int to = Math.min(all.size(), from + size);
        boolean more = to < all.size();
        return obj("haveNext", more ? 1 : 0, "nextPage", more ? num + 1 : num, "dataList", new ArrayList<JSONObject>(all.subList(from, to)));
    }

    private static String param(Map<String, String> p, String key, String fallback) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (form != null) {
            for (String pair : form.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- generated files

    /** Two seconds of a 440 Hz tone, 8 kHz 8-bit mono PCM. */
    private static byte[] makeWav() {
        int samples = AUDIO_RATE * AUDIO_MS / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(AUDIO_RATE).putInt(AUDIO_RATE).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / AUDIO_RATE)));
        }
        return b.array();
    }

    /** A solid-colour RGB PNG. */
    private static byte[] makePng(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {-119, 80, 78, 71, 13, 10, 26, 10});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        pngChunk(png, "IDAT", pixels.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        png.write(ByteBuffer.allocate(4).putInt(content.length).array());
        png.write(name);
        png.write(content);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A placeholder package: a zip naming the package and version (not installable). */
    private static byte[] makeApk(String packageName, String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Package: " + packageName + "\nVersion: " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
