/*
 * Stands in for the vendor cloud's IoT API gateway (what the Aliyun IoT API client, IoTAPIClient
 * with IoTRequestBuilder paths, and ILNetKit's MODEL_2 requests reach). The IoT API client
 * stand-in posts {"path","apiVersion","params","iotToken"} to CloudServer's /iot/api; each path
 * answers from CloudStore in the {"code":200,"data":...,"message":...} shape the app reads.
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Routes of the IoT API gateway: API path -> handler. */
final class IotApi {

    private final CloudServer server;
    private final CloudStore store;
    private final GatewayApi own;
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    /** One IoT API call: path, version, params, caller. */
    static final class Call {
        final String path;
        final String apiVersion;
        final CloudServer.Req fields;
        CloudStore.Session session;

        Call(String path, String apiVersion, CloudServer.Req fields) {
            this.path = path;
            this.apiVersion = apiVersion;
            this.fields = fields;
        }

        String uid() {
            if (session == null) {
                throw new CloudErrors(CloudErrors.TOKEN_INVALID, "identity invalid, iotToken required");
            }
            return session.uid;
        }

        String str(String k) {
            return fields.str(k);
        }

        String need(String k) {
            return fields.need(k);
        }

        int integer(String k, int def) {
            return fields.integer(k, def);
        }
    }

    IotApi(CloudServer server, GatewayApi own) {
        this.server = server;
        this.store = server.store();
        this.own = own;
        sessionRoutes();
        deviceRoutes();
        shareRoutes();
        otaRoutes();
        visionRoutes();
        messageRoutes();
        sceneRoutes();
        gatewayRoutes();
    }

