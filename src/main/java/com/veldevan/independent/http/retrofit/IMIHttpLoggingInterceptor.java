/*
 * OkHttp interceptor that writes a text log of each request and response into a per-thread buffer
 * and collects request params into a per-thread map. After the response arrives it passes both to
 * the Logger, keyed by the original request URL. The level, read once per call, sets the detail;
 * NONE passes requests through untouched. At BODY a plain-text request body is stored under
 * "params", and the response body is buffered and read from a clone so the caller can still
 * consume it. If proceed throws, or the response charset is unsupported or its body is binary, the
 * method returns or rethrows before either Logger callback runs.
 */
package com.veldevan.independent.http.retrofit;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 打印日志，参考官方的
 */
public class IMIHttpLoggingInterceptor implements Interceptor {
    /**
     * Default charset when a body's content type names none.
     */
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    public enum Level {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request and response lines.
         * <p>
         * <p>Example:
         * <pre>{@code
         * --> POST /greeting http/1.1 (3-byte body)
         *
         * <-- 200 OK (22ms, 6-byte body)
         * }</pre>
         */
        BASIC,

        /**
         * Logs request and response lines and their respective headers.
         * <p>
         * <p>Example:
         * <pre>{@code
         * --> POST /greeting http/1.1
         * Host: example.com
         * Content-Type: plain/text
         * Content-Length: 3
         * --> END POST
         *
         * <-- 200 OK (22ms)
         * Content-Type: plain/text
         * Content-Length: 6
         * <-- END HTTP
         * }</pre>
         */
        HEADERS,
        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         * <p>
         * <p>Example:
         * <pre>{@code
         * --> POST /greeting http/1.1
         * Host: example.com
         * Content-Type: plain/text
         * Content-Length: 3
         *
         * Hi?
         * --> END GET
         *
         * <-- 200 OK (22ms)
         * Content-Type: plain/text
         * Content-Length: 6
         *
         * Hello!
         * <-- END HTTP
         * }</pre>
         */
        BODY
    }

    /**
     * Receives two callbacks per completed request, the text log first and then the params map,
     * both with the request URL.
     */
    public interface Logger {
        /**
         * 打印日志信息到控制台
         */
        void log(String message, String url);

        /**
         * 记录请求参数等信息
         */
        void log(Map<String, String> logMap, String url);

        /**
         * A {@link Logger} defaults output appropriate for the current platform.
         */
        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message, String url) {
                // Prints through OkHttp's platform logger at INFO; the default ignores the params
                // map.
                Platform.get().log(Platform.INFO, message, null);
            }

