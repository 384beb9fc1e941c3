/*
 * Stands in for the vendor cloud's own gateway (the "imiServer"/"cloudServer" base URLs that
 * Retrofit's IRemoteService / IOauthRemoteService / IUserRemoteService and ILNetKit's MODEL_1
 * requests reach, and the central host of the region look-ups). Each path answers from CloudStore;
 * the paths, fields and result shapes are the ones the app's request classes send and read.
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Routes of the own gateway: path -> handler. */
final class GatewayApi {

    private final CloudServer server;
    private final CloudStore store;
    private final Map<String, Function<CloudServer.Req, Object>> routes = new HashMap<>();
    /** Paths that need no token (log-in, region look-up, catalogue, telemetry). */
    private final Set<String> open = new HashSet<>();

    GatewayApi(CloudServer server) {
        this.server = server;
        this.store = server.store();
        accountRoutes();
        deviceRoutes();
        roomRoutes();
        shareRoutes();
        eventRoutes();
        feedbackRoutes();
        configRoutes();
        rnPluginRoutes();
        subDeviceRoutes();
        bleInitRoutes();
    }

    Object serve(CloudServer.Req r) {
        Function<CloudServer.Req, Object> h = routes.get(r.path);
        if (h == null) {
            throw new CloudErrors(CloudErrors.NO_SUCH_API, "no such api: " + r.path, 404);
        }
        r.session = findSession(r);
        if (!open.contains(r.path) && r.session == null) {
            // 401: the account token (X-TELVELIA-TOKEN) is missing or dead; 403: only an IoT
            // token (Authorization) came, and it is dead. TokenRefreshInterceptor refreshes the
            // one that failed.
            if (r.header("X-TELVELIA-TOKEN") == null && r.header("Authorization") != null) {
                throw new CloudErrors(CloudErrors.IOT_TOKEN_INVALID, "iot token invalid", 403);
            }
            throw new CloudErrors(CloudErrors.TOKEN_INVALID, "token invalid", 401);
        }
        Object result;
        synchronized (store) {
            result = h.apply(r);
        }
        // an operation with nothing to hand back answers "true": the app reads the result of
        // every call (e.g. result.toString() after an unbind), so it is never null
        return result == null ? Boolean.TRUE : result;
    }

    private CloudStore.Session findSession(CloudServer.Req r) {
        CloudStore.Session s = store.session(r.header("X-TELVELIA-TOKEN"));
        return s != null ? s : store.session(r.header("Authorization"));
    }

    private void route(String path, Function<CloudServer.Req, Object> h) {
        routes.put(path, h);
    }

    private void openRoute(String path, Function<CloudServer.Req, Object> h) {
        routes.put(path, h);
        open.add(path);
    }

    // =========================================================================== account

