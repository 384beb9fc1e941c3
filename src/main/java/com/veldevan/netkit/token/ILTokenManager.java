/*
 * Keeps the process's auth data in one lazily created singleton, backed by a JSON string in shared
 * preferences, and refreshes it against the oauth/sdk/refreshToken endpoint. Reads go through
 * getTokenData, which loads the stored JSON once and then serves the in-memory copy; setToken
 * replaces both. Both refresh paths first run checkNotRefreshToken, which stops early when the
 * refresh token is missing or expired. refreshToken then blocks on its own OkHttp client, while
 * asyncRefreshToken goes through the shared net kit. Results go out to the registered listener
 * set, and failures are also reported as monitor events.
 */
package com.veldevan.netkit.token;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.ITokenManager;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;
import com.fentaria.netkit.IotTokenManager;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 1. 获取当前tokenData
 * 2. 刷新 tokenData .     1个接口
 * 3. 修改 tokenData.      1个接口
 * 4. 注册监听
 * 5. tokenExpire 监听
 * 6. refresh token sucesss fail
 */
public class ILTokenManager implements ITokenManager {

    public static final String TAG = ILTokenManager.class.getSimpleName();
    /**
     * Preference key that setToken writes and getTokenData reads; clear leaves an empty string
     * under it.
     */
    public static final String SP_USER_TOKEN_DATA_KEY = "imi_sp_user_token_data_key";
    /**
     * Event names passed as the api argument of refreshTokenFailPoint.
     */
    private static final String IMITokenInvalid = "IMITokenInvalid";
    private static final String IMIRefreshTokenError = "IMIRefreshTokenError";

    /**
     * Cached auth data; null until getTokenData loads it or setToken sets it, and null again after
     * clear.
     */
    private ILAuthInfo mAuthInfo;

    /**
     * Volatile, so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile ILTokenManager instance;

    /**
     * Synchronized set: add, remove and clear are thread-safe, and the loops that notify
     * listeners iterate over a copy taken while holding its lock.
     */
    private final Set<ITokenListener> mTokenListenerList = Collections.synchronizedSet(new HashSet<ITokenListener>());

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static ILTokenManager getInstance() {
        if (null == instance) {
            synchronized (ILTokenManager.class) {
                if (null == instance) {
                    instance = new ILTokenManager();
                }
            }
        }
        return instance;
    }

    private ILTokenManager() {
    }

    @Override
    public ILAuthInfo getTokenData() {
        // Only reads preferences while nothing is cached, so a saved value that parses to null is
        // read and parsed again on every later call.
        if (mAuthInfo == null) {
            String tokenDataJson = SPUtil.getString(BaseApp.getContext(), SP_USER_TOKEN_DATA_KEY, "");
            // Logs only whether the JSON is there, so the stored tokens never reach the log.
            Ilog.d(TAG, "tokenDataJson: " + (TextUtils.isEmpty(tokenDataJson) ? "empty" : "present"));
            mAuthInfo = JSON.parseObject(tokenDataJson, ILAuthInfo.class);
        }
        return mAuthInfo;
    }

    /**
     * Updates memory before storage; a null argument stores an empty string, so a later cold load
     * finds no auth data.
     */
    public void setToken(ILAuthInfo tokenData) {
        this.mAuthInfo = tokenData;
        Ilog.i(TAG, " setToken -> " + describeAuthInfo(tokenData));

        String json = "";
        if (tokenData != null) {
            json = JSON.toJSONString(mAuthInfo);
        }
        SPUtil.putString(BaseApp.getContext(), SP_USER_TOKEN_DATA_KEY, json);
    }

    @Override
    public boolean isRefreshTokenExpired() {
        ILAuthInfo tokenData = getTokenData();
        if (mAuthInfo == null) {
            Ilog.w(TAG, " isRefreshTokenExpired -> mAuthInfo null ");
            return true;
        } else {
            return tokenData.isRefreshTokenExpire();
        }
    }