            @Override
            public void log(Map<String, String> logMap, String url) {

            }
        };

    }

    /**
     * Returns the thread's builder so callers can chain further appends on the same line.
     */
    private StringBuilder logAppend(String line) {
        StringBuilder builder = threadLogBuilder.get();
        builder.append(line);
        return builder;
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    private Map<String, String> logAppendMap(String key, String value) {
        HashMap<String, String> map = threadLogMap.get();
        map.put(key, value);
        return map;
    }

    /**
     * Writes the line break before the text, so each entry starts on a new line.
     */
    private void logAppend_r_n(String line) {
        logAppend("\r\n");
        logAppend(line);
    }

    public static final String LINE_BREAK = "\r\n";
    public static final String LOG_INFO_PARAMS = "params";//请求参数

    /**
     * Set once and called without a null check, so it must not be null.
     */
    private final Logger logger;

    /**
     * One buffer and one params map per thread, so concurrent requests never share them.
     */
    private final ThreadLocal<StringBuilder> threadLogBuilder = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * The Logger receives this same map instance, which is cleared on this thread's next call; a
     * receiver keeps a copy to hold the data.
     */
    private final ThreadLocal<HashMap<String, String>> threadLogMap = new ThreadLocal<HashMap<String, String>>() {
        @Override
        protected HashMap<String, String> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * Volatile so a level set on another thread is seen; intercept copies it into a local so one
     * call uses a single level throughout.
     */
    private volatile Level level = Level.NONE;

    public IMIHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public IMIHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * Change the level at which this interceptor logs.
     */
    public IMIHttpLoggingInterceptor setLevel(Level level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // This thread's state is reset at the start of every call, so output from the previous
        // request is discarded.
        StringBuilder logBuilder = threadLogBuilder.get();
        HashMap<String, String> logMap = threadLogMap.get();
        logBuilder.delete(0, logBuilder.length());
        logMap.clear();
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            // At NONE no text or params are gathered and the Logger is never called.
            return chain.proceed(request);
        }

        // BODY implies headers; HEADERS logs headers without bodies.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The connection is null for an application interceptor, as BaseNetHttpApi installs this
        // one, so the start line then shows HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        // Captured before proceeding, so the Logger key is the URL as requested even when the
        // response came from a redirected request.
        HttpUrl urlCopy = request.url();
        String requestStartMessage = "--> " + request.method() + ' ' + urlCopy + ' ' + protocol;
        if (!logHeaders && hasRequestBody) {
            // Content length can be -1 when the body's size is unknown.
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logAppend_r_n(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    // Appended without a line break, so the content type and length share the
                    // start of the headers block.
                    logAppend("Content-Type: ").append(requestBody.contentType()).append(" ");
                }
                if (requestBody.contentLength() != -1) {
                    logAppend_r_n("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            logAppend("headers:");
            // All request headers go on one line, separated by two spaces.
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logAppend(name).append(":").append(headers.value(i)).append("  ");
                }
            }

            if (!logBody || !hasRequestBody) {
                logAppend_r_n("--> END " + request.method());
            } else if (bodyEncoded(request.headers())) {
                logAppend_r_n("--> END " + request.method() + " (encoded body omitted)");
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a separate buffer, so the real request body is still
                // sent below.
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }

                //正式将请求参数写入
                logAppend_r_n("");
                // Only a plain-text body is stored in the params map; a binary body leaves the map
                // without a params entry.
                if (isPlaintext(buffer)) {
                    String params = buffer.readString(charset);
                    logAppend_r_n(LOG_INFO_PARAMS + ":" + params);
                    logAppendMap(LOG_INFO_PARAMS, params);
                    logAppend_r_n("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logAppend_r_n("--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The failure is written to the buffer and the exception rethrown, so neither Logger
            // callback runs for a failed call.
            logAppend_r_n("<-- HTTP FAILED: " + e);
            throw e;
        }
        // Measures the rest of the chain, including the network exchange.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // -1 means the server gave no length, shown as unknown-length.
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logAppend_r_n("<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url()
                + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                // Response headers also go on one line, separated by a space.
                logAppend(headers.name(i) + ": " + headers.value(i) + " ");
            }
            // HttpHeaders.hasBody is false, for example, for HEAD requests and 204 or 304
            // responses.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                logAppend_r_n("<-- END HTTP");
            } else if (bodyEncoded(response.headers())) {
                logAppend_r_n("<-- END HTTP (encoded body omitted)");
            } else {
                BufferedSource source = responseBody.source();
                // Buffering the whole body lets the log read a clone below while the caller still
                // gets the full stream.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        logAppend_r_n("");
                        logAppend_r_n("Couldn't decode the response body; charset is likely malformed.");
                        logAppend_r_n("<-- END HTTP");

                        // Returns before the Logger calls, so nothing is logged for this response.
                        return response;
                    }
                }

                if (!isPlaintext(buffer)) {
                    logAppend_r_n("");
                    logAppend_r_n("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    return response;
                }

                // Skipped only for a declared length of zero; an unknown length (-1) still prints
                // the body.
                if (contentLength != 0) {
                    logAppend_r_n("Response: ");
                    logAppend_r_n(buffer.clone().readString(charset));
                }

                // Reports the bytes actually buffered, which can differ from the declared length.
                logAppend_r_n("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }

        // Text first, then params, both keyed by the original request URL string.
        logger.log(logBuilder.toString(), urlCopy.toString());
        logger.log(logMap, urlCopy.toString());
        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and then checks up to 16 code points. A body starting with
            // a NUL byte is binary, while tabs and line breaks count as text.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // Also reached when the 64-byte sample ends inside a multi-byte character read within
            // the first 16 code points.
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        // A missing header or "identity" means not encoded; a value such as gzip means encoded.
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

}
