/*
 * Serves the app's API from memory over HTTP on 127.0.0.1. handle() records each request, then
 * route() dispatches by path under the object's lock, and each endpoint either returns the data
 * value or throws Fail, which becomes the failure envelope. Orders move through numbered
 * processNode stages: 0 created, 1 paid, 2 taken, 3 result posted, 4 finished, 5 appealed, 6
 * judged, 7 cancelled, 8 ended unpaid-out after maxTime. They change through endpoints, the public
 * control calls and expire(), which runs whenever an order is looked up. Prices, rules and texts
 * come from the data file; ids come from counters.
 */
package com.soltenix.wenji.partner.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend (api.service.example), which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers every URL of PartnerConfig.API from its in-memory state and the
 * operator's settings in stubs/backend/data.json. Every answer is HTTP 200 with the envelope
 * {"suc":"200","errCode":null,"data":...}; failures carry suc "100" and an errCode. The release
 * package at version.downloadUrl is the one answer served as a file. It also stands for the picture
 * host img.service.example, which can't be had either: once proxyPictureHost() is called, the JVM's
 * HTTP requests for that host come here, and every picture path answers a 1x1 PNG of one colour.
 * What other parties do (WeChat Pay, trainers, the appeal judge, message senders) happens only
 * through the public control methods; the accessors show what the stand-in recorded.
 */
public final class BackendServer {

    /** A request as the stand-in saw it (form and query parameters merged). */
    public record SeenRequest(String method, String path, Map<String, String> headers, Map<String, String> params) {
    }

    public static final class User {
        public String id, code, nickname, headimg, phone = "", userType = "1", channelId;
        public boolean gotBindCoupons;
    }

    public static final class Coupon {
        public int id, value;
        public String userId, name, remark;
        public Long expireTime;
        public boolean used;
    }

    public static final class Message {
        public int id, type, skipHome;
        public String userId, content, intro, imgUrl, linkUrl;
        public long createTime;
        public boolean read;
    }

    public static final class Order {
        public String id, userId, prepayId;
        public int seq, levelId, gameRegion, gameNumber, plusPersons, processNode;
        public JsonObject level, trainer;
        public long createTime, payTime, grabTime, resultTime, finishTime, appealTime, judgeTime;
        public Integer couponId;
        public int originalAmount, amount, discountedAmount, refundAmount;
        public boolean refunded, affirmed, hasRedPacket;
        public int resultVictory, resultDefeat, resultLost;
        public int judgeVictory, judgeDefeat, judgeLost, judgeResult;
        public String evidenceImg;
    }

    private static final class Fail extends RuntimeException {
        final String errCode;

        Fail(String errCode) {
            super(errCode, null, false, false);
            this.errCode = errCode;
        }
    }

    static final String ERR_SESSION = "WA_ERROR_CODE_100002";
    static final String ERR_PARAM = "WA_ERROR_CODE_100001";
    static final String ERR_NOT_FOUND = "WA_ERROR_20000037";
    static final String ERR_EXPIRED = "WA_ERROR_20000038";
    static final String ERR_TAKEN = "WA_ERROR_20000051";
    static final String ERR_STATE = "WA_ERROR_20000050";
    static final String ERR_PHONE = "WA_ERROR_20000033";
    static final String ERR_CODE_WRONG = "WA_ERROR_20000034";
    static final String ERR_CODE_OLD = "WA_ERROR_20000035";
    static final String ERR_PHONE_TAKEN = "WA_ERROR_20000036";
    static final String ERR_SMS_LIMIT = "WA_ERROR_20000041";
    static final String ERR_SMS_DOWN = "WA_ERROR_20000042";

    static final String PICTURE_HOST = "img.service.example";
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern PAGED = Pattern.compile("(/help/training/order/list|/help/training/message/list|/help/coupon/list)/(\\d+)/(\\d+)");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer http;
    private ProxySelector systemProxies;

    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, String[]> verifyCodes = new HashMap<>();   // phone -> {code, issuedAt}
    private final Map<String, Integer> smsSentToday = new HashMap<>();   // phone + "@" + day -> count
    private final Map<String, SeenRequest> lastRequests = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private int nextUser, nextOrder, nextCoupon, nextMessage;
    private long clockOffset;
    private boolean adEnabled, smsAvailable = true;