    @Override
    public boolean isTokenExpired() {
        ILAuthInfo tokenData = getTokenData();
        if (mAuthInfo == null) {
            return true;
        } else {
            return tokenData.isIotTokenExpire();
        }
    }

    @Override
    public String getToken() {
        ILAuthInfo tokenData = getTokenData();
        String token = "";
        if (tokenData == null) {
            Ilog.d(TAG, "getIotToken:  null ");
        } else {
            Ilog.d(TAG, "getIotToken: " + describeAuthInfo(tokenData));
            token = tokenData.token;
        }
        return token;
    }

    @Override
    public String getRefreshToken() {
        ILAuthInfo tokenData = getTokenData();
        if (mAuthInfo == null) {
            return "";
        } else {
            return tokenData.refresh_token;
        }
    }

    @Override
    public String getIdentityId() {
        throw new IllegalStateException("getIdentityId() not implement , imi OAuth 无 IdentityId ");
    }

    /**
     * A null listener is skipped, but the IotTokenManager registration still runs on every call.
     * The set ignores repeats, so registering twice does not double callbacks.
     */
    public void registerTokenListener(ITokenListener tokenListener) {
        if (null != tokenListener) {
            mTokenListenerList.add(tokenListener);
        }
        // 注册 IotTokenManager 里面的监听
        IotTokenManager.getInstance().registerIotTokenInvalidListener();
    }

    public void unRegisterTokenListener(ITokenListener tokenListener) {
        if (!mTokenListenerList.isEmpty() && null != tokenListener) {
            mTokenListenerList.remove(tokenListener);
        }
    }

    public void unRegisterAllTokenListener() {
        mTokenListenerList.clear();
    }

    /**
     * Goes through setToken, so both the cache and the stored JSON are wiped.
     */
    public void clear() {
        setToken(null);
    }

