/*
 * Stands in for the vendor cloud (account, device list, rooms, shares, events, cloud video,
 * feedback, automation, mode, upgrade and server config). This class is the cloud's memory: it
 * keeps what the app sends to CloudServer and what a run or test puts in, and nothing else. It
 * needs the JDK and fastjson only.
 */
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory state of the stand-in cloud. Every public method is synchronized on this store, so
 * the server threads and a test thread may use it together.
 */
public final class CloudStore {

    /** Lifetime of an access token, in seconds (the app refreshes when a third is left). */
    public static final long TOKEN_SECONDS = 7200;
    /** Lifetime of a refresh token, in seconds. */
    public static final long REFRESH_SECONDS = 30L * 24 * 3600;
    /** Lifetime of a verification code and of a one-time auth code, in milliseconds. */
    public static final long CODE_MILLIS = 10 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);

    // ---------------------------------------------------------------- accounts and sessions

    public static final class Account {
        public final String uid;
        public String email;
        public String mobile;
        public String countryCode;
        public String domainAbbreviation;
        String salt;
        String passwordHash;
        public String nickName;
        public String avatarUrl;
        public String language;
        public String timeZone;
        /** second verification on (1) or off (0) */
        public int secondVerify;
        public final long created = System.currentTimeMillis();

        Account(String uid) {
            this.uid = uid;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    /** A token the cloud issued, with whom it belongs to and until when it holds. */
    public static final class Session {
        public final String uid;
        public final String token;
        public final String refreshToken;
        public final String identityId;
        public final long expiresAt;
        public final long refreshExpiresAt;

        Session(String uid, String token, String refreshToken, String identityId, long expiresAt, long refreshExpiresAt) {
            this.uid = uid;
            this.token = token;
            this.refreshToken = refreshToken;
            this.identityId = identityId;
            this.expiresAt = expiresAt;
            this.refreshExpiresAt = refreshExpiresAt;
        }
    }

    private static final class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();       // uid -> account
    private final Map<String, Code> codes = new ConcurrentHashMap<>();          // email/mobile -> code
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();    // auth code -> uid
    private final Map<String, Long> authCodeExpiry = new ConcurrentHashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();      // token -> session
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();

    /** Key of an account: the lower-cased email, or the mobile number. */
    static String key(String emailOrMobile) {
        return emailOrMobile == null ? null : emailOrMobile.trim().toLowerCase();
    }

    public synchronized Account findAccount(String emailOrMobile) {
        String k = key(emailOrMobile);
        if (k == null || k.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (k.equals(key(a.email)) || k.equals(key(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    synchronized Account createAccount(String email, String mobile, String countryCode) {
        Account a = new Account(String.valueOf(ids.incrementAndGet()) + randomDigits(6));
        a.email = email;
        a.mobile = mobile;
        a.countryCode = countryCode;
        a.nickName = email != null ? email.split("@")[0] : mobile;
        accounts.put(a.uid, a);
        return a;
    }

    /** An account that registered earlier, with its password (put in by a run or test). */
    public synchronized Account addAccount(String email, String mobile, String countryCode, String password) {
        Account a = createAccount(email, mobile, countryCode);
        setPassword(a, password);
        return a;
    }

    synchronized void deleteAccount(String uid) {
        accounts.remove(uid);
        tokens.values().removeIf(s -> s.uid.equals(uid));
        refreshTokens.values().removeIf(s -> s.uid.equals(uid));
        for (Device d : new ArrayList<>(devices.values())) {
            if (uid.equals(d.ownerUid)) {
                devices.remove(d.iotId);
            } else {
                d.sharedWith.remove(uid);
            }
        }
        homes.remove(uid);
    }

    synchronized void setPassword(Account a, String password) {
        a.salt = randomHex(8);
        a.passwordHash = sha256(a.salt + ":" + password);
    }

    public synchronized boolean checkPassword(Account a, String password) {
        return a.passwordHash != null && password != null && a.passwordHash.equals(sha256(a.salt + ":" + password));
    }

    /** Makes a new verification code for an email or mobile number and keeps it. */
    public synchronized String issueCode(String emailOrMobile) {
        String c = randomDigits(6);
        codes.put(key(emailOrMobile), new Code(c, System.currentTimeMillis() + CODE_MILLIS));
        return c;
    }

    /**
     * The code last sent to this email or mobile number, as the user would read it from the mail
     * or text message; null when none is pending.
     */
    public synchronized String pendingCode(String emailOrMobile) {
        Code c = codes.get(key(emailOrMobile));
        return c == null || c.expiresAt < System.currentTimeMillis() ? null : c.code;
    }

    /** 0 when the code matches (and is used up), else the app's own error code. */
    synchronized int useCode(String emailOrMobile, String code) {
        Code c = codes.get(key(emailOrMobile));
        if (c == null || c.expiresAt < System.currentTimeMillis()) {
            return CloudErrors.EXPIRED_CODE_OR_NOT_SENT;
        }
        if (!c.code.equals(code)) {
            wrongCodes.merge(key(emailOrMobile), 1, Integer::sum);
            return CloudErrors.VERIFICATION_CODE_ERROR;
        }
        codes.remove(key(emailOrMobile));
        return 0;
    }

    // picture captcha: after WRONG_CODES_BEFORE_CAPTCHA wrong codes an account must pass one

    public static final int WRONG_CODES_BEFORE_CAPTCHA = 3;
    private final Map<String, Integer> wrongCodes = new ConcurrentHashMap<>();  // email/mobile -> wrong codes
    private final Map<String, String> captchas = new ConcurrentHashMap<>();     // challenge id -> answer

    public synchronized boolean needsCaptcha(String emailOrMobile) {
        return emailOrMobile != null && wrongCodes.getOrDefault(key(emailOrMobile), 0) >= WRONG_CODES_BEFORE_CAPTCHA;
    }

    synchronized void captchaPassed(String emailOrMobile) {
        if (emailOrMobile != null) {
            wrongCodes.remove(key(emailOrMobile));
        }
    }

    /** A new challenge: {id, the characters to type}. */
    synchronized String[] newCaptcha() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder answer = new StringBuilder();
        java.util.Random random = new java.security.SecureRandom();
        for (int i = 0; i < 4; i++) {
            answer.append(letters.charAt(random.nextInt(letters.length())));
        }
        String id = randomDigits(12);
        captchas.put(id, answer.toString());
        return new String[]{id, answer.toString()};
    }

    /** Uses up the challenge: null when unknown, else whether the answer is right. */
    synchronized Boolean solveCaptcha(String id, String answer) {
        String right = id == null ? null : captchas.remove(id);
        return right == null ? null : right.equalsIgnoreCase(answer == null ? "" : answer.trim());
    }

    /** Like useCode, but the code stays valid. */
    synchronized int peekCode(String emailOrMobile, String code) {
        Code c = codes.get(key(emailOrMobile));
        if (c == null || c.expiresAt < System.currentTimeMillis()) {
            return CloudErrors.EXPIRED_CODE_OR_NOT_SENT;
        }
        if (!c.code.equals(code)) {
            wrongCodes.merge(key(emailOrMobile), 1, Integer::sum);
            return CloudErrors.VERIFICATION_CODE_ERROR;
        }
        return 0;
    }

    synchronized String issueAuthCode(String uid) {
        String c = randomHex(16);
        authCodes.put(c, uid);
        authCodeExpiry.put(c, System.currentTimeMillis() + CODE_MILLIS);
        return c;
    }

    /** Uid for a one-time auth code, which is used up; null when unknown or expired. */
    synchronized String useAuthCode(String authCode) {
        if (authCode == null) {
            return null;
        }
        String uid = authCodes.remove(authCode);
        Long exp = authCodeExpiry.remove(authCode);
        return uid == null || exp == null || exp < System.currentTimeMillis() ? null : uid;
    }

    synchronized Session openSession(String uid) {
        long now = System.currentTimeMillis();
        Session s = new Session(uid, randomHex(24), randomHex(24), "identity-" + uid,
                now + TOKEN_SECONDS * 1000, now + REFRESH_SECONDS * 1000);
        tokens.put(s.token, s);
        refreshTokens.put(s.refreshToken, s);
        return s;
    }

    /** The live session a token belongs to, or null. */
    public synchronized Session session(String token) {
        if (token == null) {
            return null;
        }
        if (token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        Session s = tokens.get(token.trim());
        if (s == null || s.expiresAt < System.currentTimeMillis() || !accounts.containsKey(s.uid)) {
            return null;
        }
        return s;
    }

    /** Swaps a refresh token for a new session; the old tokens stop working. Null when unknown. */
    synchronized Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (old == null || old.refreshExpiresAt < System.currentTimeMillis() || !accounts.containsKey(old.uid)) {
            return null;
        }
        tokens.remove(old.token);
        return openSession(old.uid);
    }

    synchronized void closeSession(Session s) {
        tokens.remove(s.token);
        refreshTokens.remove(s.refreshToken);
    }

    // ---------------------------------------------------------------- products and devices

    /**
     * A product the cloud knows (put in by a run or test): the catalogue the app reads
     * (ILModels.ModelInfosBean fields). The returned object is the stored one: a caller may add
     * fields to it, e.g. "eventTypes" ([{eventType, eventName}]), "layouts" ({workType: [...]}),
     * "groupingId", "productImg", "connectMethodArray".
     */
    public synchronized JSONObject addProduct(String productKey, String name, String category, String model) {
        JSONObject p = new JSONObject(true);
        p.put("productKey", productKey);
        p.put("pid", productKey);
        p.put("model", model == null ? productKey : model);
        p.put("name", name);
        p.put("productName", name);
        p.put("category", category);
        p.put("categoryKey", category);
        p.put("id", products.size() + 1);
        p.put("groupingId", 1);
        p.put("categoryId", 1);
        p.put("isRelease", 1);
        p.put("isDelete", 0);
        p.put("isUseRn", 0);
        p.put("eventTypes", new JSONArray());
        products.put(productKey, p);
        return p;
    }

    public synchronized JSONObject product(String productKey) {
        return productKey == null ? null : products.get(productKey);
    }

    public synchronized List<JSONObject> products() {
        return new ArrayList<>(products.values());
    }

    private final Map<String, JSONObject> products = new LinkedHashMap<>();

    public static final class Device {
        public final String iotId;
        public final String productKey;
        public final String deviceName;
        public final String ownerUid;
        public String nickName;
        public String categoryKey;
        public String roomId;
        public int status = 1;
        public boolean isAli;
        public String nodeType = "DEVICE";
        public String parentIotId;
        public JSONObject extraInfo = new JSONObject();
        public final long bindTime = System.currentTimeMillis();
        public long gmtModified = bindTime;
        /** The device's thing properties: the device stand-in's own store (PanelDevice). */
        public final JSONObject properties;
        public final Set<String> sharedWith = new LinkedHashSet<>();
        public String firmwareVersion;
        /** The device's PIN lock, null when none is set. */
        public String pinCode;
        /** Country code the device is locked to (a run or test sets it), null when not locked. */
        public String lockRegion;

        Device(String iotId, String productKey, String deviceName, String ownerUid) {
            this.iotId = iotId;
            this.productKey = productKey;
            this.deviceName = deviceName;
            this.ownerUid = ownerUid;
            this.properties = new JSONObject(PanelDevice.thingStore(iotId));
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();

    /** Binds a device to an account, as the bind request does; returns the existing one if bound. */
    public synchronized Device bind(String uid, String productKey, String deviceName, String nickName) {
        for (Device d : devices.values()) {
            if (d.productKey.equals(productKey) && d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        Device d = new Device(randomHex(16), productKey, deviceName, uid);
        d.nickName = nickName;
        JSONObject p = products.get(productKey);
        d.categoryKey = p == null ? null : p.getString("category");
        Home h = home(uid);
        d.roomId = h.defaultRoomId();
        devices.put(d.iotId, d);
        return d;
    }

    /** Whether a device with this product key and name is bound to anyone. */
    public synchronized Device findDevice(String productKey, String deviceName) {
        for (Device d : devices.values()) {
            if (d.productKey.equals(productKey) && d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Device device(String iotId) {
        return iotId == null ? null : devices.get(iotId);
    }

    // ---- gateway sub-device binding: a gateway's open binding window, per gateway iotId

    /** A window a gateway opened for one sub-device: until when, and the token once the sub-device joined. */
    public static final class SubBinding {
        public final String productKey;
        public final String deviceName;
        public final long until;
        public String token;

        SubBinding(String productKey, String deviceName, long until) {
            this.productKey = productKey;
            this.deviceName = deviceName;
            this.until = until;
        }
    }

    private final Map<String, SubBinding> subBindings = new ConcurrentHashMap<>();

    public synchronized SubBinding openSubBinding(String gatewayIotId, String productKey, String deviceName, int seconds) {
        SubBinding b = new SubBinding(productKey, deviceName, System.currentTimeMillis() + seconds * 1000L);
        subBindings.put(gatewayIotId, b);
        return b;
    }

    /** The gateway's window for this sub-device while it is open; else null. */
    public synchronized SubBinding subBinding(String gatewayIotId, String productKey, String deviceName) {
        SubBinding b = gatewayIotId == null ? null : subBindings.get(gatewayIotId);
        if (b == null || b.until < System.currentTimeMillis()
                || !b.productKey.equals(productKey) || !b.deviceName.equals(deviceName)) {
            return null;
        }
        return b;
    }

    public synchronized void closeSubBinding(String gatewayIotId) {
        subBindings.remove(gatewayIotId);
    }

    public String newBindToken() {
        return randomHex(16);
    }

    /** The device, when this user owns it or it is shared with them; else null. */
    public synchronized Device visibleDevice(String uid, String iotId) {
        Device d = device(iotId);
        return d != null && (uid.equals(d.ownerUid) || d.sharedWith.contains(uid)) ? d : null;
    }

    /** The user's own devices followed by those shared with them, in bind order. */
    public synchronized List<Device> devicesOf(String uid) {
        List<Device> own = new ArrayList<>();
        List<Device> shared = new ArrayList<>();
        for (Device d : devices.values()) {
            if (uid.equals(d.ownerUid)) {
                own.add(d);
            } else if (d.sharedWith.contains(uid)) {
                shared.add(d);
            }
        }
        own.addAll(shared);
        return own;
    }

    synchronized void unbind(Device d, String uid) {
        if (uid.equals(d.ownerUid)) {
            devices.remove(d.iotId);
            shareNotices.removeIf(n -> d.iotId.equals(n.getString("iotId")));
        } else {
            d.sharedWith.remove(uid);
        }
    }

    // ---------------------------------------------------------------- homes and rooms

    public static final class Home {
        public final String homeId;
        public final Map<String, JSONObject> rooms = new LinkedHashMap<>();

        Home(String homeId) {
            this.homeId = homeId;
        }

        String defaultRoomId() {
            for (JSONObject r : rooms.values()) {
                if (r.getBooleanValue("defaulted")) {
                    return r.getString("roomId");
                }
            }
            return rooms.isEmpty() ? null : rooms.keySet().iterator().next();
        }
    }

    private final Map<String, Home> homes = new LinkedHashMap<>();

    synchronized boolean hasHome(String uid) {
        return homes.containsKey(uid);
    }

    /** The user's home, made on first use. */
    synchronized Home home(String uid) {
        Home h = homes.get(uid);
        if (h == null) {
            h = new Home("home-" + uid);
            homes.put(uid, h);
        }
        return h;
    }

    synchronized JSONObject addRoom(String uid, String name, boolean defaulted, String backgroundImage) {
        Home h = home(uid);
        JSONObject r = new JSONObject(true);
        r.put("roomId", "room-" + ids.incrementAndGet());
        r.put("homeId", h.homeId);
        r.put("name", name);
        r.put("defaulted", defaulted || h.rooms.isEmpty());
        r.put("backgroundImage", backgroundImage);
        r.put("sort", h.rooms.size());
        if (r.getBooleanValue("defaulted")) {
            for (JSONObject o : h.rooms.values()) {
                o.put("defaulted", false);
            }
        }
        h.rooms.put(r.getString("roomId"), r);
        return r;
    }

    // ---------------------------------------------------------------- shares

    /** Share invitations: {recordId, iotId, fromUid, toUid, status 0 pending / 1 accepted / 2 refused}. */
    final List<JSONObject> shareNotices = new ArrayList<>();

    synchronized JSONObject inviteShare(Device d, String fromUid, String toUid) {
        JSONObject n = new JSONObject(true);
        n.put("recordId", "share-" + ids.incrementAndGet());
        n.put("batchId", n.getString("recordId"));
        n.put("iotId", d.iotId);
        n.put("productKey", d.productKey);
        n.put("deviceName", d.deviceName);
        n.put("nickName", d.nickName);
        n.put("fromUid", fromUid);
        n.put("toUid", toUid);
        n.put("status", 0);
        n.put("gmtCreate", System.currentTimeMillis());
        shareNotices.add(n);
        return n;
    }

    // ---------------------------------------------------------------- events and cloud video

    /** Event sessions per device id (put in by a run or test), each a JSON object. */
    private final Map<String, List<JSONObject>> events = new LinkedHashMap<>();
    /** Cloud recordings per device id (put in by a run or test). */
    private final Map<String, List<JSONObject>> cloudVideos = new LinkedHashMap<>();

    /**
     * Puts an event (with its cloud clip) of a device into the cloud, as the device would upload
     * it. Tags name the detections (move, humanShape, car, ...). Returns the stored record.
     */
    public synchronized JSONObject addEvent(String deviceId, long startTime, long endTime, String... tags) {
        JSONObject e = new JSONObject(true);
        long n = ids.incrementAndGet();
        String sid = "session-" + n;
        e.put("sessionId", sid);
        e.put("messageId", n); // its number in the message centre
        e.put("eventId", sid);
        e.put("deviceId", deviceId);
        e.put("startTime", startTime);
        e.put("endTime", endTime);
        e.put("duration", (int) ((endTime - startTime) / 1000));
        e.put("bucket", "standin");
        e.put("thumbKey", deviceId + "/" + sid + ".jpg");
        e.put("videoKey", deviceId + "/" + sid + ".mp4");
        e.put("indexKey", deviceId + "/" + sid + ".m3u8");
        for (String t : tags) {
            e.put(t, true);
        }
        JSONArray tagArray = new JSONArray();
        Collections.addAll(tagArray, tags);
        e.put("tags", tagArray);
        events.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(e);
        events.get(deviceId).sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return e;
    }

    /** A device's events whose start lies in [from, to], newest first. */
    public synchronized List<JSONObject> eventsOf(String deviceId, long from, long to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events.getOrDefault(deviceId, Collections.emptyList())) {
            long t = e.getLongValue("startTime");
            if (t >= from && t <= to) {
                out.add(e);
            }
        }
        return out;
    }

    synchronized JSONObject event(String deviceId, String sessionId) {
        for (JSONObject e : events.getOrDefault(deviceId, Collections.emptyList())) {
            if (sessionId.equals(e.getString("sessionId"))) {
                return e;
            }
        }
        return null;
    }

    synchronized boolean removeEvent(String deviceId, String sessionId) {
        List<JSONObject> l = events.get(deviceId);
        return l != null && l.removeIf(e -> sessionId.equals(e.getString("sessionId")));
    }

    /** Puts a cloud recording of a device into the cloud (times in milliseconds). */
    public synchronized JSONObject addCloudVideo(String deviceId, long beginTime, long endTime, int recordType) {
        JSONObject v = new JSONObject(true);
        String name = "record-" + ids.incrementAndGet();
        v.put("fileName", name);
        v.put("iotId", deviceId);
        v.put("beginTime", beginTime);
        v.put("endTime", endTime);
        v.put("recordType", recordType);
        v.put("fileSize", (endTime - beginTime) / 10);
        cloudVideos.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(v);
        cloudVideos.get(deviceId).sort((a, b) -> Long.compare(b.getLongValue("beginTime"), a.getLongValue("beginTime")));
        return v;
    }

    synchronized boolean removeCloudVideo(String deviceId, String fileName) {
        List<JSONObject> l = cloudVideos.get(deviceId);
        return l != null && l.removeIf(v -> fileName.equals(v.getString("fileName")));
    }

    public synchronized List<JSONObject> cloudVideosOf(String deviceId, long from, long to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : cloudVideos.getOrDefault(deviceId, Collections.emptyList())) {
            long t = v.getLongValue("beginTime");
            if (t >= from && t <= to) {
                out.add(v);
            }
        }
        return out;
    }

    synchronized JSONObject cloudVideo(String fileName) {
        for (List<JSONObject> l : cloudVideos.values()) {
            for (JSONObject v : l) {
                if (fileName.equals(v.getString("fileName"))) {
                    return v;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- cloud-storage plans (camera pages)

    /** Cloud-storage plan end per device id: nothing is bought unless a test's own call puts it here. */
    private final Map<String, Long> storagePaid = new LinkedHashMap<>();

    public synchronized void setStoragePaidUntil(String deviceId, long until) {
        storagePaid.put(deviceId, until);
    }

    public synchronized long storagePaidUntil(String deviceId) {
        return storagePaid.getOrDefault(deviceId, 0L);
    }

    // ---------------------------------------------------------------- per-user records

    /** Feedback threads per uid. */
    final Map<String, List<JSONObject>> feedback = new LinkedHashMap<>();
    /** Scenes (automation) per uid. */
    final Map<String, Map<String, JSONObject>> scenes = new LinkedHashMap<>();
    /** Timings (sleep plans) per uid. */
    final Map<String, Map<String, JSONObject>> timings = new LinkedHashMap<>();
    /** Defense mode per uid. */
    final Map<String, JSONObject> modes = new LinkedHashMap<>();
    /** Alarm push switches per device id. */
    final Map<String, JSONObject> noticeSwitches = new LinkedHashMap<>();
    /** Alarm push switches a user set for all their devices, per uid (noticeKey -> on). */
    final Map<String, JSONObject> globalNoticeSwitches = new LinkedHashMap<>();
    /** Free-form data a user keeps per device (set/get/del user device data). */
    final Map<String, Map<String, JSONObject>> userDeviceData = new LinkedHashMap<>();
    /** Collection points per device id. */
    final Map<String, Map<String, JSONObject>> collects = new LinkedHashMap<>();
    /** System messages (put in by a run or test). */
    // ---------------------------------------------------------------- weather

    final List<JSONObject> weatherPlaces = new ArrayList<>();

    /**
     * A place of the weather source (put in by a run or test): its area code, city, where it lies and
     * its current weather. A location is answered with the area code of the nearest place within
     * half a degree.
     */
    public synchronized JSONObject addWeather(String adcode, String city, double longitude, double latitude,
                                              String temperature, String humidity, String weather) {
        JSONObject o = new JSONObject(true);
        o.put("adcode", adcode);
        o.put("city", city);
        o.put("longitude", longitude);
        o.put("latitude", latitude);
        o.put("temperature", temperature);
        o.put("humidity", humidity);
        o.put("weather", weather);
        weatherPlaces.add(o);
        return o;
    }

    /** The place nearest to the location, within half a degree; null when none. */
    synchronized JSONObject weatherNear(double longitude, double latitude) {
        JSONObject best = null;
        double bestD = 0.5 * 0.5;
        for (JSONObject p : weatherPlaces) {
            double dx = p.getDoubleValue("longitude") - longitude;
            double dy = p.getDoubleValue("latitude") - latitude;
            if (dx * dx + dy * dy <= bestD) {
                bestD = dx * dx + dy * dy;
                best = p;
            }
        }
        return best;
    }

    synchronized JSONObject weatherOf(String adcode) {
        for (JSONObject p : weatherPlaces) {
            if (p.getString("adcode").equals(adcode)) {
                return p;
            }
        }
        return null;
    }

    final List<JSONObject> systemMessages = new ArrayList<>();

    /** Puts a system message into the message centre. */
    public synchronized JSONObject addSystemMessage(String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", ids.incrementAndGet());
        m.put("title", title);
        m.put("message", content);
        m.put("content", content);
        m.put("sendTimestamp", System.currentTimeMillis());
        m.put("createTime", m.getLongValue("sendTimestamp"));
        m.put("isRead", 0);
        systemMessages.add(m);
        return m;
    }

    // ---------------------------------------------------------------- upgrade and configuration

    private final List<JSONObject> countries = new ArrayList<>();

    /** Adds a region the cloud serves (IoTSmart.Country fields). */
    public synchronized JSONObject addCountry(String areaName, String code, String domainAbbreviation, String isoCode, String pinyin) {
        JSONObject c = new JSONObject(true);
        c.put("areaName", areaName);
        c.put("code", code);
        c.put("domainAbbreviation", domainAbbreviation);
        c.put("isoCode", isoCode);
        c.put("pinyin", pinyin);
        countries.add(c);
        return c;
    }

    public synchronized List<JSONObject> countries() {
        return new ArrayList<>(countries);
    }

    /** Newest app release the cloud offers (set by a run or test); null when there is none. */
    JSONObject appRelease;
    /** Newest firmware per product key (set by a run or test). */
    final Map<String, JSONObject> firmware = new LinkedHashMap<>();
    /** Feedback categories (set by a run or test). */
    final List<JSONObject> feedbackTypes = new ArrayList<>();
    /** Upgrade jobs per iotId. */
    final Map<String, JSONObject> upgrades = new LinkedHashMap<>();

    /** Offers a newer app release. */
    public synchronized void setAppRelease(int versionCode, String versionName, String url, String notes, boolean force) {
        JSONObject r = new JSONObject(true);
        r.put("appId", "standin");
        r.put("appType", "android");
        r.put("appVersion", versionName);
        r.put("appVersionCode", versionCode);
        r.put("apkPath", url);
        r.put("issueLog", notes);
        r.put("issueTime", (int) (System.currentTimeMillis() / 1000));
        r.put("coerce", force);
        r.put("reminder", true);
        r.put("production", true);
        appRelease = r;
    }

    /** Offers a firmware version for a product. */
    public synchronized void setFirmware(String productKey, String version, String url, String desc) {
        JSONObject f = new JSONObject(true);
        f.put("productKey", productKey);
        f.put("version", version);
        f.put("firmwareVersion", version);
        f.put("url", url);
        f.put("desc", desc);
        firmware.put(productKey, f);
    }

    /** Adds a feedback category. */
    public synchronized JSONObject addFeedbackType(String name) {
        JSONObject t = new JSONObject(true);
        t.put("id", (int) ids.incrementAndGet());
        t.put("name", name);
        feedbackTypes.add(t);
        return t;
    }

    // ---------------------------------------------------------------- file bucket

    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Stores a file in the cloud's bucket (what an upload URL receives, or a device's clip). */
    public synchronized void putFile(String key, byte[] content) {
        files.put(key, content.clone());
    }

    public synchronized byte[] file(String key) {
        byte[] f = files.get(key);
        return f == null ? null : f.clone();
    }

    synchronized boolean removeFile(String key) {
        return files.remove(key) != null;
    }

    // ---------------------------------------------------------------- React Native plug-ins

    /** Plug-in bundles per product key, in the order they were published. */
    private final Map<String, List<JSONObject>> rnPlugins = new LinkedHashMap<>();

    /**
     * Publishes a plug-in bundle for a product: tag (a tag with "Plugin" in it is a standard
     * plug-in, any other a custom one), version code, the bundle zip (kept in the file bucket
     * under "rn/<tag>/<rnCode>.zip") and whether the app must update to it.
     */
    public synchronized JSONObject addRnPlugin(String productKey, String tag, int rnCode, byte[] zip, boolean forced) {
        String key = "rn/" + tag + "/" + rnCode + ".zip";
        putFile(key, zip);
        JSONObject p = new JSONObject(true);
        p.put("id", (int) ids.incrementAndGet());
        p.put("tag", tag);
        p.put("rnCode", rnCode);
        p.put("productKey", productKey);
        p.put("forcedUpdating", forced);
        p.put("fileKey", key);
        p.put("size", String.valueOf(zip.length));
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
                md5.append(String.format("%02x", b));
            }
            p.put("androidFileMd5", md5.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        rnPlugins.computeIfAbsent(productKey, k -> new ArrayList<>()).add(p);
        return p;
    }

    synchronized List<JSONObject> rnPlugins(String productKey) {
        List<JSONObject> l = rnPlugins.get(productKey);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    // ---------------------------------------------------------------- helpers

    synchronized long nextId() {
        return ids.incrementAndGet();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- BLE device keys

    /** One BLE device's key exchange with the cloud (GatewayApi bleInitRoutes), by "productKey/deviceName". */
    public static final class BleInit {
        public final byte[] pda;
        public final byte[] pdc;
        public final org.whispersystems.curve25519.Curve25519KeyPair cloudKeys;
        public volatile boolean confirmed;

        BleInit(byte[] pda, byte[] pdc, org.whispersystems.curve25519.Curve25519KeyPair cloudKeys) {
            this.pda = pda;
            this.pdc = pdc;
            this.cloudKeys = cloudKeys;
        }
    }

    public final Map<String, BleInit> bleInits = new ConcurrentHashMap<>();

    static String uuid() {
        return UUID.randomUUID().toString();
    }
}