    private BackendServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        adEnabled = data.getAsJsonObject("ad").get("hasAd").getAsInt() != 0;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port) with the given data file. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    /** Starts the stand-in with stubs/backend/data.json (relative to the project root). */
    public static BackendServer start(int port) throws IOException {
        return start(port, Path.of("stubs", "backend", "data.json"));
    }

    public void stop() {
        if (systemProxies != null) {
            ProxySelector.setDefault(systemProxies);
        }
        http.stop(0);
    }

    /** Points the JVM's HTTP requests for the picture host at the stand-in, as their proxy; stop() undoes it. */
    public void proxyPictureHost() {
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("http".equals(uri.getScheme()) && PICTURE_HOST.equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, http.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for the system property partner.backend. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    /** The stand-in's clock in Unix seconds (real time plus advanceTime). */
    public synchronized long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    // ------------------------------------------------------------------ control calls

    /** Moves the stand-in's clock on (codes, coupons, match windows and countdowns age). */
    public synchronized void advanceTime(long seconds) {
        clockOffset += seconds;
    }

    /** WeChat Pay reports the order paid: node 0 -> 1 (only after the app asked to pay it). */
    public synchronized void confirmPayment(String orderId) {
        Order o = known(orderId);
        if (o.processNode != 0 || o.prepayId == null) {
            throw new IllegalStateException("order " + orderId + " has no pending payment");
        }
        o.payTime = now();
        o.processNode = 1;
        Coupon c = o.couponId == null ? null : coupon(o.couponId);
        if (c != null) {
            c.used = true;
        }
    }

    /** A trainer takes the order: node 1 -> 2. */
    public synchronized void trainerAccepts(String orderId) {
        Order o = inNode(orderId, 1);
        JsonArray trainers = data.getAsJsonArray("trainers");
        o.trainer = trainers.get(Math.floorMod(orderId.hashCode(), trainers.size())).getAsJsonObject();
        o.grabTime = now();
        o.processNode = 2;
        addMessage(o.userId, 4, "大神" + o.trainer.get("nickName").getAsString() + "已接单", "订单" + orderId, "", "", 0);
    }

    /** The trainer posts the result (victories, defeats, void games; they add up to gameNumber): node 2 -> 3. */
    public synchronized void trainerPostsResult(String orderId, int victory, int defeat, int lost) {
        Order o = inNode(orderId, 2);
        checkCounts(o, victory, defeat, lost);
        o.resultVictory = victory;
        o.resultDefeat = defeat;
        o.resultLost = lost;
        o.resultTime = now();
        o.refundAmount = refundFor(o, victory);
        o.processNode = 3;
        addMessage(o.userId, 4, "大神已提交战绩，请确认结果", "订单" + orderId, "", "", 0);
    }

    /** The judge settles an appeal with the counts found and an evidence picture (OSS path): node 5 -> 6. */
    public synchronized void judgeAppeal(String orderId, int victory, int defeat, int lost, String evidenceImg) {
        Order o = inNode(orderId, 5);
        checkCounts(o, victory, defeat, lost);
        o.judgeVictory = victory;
        o.judgeDefeat = defeat;
        o.judgeLost = lost;
        o.judgeResult = victory == o.resultVictory && defeat == o.resultDefeat && lost == o.resultLost ? 0 : 1;
        o.evidenceImg = evidenceImg;
        o.judgeTime = now();
        o.refundAmount = refundFor(o, victory);
        o.refunded = o.refundAmount > 0;
        o.processNode = 6;
        addMessage(o.userId, 4, "申诉已处理", "订单" + orderId, "", "", 0);
    }

    /** A message arrives for the user (type 1 picture+link, 2 picture, 3 text+link, 4 text); returns its id. */
    public synchronized int sendMessage(String userId, int type, String content, String intro, String imgUrl, String linkUrl, int skipHome) {
        knownUser(userId);
        return addMessage(userId, type, content, intro, imgUrl, linkUrl, skipHome).id;
    }

    /** Gives the user a coupon (value in cents, expireTime in Unix seconds or null); returns its id. */
    public synchronized String grantCoupon(String userId, String name, int value, String remark, Long expireTime) {
        knownUser(userId);
        return String.valueOf(addCoupon(userId, name, value, remark, expireTime).id);
    }

    public synchronized void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }

    /** Sets the version the server offers (the app's own versionCode is 19). */
    public synchronized void setVersion(int versionCode, int compatibilityCode, int isForce) {
        JsonObject v = data.getAsJsonObject("version");
        v.addProperty("versionCode", versionCode);
        v.addProperty("compatibilityCode", compatibilityCode);
        v.addProperty("isForce", isForce);
    }

    /** When false, the SMS gateway is down and getVerifyCode answers WA_ERROR_20000042. */
    public synchronized void setSmsAvailable(boolean available) {
        smsAvailable = available;
    }

    /** Ends every session of the user: its next authenticated call gets WA_ERROR_CODE_100002. */
    public synchronized void endSessions(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    // ------------------------------------------------------------------ accessors

    public synchronized SeenRequest lastRequest(String path) {
        return lastRequests.get(path);
    }

    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    public synchronized String lastVerifyCode(String phone) {
        String[] entry = verifyCodes.get(phone);
        return entry == null ? null : entry[0];
    }

    public synchronized String userIdForCode(String wechatCode) {
        User u = usersByCode.get(wechatCode);
        return u == null ? null : u.id;
    }

    public synchronized String userIdForSid(String sid) {
        return sessions.get(sid);
    }

    public synchronized User user(String userId) {
        return usersById.get(userId);
    }

    public synchronized String channelIdOf(String userId) {
        User u = usersById.get(userId);
        return u == null ? null : u.channelId;
    }

    public synchronized Order order(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            expire(o);
        }
        return o;
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> ordersOf(String userId) {
        return userOrders(userId, 0);
    }

    public synchronized List<Coupon> couponsOf(String userId) {
        return coupons.stream().filter(c -> c.userId.equals(userId)).toList();
    }

    public synchronized List<Message> messagesOf(String userId) {
        return messages.stream().filter(m -> m.userId.equals(userId)).toList();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (PICTURE_HOST.equals(ex.getRequestURI().getHost())) {
            reply(ex, "image/png", PICTURE);
            return;
        }
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        Map<String, Object> envelope = new LinkedHashMap<>();
        byte[] apk = null;
        synchronized (this) {
            lastRequests.put(path, new SeenRequest(ex.getRequestMethod(), path, headers, params));
            requestCounts.merge(path, 1, Integer::sum);
            if (path.equals(URI.create(data.getAsJsonObject("version").get("downloadUrl").getAsString()).getPath())) {
                apk = releasePackage();
            }
        }
        if (apk != null) {
            reply(ex, "application/vnd.android.package-archive", apk);
            return;
        }
        synchronized (this) {
            try {
                Object result = route(path, params, headers.get("sid"));
                envelope.put("suc", "200");
                envelope.put("errCode", null);
                envelope.put("data", result);
            } catch (Fail f) {
                envelope.put("suc", "100");
                envelope.put("errCode", f.errCode);
                envelope.put("data", null);
            }
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        reply(ex, "application/json; charset=utf-8", body);
    }

    private static void reply(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The package of the offered version behind version.downloadUrl: no APK can be built here, so a
     * zip whose manifest names the version.
     */
    private byte[] releasePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Code: " + data.getAsJsonObject("version").get("versionCode")
                    + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, String sid) {
        Matcher paged = PAGED.matcher(path);
        if (paged.matches()) {
            User u = auth(sid);
            int size = Integer.parseInt(paged.group(2)), page = Integer.parseInt(paged.group(3));
            if (size < 1 || page < 1) {
                throw new Fail(ERR_PARAM);
            }
            return switch (paged.group(1)) {
                case "/help/training/order/list" -> page(userOrders(u.id, 1).stream().map(this::listItem).toList(), size, page, null);
                case "/help/training/message/list" -> {
                    List<Message> newestFirst = new ArrayList<>(messagesOf(u.id));
                    Collections.reverse(newestFirst);
                    yield page(newestFirst, size, page, "read");
                }
                default -> page(sortedCoupons(u.id).stream().map(this::couponItem).toList(), size, page, null);
            };
        }
        if (path.startsWith("/help/shareView/get/")) {
            auth(sid);
            for (JsonElement t : data.getAsJsonArray("shareTexts")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(path.substring("/help/shareView/get/".length()))) {
                    return t;
                }
            }
            throw new Fail(ERR_NOT_FOUND);
        }
        return switch (path) {
            case "/appwechat/login" -> login(p.get("code"));
            case "/help/tools/pvp/levelPrices" -> levels();
            case "/help/dialog/list" -> data.get("dialogs");
            case "/help/firstscreen/advs" -> ad();
            case "/help/firstscreen/store" -> data.get("store");
            case "/help/version/current" -> data.get("version");
            case "/help/training/order/total" -> map("total", orders.values().stream()
                    .filter(o -> String.valueOf(o.levelId).equals(p.get("levelId")) && (o.processNode == 4 || o.processNode == 6)).count());
            case "/help/activity/pollingImg" -> {
                auth(sid);
                yield data.get("banner");
            }
            case "/help/device/updateChannelId" -> {
                auth(sid).channelId = p.get("channelId");
                yield "";
            }
            case "/help/training/order/check" -> orderCheck(auth(sid));
            case "/help/training/order/create" -> createOrder(auth(sid), p);
            case "/help/training/order/pay" -> pay(auth(sid), p);
            case "/help/training/order/simple" -> simple(own(auth(sid), p));
            case "/help/training/order/status" -> status(own(auth(sid), p));
            case "/help/training/order/cancel" -> cancel(own(auth(sid), p));
            case "/help/training/order/detail" -> detail(own(auth(sid), p));
            case "/help/training/order/finish" -> finish(own(auth(sid), p));
            case "/help/training/order/appeal" -> appeal(own(auth(sid), p));
            case "/help/user/training/info" -> userInfo(auth(sid));
            case "/help/training/message/isUnRead" -> map("unread", messagesOf(auth(sid).id).stream().anyMatch(m -> !m.read) ? 1 : 0);
            case "/help/coupon/usableNum" -> map("num", usableCoupons(auth(sid).id).size());
            case "/help/coupon/recommend" -> recommend(auth(sid));
            case "/help/getVerifyCode" -> verifyCode(auth(sid), p.getOrDefault("phone", ""));
            case "/help/user/bind" -> bind(auth(sid), p.getOrDefault("phone", ""), p.getOrDefault("verifyCode", ""));
            default -> throw new Fail(ERR_PARAM);
        };
    }

    // ------------------------------------------------------------------ endpoints

    private Object login(String code) {
        if (code == null || code.isEmpty()) {
            throw new Fail(ERR_PARAM);
        }
        User u = usersByCode.get(code);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(100000000000L + ++nextUser);
            u.code = code;
            JsonObject fresh = data.getAsJsonObject("newUser");
            u.nickname = fresh.get("nicknamePrefix").getAsString() + u.id.substring(u.id.length() - 4);
            u.headimg = fresh.get("headimg").getAsString();
            usersById.put(u.id, u);
            usersByCode.put(code, u);
            grantTemplates(u.id, data.getAsJsonArray("newUserCoupons"));
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.id);
        return map("id", u.id, "sid", sid, "nickname", u.nickname, "headimg", u.headimg, "phone", u.phone,
                "userType", u.userType, "isBindPhone", u.phone.isEmpty() ? 0 : 1);
    }

    private Object levels() {
        List<JsonElement> levels = new ArrayList<>();
        data.getAsJsonArray("levels").forEach(levels::add);
        levels.sort(Comparator.comparingInt(l -> l.getAsJsonObject().get("orderNo").getAsInt()));
        return levels;
    }

    private Object ad() {
        JsonObject ad = data.getAsJsonObject("ad").deepCopy();
        ad.addProperty("hasAd", adEnabled ? 1 : 0);
        return ad;
    }

    private Object orderCheck(User u) {
        for (Order o : userOrders(u.id, 1)) {
            if (o.processNode == 1 || o.processNode == 2) {
                return map("orderId", o.id, "training", map("id", o.seq, "gameType", 1, "gameRegion", o.gameRegion,
                        "gameNumebr", o.gameNumber, "levelId", o.levelId, "levelName", o.level.get("name").getAsString(),
                        "status", o.processNode, "processNode", o.processNode, "appeal", null));
            }
        }
        return null;
    }

    private Object createOrder(User u, Map<String, String> p) {
        JsonObject level = shownLevel(intParam(p, "levelId", -1));
        int region = intParam(p, "gameRegion", -1), games = intParam(p, "gameNumber", 1);
        if (level == null || (region != 1 && region != 2) || games < 1 || games > 3) {
            throw new Fail(ERR_PARAM);
        }
        Order o = new Order();
        o.seq = ++nextOrder;
        o.createTime = now();
        o.id = o.createTime + String.format("%04d", o.seq);
        o.userId = u.id;
        o.levelId = level.get("id").getAsInt();
        o.level = new JsonObject();
        for (String key : new String[]{"id", "name", "selectedImg", "defaultImg", "orderNo"}) {
            o.level.add(key, level.get(key));
        }
        o.gameRegion = region;
        o.gameNumber = games;
        orders.put(o.id, o);
        return map("orderId", o.id);
    }

    private Object pay(User u, Map<String, String> p) {
        Order o = own(u, p);
        if (o.processNode >= 7) {
            throw new Fail(ERR_EXPIRED);
        }
        if (o.processNode >= 1) {
            return map("isPaid", 1, "payType", 2, "wxpay", null, "alipay", null);
        }
        if (now() >= o.createTime + rule("payWindow")) {
            throw new Fail(ERR_EXPIRED);
        }
        int games = intParam(p, "gameNumber", o.gameNumber), plus = intParam(p, "plusPersons", 0);
        JsonObject level = shownLevel(o.levelId);
        if (games < 1 || games > 3 || plus < 0 || plus > 3 || level == null || !"2".equals(p.getOrDefault("payType", "2"))) {
            throw new Fail(ERR_PARAM);
        }
        Coupon coupon = null;
        if (p.get("couponId") != null) {
            coupon = coupon(intParam(p, "couponId", -1));
            if (coupon == null || !coupon.userId.equals(u.id) || !usable(coupon)) {
                throw new Fail(ERR_PARAM);
            }
        }
        int addOn = plus == 0 ? 0 : level.get(new String[]{"plusOne", "plusTwo", "plusThree"}[plus - 1]).getAsInt();
        o.gameNumber = games;
        o.plusPersons = plus;
        o.couponId = coupon == null ? null : coupon.id;
        o.originalAmount = (level.get("price").getAsInt() + addOn) * games;
        o.amount = Math.max(0, o.originalAmount - (coupon == null ? 0 : coupon.value));
        o.discountedAmount = o.originalAmount - o.amount;
        o.prepayId = "wx" + now() + String.format("%06d", random.nextInt(1000000));
        JsonObject wx = data.getAsJsonObject("wxpay");
        Map<String, String> req = new TreeMap<>(Map.of("appid", wx.get("appId").getAsString(),
                "partnerid", wx.get("mchId").getAsString(), "prepayid", o.prepayId, "package", "Sign=WXPay",
                "noncestr", nonce(), "timestamp", String.valueOf(now())));
        StringBuilder toSign = new StringBuilder();
        req.forEach((k, v) -> toSign.append(k).append('=').append(v).append('&'));
        toSign.append("key=").append(wx.get("apiKey").getAsString());
        return map("isPaid", 0, "payType", 2, "alipay", null, "wxpay", map("mchId", req.get("partnerid"),
                "appId", req.get("appid"), "prepayId", o.prepayId, "pack", req.get("package"), "nonceStr", req.get("noncestr"),
                "timeStamp", req.get("timestamp"), "sign", md5(toSign.toString()).toUpperCase()));
    }

    private Object simple(Order o) {
        long maxTime = rule("maxTime");
        return map("orderId", o.id, "amount", o.amount, "createTime", o.createTime, "expireTime", o.payTime + maxTime,
                "deadline", Math.max(0, o.payTime + maxTime - now()), "maxTime", maxTime);
    }

    private Object status(Order o) {
        boolean received = o.processNode >= 2 && o.processNode <= 6;
        return map("isReceived", received ? 1 : 0, "orderId", o.id,
                "training", received ? map("trainerId", o.trainer.get("userId").getAsString(), "grabTime", o.grabTime) : null);
    }

    private Object cancel(Order o) {
        if (o.processNode >= 7) {
            throw new Fail(ERR_EXPIRED);
        }
        if (o.processNode >= 2) {
            throw new Fail(ERR_TAKEN);
        }
        endOrder(o, 7);
        return "";
    }

    private Object detail(Order o) {
        Coupon c = o.couponId == null ? null : coupon(o.couponId);
        Object appeal = o.appealTime == 0 ? null : map("evidenceImg", o.evidenceImg == null ? "" : o.evidenceImg,
                "judgeResult", o.judgeResult, "judgeTime", o.judgeTime, "judgeResultVictory", o.judgeVictory,
                "judgeResultDefeat", o.judgeDefeat, "judgeResultLost", o.judgeLost);
        Object training = map("id", o.seq, "processNode", o.processNode, "status", o.processNode, "gameType", 1,
                "gameRegion", o.gameRegion, "gameNumber", o.gameNumber, "gamePersons", 1 + o.plusPersons,
                "actualPersons", o.trainer == null ? 0 : 1 + o.plusPersons,
                "countdown", o.trainer == null ? 0 : Math.max(0, o.grabTime + rule("prepareTime") - now()),
                "grabTime", o.grabTime, "serviceTime", rule("prepareTime"), "result", o.processNode >= 3 && o.processNode <= 6 ? 1 : 0,
                "resultVictory", o.resultVictory, "resultDefeat", o.resultDefeat, "resultLost", o.resultLost,
                "resultTime", o.resultTime, "affirmResult", o.affirmed ? 1 : 0, "hasAppeal", o.appealTime > 0 ? 1 : 0,
                "finishAppeal", o.processNode == 6 ? 1 : 0, "level", o.level, "trainer", o.trainer, "appeal", appeal);
        return map("orderId", o.id, "createTime", o.createTime, "payTime", o.payTime,
                "expireTime", o.payTime > 0 ? o.payTime + rule("maxTime") : o.createTime + rule("payWindow"),
                "originalAmount", o.originalAmount, "amount", o.amount, "discountedAmount", o.discountedAmount,
                "coupon", c == null ? null : map("id", c.id, "name", c.name, "value", c.value, "remark", c.remark, "expireTime", c.expireTime),
                "isRefunded", o.refundAmount > 0 && !o.refunded ? 0 : 1, "refundAmount", o.refundAmount,
                "hasRedPacket", o.hasRedPacket ? 1 : 0, "training", training);
    }

    /** The user agrees with the trainer's result (node 3) or with the judged appeal (node 6). */
    private Object finish(Order o) {
        if (o.processNode != 3 && o.processNode != 6) {
            throw new Fail(ERR_STATE);
        }
        o.processNode = 4;
        o.affirmed = true;
        o.finishTime = now();
        o.refunded = o.refundAmount > 0;
        o.hasRedPacket = rule("redPacketOnFinish") == 1;
        return "";
    }

    private Object appeal(Order o) {
        if (o.processNode != 3) {
            throw new Fail(ERR_STATE);
        }
        o.processNode = 5;
        o.appealTime = now();
        return "";
    }

    private Object userInfo(User u) {
        int games = 0, wins = 0;
        for (Order o : userOrders(u.id, 4)) {
            if (o.processNode == 4 || o.processNode == 6) {
                games += o.gameNumber;
                wins += o.judgeTime > 0 ? o.judgeVictory : o.resultVictory;
            }
        }
        JsonObject info = data.getAsJsonObject("userInfo");
        return map("userId", u.id, "avatarUrl", u.headimg, "nickName", u.nickname, "totalGameNumber", games,
                "successRate", games == 0 ? 0 : Math.round(100f * wins / games), "usableCouponNum", usableCoupons(u.id).size(),
                "walletBalance", 0, "phone", u.phone, "isBindPhone", u.phone.isEmpty() ? 0 : 1, "shareView", info.get("shareView"),
                "isSkip", info.get("isSkip"), "skipUrl", info.get("skipUrl"), "desc", info.get("desc"));
    }

    private Object recommend(User u) {
        List<Coupon> usable = usableCoupons(u.id);
        if (usable.isEmpty()) {
            return null;
        }
        Coupon best = usable.get(0);
        return map("id", String.valueOf(best.id), "name", best.name, "value", best.value);
    }

    private Object verifyCode(User u, String phone) {
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(ERR_PHONE);
        }
        if (!smsAvailable) {
            throw new Fail(ERR_SMS_DOWN);
        }
        JsonObject rules = data.getAsJsonObject("verifyCode");
        String dayKey = phone + "@" + now() / 86400;
        if (smsSentToday.getOrDefault(dayKey, 0) >= rules.get("dailyLimit").getAsInt()) {
            throw new Fail(ERR_SMS_LIMIT);
        }
        smsSentToday.merge(dayKey, 1, Integer::sum);
        verifyCodes.put(phone, new String[]{String.format("%04d", random.nextInt(10000)), String.valueOf(now())});
        return null;
    }

    private Object bind(User u, String phone, String code) {
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(ERR_PHONE);
        }
        String[] issued = verifyCodes.get(phone);
        if (issued == null || !issued[0].equals(code)) {
            throw new Fail(ERR_CODE_WRONG);
        }
        if (now() > Long.parseLong(issued[1]) + data.getAsJsonObject("verifyCode").get("validSeconds").getAsLong()) {
            throw new Fail(ERR_CODE_OLD);
        }
        if (usersById.values().stream().anyMatch(other -> other != u && phone.equals(other.phone))) {
            throw new Fail(ERR_PHONE_TAKEN);
        }
        verifyCodes.remove(phone);
        u.phone = phone;
        boolean gift = !u.gotBindCoupons && !data.getAsJsonArray("bindCoupons").isEmpty();
        if (gift) {
            u.gotBindCoupons = true;
            grantTemplates(u.id, data.getAsJsonArray("bindCoupons"));
            addMessage(u.id, 4, "绑定手机号成功，优惠券已发放", "请在我的优惠券中查看", "", "", 0);
        }
        return map("needMerge", 0, "isHasCoupon", gift ? 1 : 0);
    }

    // ------------------------------------------------------------------ state helpers

    private User auth(String sid) {
        String userId = sid == null ? null : sessions.get(sid);
        if (userId == null) {
            throw new Fail(ERR_SESSION);
        }
        return usersById.get(userId);
    }

    private Order own(User u, Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("orderId", ""));
        if (o == null || !o.userId.equals(u.id)) {
            throw new Fail(ERR_NOT_FOUND);
        }
        expire(o);
        return o;
    }

    /** A paid order that no trainer took within maxTime ends as 8 (refunded). */
    private void expire(Order o) {
        if (o.processNode == 1 && now() >= o.payTime + rule("maxTime")) {
            endOrder(o, 8);
        }
    }

    private void endOrder(Order o, int node) {
        o.processNode = node;
        o.refundAmount = o.amount;
        o.refunded = true;
        Coupon c = o.couponId == null ? null : coupon(o.couponId);
        if (c != null) {
            c.used = false;
        }
    }

    /** The user's orders at processNode >= minNode, newest first. */
    private List<Order> userOrders(String userId, int minNode) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(userId)) {
                expire(o);
                if (o.processNode >= minNode) {
                    list.add(0, o);
                }
            }
        }
        return list;
    }

    private Order known(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        expire(o);
        return o;
    }

    private Order inNode(String orderId, int node) {
        Order o = known(orderId);
        if (o.processNode != node) {
            throw new IllegalStateException("order " + orderId + " is at node " + o.processNode + ", not " + node);
        }
        return o;
    }

    private void knownUser(String userId) {
        if (!usersById.containsKey(userId)) {
            throw new IllegalArgumentException("no user " + userId);
        }
    }

    private static void checkCounts(Order o, int victory, int defeat, int lost) {
        if (victory < 0 || defeat < 0 || lost < 0 || victory + defeat + lost != o.gameNumber) {
            throw new IllegalArgumentException("counts must add up to " + o.gameNumber);
        }
    }

    /** Games not won are refunded, each at its share of the amount paid. */
    private static int refundFor(Order o, int victory) {
        return o.amount * (o.gameNumber - victory) / o.gameNumber;
    }

    private Map<String, Object> listItem(Order o) {
        return map("orderId", o.id, "processNode", o.processNode,
                "trainer", map("avatarUrl", o.trainer == null ? "" : o.trainer.get("avatarUrl").getAsString(),
                        "nickName", o.trainer == null ? "" : o.trainer.get("nickName").getAsString()),
                "gameRegion", o.gameRegion, "levelName", o.level.get("name").getAsString(), "gamePersons", 1 + o.plusPersons,
                "gameNumber", o.gameNumber, "amount", o.amount, "createTime", o.createTime);
    }

    private Map<String, Object> couponItem(Coupon c) {
        return map("id", String.valueOf(c.id), "name", c.name, "value", c.value, "remark", c.remark,
                "expireTime", c.expireTime, "isUsed", c.used ? 1 : 0, "isExpire", expired(c) ? 1 : 0);
    }

    private Map<String, Object> page(List<?> items, int size, int page, String markRead) {
        List<?> slice = items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
        if (markRead != null) {
            slice.forEach(m -> ((Message) m).read = true);
        }
        return map("isLastPage", (long) page * size >= items.size(), "list", new ArrayList<>(slice));
    }

    private Message addMessage(String userId, int type, String content, String intro, String imgUrl, String linkUrl, int skipHome) {
        Message m = new Message();
        m.id = ++nextMessage;
        m.userId = userId;
        m.type = type;
        m.content = content;
        m.intro = intro;
        m.imgUrl = imgUrl;
        m.linkUrl = linkUrl;
        m.skipHome = skipHome;
        m.createTime = now();
        messages.add(m);
        return m;
    }

    private Coupon addCoupon(String userId, String name, int value, String remark, Long expireTime) {
        Coupon c = new Coupon();
        c.id = ++nextCoupon;
        c.userId = userId;
        c.name = name;
        c.value = value;
        c.remark = remark;
        c.expireTime = expireTime;
        coupons.add(c);
        return c;
    }

    private void grantTemplates(String userId, JsonArray templates) {
        for (JsonElement t : templates) {
            JsonObject c = t.getAsJsonObject();
            int days = c.has("validDays") ? c.get("validDays").getAsInt() : 0;
            addCoupon(userId, c.get("name").getAsString(), c.get("value").getAsInt(), c.get("remark").getAsString(),
                    days > 0 ? now() + days * 86400L : null);
        }
    }

    private Coupon coupon(int id) {
        return coupons.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    private boolean expired(Coupon c) {
        return c.expireTime != null && c.expireTime < now();
    }

    private boolean usable(Coupon c) {
        return !c.used && !expired(c);
    }

    /** Usable coupons first (highest value, then soonest expiry), then used or expired ones. */
    private List<Coupon> sortedCoupons(String userId) {
        List<Coupon> list = new ArrayList<>(couponsOf(userId));
        list.sort(Comparator.comparing((Coupon c) -> !usable(c)).thenComparing(c -> -c.value)
                .thenComparing(c -> c.expireTime == null ? Long.MAX_VALUE : c.expireTime));
        return list;
    }

    private List<Coupon> usableCoupons(String userId) {
        return sortedCoupons(userId).stream().filter(this::usable).toList();
    }

    private JsonObject shownLevel(int id) {
        for (JsonElement l : data.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            if (level.get("id").getAsInt() == id && level.get("isShow").getAsInt() == 1) {
                return level;
            }
        }
        return null;
    }

    private long rule(String name) {
        return data.getAsJsonObject("orderRules").get(name).getAsLong();
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fail(ERR_PARAM);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private String nonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