    private void accountRoutes() {
        openRoute("oauth/login/tick", r -> {
            JSONObject o = new JSONObject(true);
            o.put("tick", server.tick());
            return o;
        });

        // verification codes: by email, by mobile, or by either
        for (String p : Arrays.asList("oauth/enter/v2/send/email", "oauth/enter/v4/send/email", "oauth/code/email")) {
            openRoute(p, r -> sendCode(email(r.need("email"))));
        }
        for (String p : Arrays.asList("oauth/enter/v2/send/mobile", "oauth/enter/v4/send/mobile", "oauth/code/sms")) {
            openRoute(p, r -> sendCode(mobile(r.need("mobile"))));
        }
        // the overseas page reads its answer as a text: the address the code went to
        openRoute("oauth/overseas/send_code", r -> {
            String who = account(r.need("mobileOrEmail"));
            sendCode(who);
            return who;
        });

        // registration: code + sealed password
        for (String p : Arrays.asList("oauth/enter/v2/register/email", "oauth/enter/v3/register/email",
                "oauth/enter/v2/register/mobile", "oauth/enter/v3/register/mobile")) {
            openRoute(p, this::register);
        }

        // password log-in: sealed {account,password}
        for (String p : Arrays.asList("oauth/enter/v2/login/pwd", "oauth/enter/v3/prefix/login",
                "oauth/overseas/login_by_pwd")) {
            openRoute(p, this::loginByPassword);
        }
        openRoute("oauth/authentication/account", r -> {
            CloudStore.Account a = existing(r.need("account"));
            return passwordLogin(a, r.str("password"));
        });

        // code log-in (an unknown email or mobile gets an account: the code proves it)
        for (String p : Arrays.asList("oauth/enter/v2/login/email", "oauth/enter/v3/login/email",
                "oauth/enter/v2/login/mobile", "oauth/enter/v3/login/mobile")) {
            openRoute(p, r -> {
                boolean byMail = r.path.endsWith("email");
                String who = byMail ? email(r.need("email")) : mobile(r.need("mobile"));
                return codeLogin(who, r.need("code"), byMail, r.str("countryCode"));
            });
        }
        openRoute("oauth/overseas/login_by_code", r -> {
            String who = account(r.need("mobileOrEmail"));
            return codeLogin(who, r.need("code"), who.contains("@"), r.str("countryCode"));
        });
        // whether the code sent to this email or mobile is right, before the next page (not used up)
        for (String p : Arrays.asList("oauth/enter/v2/is/go/next/email/page", "oauth/enter/v2/is/go/next/mobile/page")) {
            openRoute(p, r -> {
                boolean byMail = p.contains("/email/");
                String who = byMail ? email(r.need("email")) : mobile(r.need("mobile"));
                int c = store.peekCode(who, r.need("code"));
                if (c != 0) {
                    throw new CloudErrors(c, c == CloudErrors.VERIFICATION_CODE_ERROR ? "code wrong" : "code expired or not sent");
                }
                JSONObject o = new JSONObject(true);
                o.put("registered", store.findAccount(who) != null);
                return o;
            });
        }
        openRoute("oauth/enter/v2/login/judge", r -> {
            CloudStore.Account a = store.findAccount(account(r.need("account")));
            JSONObject o = new JSONObject(true);
            o.put("exist", a != null);
            o.put("registered", a != null);
            o.put("hasPassword", a != null && a.hasPassword());
            return o;
        });

        // forgotten password: code + sealed new password
        for (String p : Arrays.asList("oauth/enter/v2/forget/email/pwd", "oauth/enter/v2/forget/mobile/pwd")) {
            openRoute(p, r -> {
                boolean byMail = r.path.contains("/email/");
                String who = byMail ? email(r.need("email")) : mobile(r.need("mobile"));
                CloudStore.Account a = existing(who);
                checkCode(who, r.need("code"));
                String pwd = password(server.openSealed(r.str("s"), r.str("d")).getString("password"));
                if (store.checkPassword(a, pwd)) {
                    throw new CloudErrors(CloudErrors.SAME_PASSWORD, "same password");
                }
                store.setPassword(a, pwd);
                return loginResult(a);
            });
        }
        route("oauth/enter/v2/set/pwd", r -> {
            CloudStore.Account a = store.account(r.uid());
            String pwd = r.str("password");
            if (pwd == null) {
                pwd = server.openSealed(r.str("s"), r.str("d")).getString("password");
            }
            store.setPassword(a, password(pwd));
            return null;
        });
        route("api/app/account/update/password", r -> {
            CloudStore.Account a = store.account(r.uid());
            if (!store.checkPassword(a, r.need("oldPassword"))) {
                throw new CloudErrors(CloudErrors.ERROR_PASSWORD, "password wrong");
            }
            store.setPassword(a, password(r.need("newPassword")));
            return null;
        });

        // tokens
        // the IoT auth code for the signed-in account: thirdUid is the account's uid or the one-time
        // code its log-in answered (used up here)
        route("oauth/sdk/authCode", r -> {
            String uid = r.uid();
            String thirdUid = r.need("thirdUid");
            if (!uid.equals(thirdUid) && !uid.equals(store.useAuthCode(thirdUid))) {
                throw new CloudErrors(CloudErrors.USER_INFO_ERROR, "thirdUid does not match the account");
            }
            JSONObject o = new JSONObject(true);
            o.put("authCode", store.issueAuthCode(uid));
            return o;
        });
        openRoute("auth/gettoken", r -> {
            String uid = store.useAuthCode(r.need("authCode"));
            if (uid == null) {
                throw new CloudErrors(CloudErrors.USER_INFO_ERROR, "authCode unknown or used");
            }
            return authInfo(store.account(uid), store.openSession(uid));
        });
        for (String p : Arrays.asList("oauth/sdk/refreshToken", "oauth/imi/jwt/refresh/token")) {
            openRoute(p, r -> {
                CloudStore.Session s = store.refresh(r.need("refreshToken"));
                if (s == null) {
                    throw new CloudErrors(CloudErrors.TOKEN_INVALID, "refresh token invalid", 401);
                }
                return authInfo(store.account(s.uid), s);
            });
        }
        route("auth/validate", r -> {
            JSONObject o = new JSONObject(true);
            o.put("needRefresh", String.valueOf(r.session.expiresAt - System.currentTimeMillis()
                    < CloudStore.TOKEN_SECONDS * 1000 / 3));
            return o;
        });

        // the account itself
        route("api/app/account/info", r -> userInfo(store.account(r.uid())));
        route("api/app/account/nickname", r -> {
            store.account(r.uid()).nickName = r.str("nickname") != null ? r.str("nickname") : r.need("nickName");
            return new JSONObject(true).fluentPut("updated", true); // UpdateResult the app reads
        });
        route("api/app/account/avatar", r -> {
            CloudStore.Account a = store.account(r.uid());
            String url = r.str("avatarUrl") != null ? r.str("avatarUrl") : r.str("url");
            if (url == null && !r.multipart && (r.rawBody == null || r.rawBody.length == 0)) {
                throw CloudErrors.missing("file");
            }
            if (url == null) {
                store.putFile("avatar/" + a.uid, r.filePart() != null ? r.filePart() : r.rawBody);
            }
            a.avatarUrl = url != null ? url : server.fileUrl("avatar/" + a.uid);
            // UpdateAvatarResult {updated, avatarUrl} and the {avatar} map of the older upload
            JSONObject o = new JSONObject(true);
            o.put("updated", true);
            o.put("avatarUrl", a.avatarUrl);
            o.put("avatar", a.avatarUrl);
            return o;
        });
        route("ali/file/avatar", routes.get("api/app/account/avatar"));
        route("api/app/account/target_user", r -> {
            String unique = r.str("unique") != null ? r.str("unique") : r.need("uid");
            CloudStore.Account a = store.account(unique);
            if (a == null) {
                a = store.findAccount(unique);
            }
            if (a == null) {
                throw new CloudErrors(CloudErrors.USER_NOT_FOUND, "user not found");
            }
            JSONObject o = userInfo(a);
            o.put("aliIotUid", "identity-" + a.uid);     // the IoT identity that a share names
            return o;
        });
        route("api/app/logout/code", r -> {
            CloudStore.Account a = store.account(r.uid());
            String who = a.email != null ? a.email : a.mobile;
            return sendCode(who);
        });
        route("api/app/logout/account", r -> {
            CloudStore.Account a = store.account(r.uid());
            checkCode(a.email != null ? a.email : a.mobile, r.need("code"));
            store.deleteAccount(a.uid);
            return null;
        });
        route("api/app/logout/account/no-code", r -> {
            store.deleteAccount(r.uid());
            return null;
        });
        // changing the account's email or mobile: the old one is checked by code, then the new one
        for (String p : Arrays.asList("oauth/enter/v2/check/email", "oauth/enter/v2/check/mobile",
                "api/oauth/overseas/verify/old_mobile_mail")) {
            route(p, r -> {
                CloudStore.Account a = store.account(r.uid());
                String mine = p.endsWith("email") ? a.email : p.endsWith("mobile") ? a.mobile
                        : (a.email != null ? a.email : a.mobile);
                String given = p.endsWith("email") ? email(r.need("email")) : p.endsWith("mobile") ? mobile(r.need("mobile"))
                        : account(r.need("mobileOrEmail"));
                if (mine == null || !CloudStore.key(mine).equals(CloudStore.key(given))) {
                    throw new CloudErrors(CloudErrors.ACCOUNT_ERROR, "not this account's");
                }
                checkCode(given, r.need("code"));
                return null;
            });
        }
        for (String p : Arrays.asList("oauth/enter/v2/bind/email", "oauth/enter/v2/bind/mobile",
                "api/oauth/overseas/bind/email_tel", "api/oauth/mobile")) {
            route(p, r -> {
                CloudStore.Account a = store.account(r.uid());
                String given = p.endsWith("email") ? email(r.need("email")) : p.endsWith("mobile") ? mobile(r.need("mobile"))
                        : account(r.str("mobileOrEmail") != null ? r.str("mobileOrEmail") : r.need("mobile"));
                CloudStore.Account other = store.findAccount(given);
                if (other != null && other != a) {
                    throw new CloudErrors(CloudErrors.ID_ALREADY_BOUND, "already bound to another account");
                }
                String code = r.str("code") != null ? r.str("code") : r.need("smsCode");
                checkCode(given, code);
                if (given.contains("@")) {
                    a.email = given;
                } else {
                    a.mobile = given;
                }
                return userInfo(a);
            });
        }
        for (String p : Arrays.asList("oauth/authentication/email", "oauth/authentication/mobile")) {
            openRoute(p, r -> {
                boolean byMail = p.endsWith("email");
                String who = byMail ? email(r.need("email")) : mobile(r.need("mobile"));
                String code = firstNonNull(r.str("code"), r.str("emailCode"), r.str("smsCode"));
                if (code == null) {
                    throw CloudErrors.missing(byMail ? "emailCode" : "smsCode");
                }
                return codeLogin(who, code, byMail, r.str("countryCode"));
            });
        }
        // third-party sign-in is not rebuilt: no account is ever bound to one
        for (String p : Arrays.asList("api/app/oauth/accredit", "api/app/oauth/bind", "api/app/account/unbind",
                "api/app/account/check_and_bind", "oauth/enter/v3/register/email/google")) {
            openRoute(p, r -> {
                throw new CloudErrors(CloudErrors.THIRD_ACCOUNT_UNBIND_OR_NOT_BIND, "third-party sign-in is not available");
            });
        }
        // second verification: check tells how the account proves itself (type 0 phone, 1 e-mail;
        // bindShown: nothing to verify with yet), switch turns it on/off with a code sent to it
        route("api/app/account/check", r -> {
            CloudStore.Account a = store.account(r.uid());
            JSONObject o = userInfo(a);
            o.put("type", a.mobile != null ? 0 : 1);
            o.put("bindShown", a.mobile == null && a.email == null);
            o.put("switched", a.secondVerify);
            return o;
        });
        route("api/app/account/switch", r -> {
            CloudStore.Account a = store.account(r.uid());
            String who = account(r.need("account"));
            if (!who.equals(a.email) && !who.equals(a.mobile)) {
                throw new CloudErrors(CloudErrors.ACCOUNT_ERROR, "not this account's phone or e-mail");
            }
            checkCode(who, r.need("code"));
            a.secondVerify = r.integer("switched", 0);
            return null;
        });
        // picture captcha: needed after repeated wrong codes for the account (envInfo.uid); the
        // page (CloudServer serves captcha/captcha_index.html) hands {ret, ticket, randstr, bizState};
        // check answers the app's resultCode: 5000 passed, 5002 wrong (the page reloads), 5003 the
        // challenge is unknown or used up
        openRoute("oauth/captcha/v1/precheck", r -> {
            JSONObject env = r.obj("envInfo");
            if (env == null) {
                throw CloudErrors.missing("envInfo");
            }
            JSONObject o = new JSONObject(true);
            o.put("needCheck", store.needsCaptcha(env.getString("uid")));
            return o;
        });
        openRoute("oauth/captcha/v1/check", r -> {
            JSONObject param = r.obj("captchaVerifyParam");
            if (param == null) {
                throw CloudErrors.missing("captchaVerifyParam");
            }
            Boolean right = store.solveCaptcha(param.getString("randstr"), param.getString("ticket"));
            int code = right == null ? 5003 : right ? 5000 : 5002;
            if (code == 5000) {
                Object biz = param.get("bizState");
                JSONObject state = biz instanceof JSONObject ? (JSONObject) biz
                        : biz instanceof String && ((String) biz).trim().startsWith("{") ? com.alibaba.fastjson.JSON.parseObject((String) biz) : null;
                store.captchaPassed(state == null ? null : state.getString("utdid"));
            }
            JSONObject o = new JSONObject(true);
            o.put("resultCode", code);
            o.put("message", code == 5000 ? "passed" : code == 5002 ? "wrong answer" : "challenge unknown or used");
            return o;
        });
        openRoute("oauth/overseas/query_area_list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : store.countries()) {
                JSONObject o = new JSONObject(true);
                o.put("areaName", c.getString("areaName"));
                o.put("code", c.getString("code"));
                o.put("domainAbbreviation", c.getString("domainAbbreviation"));
                o.put("domain_abbreviation", c.getString("domainAbbreviation"));
                o.put("iso_code", c.getString("isoCode"));
                o.put("pinyin", c.getString("pinyin"));
                out.add(o);
            }
            return out;
        });
        route("api/app/account/judge/defense", r -> mode(r.uid()));
        route("api/app/account/update/defense", r -> {
            JSONObject m = mode(r.uid());
            r.need("defense");
            m.put("defense", r.integer("defense", 0)); // the app sends and reads 0/1
            m.put("gmtModified", System.currentTimeMillis());
            return m;
        });
    }

    private Object sendCode(String who) {
        store.issueCode(who);
        return null;
    }

    private Object register(CloudServer.Req r) {
        boolean byMail = r.path.endsWith("email");
        String who = byMail ? email(r.need("email")) : mobile(r.need("mobile"));
        String code = r.need("code");
        // the password comes sealed with a tick; a registration by code alone sets none
        String pwd = r.str("d") == null && r.str("s") == null ? null
                : password(server.openSealed(r.str("s"), r.str("d")).getString("password"));
        if (store.findAccount(who) != null) {
            throw new CloudErrors(CloudErrors.ID_ALREADY_BOUND, "account already registered");
        }
        checkCode(who, code);
        CloudStore.Account a = store.createAccount(byMail ? who : null, byMail ? null : who, r.str("countryCode"));
        a.domainAbbreviation = r.str("domainAbbreviation");
        if (pwd != null) {
            store.setPassword(a, pwd);
        }
        return loginResult(a);
    }

    private Object loginByPassword(CloudServer.Req r) {
        JSONObject sealed = server.openSealed(r.str("s"), r.str("d"));
        String who = sealed.getString("account");
        if (who == null || who.trim().isEmpty()) {
            who = r.str("account");
        }
        if (who == null || who.trim().isEmpty()) {
            who = sealed.getString("email") != null ? sealed.getString("email") : sealed.getString("mobile");
        }
        if (who == null || who.trim().isEmpty()) {
            throw new CloudErrors(CloudErrors.ACCOUNT_NULL, "account is required");
        }
        return passwordLogin(existing(who), sealed.getString("password"));
    }

    private Object passwordLogin(CloudStore.Account a, String pwd) {
        if (!a.hasPassword()) {
            throw new CloudErrors(CloudErrors.ERROR_PASSWORD_NO, "account has no password");
        }
        if (pwd == null || pwd.isEmpty()) {
            throw new CloudErrors(CloudErrors.ERROR_PASSWORD_NO, "password is required");
        }
        if (!store.checkPassword(a, pwd)) {
            throw new CloudErrors(CloudErrors.ERROR_PASSWORD, "password wrong");
        }
        return loginResult(a);
    }

    private Object codeLogin(String who, String code, boolean byMail, String countryCode) {
        checkCode(who, code);
        CloudStore.Account a = store.findAccount(who);
        if (a == null) {
            a = store.createAccount(byMail ? who : null, byMail ? null : who, countryCode);
        }
        return loginResult(a);
    }

    private void checkCode(String who, String code) {
        int c = store.useCode(who, code);
        if (c != 0) {
            throw new CloudErrors(c, c == CloudErrors.VERIFICATION_CODE_ERROR ? "code wrong" : "code expired or not sent");
        }
    }

    private CloudStore.Account existing(String who) {
        if (who == null || who.trim().isEmpty()) {
            throw new CloudErrors(CloudErrors.ACCOUNT_NULL, "account is required");
        }
        CloudStore.Account a = store.findAccount(who);
        if (a == null) {
            throw new CloudErrors(CloudErrors.USER_NOT_FOUND, "user not found");
        }
        return a;
    }

    /**
     * Answer of every log-in and registration: the one-time auth code the app trades for its IoT
     * session, with the account's own tokens (the fields of ILAuthInfo / LoginByPwdResult).
     */
    private JSONObject loginResult(CloudStore.Account a) {
        JSONObject o = authInfo(a, store.openSession(a.uid));
        o.put("authCode", store.issueAuthCode(a.uid));
        return o;
    }

    private JSONObject authInfo(CloudStore.Account a, CloudStore.Session s) {
        JSONObject o = new JSONObject(true);
        long now = System.currentTimeMillis();
        o.put("uid", a.uid);
        o.put("currentUtcDate", Instant.ofEpochMilli(now).toString());
        o.put("token", s.token);
        o.put("token_expires_time", CloudStore.TOKEN_SECONDS);
        o.put("token_expires_timestamp", s.expiresAt);
        o.put("refresh_token", s.refreshToken);
        o.put("refresh_token_expires_time", CloudStore.REFRESH_SECONDS);
        o.put("refresh_token_expires_timestamp", s.refreshExpiresAt);
        o.put("identityId", s.identityId);
        o.put("email", a.email);
        o.put("mobile", a.mobile);
        o.put("hasPassword", a.hasPassword());
        return o;
    }

    /** The account as ILUserInfo (and the IMI user-info beans) read it. */
    static JSONObject userInfo(CloudStore.Account a) {
        JSONObject o = new JSONObject(true);
        o.put("uid", a.uid);
        o.put("userId", a.uid);
        o.put("identityId", "identity-" + a.uid);
        o.put("nickName", a.nickName);
        // an account without a mobile or email has it empty (the user page adds one on an empty value)
        o.put("tel", a.mobile == null ? "" : a.mobile);
        o.put("mobile", a.mobile == null ? "" : a.mobile);
        o.put("mail", a.email == null ? "" : a.email);
        o.put("email", a.email == null ? "" : a.email);
        o.put("countryCode", a.countryCode);
        o.put("domainAbbreviation", a.domainAbbreviation);
        o.put("abbreviation", a.domainAbbreviation);
        o.put("avatarUrl", a.avatarUrl);
        o.put("password", a.hasPassword());
        o.put("hasPassword", a.hasPassword());
        o.put("bind", true);
        o.put("state", 1);
        o.put("whitelist", false);
        o.put("isShown", 0);
        o.put("switched", 0);
        o.put("gmtCreate", a.created);
        return o;
    }

    private JSONObject mode(String uid) {
        JSONObject m = store.modes.get(uid);
        if (m == null) {
            m = new JSONObject(true);
            m.put("defense", 0);
            m.put("gmtModified", System.currentTimeMillis());
            store.modes.put(uid, m);
        }
        return m;
    }

    static String email(String s) {
        String e = s.trim();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new CloudErrors(CloudErrors.EMAIL_FORMAT, "email format wrong");
        }
        return e.toLowerCase();
    }

    static String mobile(String s) {
        String m = s.trim();
        if (!m.matches("\\+?[0-9]{5,15}")) {
            throw new CloudErrors(CloudErrors.ERROR_PHONE_FORMAT, "mobile format wrong");
        }
        return m;
    }

    static String account(String s) {
        return s.contains("@") ? email(s) : mobile(s);
    }

    static String password(String p) {
        if (p == null || p.isEmpty()) {
            throw new CloudErrors(CloudErrors.ERROR_PASSWORD_NO, "password is required");
        }
        if (p.length() < 6) {
            throw new CloudErrors(CloudErrors.ERROR_PASSWORD_FORMAT, "password too short");
        }
        return p;
    }

    // =========================================================================== devices

    private void deviceRoutes() {
        route("api/app_device/bind/v2", r -> {
            String uid = r.uid();
            String pk = r.need("productKey");
            String dn = r.need("deviceName");
            CloudStore.Device d = store.findDevice(pk, dn);
            if (d != null && !uid.equals(d.ownerUid)) {
                throw new CloudErrors(CloudErrors.ID_ALREADY_BOUND, "device bound by another account");
            }
            d = store.bind(uid, pk, dn, r.str("nickName"));
            if (r.str("categoryKey") != null) {
                d.categoryKey = r.str("categoryKey");
            }
            JSONObject extra = r.obj("extraInfo");
            if (extra != null) {
                d.extraInfo = extra;
            }
            JSONObject o = deviceJson(d, uid);
            o.put("bindSuccess", true);
            return o;
        });
        route("api/app_device/devices", r -> {
            String uid = r.uid();
            String group = r.str("groupId");
            List<CloudStore.Device> list = new ArrayList<>();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                if (group == null || (uid.equals(d.ownerUid) && group.equals(d.roomId))) {
                    list.add(d);
                }
            }
            JSONArray out = new JSONArray();
            for (CloudStore.Device d : page(list, r.integer("pageNo", 1), r.integer("pageSize", 100))) {
                out.add(deviceJson(d, uid));
            }
            return out;
        });
        route("api/app_device/nickname", r -> {
            String uid = r.uid();
            CloudStore.Device d = visible(uid, r.need("iotId"));
            d.nickName = r.need("nickName");
            d.gmtModified = System.currentTimeMillis();
            return null;
        });
        route("api/app_device/unbind", r -> {
            String uid = r.uid();
            JSONArray list = r.array != null ? r.array : r.arr("snList");
            if (list == null) {
                list = new JSONArray();
                list.add(r.params);
            }
            for (Object o : list) {
                JSONObject item = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
                String iotId = item.getString("iotId");
                if (iotId == null) {
                    throw CloudErrors.missing("iotId");
                }
                store.unbind(visible(uid, iotId), uid);
            }
            return null;
        });
        for (String p : Arrays.asList("api/app_device/extra_info/put", "api/app_device/extra_info")) {
            route(p, r -> {
                CloudStore.Device d = visible(r.uid(), r.need("iotId"));
                // a read: a GET, or the plain path with only the device named (BleApiImpl.getDeviceExtraInfo)
                if (r.obj("extraInfo") == null && ("GET".equals(r.method) || p.endsWith("/extra_info"))) {
                    return d.extraInfo;
                }
                JSONObject extra = r.obj("extraInfo");
                if (extra == null) {
                    throw CloudErrors.missing("extraInfo");
                }
                d.extraInfo.putAll(extra);
                return d.extraInfo;
            });
        }
        route("api/app_device/extra_info/get", r -> visible(r.uid(), r.need("iotId")).extraInfo);
        // automation abilities of the product asked for (its entry's "automationConf": one ability
        // or a list), those whose category is the app's flag (0 condition, 1 action)
        route("api/app/automation/getConf", r -> {
            r.uid();
            String category = r.need("category");
            JSONObject prod = store.product(r.need("productKey"));
            Object conf = prod == null ? null : prod.get("automationConf");
            JSONArray abilities = conf instanceof JSONArray ? (JSONArray) conf : new JSONArray();
            if (conf instanceof JSONObject) {
                abilities.add(conf);
            }
            JSONArray out = new JSONArray();
            for (Object a : abilities) {
                if (category.equals(((JSONObject) a).getString("category"))) {
                    out.add(a);
                }
            }
            return out;
        });
        route("api/app_device/watch/background", r -> {
            CloudStore.Device d = visible(r.uid(), r.need("iotId"));
            JSONObject bg = d.extraInfo.getJSONObject("watchBackground");
            return bg == null ? new JSONObject(true) : bg;
        });

        route("api/app_device/ota", r -> {
            CloudStore.Device d = visible(r.uid(), r.need("iotId"));
            return otaInfo(d);
        });
        // CheckVersionCompatResult: whether this app version can connect this product/firmware
        route("api/app/version/check", r -> {
            String appVersion = r.need("appVersion");
            JSONObject p = store.product(r.need("productKey"));
            String fw = r.str("firmware");
            JSONObject o = new JSONObject(true);
            if (p == null) {
                o.put("compatible", false);
                o.put("message", "unknown product");
            } else if (p.getString("minAppVersion") != null && compareVersions(appVersion, p.getString("minAppVersion")) < 0) {
                o.put("compatible", false);
                o.put("message", "app version " + appVersion + " is older than " + p.getString("minAppVersion"));
            } else if (fw != null && p.getString("minFirmware") != null && compareVersions(fw, p.getString("minFirmware")) < 0) {
                o.put("compatible", false);
                o.put("message", "firmware " + fw + " is older than " + p.getString("minFirmware"));
            } else {
                o.put("compatible", true);
                o.put("message", "");
            }
            return o;
        });
        route("api/app_device/user/feedback/new", r -> addFeedback(r.uid(), r.params));
        // collection points of a camera, as the app's CollectionBean reads them: id, the picture's
        // url, the point's position (the entry serialNum of the camera's cruise point list, which
        // the app writes to the camera before it adds the point) and name
        route("api/app_device/collect/add_collect", r -> {
            String iotId = r.need("iotId");
            visible(r.uid(), iotId);
            Map<String, JSONObject> m = store.collects.computeIfAbsent(iotId, k -> new LinkedHashMap<>());
            String name = r.str("collectName") != null ? r.str("collectName") : r.str("name");
            for (JSONObject c : m.values()) {
                if (name != null && name.equals(c.getString("name"))) {
                    throw new CloudErrors(CloudErrors.COLLECT_POINT_REPET, "collection point exists");
                }
            }
            Object points = PanelDevice.property(iotId, "CruisePoint");
            JSONArray list = points instanceof String ? JSON.parseArray((String) points) : (JSONArray) JSON.toJSON(points);
            JSONObject c = new JSONObject(true);
            c.putAll(r.params);
            c.put("id", store.nextId());
            c.put("url", server.fileUrl(r.need("path")));
            c.put("position", list.getString(r.integer("serialNum", 0) - 1));
            c.put("name", name);
            c.put("gmtCreate", System.currentTimeMillis());
            m.put(c.getString("id"), c);
            return c;
        });
        route("api/app_device/collect/get_upload_url_and_path", r -> {
            String iotId = r.need("iotId");
            visible(r.uid(), iotId);
            JSONObject o = new JSONObject(true);
            String path = "collect/" + iotId + "/" + store.nextId() + ".png";
            o.put("uploadPath", path);
            o.put("uploadUri", server.fileUrl(path));
            return o;
        });
        route("api/app_device/collect/query_page_list", r -> {
            String iotId = r.need("iotId");
            visible(r.uid(), iotId);
            List<JSONObject> all = new ArrayList<>(store.collects.getOrDefault(iotId, new LinkedHashMap<>()).values());
            JSONObject o = new JSONObject(true);
            o.put("total", all.size());
            o.put("records", page(all, r.integer("pageNo", 1), r.integer("pageSize", 20)));
            return o;
        });
        route("api/app_device/collect/query_one", r -> collect(r, r.need("collectId")));
        route("api/app_device/collect/edit_collect", r -> {
            JSONObject c = collect(r, r.need("collectId"));
            for (String k : r.params.keySet()) {
                if (!"collectId".equals(k) && !"iotId".equals(k)) {
                    c.put(k, r.params.get(k));
                }
            }
            return c;
        });
        route("api/app_device/collect/del_collect_one", r -> {
            JSONObject c = collect(r, r.need("collectId"));
            store.collects.get(c.getString("iotId")).remove(c.getString("id"));
            return null;
        });
        route("api/app_device/collect/del_collect_batch", r -> {
            JSONArray ids = r.arr("collectIds");
            if (ids == null) {
                ids = r.array;
            }
            if (ids == null) {
                throw CloudErrors.missing("collectIds");
            }
            for (Object id : ids) {
                JSONObject c = collect(r, String.valueOf(id instanceof JSONObject ? ((JSONObject) id).get("collectId") : id));
                store.collects.get(c.getString("iotId")).remove(c.getString("id"));
            }
            return null;
        });
    }

    private JSONObject collect(CloudServer.Req r, String collectId) {
        String uid = r.uid();
        for (Map.Entry<String, Map<String, JSONObject>> e : store.collects.entrySet()) {
            JSONObject c = e.getValue().get(collectId);
            if (c != null && store.visibleDevice(uid, e.getKey()) != null) {
                return c;
            }
        }
        throw new CloudErrors(CloudErrors.NOT_FOUND, "collection point not found");
    }

    CloudStore.Device visible(String uid, String iotId) {
        CloudStore.Device d = store.visibleDevice(uid, iotId);
        if (d == null) {
            throw new CloudErrors(CloudErrors.IOT_ID_NOT_BIND, "device not bound to this account");
        }
        return d;
    }

    /** A device as the app's ILDeviceInfo / DeviceInfoBean read it. */
    JSONObject deviceJson(CloudStore.Device d, String uid) {
        JSONObject o = new JSONObject(true);
        JSONObject p = store.product(d.productKey);
        CloudStore.Home h = store.hasHome(d.ownerUid) ? store.home(d.ownerUid) : null;
        JSONObject room = h == null || d.roomId == null ? null : h.rooms.get(d.roomId);
        o.put("iotId", d.iotId);
        o.put("deviceId", d.iotId);
        o.put("productKey", d.productKey);
        o.put("deviceName", d.deviceName);
        o.put("nickName", d.nickName);
        o.put("productName", p == null ? d.productKey : p.getString("name"));
        o.put("productModel", p == null ? d.productKey : p.getString("model"));
        o.put("productImage", p == null ? null : p.getString("productImg"));
        o.put("categoryKey", d.categoryKey);
        o.put("categoryImage", p == null ? null : p.getString("categoryImage"));
        o.put("status", d.status);
        o.put("owned", uid.equals(d.ownerUid) ? 1 : 0);
        o.put("identityId", "identity-" + d.ownerUid);
        CloudStore.Account owner = store.account(d.ownerUid);
        o.put("identityAlias", owner == null ? null : (owner.email != null ? owner.email : owner.mobile));
        o.put("nodeType", d.nodeType);
        o.put("thingType", "DEVICE");
        o.put("netType", "NET_WIFI");
        o.put("isAli", d.isAli);
        o.put("parentIotId", d.parentIotId);
        o.put("isSubset", d.parentIotId != null);
        o.put("bindTime", d.bindTime);
        o.put("gmtCreate", d.bindTime);
        o.put("gmtModified", d.gmtModified);
        o.put("roomId", uid.equals(d.ownerUid) ? d.roomId : "roomForShareDevice");
        o.put("roomName", room == null ? null : room.getString("name"));
        o.put("groupId", d.roomId);
        o.put("homeId", h == null ? null : h.homeId);
        o.put("useRn", p != null && p.getIntValue("isUseRn") == 1);
        o.put("firmwareVersion", d.firmwareVersion);
        o.put("isSetPinCode", d.pinCode != null); // read into ILDeviceInfo
        o.put("extraInfo", d.extraInfo);
        // the home card a product shows ("live": a camera card with its preview),
        // from the product's "plug" (a run or test puts it in); ILDeviceManager reads it as the display
        o.put("plug", p == null ? null : p.getString("plug"));
        return o;
    }

    JSONObject otaInfo(CloudStore.Device d) {
        JSONObject f = store.firmware.get(d.productKey);
        JSONObject o = new JSONObject(true);
        o.put("iotId", d.iotId);
        o.put("currentVersion", d.firmwareVersion);
        boolean newer = f != null && (d.firmwareVersion == null || compareVersions(f.getString("version"), d.firmwareVersion) > 0);
        o.put("needUpgrade", newer);
        o.put("hasNewVersion", newer);
        o.put("version", newer ? f.getString("version") : d.firmwareVersion);
        o.put("firmwareVersion", newer ? f.getString("version") : d.firmwareVersion);
        o.put("url", newer ? f.getString("url") : null);
        o.put("desc", newer ? f.getString("desc") : null);
        o.put("size", newer ? f.getLongValue("size") : 0);
        return o;
    }

    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageSize <= 0) {
            pageSize = all.size();
        }
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    // =========================================================================== homes and rooms

    /** Id of the pseudo room that holds every device of the user. */
    static final String ROOM_ALL = "roomForImi";
    /** Id of the pseudo room that holds the devices shared with the user. */
    static final String ROOM_SHARED = "roomForShareDevice";

    private void roomRoutes() {
        route("api/app/home/receive", r -> {
            String uid = r.uid();
            CloudStore.Home h = store.home(uid);
            if (h.rooms.isEmpty()) {
                store.addRoom(uid, r.need("defaultName"), true, null);
            }
            return homeJson(h);
        });
        route("api/app/home/receive/no-init", r -> {
            String uid = r.uid();
            if (!store.hasHome(uid)) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "home not created");
            }
            return homeJson(store.home(uid));
        });
        route("api/app/home/room/create", r -> {
            String uid = r.uid();
            String name = r.need("name");
            for (JSONObject o : store.home(uid).rooms.values()) {
                if (name.equals(o.getString("name"))) {
                    throw new CloudErrors(CloudErrors.PARAM_ERROR, "room name exists");
                }
            }
            // the app takes the result as the new room's id (IMIUserRoomManager.createRoom)
            return store.addRoom(uid, name, r.bool("defaulted", false), r.str("backgroundImage")).getString("roomId");
        });
        route("api/app/home/room/update", r -> {
            String uid = r.uid();
            JSONObject room = room(uid, r.need("roomId"));
            if (r.str("name") != null) {
                room.put("name", r.str("name"));
            }
            if (r.str("backgroundImage") != null) {
                room.put("backgroundImage", r.str("backgroundImage"));
            }
            if (r.bool("defaulted", false)) {
                for (JSONObject o : store.home(uid).rooms.values()) {
                    o.put("defaulted", false);
                }
                room.put("defaulted", true);
            }
            return roomJson(uid, room);
        });
        route("api/app/home/room/delete", r -> {
            String uid = r.uid();
            JSONObject room = room(uid, r.need("roomId"));
            CloudStore.Home h = store.home(uid);
            if (room.getBooleanValue("defaulted")) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "the default room cannot be deleted");
            }
            h.rooms.remove(room.getString("roomId"));
            for (CloudStore.Device d : store.devicesOf(uid)) {
                if (room.getString("roomId").equals(d.roomId)) {
                    d.roomId = h.defaultRoomId();
                }
            }
            return null;
        });
        route("api/app/home/room/sorted", r -> {
            String uid = r.uid();
            JSONArray ids = r.arr("roomIdList");
            if (ids == null) {
                throw CloudErrors.missing("roomIdList");
            }
            CloudStore.Home h = store.home(uid);
            Map<String, JSONObject> sorted = new LinkedHashMap<>();
            for (Object id : ids) {
                JSONObject room = room(uid, String.valueOf(id));
                room.put("sort", sorted.size());
                sorted.put(room.getString("roomId"), room);
            }
            for (Map.Entry<String, JSONObject> e : h.rooms.entrySet()) {
                if (!sorted.containsKey(e.getKey())) {
                    e.getValue().put("sort", sorted.size());
                    sorted.put(e.getKey(), e.getValue());
                }
            }
            h.rooms.clear();
            h.rooms.putAll(sorted);
            return null;
        });
        route("api/app/home/transfer-device", r -> {
            String uid = r.uid();
            JSONObject room = room(uid, r.need("roomId"));
            JSONArray list = r.arr("deviceList");
            if (list == null) {
                throw CloudErrors.missing("deviceList");
            }
            for (Object o : list) {
                String iotId = o instanceof JSONObject ? ((JSONObject) o).getString("iotId") : String.valueOf(o);
                CloudStore.Device d = visible(uid, iotId);
                if (!uid.equals(d.ownerUid)) {
                    throw new CloudErrors(CloudErrors.IOT_ID_NOT_BIND, "a shared device cannot be moved");
                }
                d.roomId = room.getString("roomId");
                d.gmtModified = System.currentTimeMillis();
            }
            return null;
        });
        route("api/app/home/room/total", r -> roomTotal(r.uid(), !r.bool("normalRoom", false),
                r.integer("pageNo", 1), r.integer("pageSize", 20)));
        route("api/app/home/room/manage", r -> roomTotal(r.uid(), false, 1, 0));
        route("api/app/home/room/device", r -> {
            String uid = r.uid();
            String roomId = r.need("roomId");
            List<JSONObject> list = new ArrayList<>();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                boolean own = uid.equals(d.ownerUid);
                if (ROOM_ALL.equals(roomId) || (ROOM_SHARED.equals(roomId) && !own)
                        || (own && roomId.equals(d.roomId))) {
                    list.add(deviceJson(d, uid));
                }
            }
            if (!ROOM_ALL.equals(roomId) && !ROOM_SHARED.equals(roomId)) {
                room(uid, roomId);
            }
            JSONObject o = new JSONObject(true);
            o.put("roomId", roomId);
            o.put("total", list.size());
            o.put("allDevices", page(list, r.integer("pageNo", 1), r.integer("pageSize", 100)));
            // RoomDeviceData reads the page as items (own) and shareItems (shared)
            List<JSONObject> own = new ArrayList<>(), shared = new ArrayList<>();
            for (Object d : o.getJSONArray("allDevices")) {
                (((JSONObject) d).getIntValue("owned") == 0 ? shared : own).add((JSONObject) d);
            }
            o.put("items", own);
            o.put("shareItems", shared);
            return o;
        });
        route("api/app/home/camera", r -> {
            String uid = r.uid();
            JSONArray out = new JSONArray();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                // the devices with a live card, the ones the home's camera entry counts
                JSONObject p = store.product(d.productKey);
                if (p != null && "live".equals(p.getString("plug"))) {
                    out.add(deviceJson(d, uid));
                }
            }
            return out;
        });
    }

    private JSONObject homeJson(CloudStore.Home h) {
        JSONObject o = new JSONObject(true);
        o.put("homeId", h.homeId);
        o.put("defaultRoomId", h.defaultRoomId());
        return o;
    }

    private JSONObject room(String uid, String roomId) {
        JSONObject room = store.home(uid).rooms.get(roomId);
        if (room == null) {
            throw new CloudErrors(CloudErrors.NOT_FOUND, "room not found");
        }
        return room;
    }

    private JSONObject roomJson(String uid, JSONObject room) {
        JSONObject o = new JSONObject(true);
        o.putAll(room);
        int n = 0;
        for (CloudStore.Device d : store.devicesOf(uid)) {
            if (uid.equals(d.ownerUid) && room.getString("roomId").equals(d.roomId)) {
                n++;
            }
        }
        o.put("deviceCnt", n);
        return o;
    }

    /** RoomTotalResultData: {items:[RoomBean], total (all devices), shareDevice (shared count)}. */
    private JSONObject roomTotal(String uid, boolean withPseudoRooms, int pageNo, int pageSize) {
        List<CloudStore.Device> all = store.devicesOf(uid);
        int shared = 0;
        for (CloudStore.Device d : all) {
            if (!uid.equals(d.ownerUid)) {
                shared++;
            }
        }
        List<JSONObject> items = new ArrayList<>();
        CloudStore.Home h = store.home(uid);
        if (withPseudoRooms) {
            JSONObject a = new JSONObject(true);
            a.put("roomId", ROOM_ALL);
            a.put("homeId", h.homeId);
            a.put("name", "all");
            a.put("defaulted", false);
            a.put("deviceCnt", all.size());
            items.add(a);
        }
        for (JSONObject room : h.rooms.values()) {
            items.add(roomJson(uid, room));
        }
        if (withPseudoRooms) {
            JSONObject s = new JSONObject(true);
            s.put("roomId", ROOM_SHARED);
            s.put("homeId", h.homeId);
            s.put("name", "shared");
            s.put("defaulted", false);
            s.put("deviceCnt", shared);
            items.add(s);
        }
        JSONObject o = new JSONObject(true);
        o.put("homeId", h.homeId);
        o.put("items", page(items, pageNo, pageSize));
        o.put("total", all.size());
        o.put("shareDevice", shared);
        return o;
    }

    // =========================================================================== shares

    private void shareRoutes() {
        // devices this user shares, each with the users it is shared with (ShareInfoBeanV2)
        route("api/app_share/device", r -> {
            String uid = r.uid();
            JSONArray out = new JSONArray();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                if (uid.equals(d.ownerUid)) {
                    JSONObject o = deviceJson(d, uid);
                    o.put("shareCount", d.sharedWith.size());
                    o.put("shareUsers", shareUsers(d));
                    out.add(o);
                }
            }
            return out;
        });
        // devices shared with this user (IMIShareInfoBean)
        route("api/app_share/device/receive", r -> {
            String uid = r.uid();
            JSONArray out = new JSONArray();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                if (!uid.equals(d.ownerUid)) {
                    JSONObject o = deviceJson(d, uid);
                    CloudStore.Account owner = store.account(d.ownerUid);
                    o.put("ownerUid", d.ownerUid);
                    o.put("ownerNickName", owner == null ? null : owner.nickName);
                    o.put("ownerAvatar", owner == null ? null : owner.avatarUrl);
                    out.add(o);
                }
            }
            return out;
        });
        // who a device is shared with, or who shared it (IMIShareInfoBean)
        route("api/app_share/device/user", r -> {
            String uid = r.uid();
            String iotId = r.str("iotId") != null ? r.str("iotId") : r.str("deviceId");
            if (iotId == null && r.array != null && !r.array.isEmpty()) {
                Object first = r.array.get(0);
                iotId = first instanceof JSONObject ? ((JSONObject) first).getString("iotId") : String.valueOf(first);
            }
            if (iotId == null) {
                throw CloudErrors.missing("iotId");
            }
            CloudStore.Device d = visible(uid, iotId);
            if (!uid.equals(d.ownerUid)) {
                JSONArray a = new JSONArray();
                a.add(userInfo(store.account(d.ownerUid)));
                return a;
            }
            return shareUsers(d);
        });
    }

    JSONArray shareUsers(CloudStore.Device d) {
        JSONArray a = new JSONArray();
        for (String u : d.sharedWith) {
            CloudStore.Account acc = store.account(u);
            if (acc != null) {
                JSONObject o = userInfo(acc);
                o.put("iotId", d.iotId);
                a.add(o);
            }
        }
        return a;
    }

    // =========================================================================== events

    private void eventRoutes() {
        // event kinds each product reports: {productKey: [EventTypeInfo{eventType,eventName}]}
        route("api/app_device/events/list", r -> {
            r.uid();
            JSONArray list = r.array != null ? r.array : new JSONArray();
            if (r.array == null && r.str("productKey") != null) {
                list.add(r.params);
            }
            JSONObject out = new JSONObject(true);
            for (Object o : list) {
                String pk = o instanceof JSONObject ? ((JSONObject) o).getString("productKey") : String.valueOf(o);
                if (pk == null) {
                    throw CloudErrors.missing("productKey");
                }
                JSONObject p = store.product(pk);
                JSONArray types = p == null ? null : p.getJSONArray("eventTypes");
                out.put(pk, types == null ? new JSONArray() : types);
            }
            return out;
        });
        // one page of event sessions: {sessions:{sessionId:{...}}, token: next page or ""}
        route("api/app/imi_storage/sessions", r -> {
            String uid = r.uid();
            String deviceId = r.need("deviceId");
            visible(uid, deviceId);
            long from = r.needLong("startTime");
            long to = r.needLong("endTime");
            int limit = r.integer("limit", 20);
            int offset = r.integer("token", 0);
            List<JSONObject> hits = filterTags(store.eventsOf(deviceId, from, to), r.arr("intelligentTypeList"));
            JSONObject sessions = new JSONObject(true);
            for (JSONObject e : page(hits.subList(Math.min(offset, hits.size()), hits.size()), 1, limit)) {
                sessions.put(e.getString("sessionId"), eventJson(e));
            }
            JSONObject o = new JSONObject(true);
            o.put("sessions", sessions);
            o.put("token", offset + limit < hits.size() ? String.valueOf(offset + limit) : "");
            return o;
        });
        // clips of a device in [startTime, endTime]: VideoSessionInfo {rows:[...], token}, starting
        // at the session "sessionId" (a session of the list, or the cursor a previous page handed
        // back as "token"), at most "limit" rows
        route("api/app/imi_storage/session", r -> {
            String uid = r.uid();
            String deviceId = r.str("deviceId") != null ? r.str("deviceId") : r.need("deviceID");
            visible(uid, deviceId);
            long from = r.lng("startTime", Long.MIN_VALUE);
            long to = r.lng("endTime", Long.MAX_VALUE);
            int limit = r.integer("limit", 10);
            if (limit <= 0) {
                limit = 10;
            }
            List<JSONObject> hits = filterTags(store.eventsOf(deviceId, from, to), r.arr("intelligentTypeList"));
            int start = 0;
            String sessionId = r.str("sessionId");
            if (sessionId != null) {
                start = -1;
                for (int i = 0; i < hits.size(); i++) {
                    if (sessionId.equals(hits.get(i).getString("sessionId"))) {
                        start = i;
                        break;
                    }
                }
                if (start < 0) {
                    throw new CloudErrors(CloudErrors.NOT_FOUND, "session not found");
                }
            }
            JSONArray rows = new JSONArray();
            for (int i = start; i < Math.min(hits.size(), start + limit); i++) {
                rows.add(eventJson(hits.get(i)));
            }
            JSONObject o = new JSONObject(true);
            o.put("rows", rows);
            o.put("token", start + limit < hits.size() ? hits.get(start + limit).getString("sessionId") : "");
            return o;
        });
        // where to fetch a stored clip or picture: DownloadUrlBean {downloadUrl, expireTime}
        route("api/app/imi_storage/download", r -> {
            String uid = r.uid();
            String path = r.need("path");
            r.need("productKey");
            boolean mine = false;
            String fileKey = path;
            for (CloudStore.Device d : store.devicesOf(uid)) {
                for (JSONObject e : store.eventsOf(d.iotId, Long.MIN_VALUE, Long.MAX_VALUE)) {
                    if (path.equals(e.getString("videoKey")) || path.equals(e.getString("thumbKey"))
                            || path.equals(e.getString("indexKey"))) {
                        mine = true;
                    }
                    // media (cloud video download proxy): the clip rows of imi_storage/session hand
                    // out "videoPath", which the app sends back here as the path
                    if (path.equals(server.fileUrl(e.getString("videoKey")))) {
                        mine = true;
                        fileKey = e.getString("videoKey");
                    }
                    // a picture download sends back the list's "thumbPath"
                    if (path.equals(server.fileUrl(e.getString("thumbKey")))) {
                        mine = true;
                        fileKey = e.getString("thumbKey");
                    }
                }
            }
            if (!mine) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "no such file of this account");
            }
            JSONObject o = new JSONObject(true);
            o.put("downloadUrl", server.fileUrl(fileKey));
            o.put("expireTime", System.currentTimeMillis() + 3600_000L);
            return o;
        });
        route("api/app/imi_storage/session/delete", r -> {
            String uid = r.uid();
            String deviceId = r.need("deviceId");
            visible(uid, deviceId);
            JSONArray ids = r.arr("sessionIds");
            if (ids == null) {
                ids = r.arr("sessionIdList");
            }
            if (ids == null && r.str("sessionId") != null) {
                ids = new JSONArray();
                ids.add(r.str("sessionId"));
            }
            if (ids == null) {
                throw CloudErrors.missing("sessionIds");
            }
            int n = 0;
            for (Object id : ids) {
                if (store.removeEvent(deviceId, String.valueOf(id))) {
                    n++;
                }
            }
            return n;
        });
        // days of a month that hold events: {"2026-12-13": true, ...}
        route("api/app/imi_storage/calendar/v2", r -> {
            String uid = r.uid();
            String deviceId = r.need("deviceId");
            visible(uid, deviceId);
            int year = (int) r.needLong("year");
            int month = (int) r.needLong("month");
            if (month < 1 || month > 12) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "param month is out of range");
            }
            ZoneId zone = zone(r.str("timeZone"));
            LocalDate first = LocalDate.of(year, month, 1);
            long from = first.atStartOfDay(zone).toInstant().toEpochMilli();
            long to = first.plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
            JSONObject days = new JSONObject(true);
            for (JSONObject e : store.eventsOf(deviceId, from, to)) {
                LocalDate d = Instant.ofEpochMilli(e.getLongValue("startTime")).atZone(zone).toLocalDate();
                days.put(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(), true);
            }
            return days;
        });
        // cloud storage: nothing is bought here, so every device answers unpaid
        route("api/app/storage/device/v1/allDevices", r -> {
            String uid = r.uid();
            JSONArray out = new JSONArray();
            for (CloudStore.Device d : store.devicesOf(uid)) {
                out.add(storageState(d));
            }
            return out;
        });
        route("api/app/storage/state", r -> storageState(visible(r.uid(), r.need("deviceId"))));
        for (String p : Arrays.asList("api/app/storage/states", "api/app/storage/states/v2")) {
            route(p, r -> {
                String uid = r.uid();
                JSONArray ids = r.array != null ? r.array : r.arr("deviceIds");
                if (ids == null) {
                    throw CloudErrors.missing("deviceIds");
                }
                if (ids.isEmpty()) {
                    // no ids: the states of the account's own devices (the cloud tab asks so first)
                    for (CloudStore.Device d : store.devicesOf(uid)) {
                        if (uid.equals(d.ownerUid)) {
                            ids.add(d.iotId);
                        }
                    }
                }
                JSONObject out = new JSONObject(true);
                for (Object id : ids) {
                    String iotId = id instanceof JSONObject ? ((JSONObject) id).getString("deviceId") : String.valueOf(id);
                    out.put(iotId, storageState(visible(uid, iotId)));
                }
                return out;
            });
        }
        route("api/app/storage/free", r -> {
            visible(r.uid(), r.need("deviceId"));
            r.need("model");
            JSONObject o = new JSONObject(true);
            o.put("deviceId", r.str("deviceId"));
            o.put("plans", new JSONArray());
            o.put("canGain", false);
            return o;
        });
        route("api/app/storage/gain", r -> {
            visible(r.uid(), r.need("deviceId"));
            r.need("model");
            r.need("planId");
            throw new CloudErrors(CloudErrors.NOT_FOUND, "no free plan on offer");
        });
        route("api/app/storage/expireTime", r -> {
            CloudStore.Device d = visible(r.uid(), r.need("deviceId"));
            JSONObject o = storageState(d);
            o.put("expireTime", 0);
            return o;
        });
        // the region a device is locked to (LockRegionManager): {"lock","countryCode","online"}
        route("api/app_device/lock_region", r -> {
            CloudStore.Device d = visible(r.uid(), r.need("iotId"));
            JSONObject o = new JSONObject(true);
            o.put("lock", d.lockRegion != null);
            o.put("countryCode", d.lockRegion);
            o.put("online", d.status == 1 ? 1 : 0);
            return o;
        });
        // alarm push switches of a device: [IMIAlarmEvent{eventType, eventName, open}]
        route("api/app/notice/event/list", r -> {
            CloudStore.Device d = visible(r.uid(), r.need("iotId"));
            JSONObject sw = store.noticeSwitches.computeIfAbsent(d.iotId, k -> new JSONObject(true));
            JSONObject p = store.product(d.productKey);
            JSONArray types = p == null || p.getJSONArray("eventTypes") == null ? new JSONArray() : p.getJSONArray("eventTypes");
            JSONArray out = new JSONArray();
            for (Object t : types) {
                JSONObject type = (JSONObject) t;
                JSONObject o = new JSONObject(true);
                o.putAll(type);
                o.put("open", sw.getBooleanValue(type.getString("eventType")) || !sw.containsKey(type.getString("eventType")));
                out.add(o);
            }
            return out;
        });
        route("api/app/notice/event/set", r -> {
            CloudStore.Device d = visible(r.uid(), r.need("iotId"));
            JSONObject sw = store.noticeSwitches.computeIfAbsent(d.iotId, k -> new JSONObject(true));
            JSONArray list = r.arr("eventList");
            if (list == null) {
                sw.put(r.need("eventType"), r.bool("open", true));
            } else {
                for (Object o : list) {
                    JSONObject e = (JSONObject) o;
                    sw.put(e.getString("eventType"), e.getBooleanValue("open"));
                }
            }
            return null;
        });
    }

    private JSONObject storageState(CloudStore.Device d) {
        JSONObject o = new JSONObject(true);
        o.put("deviceId", d.iotId);
        o.put("productKey", d.productKey);
        o.put("status", 0);
        o.put("paid", false);
        o.put("hasStorage", false);
        // ---- camera pages (camera2): the field the app reads; 1 only for a plan a test's own call put in
        long until = store.storagePaidUntil(d.iotId);
        o.put("state", until > System.currentTimeMillis() ? 1 : 0);
        o.put("storageType", 1);
        o.put("expireTime", until);
        return o;
    }

    static List<JSONObject> filterTags(List<JSONObject> events, JSONArray types) {
        if (types == null || types.isEmpty()) {
            return events;
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) {
            for (Object t : types) {
                if (e.getBooleanValue(String.valueOf(t))) {
                    out.add(e);
                    break;
                }
            }
        }
        return out;
    }

    /** An event as VideoSessionInfo.RowsBean / the session map reads it, with fetchable paths. */
    private JSONObject eventJson(JSONObject e) {
        JSONObject o = new JSONObject(true);
        o.putAll(e);
        o.put("thumbPath", server.fileUrl(e.getString("thumbKey")));
        o.put("videoPath", server.fileUrl(e.getString("videoKey")));
        o.put("indexPath", server.fileUrl(e.getString("indexKey")));
        return o;
    }

    static ZoneId zone(String tz) {
        if (tz == null) {
            return ZoneOffset.UTC;
        }
        try {
            return ZoneId.of(tz);
        } catch (Exception e) {
            try {
                return ZoneId.of("GMT" + (tz.startsWith("+") || tz.startsWith("-") ? tz : "+" + tz));
            } catch (Exception e2) {
                return ZoneOffset.UTC;
            }
        }
    }

    // =========================================================================== feedback, messages

    private void feedbackRoutes() {
        route("feedback/list", r -> {
            r.uid();
            return new JSONArray(new ArrayList<>(store.feedbackTypes));
        });
        route("feedback/commit", r -> addFeedback(r.uid(), r.params));
        route("api/app_feedback/submit", r -> {
            r.need("type");
            r.need("detail");
            return addFeedback(r.uid(), r.params);
        });
        route("feedback/dialog", r -> {
            JSONObject f = feedback(r.uid(), r.integer("id", -1));
            List<Object> msgs = f.getJSONArray("dialog");
            int size = r.integer("size", msgs.size());
            return new JSONArray(new ArrayList<>(msgs.subList(Math.max(0, msgs.size() - size), msgs.size())));
        });
        route("api/app_feedback/detail", r -> feedback(r.uid(), r.integer("feedBackId", -1)));
        for (String p : Arrays.asList("feedback/send", "api/app_feedback/sendIm")) {
            route(p, r -> {
                int id = r.str("id") != null ? r.integer("id", -1) : r.integer("feedbackId", -1);
                JSONObject f = feedback(r.uid(), id);
                String text = r.str("content") != null ? r.str("content") : r.need("message");
                JSONObject m = new JSONObject(true);
                m.put("id", store.nextId());
                m.put("content", text);
                m.put("media", r.str("media"));
                m.put("fromUser", true);
                m.put("createTime", System.currentTimeMillis());
                f.getJSONArray("dialog").add(m);
                f.put("updateAt", m.getLongValue("createTime"));
                return m;
            });
        }
        route("feedback/delete", r -> {
            String uid = r.uid();
            for (String id : r.need("ids").split(",")) {
                store.feedback.getOrDefault(uid, new ArrayList<>()).removeIf(f -> id.trim().equals(f.getString("feedBackId")));
            }
            return null;
        });
        route("api/app_feedback/delFeedBack", r -> {
            String uid = r.uid();
            if (r.array == null) {
                throw CloudErrors.missing("feedBackId");
            }
            for (Object o : r.array) {
                String id = ((JSONObject) o).getString("feedBackId");
                store.feedback.getOrDefault(uid, new ArrayList<>()).removeIf(f -> id.equals(f.getString("feedBackId")));
            }
            return null;
        });
        route("api/app_feedback/page/list", r -> {
            List<JSONObject> all = new ArrayList<>(store.feedback.getOrDefault(r.uid(), new ArrayList<>()));
            JSONObject o = new JSONObject(true);
            o.put("total", all.size());
            o.put("result", page(all, r.integer("pageNum", 0) + 1, r.integer("pageSize", 20)));
            return o;
        });
        for (String p : Arrays.asList("api/app_feedback/getFeedBackConfigItem", "api/app_feedback/v2/getFeedBackConfigItem")) {
            route(p, r -> new JSONArray(new ArrayList<>(store.feedbackTypes)));
        }
        route("api/app_feedback/readHot", r -> {
            int unread = 0;
            for (JSONObject f : store.feedback.getOrDefault(r.uid(), new ArrayList<>())) {
                if (f.getIntValue("isRead") == 0) {
                    unread++;
                }
            }
            return unread > 0;
        });
        route("api/app_feedback/getBatchUploadUrl", r -> {
            r.uid();
            if (r.array == null) {
                throw CloudErrors.missing("paths");
            }
            JSONArray out = new JSONArray();
            for (Object path : r.array) {
                // UploadBean: where to PUT the file, and the path to name in the feedback
                JSONObject o = new JSONObject(true);
                String key = "feedback/" + store.nextId() + "-" + new java.io.File(String.valueOf(path)).getName();
                o.put("uploadUri", server.fileUrl(key));
                o.put("uploadPath", key);
                out.add(o);
            }
            return out;
        });
        for (String p : Arrays.asList("api/app/ali/file/log/v2", "api/app/ali/file/log")) {
            route(p, r -> {
                r.uid();
                String key = "log/" + store.nextId() + (r.str("did") == null ? "" : "-" + r.str("did"));
                if (!p.endsWith("v2")) {
                    return server.fileUrl(key);
                }
                // v2: where to PUT the log, and the path to name in the feedback
                JSONObject o = new JSONObject(true);
                o.put("uploadUri", server.fileUrl(key));
                o.put("path", key);
                return o;
            });
        }
        route("message", r -> {
            r.uid();
            JSONObject o = new JSONObject(true);
            long last = store.systemMessages.isEmpty() ? 0 : store.systemMessages.get(store.systemMessages.size() - 1).getLongValue("createTime");
            o.put("signature", (int) (last / 1000));
            o.put("time", last);
            o.put("hasNew", !store.systemMessages.isEmpty());
            return o;
        });
        route("message/system", r -> {
            r.uid();
            int size = r.integer("size", 20);
            long begin = r.lng("beginTime", 0) * 1000;
            JSONArray out = new JSONArray();
            for (int i = store.systemMessages.size() - 1; i >= 0 && out.size() < size; i--) {
                JSONObject m = store.systemMessages.get(i);
                if (m.getLongValue("createTime") > begin) {
                    out.add(m);
                }
            }
            return out;
        });
    }

    private JSONObject addFeedback(String uid, JSONObject fields) {
        JSONObject f = new JSONObject(true);
        f.putAll(fields);
        long now = System.currentTimeMillis();
        f.put("feedBackId", (int) store.nextId());
        f.put("id", f.get("feedBackId"));
        f.put("flag", 0);
        f.put("isRead", 1);
        f.put("isSolved", 0);
        f.put("createAt", now);
        f.put("updateAt", now);
        f.put("dialog", new JSONArray());
        store.feedback.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, f);
        return f;
    }

    private JSONObject feedback(String uid, int id) {
        for (JSONObject f : store.feedback.getOrDefault(uid, new ArrayList<>())) {
            if (f.getIntValue("feedBackId") == id) {
                return f;
            }
        }
        throw new CloudErrors(CloudErrors.NOT_FOUND, "feedback not found");
    }

    // =========================================================================== React Native plug-ins

    private void rnPluginRoutes() {
        // the plug-in versions of the devices asked for: dtoLs [{tag: productKey, iotId}] ->
        // {iotId: {standard: [RNUpdateBean], custom: [RNUpdateBean]}}, each with the URL of its
        // zip in the file bucket; a device of a product with no plug-in gets two empty lists
        route("api/app/rn/v2/queryVersionInfoBatch", r -> {
            r.uid();
            JSONObject o = new JSONObject(true);
            JSONArray dtos = r.arr("dtoLs");
            if (dtos == null) {
                return o;
            }
            for (Object d : dtos) {
                JSONObject dto = (JSONObject) d;
                JSONArray standard = new JSONArray();
                JSONArray custom = new JSONArray();
                for (JSONObject p : store.rnPlugins(dto.getString("tag"))) {
                    JSONObject bean = new JSONObject(true);
                    bean.putAll(p);
                    bean.remove("fileKey");
                    bean.put("rnUrl", server.fileUrl(p.getString("fileKey")));
                    (p.getString("tag").contains("Plugin") ? standard : custom).add(bean);
                }
                JSONObject infos = new JSONObject(true);
                infos.put("standard", standard);
                infos.put("custom", custom);
                o.put(dto.getString("iotId"), infos);
            }
            return o;
        });
    }

    // =========================================================================== configuration

    private void configRoutes() {
        // region look-ups on the central host: every region is served by this server
        for (String p : Arrays.asList("api/app_init/region", "api/app_init/region/no-default")) {
            openRoute(p, r -> {
                String abbr = firstNonNull(r.str("simDomainAbbreviation"), r.str("netWorkDomainAbbreviation"), "CN");
                JSONObject o = new JSONObject(true);
                o.put("simAreaCode", "CN".equalsIgnoreCase(abbr) ? "86" : null);
                o.put("netWorkDomainAbbreviation", abbr);
                o.put("domainAbbreviation", abbr);
                return o;
            });
        }
        for (String p : Arrays.asList("api/app_init/region/new", "api/app_init/region/registry/judge",
                "api/app_init/region/china/registry/judge", "api/app/oauth/accredit/check")) {
            openRoute(p, r -> {
                String abbr = firstNonNull(r.str("abbreviation"), r.str("domainAbbreviation"),
                        r.str("simDomainAbbreviation"), r.str("netWorkDomainAbbreviation"), "CN");
                if (p.endsWith("judge") && r.str("account") == null) {
                    throw CloudErrors.missing("account");
                }
                return regionHost(abbr);
            });
        }
        // product catalogue: {groupingId: [ModelInfosBean]}
        for (String p : Arrays.asList("api/app/product/v2", "api/app/product")) {
            openRoute(p, r -> {
                Map<String, JSONArray> groups = new LinkedHashMap<>();
                for (JSONObject prod : store.products()) {
                    groups.computeIfAbsent(String.valueOf(prod.getIntValue("groupingId")), k -> new JSONArray()).add(prod);
                }
                return new JSONObject(new LinkedHashMap<>(groups));
            });
        }
        // model -> the BLE product id (decimal) its devices advertise (the products' "bluetoothConf")
        openRoute("api/app/product/bluetoothConf", r -> {
            JSONObject out = new JSONObject(true);
            for (JSONObject prod : store.products()) {
                if (prod.get("bluetoothConf") != null) {
                    out.put(prod.getString("model"), prod.getString("bluetoothConf"));
                }
            }
            return out;
        });
        // CheckDeviceCompatResult: product keys this app version may not use (products marked "disabled")
        openRoute("api/app/version/disabled_list", r -> {
            r.need("appVersion");
            JSONArray models = new JSONArray();
            for (JSONObject prod : store.products()) {
                if (prod.getBooleanValue("disabled")) {
                    models.add(prod.getString("productKey"));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("models", models);
            return o;
        });
        // app upgrade: APPVersionInfoResult of the newest release; without a newer one, the
        // asking version itself with nothing to remind of
        openRoute("api/app/ali/version/v2/android", r -> {
            int code;
            try {
                code = Integer.parseInt(r.need("versionCode"));
            } catch (NumberFormatException e) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "param versionCode is not a number");
            }
            JSONObject rel = store.appRelease;
            if (rel != null && rel.getIntValue("appVersionCode") > code) {
                return rel;
            }
            JSONObject o = new JSONObject(true);
            o.put("appType", "android");
            o.put("appVersionCode", code);
            o.put("coerce", false);
            o.put("reminder", false);
            o.put("production", true);
            return o;
        });
        openRoute("config/version", routes.get("api/app/ali/version/v2/android"));
        route("config/language", r -> {
            String uid = r.uid();
            if ("PUT".equals(r.method) && r.str("language") != null) {
                store.account(uid).language = r.str("language");
                JSONObject o = new JSONObject(true);
                o.put("language", r.str("language"));
                return o;
            }
            JSONObject o = new JSONObject(true);
            o.put("languages", new JSONArray(Arrays.asList("zh", "en")));
            return o;
        });
        // bind-guide pages per product: {workType: [QueryLayoutPageResult]}, from the product entry
        for (String p : Arrays.asList("api/app_page/v2/query/layout", "api/app_page/query/layout")) {
            openRoute(p, r -> {
                JSONObject prod = store.product(r.need("productKey"));
                JSONObject layouts = prod == null ? null : prod.getJSONObject("layouts");
                JSONObject out = new JSONObject(true);
                JSONArray wanted = r.arr("workType");
                if (layouts != null) {
                    for (String k : layouts.keySet()) {
                        if (wanted == null || wanted.contains(k)) {
                            out.put(k, layouts.get(k));
                        }
                    }
                }
                return out;
            });
        }
        // telemetry and adverts: accepted, kept out of the answer
        for (String p : Arrays.asList("api/app/point", "api/telemetry/public/error", "api/telemetry/public/time",
                "api/telemetry/internal/rn")) {
            openRoute(p, r -> null);
        }
        // whether this account uploads its usage log: no account is on the list here
        route("api/app/sls/whiteList/judge/v2", r -> {
            r.uid();
            JSONObject o = new JSONObject(true);
            o.put("logSwitch", false);
            return o;
        });
        // adverts per topic ({topic: [AdvertiseInfo]}): the stand-in places none
        openRoute("api/app/advertise/v2/image", r -> {
            JSONObject o = new JSONObject(true);
            JSONArray topics = r.arr("topic");
            if (topics != null) {
                for (Object t : topics) {
                    o.put(String.valueOf(t), new JSONArray());
                }
            }
            return o;
        });
        // weather: the places a run or test put in (CloudStore.addWeather); location "lng ,lat "
        route("api/app/weather/ad_code", r -> {
            r.uid();
            String[] at = r.need("location").split(",");
            JSONObject p;
            try {
                p = at.length != 2 ? null : store.weatherNear(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
            } catch (NumberFormatException e) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "location");
            }
            if (p == null) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "no area at this location");
            }
            JSONObject o = new JSONObject(true);
            o.put("adcode", p.getString("adcode"));
            return o;
        });
        route("api/app/weather/real", r -> {
            r.uid();
            JSONObject p = store.weatherOf(r.need("adcode"));
            if (p == null) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "no such area");
            }
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"city", "temperature", "humidity", "weather"}) {
                o.put(k, p.getString(k));
            }
            return o;
        });
    }

    /** RegionHostInfo pointing at this server. */
    private JSONObject regionHost(String abbr) {
        JSONObject o = new JSONObject(true);
        o.put("abbreviation", abbr);
        o.put("countryAbbreviation", abbr);
        o.put("domainAbbreviation", abbr);
        o.put("gatewayUrl", server.baseUrl());
        o.put("cloudReleaseUrl", server.baseUrl());
        o.put("cloudDebugUrl", server.baseUrl());
        return o;
    }

    // =========================================================================== gateway sub-devices

    /**
     * A sub-device joins the user's gateway (SubDeviceBinder): the app asks for the network the
     * sub-device is to be given; it is the gateway's own id, which the device then presents to
     * its gateway. The gateway must be bound to (or shared with) the account.
     */
    private void subDeviceRoutes() {
        route("api/app_device/subset/network/info", r -> {
            CloudStore.Device hub = visible(r.uid(), r.need("hubIotId"));
            JSONObject o = new JSONObject(true);
            o.put("network", hub.iotId);
            o.put("subProductKey", r.need("subProductKey"));
            o.put("subDeviceName", r.need("subDeviceName"));
            return o;
        });
    }

    // =========================================================================== BLE device keys

    /**
     * A BLE device's bind (BleAuthProvider): lmtk takes the device's session key (pda), its cloud
     * key (pdc) with pdc's signature over pda, and the app's key with its sealed text (48 bytes:
     * the app's key and 2 bytes under AES, which only the device can open); it checks the
     * signature and answers the cloud's own key for this device (a new Curve25519 pair), sealed
     * for pdc the same way (AES-128-CBC, zero IV, first 16 bytes of the agreed key), and its
     * signature over the app's key. lmtk/confirm records that the device took the keys; tk signs
     * a later log-in's app key with the same cloud key.
     */
    private void bleInitRoutes() {
        org.whispersystems.curve25519.Curve25519 curve = org.whispersystems.curve25519.Curve25519.getInstance(
                org.whispersystems.curve25519.Curve25519.BEST);
        route("api/device_init/ble/lmtk", r -> {
            r.uid();
            String id = r.need("productKey") + "/" + r.need("deviceName");
            byte[] pda = hexBytes(r.need("devicePublicKeyApp"));
            byte[] pdc = hexBytes(r.need("devicePublicKeyCloud"));
            byte[] app = hexBytes(r.need("appPublicKey"));
            if (pda.length != 32 || pdc.length != 32 || app.length != 32
                    || hexBytes(r.need("appSecretText")).length != 48
                    || !curve.verifySignature(pdc, pda, hexBytes(r.need("deviceSignature")))) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "device or app key does not check");
            }
            org.whispersystems.curve25519.Curve25519KeyPair cloudKeys = curve.generateKeyPair();
            byte[] plain = java.util.Arrays.copyOf(cloudKeys.getPublicKey(), 34);
            byte[] salt = new byte[2];
            new java.security.SecureRandom().nextBytes(salt);
            System.arraycopy(salt, 0, plain, 32, 2);
            store.bleInits.put(id, new CloudStore.BleInit(pda, pdc, cloudKeys));
            JSONObject o = new JSONObject(true);
            o.put("cloudPublicKey", hexOf(cloudKeys.getPublicKey()));
            o.put("cloudSecretText", hexOf(aes(javax.crypto.Cipher.ENCRYPT_MODE,
                    curve.calculateAgreement(pdc, cloudKeys.getPrivateKey()), plain)));
            o.put("cloudSignature", hexOf(curve.calculateSignature(cloudKeys.getPrivateKey(), app)));
            return o;
        });
        route("api/device_init/ble/lmtk/confirm", r -> {
            r.uid();
            CloudStore.BleInit init = store.bleInits.get(r.need("productKey") + "/" + r.need("deviceName"));
            if (init == null) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "no key exchange for this device");
            }
            init.confirmed = true;
            return true;
        });
        route("api/device_init/ble/tk", r -> {
            r.uid();
            CloudStore.BleInit init = store.bleInits.get(r.need("productKey") + "/" + r.need("deviceName"));
            byte[] app = hexBytes(r.need("appPublicKey"));
            if (init == null || !init.confirmed) {
                throw new CloudErrors(CloudErrors.NOT_FOUND, "device keys not registered");
            }
            if (app.length != 32 || hexBytes(r.need("appSecretText")).length != 48
                    || !java.util.Arrays.equals(init.pda, hexBytes(r.need("devicePublicKey")))
                    || !curve.verifySignature(init.pdc, init.pda, hexBytes(r.need("deviceSignature")))) {
                throw new CloudErrors(CloudErrors.PARAM_ERROR, "device or app key does not check");
            }
            JSONObject o = new JSONObject(true);
            o.put("cloudSignature", hexOf(curve.calculateSignature(init.cloudKeys.getPrivateKey(), app)));
            return o;
        });
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(key, 16), "AES"),
                    new javax.crypto.spec.IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new CloudErrors(CloudErrors.PARAM_ERROR, "bad key: " + e.getMessage());
        }
    }

    private static byte[] hexBytes(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            throw new CloudErrors(CloudErrors.PARAM_ERROR, "not hex");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String firstNonNull(String... s) {
        for (String x : s) {
            if (x != null) {
                return x;
            }
        }
        return null;
    }
}
