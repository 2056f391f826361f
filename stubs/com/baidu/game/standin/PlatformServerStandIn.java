/* Stand-in for the platform's sign-in and billing server, for tests and the example game. A small HTTP server on
 * loopback that speaks the client's protocol (base/network/ProtocolCoder): a 64-byte request header and a payload
 * that is plain, gzip or AES (the session's key K, IV = K); replies are Base64 of a 32-byte header and a plain JSON
 * payload. Each answer is worked out from the request and what the server holds in memory: its own RSA key pair,
 * the sessions (id -> K), its error table and the tags received, its pay channel table and the orders (unpaid unless a
 * test's own call marks one paid),
 * the users it made from the logins (device guest, account id, third-party user id) and the access tokens it gave.
 * Start it alone with
 * `java -cp target/classes com.baidu.game.standin.PlatformServerStandIn [port]`. */
package com.baidu.game.standin;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesCipher;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.ByteConverter;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.Digest;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.HexUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServerStandIn {
    /** ResultCode of a request this stand-in cannot read as its action needs. */
    public static final int BAD_REQUEST = 400;
    /** ResultCode of a Play purchase check (397) of an order this server holds: not confirmed paid. */
    public static final int NOT_PAID = 402;
    /** ResultCode of an action this stand-in does not serve. */
    public static final int NOT_SERVED = 404;
    /** Header status of a type-4 request whose session is unknown. */
    public static final int SESSION_INVALID = 2;
    /** ResultCode of an auto login whose sign is not the account's. */
    public static final int SIGN_REJECTED = 401;
    private static final String CAPTCHA_PATH = "/captcha.png";

    /** The operation web pages (see page). */
    private static final String PAGE_PATH = "/op/page/";
    /** The pay pages of orders (see cashPage). */
    private static final String CASH_PAGE_PATH = "/cash/page";
    private static final String ERROR_TABLE_VERSION = "1";
    private static final long KEEP_ALIVE_MS = 30 * 60 * 1000L;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
    private final Map<Long, List<Map<String, Object>>> tags = new ConcurrentHashMap<>();
    private final Map<Long, List<Map<String, String>>> inits = new ConcurrentHashMap<>();
    /** The pay channels offered (act 300), in the reply's shape; see defaultChannels. */
    private volatile List<Map<String, Object>> channels = defaultChannels();
    /** Orders by this server's serial (CashOrderSerial); none is paid unless a test marks it (markOrderPaid). */
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** The serials of the cashier orders and the tokens of the Play purchases that a test has marked paid. */
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Set<String> confirmedPurchases = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastOrder = new AtomicInteger();
    /** Session id -> the device (CUID) that opened it; a visitor login is the guest of its device. */
    private final Map<String, String> sessionDevices = new ConcurrentHashMap<>();
    /** Users by how they sign in: "app|guest|device", "app|account|AccountID", "app|facebook|TPUserId", ... */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** The same users by "app|AccountID". */
    private final Map<String, User> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger lastUid = new AtomicInteger(100000);
    /** Every access token handed out -> its user. */
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** AccountIDs whose logins are refused (80030) and notices shown instead of a login (95). */
    private final Set<String> forbidden = ConcurrentHashMap.newKeySet();
    private final Map<String, String> notices = new ConcurrentHashMap<>();
    /** Sessions whose next request gets this header status (2 session, 18 token invalid), and each token's session. */
    private final Map<String, Integer> invalidSessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokenSessions = new ConcurrentHashMap<>();
    private final Map<String, Long> loginTimes = new ConcurrentHashMap<>();
    private volatile String allowGuestPay = "1";
    private volatile long quitAfterMs = Long.MAX_VALUE;
    private volatile boolean riskCheck;
    /** Uid -> real-name verified as an adult (true) or a minor (false); absent = not verified. */
    private final Map<String, Boolean> realNames = new ConcurrentHashMap<>();
    /** The announcement shown after login (null: none), and the uids that have opened it. */
    private volatile String announcement;
    private final Set<String> announceReaders = ConcurrentHashMap.newKeySet();
    private final Map<String, Object> errorTable = map(
            "Default", "Request failed, please try again",
            String.valueOf(SESSION_INVALID), "Your session has expired, please try again",
            "18", "Your login has expired, please log in again",
            "1002", "The client key was renewed, please try again",
            String.valueOf(BAD_REQUEST), "The request could not be read",
            String.valueOf(NOT_SERVED), "This service is not available");

    /** On a free port. */
    public PlatformServerStandIn() throws IOException {
        this(0);
    }

    public PlatformServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext(CASH_PAGE_PATH, this::cashPage);
        server.createContext(PAGE_PATH, this::page);
        server.createContext(CAPTCHA_PATH, this::captcha);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts serving and returns the origin, e.g. for Constant.setServerOrigin. */
    public String start() {
        server.start();
        return getOrigin();
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The tags received from the app with this id, in order; each ExtendJson is decoded to its JSON value. */
    public List<Map<String, Object>> getTags(long appId) {
        return new ArrayList<>(tags.getOrDefault(appId, Collections.emptyList()));
    }

    /** The device fields of each init that opened a session for the app with this id, decrypted with its K. */
    public List<Map<String, String>> getInits(long appId) {
        return new ArrayList<>(inits.getOrDefault(appId, Collections.emptyList()));
    }

    /** Refuses every login of this account from now on (ResultCode 80030). */
    public void forbid(String accountId) {
        forbidden.add(accountId);
    }

    /** Answers the next login of this account with 95 and the notice instead of logging it in. */
    public void setNotice(String accountId, String notice) {
        notices.put(accountId, notice);
    }

    /** While on, a third-party login needs a solved swipe captcha (IsVerify 1), else 80031. */
    public void setRiskCheck(boolean on) {
        riskCheck = on;
    }

    /** Whether the guest config lets a guest pay without upgrading first. */
    public void setAllowGuestPay(boolean allow) {
        allowGuestPay = allow ? "1" : "0";
    }

    /** The next request of this token's user is answered with this header status (2 or 18) and the token dies. */
    public void invalidate(String accessToken, int status) {
        invalidSessions.put(tokenSessions.get(accessToken), status);
        tokens.remove(accessToken);
        loginTimes.remove(accessToken);
    }

    /** Heartbeats of a user online longer than this ask the client to show its quit dialog. */
    public void setQuitAfter(long millis) {
        quitAfterMs = millis;
    }

    /** The user id of the holder of this access token, or null. */
    public String getUid(String accessToken) {
        User user = accessToken == null ? null : tokens.get(accessToken);
        return user == null ? null : user.uid;
    }

    /** Publishes an announcement (null withdraws it): the operation config then carries its page, unread by all. */
    public void setAnnouncement(String text) {
        announceReaders.clear();
        announcement = text;
    }

    /**
     * The channel table: Alipay (rules AliKuai and AliFast) and the WeChat wallet, each rule with its PayID/PayType,
     * amount limit "min,max" and preset amounts (yuan) and how long (s) the client polls an order's status.
     */
    public static List<Map<String, Object>> defaultChannels() {
        List<Map<String, Object>> table = new ArrayList<>();
        table.add(channel("AliPay", "Alipay", rule("AliKuai", "Alipay", "1201", "2"), rule("AliFast", "Alipay fast pay", "1202", "2")));
        table.add(channel("WeixinWallet", "WeChat Pay", rule("WeixinWallet", "WeChat Pay", "1301", "3")));
        return table;
    }

    /** A channel of the table: its ID (AliPay, WeixinWallet, ...), name and rules. */
    public static Map<String, Object> channel(String id, String name, Map<?, ?>... rules) {
        return map("ID", id, "Name", name, "SpecialOfferDesc", "", "ActionType", "0", "Channel", new ArrayList<>(Arrays.asList(rules)));
    }

    /** A rule of a channel: its ID (AliKuai, AliFast, WeixinWallet), name, PayID and PayType. */
    public static Map<String, Object> rule(String id, String name, String payId, String payType) {
        return map("ID", id, "Name", name, "PayID", payId, "PayType", payType, "AmountLimit", "1,5000", "QueryTime", "30",
                "HintText", "", "AmountList", "6,30,68,128");
    }

    /** Offers these channels from now on (act 300); null: none are set up, and act 300 fails. */
    public void setChannels(List<Map<String, Object>> table) {
        channels = table == null ? null : new ArrayList<>(table);
    }

    /** The orders made so far, oldest first, each with its CashOrderSerial, Uid, Act and the order fields received. */
    public List<Map<String, Object>> getOrders() {
        List<Map<String, Object>> list = new ArrayList<>(orders.values());
        list.sort((a, b) -> Integer.compare((Integer) a.get("No"), (Integer) b.get("No")));
        return list;
    }

    /** Test hook: the cashier order of this serial is paid from now on (act 304 answers OrderStatus 1). */
    public void markOrderPaid(String cashOrderSerial) {
        paidOrders.add(cashOrderSerial);
    }

    /** Test hook: the Play purchase of this token is confirmed paid from now on (act 397 answers it with 0). */
    public void confirmPlayPurchase(String purchaseToken) {
        confirmedPurchases.add(purchaseToken);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new PlatformServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0).start());
    }

    /** One decoded request. */
    static final class Call {
        final int act;
        final long appId;
        final String sessionId;
        final Map<String, Object> body;

        Call(int act, long appId, String sessionId, Map<String, Object> body) {
            this.act = act;
            this.appId = appId;
            this.sessionId = sessionId;
            this.body = body;
        }
    }

    /** One method per action: a new action is one more case here and its method. */
    private Map<String, Object> answer(Call call) {
        switch (call.act) {
            case 0:
                return guestConfig(call);
            case 1:
                return init(call);
            case 14:
                return errorDescriptions(call);
            case 40:
                return tagUpload(call);
            case 9:
                return tokenLogin(call);
            case 46:
                return accountLogin(call, false);
            case 61:
                return visitorLogin(call);
            case 62:
                return accountLogin(call, true);
            case 72:
                return thirdPartyLogin(call);
            case 55:
                return realNameAuth(call);
            case 300:
                return payChannels(call);
            case 352:
            case 386:
            case 387:
            case 388:
                return order(call);
            case 304:
                return orderStatus(call);
            case 395:
                return playOrder(call);
            case 397:
                return playPurchaseCheck(call);
            case 200:
                return operationConfig(call);
            case 15:
                return onlineTime(call);
            default:
                return result(NOT_SERVED, "action " + call.act + " is not served by this stand-in");
        }
    }

    /**
     * Key exchange. A Sign this server's private key cannot open gets 1002 with its modulus (the client stores it and
     * retries); an opened Sign gives K, stored under a new 32-char session id.
     */
    private Map<String, Object> init(Call call) {
        byte[] key = unwrapKey(call.body.get("Sign"));
        if (key == null) {
            Map<String, Object> reply = result(1002, "client key renewed, retry with PubKey");
            reply.put("PubKey", ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16));
            return reply;
        }
        byte[] id = new byte[16];
        random.nextBytes(id);
        String sessionId = HexUtils.toHex(id);
        sessions.put(sessionId, key);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : new String[] {"AppKey", "IMSI", "IMEI", "AdId", "MAC1", "MAC", "OAID", "ICCID", "MCC",
                "MNC", "CUID_ENCRYPT"}) {
            String hex = (String) call.body.get(name);
            byte[] value = hex == null || hex.isEmpty() ? new byte[0] : decrypt(key, HexUtils.fromHex(hex));
            fields.put(name, value == null ? null : new String(value, UTF_8));
        }
        inits.computeIfAbsent(call.appId, app -> new CopyOnWriteArrayList<>()).add(fields);
        sessionDevices.put(sessionId, String.valueOf(fields.get("CUID_ENCRYPT")));
        Map<String, Object> reply = result(0, "ok");
        reply.put("SessionId", sessionId);
        reply.put("GuideUserToBaidu", "0");
        reply.put("PayUrlState", "0");
        reply.put("KeepAliveTime", KEEP_ALIVE_MS);
        reply.put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        reply.put("ConfigureVersion", map("BasicConfigVer", "1", "ErrorDescVer", ERROR_TABLE_VERSION,
                "PayConfigVer", "1", "RealNameAuthVer", "1"));
        reply.put("SdkConfig", map("sdk_91", map("OpenLogin", "0"), "sdk_perf", map("Open", "1"),
                "sdk_RealNameAuth", map("Open", "0", "Force", "0", "CheckWay", "1"), "sdk_scheme", new ArrayList<>()));
        return reply;
    }

    /** K from Sign (hex of RSA/ECB/PKCS1Padding(K)), or null when this server's key does not open it. */
    private byte[] unwrapKey(Object sign) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] key = cipher.doFinal(HexUtils.fromHex((String) sign));
            return key.length == 16 ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Guest and login settings; the provider ids are derived from the app id. */
    private Map<String, Object> guestConfig(Call call) {
        String app = String.valueOf(call.appId);
        Map<String, Object> reply = result(0, "ok");
        reply.put("sdk_guest_config", map("show_login_default", "1", "support_guest", "1", "regist_default", "0",
                "upgrade_default", "0", "allow_guest_pay", allowGuestPay, "dont_need_notify_cp", "0", "gray_mode", "0"));
        reply.put("appSdkConfig", map("android", map(
                "google", map("clientId", app + "-standin.apps.googleusercontent.com"),
                "line", map("channelId", "1" + app),
                "appsflyer", map("appsFlyerDevKey", "standin" + app),
                "qq", map("clientId", "qq" + app, "clientSecret", Digest.digestHex(("qq" + app).getBytes(UTF_8))),
                "wechat", map("appid", "wx" + app, "secret", Digest.digestHex(("wx" + app).getBytes(UTF_8))))));
        // ids the login screen knows: 0 guest, 3 Facebook, 5 LINE; any other id (4 here) is Google
        reply.put("loginList", map("android", "0,3,5,4"));
        // a guest the device made while offline registers with its own id (cpId) and gets its login here
        Object cpId = call.body.get("cpId");
        if ("true".equals(call.body.get("isGuestFirstLogin")) && cpId instanceof String && !"".equals(cpId)) {
            reply.put("guest_login_result", loggedIn(user(call.appId, "native|" + cpId, null, null, true, "guest",
                    (String) call.body.get("userName"))));
        }
        return reply;
    }

    /** One account of this server; the sign lets its holder log in again without a password. */
    private static final class User {
        final String uid;
        final String accountId;
        final String sign;
        final boolean guest;
        final String loginType;
        final String name;

        User(String uid, String accountId, String sign, boolean guest, String loginType, String name) {
            this.uid = uid;
            this.accountId = accountId;
            this.sign = sign;
            this.guest = guest;
            this.loginType = loginType;
            this.name = name;
        }
    }

    private String newHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexUtils.toHex(value);
    }

    /** The user kept under this key, made on first use with a new uid and sign (or the given sign). */
    private User user(long appId, String key, String accountId, String sign, boolean guest, String loginType,
                      String name) {
        return users.computeIfAbsent(appId + "|" + key, k -> {
            String uid = String.valueOf(lastUid.incrementAndGet());
            User user = new User(uid, accountId != null ? accountId : (guest ? "G" : "A") + uid,
                    sign != null ? sign : newHex(16), guest, loginType, name != null ? name : (guest ? "Guest" : "Player") + uid);
            accounts.put(appId + "|" + user.accountId, user);
            return user;
        });
    }

    /** The login reply for this user with a new access token, or 80030/95 for a forbidden or noticed account. */
    private Map<String, Object> loggedIn(User user) {
        if (forbidden.contains(user.accountId)) {
            return result(80030, "This account is forbidden");
        }
        String notice = notices.remove(user.accountId);
        if (notice != null) {
            return result(95, notice);
        }
        String accessToken = newHex(16);
        tokens.put(accessToken, user);
        loginTimes.put(accessToken, System.currentTimeMillis());
        Map<String, Object> reply = result(0, "ok");
        reply.put("Uid", user.uid);
        reply.put("AccountID", user.accountId);
        reply.put("AutoLoginSign", user.sign);
        reply.put("AccessToken", accessToken);
        reply.put("IsGuest", user.guest ? "1" : "0");
        reply.put("HasPhoneNum", "0");
        reply.put("HasEmail_91", "0");
        reply.put("UserName", user.name);
        reply.put("DisplayName", user.name);
        reply.put("loginType", user.loginType);
        reply.put("IsRealNameAuth", realNames.containsKey(user.uid) ? "1" : "0");
        return reply;
    }

    /** Act 61: the guest of the device that opened this session. */
    private Map<String, Object> visitorLogin(Call call) {
        String device = sessionDevices.get(call.sessionId);
        if (device == null) {
            return result(SESSION_INVALID, "unknown session");
        }
        return loggedIn(user(call.appId, "guest|" + device, null, null, true, "guest", null));
    }

    /** Act 46 (account) and 62 (guest): login with an account id and its auto-login sign. */
    private Map<String, Object> accountLogin(Call call, boolean guest) {
        String accountId = (String) call.body.get("AccountIDValue");
        String sign = (String) call.body.get(guest ? "guestAutoLoginSign" : "AutoLoginSign");
        if (accountId == null || accountId.isEmpty() || sign == null || sign.isEmpty()) {
            return result(BAD_REQUEST, "AccountIDValue and sign required");
        }
        User user = accounts.get(call.appId + "|" + accountId);
        if (user == null) {
            user = user(call.appId, "account|" + accountId, accountId, sign, guest, guest ? "guest" : "tel",
                    (String) call.body.get("UserName"));
        }
        if (!user.sign.equals(sign)) {
            return result(SIGN_REJECTED, "The saved login has expired, please log in again");
        }
        return loggedIn(user);
    }

    /** Act 72: Facebook, Google or LINE; the user is the provider's user id. */
    private Map<String, Object> thirdPartyLogin(Call call) {
        String loginType = (String) call.body.get("loginType");
        Object data;
        try {
            data = Json.parse(String.valueOf(call.body.get("loginData")));
        } catch (IllegalArgumentException e) {
            data = null;
        }
        Object userId = data instanceof Map ? ((Map<?, ?>) data).get("TPUserId") : null;
        Object token = data instanceof Map ? ((Map<?, ?>) data).get("TPToken") : null;
        if (loginType == null || userId == null || "".equals(userId) || token == null || "".equals(token)) {
            return result(BAD_REQUEST, "loginType, TPUserId and TPToken required");
        }
        Object verify = call.body.get("IsVerify");
        if (riskCheck && !(verify instanceof Number && ((Number) verify).intValue() == 1)) {
            Map<String, Object> reply = result(80031, "Please complete the security check");
            reply.put("riskLevel", "2");
            reply.put("riskVerifyimg", getOrigin() + CAPTCHA_PATH);
            return reply;
        }
        return loggedIn(user(call.appId, loginType + "|" + userId, null, null, false, loginType, null));
    }

    /** Act 9: a login that goes on with an access token this server handed out. */
    private Map<String, Object> tokenLogin(Call call) {
        Object token = call.body.get("AccessToken");
        return token != null && tokens.containsKey(token) ? result(0, "ok") : result(18, "access token unknown");
    }

    /** Act 15: the heartbeat; the token user's online time (ms) since login, with quitDialog once past the limit. */
    private Map<String, Object> onlineTime(Call call) {
        Object token = call.body.get("AccessToken");
        Long since = token == null ? null : loginTimes.get(token);
        if (since == null) {
            return result(18, "access token unknown");
        }
        long online = System.currentTimeMillis() - since;
        Map<String, Object> reply = result(0, "ok");
        reply.put("OnlineTime", online);
        reply.put("quitDialog", online >= quitAfterMs);
        return reply;
    }

    /** The swipe-captcha picture: a gradient drawn per request. */
    private void captcha(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        int hue = random.nextInt(360);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, java.awt.Color.HSBtoRGB((hue + x) / 360f, 0.5f, 0.5f + y / 240f));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream body = exchange.getResponseBody()) {
            png.writeTo(body);
        }
    }

    /** Act 200: the operation config of the token's user: its float page, and the announcement page while one is set. */
    private Map<String, Object> operationConfig(Call call) {
        User user = tokens.get(String.valueOf(call.body.get("AccessToken")));
        if (user == null) {
            return result(18, "access token unknown");
        }
        Object orient = call.body.get("Screen_Orient");
        Map<String, Object> reply = result(0, "ok");
        reply.put("OperateUrl", getOrigin() + PAGE_PATH + "float?uid=" + user.uid);
        reply.put("Screen_Landscape_Flag", orient instanceof Number ? ((Number) orient).intValue() : 0);
        String text = announcement;
        if (text != null) {
            reply.put("AnnounceUrl", getOrigin() + PAGE_PATH + "announce?uid=" + user.uid);
        }
        reply.put("UnRead", text != null && !announceReaders.contains(user.uid) ? 1 : 0);
        return reply;
    }

    /**
     * Act 55: the token's user's real-name state. An unverified user gets the real-name page; a verified minor may not
     * pay (IsEnterCashier 1, AuthInfo "title#content"); a payment (Money above 0) may not skip the page.
     */
    private Map<String, Object> realNameAuth(Call call) {
        String token = String.valueOf(call.body.get("AccessToken"));
        User user = tokens.get(token);
        if (user == null) {
            return result(18, "access token unknown");
        }
        Boolean adult = realNames.get(user.uid);
        Object money = call.body.get("Money");
        boolean paying = "1".equals(call.body.get("From")) && money instanceof Number && ((Number) money).intValue() > 0;
        Map<String, Object> reply = result(0, "ok");
        reply.put("IsRealNameAuth", adult == null ? "0" : "1");
        reply.put("BaiduOauthID", user.uid);
        reply.put("AuthInfo", Boolean.FALSE.equals(adult) ? "Payment limit#Players under 18 cannot pay in this game"
                : "Real-name check#Please enter your real name");
        reply.put("RealNameAuthUrl", getOrigin() + PAGE_PATH + "realname?token=" + token);
        reply.put("IsEnterCashier", Boolean.FALSE.equals(adult) ? "1" : "0");
        reply.put("CashierNeedAuthenticate", adult == null ? 1 : 0);
        reply.put("CashierNeedAuthenticateForce", paying ? 1 : 0);
        return reply;
    }

    /**
     * The operation web pages (GET): float (the user's page), announce, full (the account page, for an access token)
     * and realname (a form; sent with name and an 18-character id number it stores the user as verified, adult by
     * the birth date in the id number, and hands the result to the app). They call the app's JS bridge.
     */
    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        String name = exchange.getRequestURI().getPath().substring(PAGE_PATH.length());
        String token = query.getOrDefault("token", "");
        User user = "full".equals(name) || "realname".equals(name) ? tokens.get(token)
                : users.values().stream().filter(u -> u.uid.equals(query.get("uid"))).findFirst().orElse(null);
        String body;
        if (user == null) {
            body = "<h3>Unknown user</h3>";
        } else if ("float".equals(name)) {
            body = "<h3>" + escape(user.name) + "</h3><p>"
                    + (announcement != null && !announceReaders.contains(user.uid) ? "1 unread announcement" : "No unread announcements") + "</p>"
                    + "<button onclick=\"B.changeAccount()\">Switch account</button>"
                    + "<button id=\"upgrade\" onclick=\"B.guestToFullMember()\">Register this guest</button>"
                    + "<button onclick=\"B.pay('op-' + Date.now(), 'Gold', '100', '', false)\">Buy 100 gold</button>"
                    + "<button onclick=\"B.openFullWebView(location.origin + '" + PAGE_PATH
                    + "full?token=ACCESSTOKEN_PLACEHOLDER')\">My account</button>"
                    + "<button onclick=\"B.closeFloatView()\">Close</button>"
                    + "<script>B.setTitle('Player center');"
                    + "if (!B.isGuest()) document.getElementById('upgrade').style.display = 'none';"
                    + "function androidPayCallback(code) { B.showToast('Payment result: ' + code); }</script>";
        } else if ("announce".equals(name) && announcement != null) {
            announceReaders.add(user.uid);
            body = "<h3>Announcement</h3><p>" + escape(announcement) + "</p>"
                    + "<button onclick=\"B.openFullWebView(location.origin + '" + PAGE_PATH
                    + "full?token=ACCESSTOKEN_PLACEHOLDER')\">My account</button>";
        } else if ("full".equals(name)) {
            body = "<h3>Account " + escape(user.accountId) + "</h3><p>" + escape(user.name) + (user.guest ? " (guest)" : "")
                    + ", real name " + (realNames.containsKey(user.uid) ? "verified" : "not verified") + "</p>"
                    + "<script>B.showBackButton(true);</script>";
        } else if ("realname".equals(name)) {
            String id = query.getOrDefault("idno", "");
            if (query.getOrDefault("name", "").trim().isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
                body = "<form><input type=\"hidden\" name=\"token\" value=\"" + escape(token) + "\">"
                        + "<input name=\"name\" placeholder=\"Real name\"><input name=\"idno\" placeholder=\"ID number\">"
                        + "<button>Verify</button></form>"
                        + (query.containsKey("idno") ? "<script>B.showToast('Please enter a name and an 18-character ID number');</script>" : "");
            } else {
                int born = Integer.parseInt(id.substring(6, 14));
                int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
                realNames.put(user.uid, today - born >= 180000);
                Map<String, Object> auth = realNameAuth(new Call(55, 0, null, map("AccessToken", token)));
                auth.put("ResultCode", "0");
                body = "<p>Verified</p><script>B.onRealNameAuthResult('" + Json.write(auth).replace("\\", "\\\\")
                        .replace("'", "\\'") + "');</script>";
            }
        } else {
            body = "<h3>No such page</h3>";
        }
        byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<script>var B = window.BaiduMobileGameJsBridge;</script></head><body>" + body + "</body></html>").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(user == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Act 300: the channel table. */
    private Map<String, Object> payChannels(Call call) {
        if (channels == null) {
            return result(NOT_SERVED, "no pay channels are set up");
        }
        Map<String, Object> reply = result(0, "ok");
        reply.put("PaymentChannel", channels);
        return reply;
    }

    /**
     * Acts 352 (Alipay order string), 386 (WeChat H5 page), 388 (Alipay: no fast-pay agreement on file, Status 2) and
     * 387 (Alipay fast pay: to be confirmed in the Alipay app, Status 1): an order of a channel rule of the table for
     * the token's user, under a new serial.
     */
    private Map<String, Object> order(Call call) {
        User user = tokens.get(String.valueOf(call.body.get("AccessToken")));
        if (user == null) {
            return result(18, "access token unknown");
        }
        Object cpOrder = call.body.get("CooperatorOrderSerial");
        long cents;
        try {
            cents = Long.parseLong(String.valueOf(call.body.get("TotalAmount")));
        } catch (NumberFormatException e) {
            cents = 0;
        }
        if (cpOrder == null || "".equals(cpOrder) || cents <= 0 || !offers(call.body.get("PayID"), call.body.get("PayType"))) {
            return result(BAD_REQUEST, "CooperatorOrderSerial, TotalAmount and a PayID/PayType of the channel table required");
        }
        int no = lastOrder.incrementAndGet();
        String serial = String.format(Locale.US, "%s%06d", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), no);
        orders.put(serial, map("No", no, "CashOrderSerial", serial, "Uid", user.uid, "Act", call.act,
                "CooperatorOrderSerial", cpOrder, "MerchandiseName", call.body.get("MerchandiseName"), "TotalAmount", cents,
                "PayID", call.body.get("PayID"), "ExtInfo", call.body.get("ExtInfo")));
        String page = getOrigin() + CASH_PAGE_PATH + "?serial=" + serial;
        Map<String, Object> reply = result(0, "ok");
        reply.put("CashOrderSerial", serial);
        if (call.act == 352 || call.act == 388) {
            reply.put("Parameter", "out_trade_no=" + serial + "&total_amount=" + yuan(cents) + "&subject="
                    + call.body.get("MerchandiseName"));
        } else if (call.act == 386) {
            reply.put("Parameter", Json.write(map("url", page)));
            reply.put("isH5", true);
        }
        if (call.act == 387 || call.act == 388) {
            reply.put("Status", call.act == 387 ? 1 : 2);
            reply.put("JumpInfo", page);
        }
        return reply;
    }

    private boolean offers(Object payId, Object payType) {
        List<Map<String, Object>> table = channels;
        for (Map<String, Object> channel : table == null ? new ArrayList<Map<String, Object>>() : table) {
            for (Object rule : (List<?>) channel.get("Channel")) {
                if (((Map<?, ?>) rule).get("PayID").equals(payId) && ((Map<?, ?>) rule).get("PayType").equals(payType)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String yuan(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    /** Act 395: a Google Play order (PayID 1604) of the token user for a product priced in CurrencyCode, under a new serial. */
    private Map<String, Object> playOrder(Call call) {
        User user = tokens.get(String.valueOf(call.body.get("AccessToken")));
        if (user == null) {
            return result(18, "access token unknown");
        }
        Object cpOrder = call.body.get("CooperatorOrderSerial");
        Object currency = call.body.get("CurrencyCode");
        long cents;
        try {
            cents = Long.parseLong(String.valueOf(call.body.get("TotalAmount")));
        } catch (NumberFormatException e) {
            cents = 0;
        }
        if (cpOrder == null || "".equals(cpOrder) || cents <= 0 || !"1604".equals(call.body.get("PayID"))
                || currency == null || "".equals(currency)) {
            return result(BAD_REQUEST, "CooperatorOrderSerial, TotalAmount, CurrencyCode and PayID 1604 required");
        }
        int no = lastOrder.incrementAndGet();
        String serial = String.format(Locale.US, "%s%06d", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), no);
        orders.put(serial, map("No", no, "CashOrderSerial", serial, "Uid", user.uid, "Act", call.act,
                "CooperatorOrderSerial", cpOrder, "MerchandiseName", call.body.get("MerchandiseName"), "TotalAmount", cents,
                "PayID", call.body.get("PayID"), "CurrencyCode", currency, "ExtInfo", call.body.get("ExtInfo")));
        Map<String, Object> reply = result(0, "ok");
        reply.put("CashOrderSerial", serial);
        return reply;
    }

    /**
     * Act 397: a Play purchase (Token) checked against the token user's Play order CpOrderSerial of BankMoney cents.
     * This server takes no payments: a purchase of an order it holds is paid (0) only once a test has confirmed its
     * token (confirmPlayPurchase), else NOT_PAID.
     */
    private Map<String, Object> playPurchaseCheck(Call call) {
        User user = tokens.get(String.valueOf(call.body.get("AccessToken")));
        if (user == null) {
            return result(18, "access token unknown");
        }
        Object token = call.body.get("Token");
        for (Map<String, Object> order : orders.values()) {
            if (Integer.valueOf(395).equals(order.get("Act")) && user.uid.equals(order.get("Uid"))
                    && order.get("CooperatorOrderSerial").equals(call.body.get("CpOrderSerial"))
                    && String.valueOf(order.get("TotalAmount")).equals(call.body.get("BankMoney"))) {
                return token == null || "".equals(token) ? result(BAD_REQUEST, "purchase Token required")
                        : confirmedPurchases.contains(token) ? result(0, "ok")
                        : result(NOT_PAID, "the purchase of order " + order.get("CashOrderSerial") + " is not paid");
            }
        }
        return result(BAD_REQUEST, "no Play order of this user with this CpOrderSerial and BankMoney");
    }

    /** Act 304: the status of one of the token user's orders: unpaid (0), or paid (1) once a test has marked it so. */
    private Map<String, Object> orderStatus(Call call) {
        User user = tokens.get(String.valueOf(call.body.get("AccessToken")));
        Map<String, Object> order = orders.get(String.valueOf(call.body.get("CashOrderSerial")));
        if (user == null || order == null || !user.uid.equals(order.get("Uid"))) {
            return result(BAD_REQUEST, "no such order of this user");
        }
        Map<String, Object> reply = result(0, "ok");
        reply.put("CashOrderSerial", order.get("CashOrderSerial"));
        reply.put("CooperatorOrderSerial", order.get("CooperatorOrderSerial"));
        reply.put("OrderMoney", yuan((Long) order.get("TotalAmount")));
        boolean paid = paidOrders.contains(order.get("CashOrderSerial"));
        reply.put("OrderStatus", paid ? "1" : "0");
        reply.put("StatusMsg", paid ? "Paid" : "Not paid");
        return reply;
    }

    /** The pay page of an order (GET ?serial=): what it is for; it takes no payment. */
    private void cashPage(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, Object> order = raw == null || !raw.startsWith("serial=") ? null : orders.get(raw.substring(7));
        byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + (order == null ? "<h3>No such order</h3>"
                : "<h3>Order " + order.get("CashOrderSerial") + "</h3><p>" + escape(String.valueOf(order.get("MerchandiseName")))
                + ", " + yuan((Long) order.get("TotalAmount")) + "</p><p>This test server takes no payments.</p>")
                + "</body></html>").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(order == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Map<String, Object> errorDescriptions(Call call) {
        Map<String, Object> reply = result(0, "ok");
        reply.put("ErrorDescList", new LinkedHashMap<>(errorTable));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tagUpload(Call call) {
        if (!(call.body.get("TAGLIST") instanceof List)) {
            return result(BAD_REQUEST, "TAGLIST absent");
        }
        List<Map<String, Object>> received = tags.computeIfAbsent(call.appId, id -> new CopyOnWriteArrayList<>());
        for (Object item : (List<Object>) call.body.get("TAGLIST")) {
            Map<String, Object> tag = new LinkedHashMap<>((Map<String, Object>) item);
            if (tag.get("ExtendJson") instanceof String) {
                String extend = new String(Base64.getMimeDecoder().decode((String) tag.get("ExtendJson")), UTF_8);
                tag.put("ExtendJson", Json.parse(extend));
            }
            received.add(tag);
        }
        return result(0, "ok");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            out = Base64.getEncoder().encode(serve(exchange.getRequestBody().readAllBytes()));
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 400 : 500;
            out = e.toString().getBytes(UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /**
     * Request: bytes 0..31 session id, 34 encrypt type, 35..36 action, 37 digest offset, 38..41 digest chars,
     * 42..49 app id, payload from 64. Reply (before Base64): 32-byte header + JSON payload.
     */
    private byte[] serve(byte[] request) throws IOException {
        if (request.length < 64) {
            throw new IllegalArgumentException("request shorter than its 64-byte header");
        }
        String sessionId = new String(request, 0, 32, US_ASCII);
        int type = request[34];
        int act = ByteConverter.bytesToShort(Arrays.copyOfRange(request, 35, 37));
        long appId = ByteConverter.bytesToLong(Arrays.copyOfRange(request, 42, 50));
        byte[] payload = Arrays.copyOfRange(request, 64, request.length);
        if (payload.length > 0 && !digestSlice(payload, request[37]).equalsIgnoreCase(new String(request, 38, 4, US_ASCII))) {
            throw new IllegalArgumentException("checksum mismatch");
        }
        byte[] json;
        if (type == 0) {
            json = payload;
        } else if (type == 1) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(payload))) {
                json = in.readAllBytes();
            }
        } else if (type == 4) {
            byte[] key = sessions.get(sessionId);
            json = key == null ? null : payload.length == 0 ? payload : decrypt(key, payload);
            if (json == null) {
                return frame(SESSION_INVALID, new byte[0]);
            }
        } else {
            throw new IllegalArgumentException("unknown encrypt type " + type);
        }
        Object body = json.length == 0 ? new LinkedHashMap<String, Object>() : Json.parse(new String(json, UTF_8));
        if (!(body instanceof Map)) {
            throw new IllegalArgumentException("payload is not a JSON object");
        }
        Integer invalid = invalidSessions.remove(sessionId);
        if (invalid != null) {
            if (invalid == SESSION_INVALID) {
                sessions.remove(sessionId);
            }
            return frame(invalid, new byte[0]);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> reply = answer(new Call(act, appId, sessionId, (Map<String, Object>) body));
        if (reply.get("AccessToken") instanceof String) {
            tokenSessions.put((String) reply.get("AccessToken"), sessionId);
        }
        return frame(0, Json.write(reply).getBytes(UTF_8));
    }

    /** Null when K does not open the payload. */
    private static byte[] decrypt(byte[] key, byte[] payload) {
        try {
            return AesCipher.decrypt(key, payload);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Reply header: byte 0 type 0, bytes 3..6 status, byte 7 digest offset k, bytes 8..11 digest chars k..k+3. */
    private byte[] frame(int status, byte[] payload) {
        byte[] reply = new byte[32 + payload.length];
        System.arraycopy(ByteConverter.intToBytes(status), 0, reply, 3, 4);
        if (payload.length > 0) {
            int k = random.nextInt(29);
            reply[7] = (byte) k;
            System.arraycopy(digestSlice(payload, k).getBytes(US_ASCII), 0, reply, 8, 4);
            System.arraycopy(payload, 0, reply, 32, payload.length);
        }
        return reply;
    }

    private static String digestSlice(byte[] payload, int k) {
        if (k < 0 || k > 28) {
            throw new IllegalArgumentException("digest offset " + k);
        }
        return Digest.digestHex(payload).substring(k, k + 4);
    }

    private static Map<String, Object> result(int code, String text) {
        return map("ResultCode", code, "Result", text);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
