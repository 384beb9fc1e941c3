/*
 * Builds and runs one HTTP call with OkHttp through chained setters that return the concrete
 * subclass type R. Callers set headers, parameters and a timeout, then call execute. The work is
 * wrapped in an Observable that runs on the io scheduler and retries IO failures with the
 * ILBaseApi singleton's retry settings. Each attempt rebuilds the Request from the current fields,
 * so setters called before subscription take effect. Subclasses supply only the method name and
 * the body through generateRequestBody.
 */
package com.veldevan.net.request;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.callback.CallBack;
import com.veldevan.net.exception.ApiException;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.utils.RxUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An HTTP request of {@link ILBaseApi}: the URL is joined to the base URL unless it is absolute,
 * the common headers go first and the request's own headers override them.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> extends ILBaseRequest {

    /**
     * Per-request headers; buildRequest puts them after the api's common headers.
     */
    protected final HttpHeaders headers = new HttpHeaders();
    protected final String method;

    protected BaseRequest(String url, String method) {
        this.apiUrl = url;
        this.method = method;
        // A LinkedHashMap keeps insertion order, so query and form fields go out in the order they
        // were added.
        this.params = new LinkedHashMap<>();
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        this.headers.put(key, value);
        return (R) this;
    }

    /**
     * Query parameters; null values are left out.
     */
    public R params(Map<String, ?> params) {
        if (params != null) {
            // Entries with null values are stored here as they are; they are skipped only when the
            // query or form is built.
            this.params.putAll(params);
        }
        return (R) this;
    }

    public R params(String key, Object value) {
        this.params.put(key, value);
        return (R) this;
    }

    public R timeout(long millis) {
        // Zero or less keeps the shared client's timeouts; a positive value replaces the read,
        // write and connect timeouts alike.
        this.timeout = millis;
        return (R) this;
    }

    /** The body, or null for GET and a DELETE without one. */
    protected abstract RequestBody generateRequestBody();

    /**
     * Sends the request on the io scheduler and emits the body: the text itself for String, else
     * the body parsed from JSON. A status outside 2xx ends in an {@link ApiException} holding the
     * status code.
     */
    public <T> Observable<T> execute(final Class<T> clazz) {
        return this.<T>execute((Type) clazz);
    }

    /**
     * Like {@link #execute(Class)}, with the result type read from the callback's type argument;
     * the callback runs on the main thread.
     */
    public <T> Disposable execute(final CallBack<T> callBack) {
        // Falls back to String when the callback's direct superclass carries no type argument; for
        // example, an anonymous subclass of CallBack<User> yields User.
        Type type = String.class;
        Type superType = callBack.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        // onStart runs on the calling thread before subscribing, so it fires even when the request
        // fails at once.
        callBack.onStart();
        // Errors reach the callback only after retries are used up, and always through
        // ApiException.handleException.
        return this.<T>execute(type)
                .compose(RxUtil.<T>io_main())
                .subscribe(callBack::onSuccess,
                        throwable -> callBack.onError(ApiException.handleException(throwable)),
                        callBack::onCompleted);
    }

    private <T> Observable<T> execute(final Type type) {
        final ILBaseApi api = ILBaseApi.getInstance();
        // fromCallable defers the call until subscription, and each resubscription from retryWhen
        // runs call again with a freshly built Request.
        Observable<T> observable = Observable.fromCallable(() -> this.<T>call(api, type));
        return observable
                .retryWhen(RxUtil.retry(api.getRetryCount(), api.getRetryDelay(), api.getRetryIncreaseDelay()))
                .subscribeOn(Schedulers.io());
    }

    private <T> T call(ILBaseApi api, Type type) throws IOException, ApiException {
        Request request = buildRequest(api);
        OkHttpClient client = api.getOkHttpClient();
        // newBuilder shares the base client's pool and interceptors; only this call sees the
        // changed timeouts.
        if (timeout > 0) {
            client = client.newBuilder()
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        Call call = client.newCall(request);
        // try-with-resources closes the Response and frees the connection, even when a non-2xx
        // status throws.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                if (api.isDebug()) {
                    Log.e(api.getTag(), method + " " + request.url() + " -> " + response.code());
                }
                throw new ApiException(response.code(), response.message());
            }
            ResponseBody body = response.body();
            // A missing body reads as empty text, and Gson returns null for empty input rather
            // than throwing.
            String text = body == null ? "" : body.string();
            // An identity check is enough because both entry points pass String.class itself.
            if (type == String.class) {
                return (T) text;
            }
            return new Gson().fromJson(text, type);
        }
    }

    protected Request buildRequest(ILBaseApi api) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
        HttpUrl url = HttpUrl.parse(api.resolveUrl(apiUrl));
        if (url == null) {
            throw new IllegalArgumentException("illegal url: " + apiUrl);
        }
        // Only GET and DELETE put parameters into the query; for POST and PUT they stay in params
        // for BodyRequest's form. Example: a=1 and b=null on a GET to /x give /x?a=1.
        if (!params.isEmpty() && ("GET".equals(method) || "DELETE".equals(method))) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            url = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(url);
        HttpHeaders all = new HttpHeaders();
        all.put(api.getCommonHeaders());
        all.put(headers);
        // builder.header replaces rather than appends, so each merged key is sent once.
        for (Map.Entry<String, String> entry : all.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        // The default User-Agent is added only when neither the common headers nor the request's
        // own headers set one.
        String userAgent = HttpHeaders.getUserAgent();
        if (!TextUtils.isEmpty(userAgent) && all.get("User-Agent") == null) {
            builder.header("User-Agent", userAgent);
        }
        // OkHttp rejects a null body for POST and PUT and a non-null body for GET, so each
        // subclass's body must match its method.
        builder.method(method, generateRequestBody());
        return builder.build();
    }
}
