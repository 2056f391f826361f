/* Stand-in for the platform's sign-in and billing server, for tests and the example game. A small HTTP server on
 * loopback that speaks the client's protocol (base/network/ProtocolCoder): a 64-byte request header and a payload
 * that is plain, gzip or AES (the session's key K, IV = K); replies are Base64 of a 32-byte header and a plain JSON
 * payload. Each answer is worked out from the request and what the server holds in memory: its own RSA key pair,
 * the sessions (id -> K), its error table and the tags received. Start it alone with
 * `java -cp target/classes com.baidu.game.standin.PlatformServerStandIn [port]`. */
package com.baidu.game.standin;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesCipher;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.ByteConverter;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.Digest;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.HexUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServerStandIn {
    /** ResultCode of a request this stand-in cannot read as its action needs. */
    public static final int BAD_REQUEST = 400;
    /** ResultCode of an action this stand-in does not serve. */
    public static final int NOT_SERVED = 404;
    /** Header status of a type-4 request whose session is unknown. */
    public static final int SESSION_INVALID = 2;

    private static final String ERROR_TABLE_VERSION = "1";
    private static final long KEEP_ALIVE_MS = 30 * 60 * 1000L;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
    private final Map<Long, List<Map<String, Object>>> tags = new ConcurrentHashMap<>();
    private final Map<Long, List<Map<String, String>>> inits = new ConcurrentHashMap<>();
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
                "upgrade_default", "0", "allow_guest_pay", "1", "dont_need_notify_cp", "0", "gray_mode", "0"));
        reply.put("appSdkConfig", map("android", map(
                "google", map("clientId", app + "-standin.apps.googleusercontent.com"),
                "line", map("channelId", "1" + app),
                "appsflyer", map("appsFlyerDevKey", "standin" + app),
                "qq", map("clientId", "qq" + app, "clientSecret", Digest.digestHex(("qq" + app).getBytes(UTF_8))),
                "wechat", map("appid", "wx" + app, "secret", Digest.digestHex(("wx" + app).getBytes(UTF_8))))));
        // ids the login screen knows: 0 guest, 3 Facebook, 5 LINE; any other id (4 here) is Google
        reply.put("loginList", map("android", "0,3,5,4"));
        return reply;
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
        @SuppressWarnings("unchecked")
        Map<String, Object> reply = answer(new Call(act, appId, sessionId, (Map<String, Object>) body));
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