    @Override
    public ILAuthInfo refreshToken() {

        Ilog.i(TAG, " refreshToken()# called. ");

        // Fails before any work on the main thread, because the request below runs synchronously.
        if (isMainThread()) {
            throw new NetworkOnMainThreadException();
        }

        // Passes a null listener, so only registered listeners hear about a missing or expired
        // refresh token.
        if (checkNotRefreshToken(null)) {
            return null;
        } else {
            Ilog.i(TAG, " refreshToken()# called 2. ");
            try {
                // Copies the common headers, then adds Authorization and the identity and IoT
                // token headers only when each is non-empty.
                Headers.Builder headerBuilder = new Headers.Builder();
                HttpHeaders commonHeaders = ILBaseApi.getInstance().getCommonHeaders();
                if (commonHeaders != null && !commonHeaders.isEmpty()) {
                    for (Map.Entry<String, String> entry : commonHeaders.headersMap.entrySet()) {
                        headerBuilder.add(entry.getKey(), entry.getValue());
                    }
                }
                String token = TokenUtils.getAliToken();
                if (!TextUtils.isEmpty(token)) {
                    headerBuilder.add("Authorization", token);
                }
                String identityId = TokenUtils.getIdentityId();
                if (!TextUtils.isEmpty(identityId)) {
                    headerBuilder.add("X-TELVELIA-IDENTITYID", identityId);
                }
                String iotToken = TokenUtils.getTelveLiaToken();
                if (!TextUtils.isEmpty(iotToken)) {
                    headerBuilder.add("X-TELVELIA-TOKEN", iotToken);
                }
                // An unparsable URL makes parse return null. newBuilder then throws, which lands
                // in the catch below as a generic failure.
                HttpUrl parseUrl = HttpUrl.parse(ILNetKit.getDefault().getBaseUrl() + "oauth/sdk/refreshToken");
                HttpUrl.Builder urlBuilder = parseUrl.newBuilder();
                // getTokenData is non-null here, because checkNotRefreshToken returned false.
                urlBuilder.addQueryParameter("refreshToken", getTokenData().refresh_token);
                Request request = new Request.Builder()
                        .url(urlBuilder.build())
                        .headers(headerBuilder.build())
                        .get()
                        .build();
                // A new client with OkHttp defaults, built for this call only.
                OkHttpClient localClient = new OkHttpClient();
                // 同步
                Response localResponse = localClient.newCall(request).execute();
                // Only status 200 is parsed; any other status goes to the failure branch.
                if (localResponse.code() == 200) {
                    ResponseBody body = localResponse.body();
                    // A null body only reports the event; no listener is notified.
                    if (body == null) {
                        refreshTokenFailPoint(IMIRefreshTokenError, 1, "refreshToken()#called. body == null ");
                        return null;
                    }
                    // Holds the whole response text despite its name. An empty text skips the
                    // block and returns null without notifying anyone.
                    String errorBody = body.string();
                    ILAuthInfo returnTokenData = null;
                    if (!TextUtils.isEmpty(errorBody)) {
                        Ilog.i(TAG, "refreshToken response length :" + errorBody.length());
                        // The token JSON sits under the "result" member of the response.
                        String resultString = ILJsonUtils.parseResultString(errorBody, "result");
                        returnTokenData = TokenUtils.parseTokenJson(resultString);
                        // A parse failure reports the event, notifies failure and keeps the saved
                        // token.
                        if (returnTokenData == null) {
                            refreshTokenFailPoint(IMIRefreshTokenError, 1, "refreshToken()#called. returnTokenData == null");
                            notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
                            return null;
                        }

                        // Listeners are told before setToken runs, so a getTokenData call inside
                        // onRefreshSuccess still returns the previous data.
                        Ilog.i(TAG, "refreshToken()# returnTokenData: " + describeAuthInfo(returnTokenData));
                        // 先进行 通知刷新成功
                        notifyAllRefreshSuccess(returnTokenData);
                        // 最后进行 token 缓存，进行存储数据
                        setToken(returnTokenData);
                    }
                    return returnTokenData;
                } else {
                    // Non-200 replies notify listeners with TOKEN_ERROR_INVALIDATE; the event
                    // message holds the body object's string form, not its text.
                    Ilog.e(TAG, " refreshToken() TOKEN_ERROR_INVALIDATE ");
                    notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
                    refreshTokenFailPoint(IMIRefreshTokenError, 1, "refreshToken()#called. body :" + localResponse.body());
                    return null;
                }
            } catch (Exception e) {
                // Any exception here, including I/O and parse errors, reaches listeners as
                // TOKEN_ERROR_TOKEN_NULL.
                refreshTokenFailPoint(IMIRefreshTokenError, 1, "refreshToken()#called. Exception: " + e);
                Ilog.e(TAG, "refreshToken()# IOException: " + e);
                notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_TOKEN_NULL());

                return null;
            }
        }
    }

    /**
     * The lock covers only the check and the enqueueing; the callback runs after the method
     * returns. A listener that is also registered gets each outcome twice: once from the notifyAll
     * call and once directly.
     */
    @Override
    public synchronized void asyncRefreshToken(final ITokenListener listener) {
        final ILAuthInfo currentAuth = getTokenData();
        Ilog.i(TAG, "asyncRefreshToken authInfo: " + describeAuthInfo(currentAuth));

        // The given listener is passed in, so it hears a null-token error directly as well as
        // through the set.
        if (checkNotRefreshToken(listener)) {
            return;
        }

        ArrayMap<String, Object> requestParams = new ArrayMap<>();
        requestParams.put("refreshToken", currentAuth.refresh_token);

        ILNetItem item = new ILNetItem.Builder()
                .params(requestParams)
                .method(ILHTTPMethod.GET)
                .apiUrl("oauth/sdk/refreshToken")
                .create();

        // The net kit passes in the response text, which is parsed directly, with no "result"
        // extraction as in refreshToken.
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String retData) {
                Log.d(TAG, "asyncRefreshToken onResponse length :" + (retData == null ? 0 : retData.length()));
                // The success path stores and sends out the parsed result; a null result is
                // reported as a failure and the saved token is kept.
                ILAuthInfo returnTokenData = TokenUtils.parseTokenJson(retData);
                if (returnTokenData == null) {
                    notifyAllRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
                    listener.onRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
                    return;
                }
                // Stores before notifying, the reverse of the blocking path, so listeners here
                // already see the new data through getTokenData.
                mAuthInfo = returnTokenData;
                setToken(mAuthInfo);
                // 先进行 通知刷新成功
                notifyAllRefreshSuccess(returnTokenData);

                listener.onRefreshSuccess(returnTokenData);
            }

            @Override
            public void onFailed(ILException ex) {
                // Every failure is reported to both the set and the given listener as
                // TOKEN_ERROR_INVALIDATE.
                Ilog.e(TAG, "asyncRefreshToken exception :" + ex);
                TokenManageError mTokenMangeError = TokenManageError.TOKEN_ERROR_INVALIDATE();
                notifyAllRefreshFailed(mTokenMangeError);
                listener.onRefreshFailed(TokenManageError.TOKEN_ERROR_INVALIDATE());
            }
        });

    }

    /**
     * Returns true when no request should be sent. With no data or an empty refresh token, the
     * listener and the set get TOKEN_ERROR_TOKEN_NULL. An expired access token only reports the
     * problem and falls through. An expired refresh token stops the refresh. Example: when both
     * tokens are expired, notifyOnIoTTokenInvalid runs twice, so every registered listener gets
     * onRefreshTokenExpired twice.
     */
    private boolean checkNotRefreshToken(ITokenListener listener) {
        ILAuthInfo authInfo = getTokenData();
        Ilog.i(TAG, "checkNotRefreshToken enter() " + describeAuthInfo(authInfo));

        if (authInfo == null || TextUtils.isEmpty(authInfo.refresh_token)) {// null token
            Ilog.i(TAG, " asyncRefresh()# token_error_token_null");
            // 没有 authInfo
            TokenManageError mTokenMangeError = TokenManageError.TOKEN_ERROR_TOKEN_NULL();
            notifyRefreshFailed(mTokenMangeError, listener);
            notifyAllRefreshFailed(mTokenMangeError);
            return true;
        } else if (isTokenExpired()) {// token 已过期，通知 Iot Token 失效
            notifyOnIoTTokenInvalid();
            refreshTokenFailPoint(IMIRefreshTokenError, 0, "checkNotRefreshToken()# called.  isRefreshTokenExpired ." + isRefreshTokenExpired());
        }

        if (isRefreshTokenExpired()) // 已经过期
        {
            notifyOnIoTTokenInvalid();
            // Registered listeners were already told inside notifyOnIoTTokenInvalid, so only an
            // unregistered listener is told here; null is ignored by the helper.
            if (!mTokenListenerList.contains(listener)) {
                notifyRefreshTokenExpired(listener);
            }
            Ilog.e(TAG, " checkNotRefreshToken()# isRefreshTokenExpired() called .end ");
            return true;
        }
        Ilog.i(TAG, " checkNotRefreshToken()# end ");
        return false;
    }

    /**
     * 不支持主线程执行刷新 authToken
     */
    public boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so it counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Copies under the set's own lock, so listeners can register or unregister from inside a
     * callback without breaking the loop. Listeners added during a notification are not called in
     * that round.
     */
    private Set<ITokenListener> snapshotListeners() {
        synchronized (mTokenListenerList) {
            return new HashSet<ITokenListener>(mTokenListenerList);
        }
    }

    /**
     * 通知 刷新成功
     */
    public void notifyAllRefreshSuccess(ILAuthInfo tokenData) {
        for (ITokenListener listener : snapshotListeners()) {
            notifyRefreshSuccess(tokenData, listener);
        }
        Ilog.e(TAG, " refreshToken() notifyAllRefreshSuccess  " + describeAuthInfo(tokenData));
    }

    public void notifyAllRefreshFailed(TokenManageError error) {
        for (ITokenListener listener : snapshotListeners()) {
            notifyRefreshFailed(error, listener);
        }
        Ilog.e(TAG, " refreshToken() notifyAllRefreshFailed " + error.toString());
    }

    public void notifyAllRefreshTokenExpired() {
        for (ITokenListener listener : snapshotListeners()) {
            notifyRefreshTokenExpired(listener);
        }

        Ilog.e(TAG, " refreshToken() notifyAllTokenExpired.");
    }

    /*********************封装刷新成功的回调 AuthInfo*******************/

    /**
     * 封装刷新成功的回调 AuthInfo
     */
    private void notifyRefreshSuccess(ILAuthInfo tokenData, ITokenListener listener) {
        if (listener != null) {
            listener.onRefreshSuccess(tokenData);
        }
    }

    /**
     * 封装刷新失败
     */
    private void notifyRefreshFailed(TokenManageError error, ITokenListener listener) {
        // All three helpers ignore a null listener, so callers may pass null freely.
        if (listener != null) {
            listener.onRefreshFailed(error);
        }
    }

    /**
     * 封装刷新时 tokenExpired
     */
    private void notifyRefreshTokenExpired(ITokenListener listener) {
        if (listener != null) {
            listener.onRefreshTokenExpired();
        }
    }

    /**
     * 上报 token 相关错误埋点，附带 tokenData 状态 与 uid
     */
    public static void refreshTokenFailPoint(String api, int errorCode, String message) {
        ILAuthInfo authInfo = ILTokenManager.getInstance().getTokenData();
        String tokenData = authInfo != null ? describeAuthInfo(authInfo) : "";
        UserInfo userInfo = ILJsonUtils.fromJson(SPUtil.getString(BaseApp.getContext(), "sp_user_info_key", ""), UserInfo.class);
        String uid = userInfo != null ? userInfo.getUniqueId() : "";
        EventOption eventOption = EventOption.getErrorOption(String.valueOf(errorCode), message);
        eventOption.setUid(uid);
        eventOption.putExtra("tokenData", tokenData);
        EventLogHelper.monitor(api, eventOption);
    }

    /**
     * 想要业务方知道 token 过期，或者没有的地方。通知在这里
     */
    public void notifyOnIoTTokenInvalid() {

        // The event is always sent, with code -1 when the refresh token is expired and 0
        // otherwise; listeners are called only in the expired case.
        boolean refreshTokenExpired = isRefreshTokenExpired();
        refreshTokenFailPoint(IMITokenInvalid, refreshTokenExpired ? -1 : 0, "IMI_LAB token invalid");

        Log.d(TAG, "notifyOnIoTTokenInvalid()#called.   isRefreshTokenExpired" + refreshTokenExpired);

        if (!refreshTokenExpired) {
            return;
        }

        for (ITokenListener listener : snapshotListeners()) {
            if (listener != null) {
                listener.onRefreshTokenExpired();
            }
        }

        // What follows only logs the expiry flags when auth data exists.
        ILAuthInfo tokenData = this.getTokenData();
        if (tokenData == null) {
            return;
        }

        Ilog.w(TAG, "notifyOnIoTTokenInvalid ()#called. authInfo " + describeAuthInfo(tokenData));

    }

    /**
     * Prints only the two expiry flags, so log lines never contain token strings.
     */
    private static String describeAuthInfo(ILAuthInfo authInfo) {
        if (authInfo == null) {
            return "null";
        }
        return "ILAuthInfo{iotTokenExpire=" + authInfo.isIotTokenExpire()
                + ", refreshTokenExpire=" + authInfo.isRefreshTokenExpire() + "}";
    }

}