    /**
     * Serves one IoT API call and returns the answer text. Two request forms are read:
     * POST /iot/api with {"path","apiVersion","params","iotToken"}, and POST /iot/<api path> with
     * {"id","version","request":{"apiVer","iotToken","language"},"params":{...}} (the form the
     * IoT API client stand-in sends when its base URL is this server's URL + "iot/").
     */
    @SuppressWarnings("unchecked")
    String serve(CloudServer.Req r) {
        if (!"POST".equals(r.method)) {
            return answer(CloudErrors.PARAM_ERROR, "POST required", null);
        }
        JSONObject envelope = r.obj("request");
        String path = r.path.equals(CloudServer.IOT_PATH) ? r.str("path") : r.path.substring(CloudServer.IOT_PREFIX.length());
        String version = r.str("apiVersion");
        if (version == null && envelope != null) {
            version = envelope.getString("apiVer");
        }
        // Unlike the real API gateway, which checks the signature its client computes over each
        // request from the app key and secret, this stub reads no signature and no app key: a POST
        // with a known path, any apiVersion value, and a live iotToken for closed routes is
        // served, and the version is only checked for being present.
        try {
            if (path == null || path.trim().isEmpty()) {
                throw CloudErrors.missing("path");
            }
            if (version == null) {
                throw CloudErrors.missing("apiVersion");
            }
            path = "/" + CloudServer.normalize(path);
            Function<Call, Object> h = routes.get(path);
            if (h == null) {
                throw new CloudErrors(CloudErrors.NO_SUCH_API, "no such api: " + path);
            }
            CloudServer.Req fields = new CloudServer.Req("POST", path);
            JSONObject params = r.obj("params");
            if (params != null) {
                fields.params.putAll(params);
                // account calls wrap their fields in a "request" object
                Object inner = params.get("request");
                if (inner instanceof java.util.Map) {
                    for (Map.Entry<String, Object> e : ((Map<String, Object>) inner).entrySet()) {
                        fields.params.putIfAbsent(e.getKey(), e.getValue());
                    }
                }
            }
            Call c = new Call(path, version, fields);
            String token = r.str("iotToken");
            if (token == null && envelope != null) {
                token = envelope.getString("iotToken");
            }
            if (token == null) {
                token = r.header("X-IoT-Token");
            }
            if (token == null) {
                token = r.header("Authorization");
            }
            c.session = store.session(token);
            fields.session = c.session;
            if (!open.contains(path) && c.session == null) {
                throw new CloudErrors(CloudErrors.TOKEN_INVALID, "identity invalid, iotToken required");
            }
            Object data;
            synchronized (store) {
                data = h.apply(c);
            }
            return answer(200, "success", data);
        } catch (CloudErrors e) {
            return answer(e.code == 0 ? 500 : e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            return answer(500, "stand-in cloud failed: " + e, null);
        }
    }

    static String answer(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("localizedMsg", code == 200 ? "" : message);
        o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private void route(String path, Function<Call, Object> h) {
        routes.put(path, h);
    }

    private void openRoute(String path, Function<Call, Object> h) {
        routes.put(path, h);
        open.add(path);
    }

    private static JSONObject pageOf(List<?> all, int pageNo, int pageSize) {
        JSONObject o = new JSONObject(true);
        o.put("total", all.size());
        o.put("pageNo", pageNo);
        o.put("pageSize", pageSize);
        o.put("data", new JSONArray(new ArrayList<>(GatewayApi.page(all, pageNo, pageSize))));
        return o;
    }

    // =========================================================================== sessions

    private void sessionRoutes() {
        // the one-time auth code of a log-in becomes the IoT session the app keeps
        openRoute("/account/createSessionByAuthCode", c -> {
            String uid = store.useAuthCode(c.need("authCode"));
            if (uid == null) {
                throw new CloudErrors(CloudErrors.USER_INFO_ERROR, "authCode unknown or used");
            }
            return iotSession(store.openSession(uid));
        });
        openRoute("/account/checkOrRefreshSession", c -> {
            CloudStore.Session s = store.refresh(c.need("refreshToken"));
            if (s == null) {
                throw new CloudErrors(CloudErrors.TOKEN_INVALID, "refreshToken invalid");
            }
            return iotSession(s);
        });
        route("/user/account/identity/query", c -> {
            JSONObject o = GatewayApi.userInfo(store.account(c.uid()));
            o.put("identityId", c.session.identityId);
            return o;
        });
        route("/living/user/profile/get", c -> GatewayApi.userInfo(store.account(c.uid())));
        route("/iotx/account/modifyAccount", c -> {
            CloudStore.Account a = store.account(c.uid());
            if (c.str("displayName") != null) {
                a.nickName = c.str("displayName");
            } else if (c.str("nickName") != null) {
                a.nickName = c.str("nickName");
            } else {
                throw CloudErrors.missing("displayName");
            }
            return null;
        });
        // the regions this cloud serves (put in by a run or test)
        openRoute("/living/country/list/get", c -> new JSONArray(new ArrayList<>(store.countries())));
        // third-party sign-in is not rebuilt: nothing is ever bound, so the account asked for
        // (accountType) is an object without accountId, as the bind service reads it
        route("/account/thirdparty/get", c -> {
            c.uid();
            JSONObject o = new JSONObject(true);
            o.put("accountType", c.str("accountType"));
            return o;
        });
        route("/account/thirdparty/unbind", c -> {
            c.uid();
            throw new CloudErrors(CloudErrors.NOT_FOUND, "no third-party account bound");
        });
        route("/account/taobao/bind", c -> {
            c.uid();
            throw new CloudErrors(CloudErrors.NOT_FOUND, "third-party sign-in is not available");
        });
    }

    private JSONObject iotSession(CloudStore.Session s) {
        JSONObject o = new JSONObject(true);
        o.put("identityId", s.identityId);
        o.put("iotToken", s.token);
        o.put("iotTokenExpire", CloudStore.TOKEN_SECONDS);
        o.put("refreshToken", s.refreshToken);
        o.put("refreshTokenExpire", CloudStore.REFRESH_SECONDS);
        return o;
    }

    // =========================================================================== devices

    private void deviceRoutes() {
        route("/uc/listBindingByAccount", c -> {
            String uid = c.uid();
            List<JSONObject> list = new ArrayList<>();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                list.add(own.deviceJson(d, uid));
            }
            return pageOf(list, c.integer("pageNo", 1), c.integer("pageSize", 100));
        });
        for (String p : Arrays.asList("/awss/token/user/bind", "/awss/time/window/user/bind", "/awss/enrollee/user/bind")) {
            route(p, c -> {
                String uid = c.uid();
                String pk = c.need("productKey");
                String dn = c.need("deviceName");
                if (p.equals("/awss/token/user/bind")) {
                    c.need("token");
                }
                CloudStore.Device d = store.findDevice(pk, dn);
                if (d != null && !uid.equals(d.ownerUid)) {
                    throw new CloudErrors(CloudErrors.ID_ALREADY_BOUND, "device bound by another account");
                }
                d = store.bind(uid, pk, dn, null);
                d.isAli = true;
                JSONObject o = new JSONObject(true);
                o.put("iotId", d.iotId);
                o.put("productKey", pk);
                o.put("deviceName", dn);
                return o;
            });
        }
        // whether the device with this bind token is bound now (the QR bind polls it)
        route("/awss/token/check", c -> {
            String uid = c.uid();
            String pk = c.str("productKey");
            String dn = c.str("deviceName");
            JSONObject o = new JSONObject(true);
            CloudStore.Device d = pk == null || dn == null ? null : store.findDevice(pk, dn);
            if (pk == null && c.str("token") == null) {
                throw CloudErrors.missing("token");
            }
            o.put("bind", d != null && uid.equals(d.ownerUid));
            o.put("iotId", d == null ? null : d.iotId);
            return o;
        });
        route("/uc/unbindAccountAndDev", c -> {
            String uid = c.uid();
            store.unbind(own.visible(uid, c.need("iotId")), uid);
            return null;
        });
        route("/thing/info/get", c -> {
            String uid = c.uid();
            return own.deviceJson(own.visible(uid, c.need("iotId")), uid);
        });
        route("/thing/status/get", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            JSONObject o = new JSONObject(true);
            o.put("status", d.status);
            o.put("time", d.gmtModified);
            return o;
        });
        route("/thing/properties/get", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            return d.properties;
        });
        // This stub stores the new values and pushes them to the owner and share users at once,
        // stamped with the request time. On the real platform a property set is sent down to the
        // device, and the stored values change only when the device reports them back.
        route("/thing/properties/set", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            JSONObject items = c.fields.obj("items");
            if (items == null) {
                throw CloudErrors.missing("items");
            }
            long now = System.currentTimeMillis();
            for (String k : items.keySet()) {
                JSONObject v = new JSONObject(true);
                v.put("value", items.get(k));
                v.put("time", now);
                d.properties.put(k, v);
            }
            // the device reports the change; the cloud pushes it to every account that sees the device
            JSONObject changed = new JSONObject(true);
            changed.put("iotId", d.iotId);
            changed.put("productKey", d.productKey);
            changed.put("deviceName", d.deviceName);
            JSONObject pushed = new JSONObject(true);
            for (String k : items.keySet()) {
                pushed.put(k, d.properties.get(k));
            }
            changed.put("items", pushed);
            changed.put("gmtCreate", now);
            List<String> watchers = new ArrayList<>(d.sharedWith);
            watchers.add(0, d.ownerUid);
            server.push(watchers, "/thing/properties", changed);
            return null;
        });
        // the device's PIN lock: check answers result 0 when the PIN is the device's, 1 when
        // not; set takes the new PIN (empty: none) when the old one matches (empty while none is set)
        route("/thing/pincode/check", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            JSONObject o = new JSONObject(true);
            o.put("result", d.pinCode != null && d.pinCode.equals(c.str("pinCode")) ? 0 : 1);
            return o;
        });
        route("/thing/pincode/set", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            String pin = c.str("pinCode");
            JSONObject o = new JSONObject(true);
            boolean oldMatches = d.pinCode == null ? c.str("oldPinCode") == null : d.pinCode.equals(c.str("oldPinCode"));
            if (oldMatches) {
                d.pinCode = pin;
            }
            o.put("result", oldMatches ? 0 : 1);
            return o;
        });
        // push notices per event of a device ([{eventId, eventName, noticeEnabled}] from the
        // product's event types); off when the device's or the user's global switch is off
        route("/message/center/device/notice/list", c -> {
            String uid = c.uid();
            CloudStore.Device d = own.visible(uid, c.need("iotId"));
            JSONObject sw = store.noticeSwitches.computeIfAbsent(d.iotId, k -> new JSONObject(true));
            JSONObject global = store.globalNoticeSwitches.computeIfAbsent(uid, k -> new JSONObject(true));
            JSONObject p = store.product(d.productKey);
            JSONArray types = p == null || p.getJSONArray("eventTypes") == null ? new JSONArray() : p.getJSONArray("eventTypes");
            JSONArray out = new JSONArray();
            for (Object t : types) {
                String id = ((JSONObject) t).getString("eventType");
                JSONObject o = new JSONObject(true);
                o.put("eventId", id);
                o.put("eventName", ((JSONObject) t).getString("eventName"));
                o.put("noticeEnabled", (!sw.containsKey(id) || sw.getBooleanValue(id)) && (!global.containsKey(id) || global.getBooleanValue(id)));
                out.add(o);
            }
            return out;
        });
        route("/message/center/device/notice/set", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            String key = c.need("noticeKey");
            store.noticeSwitches.computeIfAbsent(d.iotId, k -> new JSONObject(true)).put(key, c.fields.bool("enable", true));
            JSONObject o = new JSONObject(true);
            o.put("noticeKey", key);
            o.put("enable", c.fields.bool("enable", true));
            return o;
        });
        route("/message/center/device/notice/global/set", c -> {
            String uid = c.uid();
            own.visible(uid, c.need("iotId"));
            String key = c.need("noticeKey");
            store.globalNoticeSwitches.computeIfAbsent(uid, k -> new JSONObject(true)).put(key, c.fields.bool("enable", true));
            JSONObject o = new JSONObject(true);
            o.put("noticeKey", key);
            o.put("enable", c.fields.bool("enable", true));
            return o;
        });
        route("/thing/productInfo/getByAppKey", c -> {
            c.uid();
            return new JSONArray(new ArrayList<>(store.products()));
        });
        // what a user keeps per device
        route("/user/set_user_device_data", c -> {
            String key = userDataKey(c);
            JSONObject data = c.fields.obj("data");
            JSONObject v = new JSONObject(true);
            v.putAll(c.fields.params);
            v.put("gmtModified", System.currentTimeMillis());
            if (data != null) {
                v.put("data", data);
            }
            String id = c.str("id") != null ? c.str("id") : String.valueOf(store.nextId());
            v.put("id", id);
            store.userDeviceData.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, v);
            return v;
        });
        route("/user/get_user_device_data", c -> {
            List<JSONObject> all = new ArrayList<>(store.userDeviceData.getOrDefault(userDataKey(c), new LinkedHashMap<>()).values());
            return pageOf(all, c.integer("pageNo", 1), c.integer("pageSize", 100));
        });
        route("/user/del_user_device_data_batch", c -> {
            Map<String, JSONObject> m = store.userDeviceData.getOrDefault(userDataKey(c), new LinkedHashMap<>());
            JSONArray ids = c.fields.arr("ids");
            if (ids == null) {
                throw CloudErrors.missing("ids");
            }
            for (Object id : ids) {
                m.remove(String.valueOf(id));
            }
            return null;
        });
    }

    private String userDataKey(Call c) {
        String uid = c.uid();
        String iotId = c.str("iotId") != null ? c.str("iotId") : c.need("deviceId");
        own.visible(uid, iotId);
        return uid + "/" + iotId + "/" + (c.str("type") == null ? "" : c.str("type"));
    }

    // =========================================================================== shares

    private void shareRoutes() {
        route("/uc/shareDevicesAndScenes", c -> {
            String uid = c.uid();
            JSONArray ids = c.fields.arr("iotIdList");
            if (ids == null || ids.isEmpty()) {
                throw CloudErrors.missing("iotIdList");
            }
            CloudStore.Account target = targetAccount(c);
            if (target.uid.equals(uid)) {
                throw new CloudErrors(CloudErrors.ACCOUNT_ERROR, "cannot share with oneself");
            }
            JSONArray out = new JSONArray();
            for (Object id : ids) {
                CloudStore.Device d = own.visible(uid, String.valueOf(id));
                if (!uid.equals(d.ownerUid)) {
                    throw new CloudErrors(CloudErrors.IOT_ID_NOT_BIND, "only the owner can share");
                }
                out.add(store.inviteShare(d, uid, target.uid).getString("recordId"));
            }
            return out;
        });
        route("/uc/getShareNoticeList", c -> {
            String uid = c.uid();
            List<JSONObject> list = new ArrayList<>();
            for (int i = store.shareNotices.size() - 1; i >= 0; i--) {
                JSONObject n = store.shareNotices.get(i);
                if (uid.equals(n.getString("toUid")) || uid.equals(n.getString("fromUid"))) {
                    list.add(noticeJson(n, uid));
                }
            }
            return pageOf(list, c.integer("pageNo", 1), c.integer("pageSize", 100));
        });
        route("/uc/confirmShare", c -> {
            String uid = c.uid();
            JSONArray ids = c.fields.arr("recordIdList");
            if (ids == null || ids.isEmpty()) {
                throw CloudErrors.missing("recordIdList");
            }
            boolean agree = "1".equals(c.need("agree")) || "true".equalsIgnoreCase(c.str("agree"));
            for (Object id : ids) {
                JSONObject n = null;
                for (JSONObject x : store.shareNotices) {
                    if (String.valueOf(id).equals(x.getString("recordId")) && uid.equals(x.getString("toUid"))) {
                        n = x;
                    }
                }
                if (n == null || n.getIntValue("status") != 0) {
                    throw new CloudErrors(CloudErrors.NOT_FOUND, "share invitation not found");
                }
                n.put("status", agree ? 1 : 2);
                n.put("gmtModified", System.currentTimeMillis());
                CloudStore.Device d = store.device(n.getString("iotId"));
                if (agree && d != null) {
                    d.sharedWith.add(uid);
                }
            }
            return null;
        });
        // who is bound to a device (owner and the users it is shared with)
        route("/uc/listBindingByDev", c -> {
            String uid = c.uid();
            CloudStore.Device d = own.visible(uid, c.need("iotId"));
            Integer owned = c.str("owned") == null ? null : c.integer("owned", 0);
            List<JSONObject> list = new ArrayList<>();
            if (owned == null || owned == 1) {
                list.add(binding(d, d.ownerUid, 1));
            }
            if (owned == null || owned == 0) {
                for (String u : d.sharedWith) {
                    list.add(binding(d, u, 0));
                }
            }
            return pageOf(list, c.integer("pageNo", 1), c.integer("pageSize", 100));
        });
        // the owner takes a device away from the users it was shared with
        route("/uc/unbindByManager", c -> {
            String uid = c.uid();
            JSONArray ids = c.fields.arr("iotIdList");
            if (ids == null) {
                ids = new JSONArray();
                ids.add(c.need("iotId"));
            }
            String target = c.need("targetIdentityId");
            String targetUid = target.startsWith("identity-") ? target.substring(9) : target;
            for (Object id : ids) {
                CloudStore.Device d = own.visible(uid, String.valueOf(id));
                if (!uid.equals(d.ownerUid)) {
                    throw new CloudErrors(CloudErrors.IOT_ID_NOT_BIND, "only the owner can unbind others");
                }
                if (!d.sharedWith.remove(targetUid)) {
                    throw new CloudErrors(CloudErrors.NOT_FOUND, "device not shared with that user");
                }
            }
            return null;
        });
    }

    private CloudStore.Account targetAccount(Call c) {
        String target = c.str("targetIdentityId");
        CloudStore.Account a = null;
        if (target != null) {
            a = store.account(target.startsWith("identity-") ? target.substring(9) : target);
            if (a == null) {
                a = store.findAccount(target);
            }
        } else if (c.str("accountAttr") != null) {
            a = store.findAccount(c.str("accountAttr"));
        } else {
            throw CloudErrors.missing("targetIdentityId");
        }
        if (a == null) {
            throw new CloudErrors(CloudErrors.USER_NOT_FOUND, "user not found");
        }
        return a;
    }

    private JSONObject binding(CloudStore.Device d, String uid, int owned) {
        CloudStore.Account a = store.account(uid);
        JSONObject o = new JSONObject(true);
        o.put("identityId", "identity-" + uid);
        o.put("identityAlias", a == null ? null : (a.email != null ? a.email : a.mobile));
        o.put("iotId", d.iotId);
        o.put("productKey", d.productKey);
        o.put("owned", owned);
        o.put("gmtModified", d.gmtModified);
        return o;
    }

    /** An invitation as AlShareInfoBean reads it. */
    private JSONObject noticeJson(JSONObject n, String uid) {
        CloudStore.Account from = store.account(n.getString("fromUid"));
        CloudStore.Account to = store.account(n.getString("toUid"));
        JSONObject p = store.product(n.getString("productKey"));
        JSONObject o = new JSONObject(true);
        o.put("recordId", n.getString("recordId"));
        o.put("batchId", n.getString("batchId"));
        o.put("targetId", n.getString("iotId"));
        o.put("targetType", "DEVICE");
        o.put("productName", p == null ? n.getString("productKey") : p.getString("name"));
        o.put("productImage", p == null ? null : p.getString("productImg"));
        o.put("initiatorAlias", from == null ? null : (from.email != null ? from.email : from.mobile));
        o.put("initiatorIdentityId", "identity-" + n.getString("fromUid"));
        o.put("receiverAlias", to == null ? null : (to.email != null ? to.email : to.mobile));
        o.put("receiverIdentityId", "identity-" + n.getString("toUid"));
        // the cloud's coding: -1 waiting, 0 accepted, 1 refused (the store counts from 0 waiting)
        o.put("status", n.getIntValue("status") - 1);
        o.put("isReceiver", uid.equals(n.getString("toUid")) ? 1 : 0);
        o.put("gmtCreate", n.getLongValue("gmtCreate"));
        o.put("gmtModified", n.containsKey("gmtModified") ? n.getLongValue("gmtModified") : n.getLongValue("gmtCreate"));
        return o;
    }

    // =========================================================================== firmware

    private void otaRoutes() {
        // one device's firmware (AlFwInfoBean) when iotId is given, else every device with a newer one
        route("/thing/ota/info/queryByUser", c -> {
            String uid = c.uid();
            if (c.str("iotId") != null) {
                CloudStore.Device d = own.visible(uid, c.str("iotId"));
                JSONObject info = own.otaInfo(d);
                JSONObject job = store.upgrades.get(d.iotId);
                info.put("upgradeStatus", job == null ? 0 : 1);
                return info;
            }
            JSONArray out = new JSONArray();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                if (c.str("iotId") != null && !c.str("iotId").equals(d.iotId)) {
                    continue;
                }
                JSONObject info = own.otaInfo(d);
                if (info.getBooleanValue("needUpgrade")) {
                    info.put("productKey", d.productKey);
                    info.put("deviceName", d.deviceName);
                    info.put("nickName", d.nickName);
                    out.add(info);
                }
            }
            return out;
        });
        route("/thing/ota/batchUpgradeByUser", c -> {
            String uid = c.uid();
            JSONArray list = c.fields.arr("otaDeviceDTOList");
            if (list == null) {
                list = c.fields.arr("iotIds");
            }
            if (list == null || list.isEmpty()) {
                throw CloudErrors.missing("otaDeviceDTOList");
            }
            for (Object o : list) {
                String iotId = o instanceof JSONObject ? ((JSONObject) o).getString("iotId") : String.valueOf(o);
                CloudStore.Device d = own.visible(uid, iotId);
                JSONObject f = store.firmware.get(d.productKey);
                if (f == null) {
                    throw new CloudErrors(CloudErrors.NOT_FOUND, "no firmware for " + d.productKey);
                }
                JSONObject job = new JSONObject(true);
                job.put("iotId", iotId);
                job.put("destVersion", f.getString("version"));
                job.put("startTime", System.currentTimeMillis());
                store.upgrades.put(iotId, job);
            }
            return null;
        });
        for (String p : Arrays.asList("/thing/ota/progress/getByUser", "/living/ota/progress/get")) {
            route(p, c -> {
                CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
                JSONObject job = store.upgrades.get(d.iotId);
                JSONObject o = new JSONObject(true);
                o.put("iotId", d.iotId);
                if (job == null) {
                    o.put("upgradeStatus", -1);
                    o.put("step", 0);
                    return o;
                }
                // the device itself reports progress; the cloud only knows the job is under way
                // until the firmware version it reports (CloudStore.Device.firmwareVersion) is the new one
                boolean done = job.getString("destVersion").equals(d.firmwareVersion);
                o.put("upgradeStatus", done ? 1 : 0);
                o.put("step", done ? 100 : 0);
                o.put("destVersion", job.getString("destVersion"));
                o.put("desc", done ? "done" : "waiting for the device");
                // the job the user started (no further confirmation asked) is under way until then
                o.put("status", done ? "SUCCEEDED" : "UPGRADING");
                o.put("otaType", "CONFIRM");
                o.put("needConfirm", false);
                return o;
            });
        }
    }

    // =========================================================================== cloud video

    private void visionRoutes() {
        // recordings of a device in [beginTime, endTime] (seconds), paged by pageStart/pageSize
        route("/vision/customer/record/query", c -> {
            String iotId = c.need("iotId");
            own.visible(c.uid(), iotId);
            long from = c.fields.needLong("beginTime") * 1000;
            long to = c.fields.needLong("endTime") * 1000;
            int start = c.integer("pageStart", 0);
            int size = c.integer("pageSize", 20);
            List<JSONObject> all = store.cloudVideosOf(iotId, from, to);
            JSONArray files = new JSONArray();
            for (int i = start; i < Math.min(all.size(), start + size); i++) {
                files.add(recordJson(all.get(i)));
            }
            JSONObject o = new JSONObject(true);
            o.put("recordFileList", files);
            o.put("nextValid", start + size < all.size());
            o.put("nextBeginTime", start + size < all.size() ? all.get(start + size).getLongValue("beginTime") / 1000 : 0);
            return o;
        });
        // events of a device (from the events a run or test put in), same paging
        route("/vision/customer/event/query", c -> {
            String iotId = c.need("iotId");
            own.visible(c.uid(), iotId);
            long from = c.fields.needLong("beginTime");
            long to = c.fields.needLong("endTime");
            if (to < 100000000000L) {
                from *= 1000;
                to *= 1000;
            }
            int start = c.integer("pageStart", 0);
            int size = c.integer("pageSize", 20);
            List<JSONObject> all = store.eventsOf(iotId, from, to);
            JSONArray list = new JSONArray();
            for (int i = start; i < Math.min(all.size(), start + size); i++) {
                JSONObject e = all.get(i);
                JSONObject o = new JSONObject(true);
                o.put("eventId", e.getString("sessionId"));
                o.put("eventTime", e.getLongValue("startTime"));
                // the event's times in UTC and the cloud recording that holds its start (the camera
                // pages' alarm time line plays that recording)
                o.put("eventTimeUTC", Instant.ofEpochMilli(e.getLongValue("startTime")).toString());
                o.put("beginTimeUTC", Instant.ofEpochMilli(e.getLongValue("startTime")).toString());
                o.put("endTimeUTC", Instant.ofEpochMilli(e.getLongValue("endTime")).toString());
                for (JSONObject v : store.cloudVideosOf(iotId, 0, e.getLongValue("startTime"))) {
                    if (v.getLongValue("endTime") >= e.getLongValue("startTime")) {
                        o.put("fileName", v.getString("fileName"));
                    }
                }
                o.put("eventType", c.integer("eventType", 1));
                o.put("eventPicUrl", server.fileUrl(e.getString("thumbKey")));
                o.put("tags", e.get("tags"));
                o.put("iotId", iotId);
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("eventList", list);
            o.put("nextValid", start + size < all.size());
            return o;
        });
        // which days of a month (yyyyMM) hold recordings: "RecordFlags" one char per day
        route("/vision/customer/monthrecord/query", c -> {
            String iotId = c.need("iotId");
            own.visible(c.uid(), iotId);
            String month = c.need("month");
            if (!month.matches("[0-9]{6}")) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "param month must be yyyyMM");
            }
            ZoneId zone = GatewayApi.zone(c.str("timeZone"));
            LocalDate first = LocalDate.of(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4, 6)), 1);
            char[] flags = new char[first.lengthOfMonth()];
            Arrays.fill(flags, '0');
            long from = first.atStartOfDay(zone).toInstant().toEpochMilli();
            long to = first.plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
            for (JSONObject v : store.cloudVideosOf(iotId, from, to)) {
                flags[Instant.ofEpochMilli(v.getLongValue("beginTime")).atZone(zone).getDayOfMonth() - 1] = '1';
            }
            JSONObject o = new JSONObject(true);
            o.put("recordFlags", new String(flags));
            o.put("RecordFlags", new String(flags));
            return o;
        });
        // where to fetch one recording
        route("/vision/customer/vod/cloudfile/get", c -> {
            String iotId = c.need("iotId");
            own.visible(c.uid(), iotId);
            JSONObject v = store.cloudVideo(c.need("fileName"));
            if (v == null || !iotId.equals(v.getString("iotId"))) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "recording not found");
            }
            return recordJson(v);
        });
        route("/vision/customer/record/delete", c -> {
            String iotId = c.need("iotId");
            own.visible(c.uid(), iotId);
            JSONArray names = c.fields.arr("fileNameList");
            if (names == null) {
                throw CloudErrors.missing("fileNameList");
            }
            int n = 0;
            for (Object name : names) {
                JSONObject v = store.cloudVideo(String.valueOf(name));
                if (v != null && iotId.equals(v.getString("iotId")) && store.removeCloudVideo(iotId, v.getString("fileName"))) {
                    n++;
                }
            }
            return n;
        });
        // which events a camera reports to the cloud
        route("/vision/customer/bizevent/config/get", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            JSONObject cfg = d.extraInfo.getJSONObject("bizEventConfig");
            return cfg == null ? new JSONObject(true) : cfg;
        });
        route("/vision/customer/bizevent/config/set", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            JSONObject cfg = d.extraInfo.getJSONObject("bizEventConfig");
            if (cfg == null) {
                cfg = new JSONObject(true);
                d.extraInfo.put("bizEventConfig", cfg);
            }
            for (String k : c.fields.params.keySet()) {
                if (!"iotId".equals(k)) {
                    cfg.put(k, c.fields.params.get(k));
                }
            }
            return null;
        });
    }

    private JSONObject recordJson(JSONObject v) {
        JSONObject o = new JSONObject(true);
        o.putAll(v);
        o.put("beginTime", v.getLongValue("beginTime") / 1000);
        o.put("endTime", v.getLongValue("endTime") / 1000);
        o.put("fileTime", v.getLongValue("beginTime") / 1000);
        o.put("vodUrl", server.fileUrl("vod/" + v.getString("fileName") + ".m3u8"));
        o.put("url", o.getString("vodUrl"));
        o.put("snapshotUrl", server.fileUrl("vod/" + v.getString("fileName") + ".jpg"));
        return o;
    }

    // =========================================================================== messages, feedback

    private void messageRoutes() {
        // the message centre: share invitations, system announcements and device (event)
        // messages, newest first, paged by nextToken (an offset) and maxResults
        route("/message/center/query/push/message", c -> {
            String uid = c.uid();
            String type = c.str("messageType");
            List<JSONObject> list = new ArrayList<>();
            if (type == null || "share".equals(type)) {
                for (int i = store.shareNotices.size() - 1; i >= 0; i--) {
                    JSONObject n = store.shareNotices.get(i);
                    if (uid.equals(n.getString("toUid"))) {
                        JSONObject m = noticeJson(n, uid);
                        m.put("id", n.getString("recordId"));
                        m.put("messageType", "share");
                        m.put("title", m.getString("initiatorAlias"));
                        m.put("content", m.getString("productName"));
                        m.put("isRead", n.getIntValue("isRead"));
                        list.add(m);
                    }
                }
            }
            if (type == null || "announcement".equals(type)) {
                for (int i = store.systemMessages.size() - 1; i >= 0; i--) {
                    JSONObject src = store.systemMessages.get(i);
                    JSONObject m = new JSONObject(true);
                    m.putAll(src);
                    m.put("id", src.getString("id"));
                    m.put("messageType", "announcement");
                    m.put("gmtCreate", src.getLongValue("sendTimestamp"));
                    m.put("body", src.getString("content")); // the detail list reads body
                    list.add(m);
                }
            }
            if (type == null || "device".equals(type)) {
                String only = c.str("iotId");
                List<JSONObject> events = new ArrayList<>();
                for (CloudStore.Device d : store.devicesOf(uid)) {
                    if (only != null && !only.equals(d.iotId)) {
                        continue;
                    }
                    JSONObject p = store.product(d.productKey);
                    for (JSONObject e : store.eventsOf(d.iotId, Long.MIN_VALUE, Long.MAX_VALUE)) {
                        JSONObject m = new JSONObject(true);
                        // as ALNewSystemMessageBean reads it: a numeric id, the text in
                        // body, the device in extData
                        m.put("id", e.getLongValue("messageId"));
                        m.put("messageType", "device");
                        m.put("iotId", d.iotId);
                        m.put("deviceId", d.iotId);
                        m.put("title", String.join(", ", e.getJSONArray("tags").toJavaList(String.class)));
                        m.put("body", m.getString("title"));
                        JSONObject ext = new JSONObject(true);
                        ext.put("iotId", d.iotId);
                        ext.put("productKey", d.productKey);
                        ext.put("productName", p == null ? d.productKey : p.getString("name"));
                        ext.put("nickName", d.nickName);
                        ext.put("icon", p == null ? null : p.getString("productImg"));
                        m.put("extData", ext);
                        m.put("isRead", e.getIntValue("isRead"));
                        m.put("gmtCreate", e.getLongValue("startTime"));
                        events.add(m);
                    }
                }
                events.sort((a, b) -> Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate")));
                list.addAll(events);
            }
            int from = Math.max(0, c.integer("nextToken", 0));
            int max = c.integer("maxResults", 20);
            if (max <= 0) {
                max = 20;
            }
            JSONObject o = new JSONObject(true);
            o.put("data", new JSONArray(new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + max)))));
            o.put("total", list.size());
            o.put("nextToken", from + max < list.size() ? from + max : -1);
            return o;
        });
        route("/message/center/record/modify", c -> {
            String uid = c.uid();
            JSONObject dto = c.fields.obj("requestDTO");
            if (dto != null) {
                for (String k : dto.keySet()) {
                    c.fields.params.putIfAbsent(k, dto.get(k));
                }
            }
            if (c.str("id") == null && "announcement".equals(c.str("messageType"))) {
                // no id: the system row marks every announcement read
                store.systemMessages.forEach(m -> m.put("isRead", c.integer("isRead", 1)));
                return null;
            }
            String id = c.need("id");
            for (JSONObject n : store.shareNotices) {
                if (id.equals(n.getString("recordId")) && uid.equals(n.getString("toUid"))) {
                    n.put("isRead", c.integer("isRead", 1));
                    return null;
                }
            }
            for (JSONObject m : store.systemMessages) {
                if (id.equals(m.getString("id"))) {
                    m.put("isRead", c.integer("isRead", 1));
                    return null;
                }
            }
            for (CloudStore.Device d : store.devicesOf(uid)) {
                for (JSONObject e : store.eventsOf(d.iotId, Long.MIN_VALUE, Long.MAX_VALUE)) {
                    if (id.equals(e.getString("messageId"))) {
                        e.put("isRead", c.integer("isRead", 1));
                        return null;
                    }
                }
            }
            throw new CloudErrors(CloudErrors.NOT_FOUND, "message not found");
        });
        route("/message/center/timezone/add", c -> {
            CloudStore.Account a = store.account(c.uid());
            a.timeZone = c.need("timeZone");
            return null;
        });
        route("/feedbacklist/querybyuid", c -> {
            List<JSONObject> all = new ArrayList<>(store.feedback.getOrDefault(c.uid(), new ArrayList<>()));
            return pageOf(all, c.integer("pageNo", 1), c.integer("pageSize", 20));
        });
    }

    // =========================================================================== automation

    private void sceneRoutes() {
        route("/living/scene/create", c -> {
            String uid = c.uid();
            c.need("name");
            c.need("catalogId");
            JSONObject s = new JSONObject(true);
            s.putAll(c.fields.params);
            s.put("id", "scene-" + store.nextId());
            s.put("sceneId", s.getString("id"));
            s.put("enable", c.fields.bool("enable", true));
            s.put("gmtCreate", System.currentTimeMillis());
            s.put("gmtModified", s.getLongValue("gmtCreate"));
            store.scenes.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(s.getString("id"), s);
            return s.getString("id");
        });
        route("/living/scene/update", c -> {
            JSONObject s = scene(c);
            for (String k : c.fields.params.keySet()) {
                if (!"sceneId".equals(k)) {
                    s.put(k, c.fields.params.get(k));
                }
            }
            s.put("gmtModified", System.currentTimeMillis());
            return s.getString("id");
        });
        // the scene as the app reads it back (UpdataSceneBean): each condition and
        // action also as JSON text in caConditionsJson / actionsJson
        route("/living/scene/info/get", c -> {
            JSONObject s = new JSONObject(true);
            s.putAll(scene(c));
            JSONArray conditions = new JSONArray();
            JSONArray actions = new JSONArray();
            for (Object o : s.getJSONArray("caConditions") == null ? new JSONArray() : s.getJSONArray("caConditions")) {
                conditions.add(JSON.toJSONString(o));
            }
            for (Object o : s.getJSONArray("actions") == null ? new JSONArray() : s.getJSONArray("actions")) {
                actions.add(JSON.toJSONString(o));
            }
            s.put("caConditionsJson", conditions);
            s.put("actionsJson", actions);
            return s;
        });
        route("/living/scene/query", c -> {
            String uid = c.uid();
            String catalog = c.str("catalogId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : store.scenes.getOrDefault(uid, new LinkedHashMap<>()).values()) {
                if (catalog == null || catalog.equals(s.getString("catalogId"))) {
                    list.add(s);
                }
            }
            JSONObject o = pageOf(list, c.integer("pageNo", 1), c.integer("pageSize", 20));
            o.put("scenes", o.remove("data"));
            return o;
        });
        route("/scene/delete", c -> {
            JSONObject s = scene(c);
            store.scenes.get(c.uid()).remove(s.getString("id"));
            return true;
        });
        // which devices may act in a scene, and what each can do
        route("/scene/thing/list", c -> {
            String uid = c.uid();
            List<JSONObject> list = new ArrayList<>();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                list.add(own.deviceJson(d, uid));
            }
            return pageOf(list, c.integer("pageNum", 1), c.integer("pageSize", 100));
        });
        route("/iotid/scene/ability/tsl/list", c -> {
            CloudStore.Device d = own.visible(c.uid(), c.need("iotId"));
            JSONObject p = store.product(d.productKey);
            JSONArray abilities = p == null ? null : p.getJSONArray("sceneAbilities");
            return abilities == null ? new JSONArray() : abilities;
        });
        // timings (sleep plans)
        route("/scene/timing/create", c -> {
            String uid = c.uid();
            JSONObject t = new JSONObject(true);
            t.putAll(c.fields.params);
            t.put("id", "timing-" + store.nextId());
            t.put("sceneId", t.getString("id"));
            t.put("enable", c.fields.bool("enable", true));
            withPropertyItems(t);
            store.timings.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(t.getString("id"), t);
            return t.getString("id");
        });
        route("/scene/timing/update", c -> {
            JSONObject t = timing(c);
            for (String k : c.fields.params.keySet()) {
                if (!"sceneId".equals(k) && !"id".equals(k)) {
                    t.put(k, c.fields.params.get(k));
                }
            }
            withPropertyItems(t);
            return t.getString("id");
        });
        route("/scene/timing/delete", c -> {
            JSONObject t = timing(c);
            store.timings.get(c.uid()).remove(t.getString("id"));
            return true;
        });
        route("/scene/timing/info/get", c -> withValueNames(timing(c)));
        route("/scene/timing/list/get", c -> {
            List<JSONObject> list = new ArrayList<>(store.timings.getOrDefault(c.uid(), new LinkedHashMap<>()).values());
            // the sleep page reads the page as {scenes:[...]} (SleepTimingList.DataBean)
            JSONObject o = pageOf(list, c.integer("pageNo", 1), c.integer("pageSize", 100));
            o.put("scenes", o.remove("data"));
            return o;
        });
    }

    private JSONObject scene(Call c) {
        String uid = c.uid();
        JSONObject s = store.scenes.getOrDefault(uid, new LinkedHashMap<>()).get(c.need("sceneId"));
        if (s == null) {
            throw new CloudErrors(CloudErrors.NOT_FOUND, "scene not found");
        }
        return s;
    }

    private JSONObject timing(Call c) {
        String uid = c.uid();
        String id = c.str("sceneId") != null ? c.str("sceneId") : c.need("id");
        JSONObject t = store.timings.getOrDefault(uid, new LinkedHashMap<>()).get(id);
        if (t == null) {
            throw new CloudErrors(CloudErrors.NOT_FOUND, "timing not found");
        }
        return t;
    }

    // =========================================================================== gateway sub-devices

    /**
     * A gateway's binding service ("CameraBinding"), called by the app through the gateway's
     * thing model: cmd 0 opens binding for one sub-device (product_key, device_name, timeout s),
     * cmd 3 polls it (the token once the sub-device joined), cmd 1 is the app's bind result
     * (result 0: the sub-device, bound to the account, is put under the gateway), cmd 2 closes it.
     * The sub-device joins from its side with /thing/topo/add (gatewayIotId, productKey,
     * deviceName): the network the app handed it names the gateway.
     */
    private void gatewayRoutes() {
        route("/thing/service/invoke", c -> {
            CloudStore.Device hub = own.visible(c.uid(), c.need("iotId"));
            if (!"CameraBinding".equals(c.need("identifier"))) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "service not served: " + c.str("identifier"));
            }
            JSONObject args = c.fields.obj("args");
            if (args == null || args.getInteger("cmd") == null) {
                throw CloudErrors.missing("args.cmd");
            }
            int cmd = args.getIntValue("cmd");
            JSONObject o = new JSONObject(true);
            o.put("cmd", cmd);
            if (cmd == 2) {
                store.closeSubBinding(hub.iotId);
                return o;
            }
            String pk = args.getString("product_key");
            String dn = args.getString("device_name");
            if (pk == null || dn == null) {
                throw CloudErrors.missing("args.product_key/device_name");
            }
            o.put("product_key", pk);
            o.put("device_name", dn);
            if (cmd == 0) {
                store.openSubBinding(hub.iotId, pk, dn, args.getIntValue("timeout") > 0 ? args.getIntValue("timeout") : 120);
                return o;
            }
            CloudStore.SubBinding b = store.subBinding(hub.iotId, pk, dn);
            if (cmd == 3) {
                if (b == null) {
                    o.put("code", -1);
                } else if (b.token != null) {
                    o.put("token", b.token);
                }
                return o;
            }
            if (cmd == 1) {
                CloudStore.Device sub = store.findDevice(pk, dn);
                if (b == null || b.token == null || sub == null || !hub.ownerUid.equals(sub.ownerUid)) {
                    o.put("code", -1);
                    return o;
                }
                if (args.getIntValue("result") == 0) {
                    sub.parentIotId = hub.iotId;
                }
                store.closeSubBinding(hub.iotId);
                o.put("result", args.getIntValue("result"));
                return o;
            }
            throw new CloudErrors(CloudErrors.PARAM_ERROR, "unknown cmd " + cmd);
        });
        openRoute("/thing/topo/add", c -> {
            String gateway = c.need("gatewayIotId");
            CloudStore.SubBinding b = store.subBinding(gateway, c.need("productKey"), c.need("deviceName"));
            if (b == null) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "gateway " + gateway + " is not binding this device");
            }
            b.token = store.newBindToken();
            return null;
        });
    }

    // =========================================================================== timer actions

    /**
     * A timer's "set property" actions as the cloud hands them back: each action's params also
     * carry propertyItems {propertyName: propertyValue} (what the sleep-timer editor reads).
     */
    /**
     * A timing as the app reads it back: each device action names its value
     * (localizedCompareValueName) as the device's product's thing model (the abilityDsl of its
     * sceneAbilities) names it.
     */
    private JSONObject withValueNames(JSONObject timing) {
        JSONObject t = JSON.parseObject(timing.toJSONString());
        for (Object o : t.getJSONArray("actions") == null ? new JSONArray() : t.getJSONArray("actions")) {
            JSONObject params = ((JSONObject) o).getJSONObject("params");
            CloudStore.Device d = params == null ? null : store.device(params.getString("iotId"));
            JSONObject p = d == null ? null : store.product(d.productKey);
            JSONObject dsl = p == null || p.getJSONObject("sceneAbilities") == null ? null : p.getJSONObject("sceneAbilities").getJSONObject("abilityDsl");
            for (Object prop : dsl == null ? new JSONArray() : dsl.getJSONArray("properties")) {
                JSONObject property = (JSONObject) prop;
                if (property.getString("identifier").equals(params.getString("propertyName"))) {
                    params.put("localizedCompareValueName", property.getJSONObject("dataType").getJSONObject("specs").getString(params.getString("compareValue")));
                }
            }
        }
        return t;
    }

    private static void withPropertyItems(JSONObject timing) {
        JSONArray actions = timing.getJSONArray("actions");
        if (actions == null) {
            return;
        }
        for (Object o : actions) {
            JSONObject params = o instanceof JSONObject ? ((JSONObject) o).getJSONObject("params") : null;
            if (params != null && params.getString("propertyName") != null && params.containsKey("propertyValue")) {
                JSONObject items = new JSONObject(true);
                items.put(params.getString("propertyName"), params.get("propertyValue"));
                params.put("propertyItems", items);
            }
        }
    }
}
