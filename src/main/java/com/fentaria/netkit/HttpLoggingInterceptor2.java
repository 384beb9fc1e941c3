/*
 * Logs each OkHttp request and response through two channels: a java.util.logging Logger that
 * writes only when debugEnabled is set, and Ilog under TAG, whose detail depends on the Level2
 * value. intercept reads the level once and skips all logging for NONE. Otherwise it logs the
 * request, times chain.proceed, and hands the response to logResponse, which reads the body and
 * returns a rebuilt response carrying the same text. Values of the Authorization,
 * X-TELVELIA-TOKEN, Cookie and Set-Cookie headers are masked wherever headers are printed, and
 * bodies are printed only when isPrintable accepts their media type.
 */
package com.fentaria.netkit;

import com.fentaria.loglib.Ilog;

import io.reactivex.annotations.NonNull;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

/**
 * An OkHttp interceptor which logs request and response information.
 */
public class HttpLoggingInterceptor2 implements Interceptor {
    public static final String TAG = "IMINetKit";
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * The Logger used to write debug log messages.
     */
    public final Logger logger;
    /**
     * Gates both log() and the stack traces in logError; Ilog output is written whatever this flag
     * holds.
     */
    public boolean debugEnabled = false;

    /**
     * The Level of verbosity used to log messages.
     */
    public enum Level2 {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request and response lines.
         */
        BASIC,

        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,

        /**
         * Logs request and response lines, their respective headers and bodies (if present).
         */
        BODY
    }

    /**
     * With this constructor debugEnabled stays false, so only the Ilog summaries appear.
     */
    public HttpLoggingInterceptor2(String moudle) {
        this.logger = Logger.getLogger(moudle);
    }

    public HttpLoggingInterceptor2(String moudle, boolean debug) {
        this.debugEnabled = debug;
        this.logger = Logger.getLogger(moudle);
    }

    public void log(String message) {
        if (debugEnabled) {
            logger.log(Level.INFO, message);
        }
    }

    /**
     * volatile so that a setLevel call on another thread is seen by the next intercept; the
     * default is the most detailed level.
     */
    public volatile Level2 level = Level2.BODY;

    /**
     * Change the level at which this interceptor logs.
     */
    public HttpLoggingInterceptor2 setLevel(Level2 level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        this.level = level;
        return this;
    }

    public Level2 getLevel() {
        return level;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws java.io.IOException {
        // Copied into a local so that a single call uses one level throughout, even if setLevel
        // runs meanwhile.
        Level2 level = this.level;

        Request request = chain.request();
        if (level == Level2.NONE) {
            return chain.proceed(request);
        }

        //request log
        logRequest(request, chain.connection());

        //executor request
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // A failed call is logged only in debug mode, then rethrown so the caller still
            // receives the original exception.
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        //response log
        return logResponse(response, tookMs);
    }

    public final void logRequest(Request request, Connection connection) {
        log("-------------------------------request info-------------------------------");
        boolean hasRequestBody = request.body() != null;
        String requestStartMessage;
        // The connection is null for application interceptors, so HTTP/1.1 is shown as the
        // protocol in that case.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        try {
            // The URL is percent-decoded for readability; a malformed escape throws and is caught
            // by the outer catch, which skips the rest of the request log.
            requestStartMessage =
                    "--> " + request.method() + ' ' + URLDecoder.decode(request.url().url().toString(), UTF8.name()) + ' '
                            + protocol;
            log(requestStartMessage);

            String headers = redactHeaders(request.headers());

            if (hasRequestBody && isPrintable(request.body().contentType())) {
                try {
                    Request copy = request.newBuilder().build();
                    Buffer buffer = new Buffer();
                    copy.body().writeTo(buffer);
                    MediaType contentType = copy.body().contentType();
                    Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
                    // The body is read in the content type's charset (UTF-8 by default) and then
                    // URL-decoded, so a form body such as "name=a+b%21" prints as "name=a b!".
                    String body = URLDecoder.decode(buffer.readString(charset), UTF8.name());
                    // BASIC logs only the start line, HEADERS adds the masked headers, and BODY or
                    // any other level adds the body and the headers.
                    if (level == Level2.BASIC) {
                        Ilog.i(TAG, String.format("%nrequest: %s", requestStartMessage));
                    } else if (level == Level2.HEADERS) {
                        Ilog.i(TAG, String.format("%nrequest: %s %nheader:%s", requestStartMessage, headers));
                    } else {
                        Ilog.i(TAG, String.format("%nrequest: %s %nbody:%s %n%s", requestStartMessage, body, headers));
                    }
                    log("\tbody:" + body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached for a missing body or a non-printable type such as multipart; a
                // placeholder text is logged instead of the body.
                Ilog.i(TAG, String.format("%nrequest: %s %nbody:%s %n%s", requestStartMessage,
                        "maybe [file part] , too large too print ," + "or no body , ignored!", headers));
                log("\tbody: maybe [file part] , too large too print ," + "or no body , ignored!");
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            log("--> END " + request.method());
        }
    }

    public final Response logResponse(Response response, long tookMs) {
        log("-------------------------------response info-------------------------------");
        Response.Builder builder = response.newBuilder();
        Response clone = builder.build();
        ResponseBody responseBody = clone.body();
        try {
            // Uses the request attached to the network response, so the headers printed are the
            // ones that went over the wire; if there is no network response, this throws and the
            // catch returns the response unchanged.
            Request responseRequest = response.networkResponse().request();
            Headers requestHeaders = responseRequest.headers();
            Headers responseHeaders = clone.headers();
            String responseStartMessage = "<-- " + clone.code()
                    + ' ' + clone.message()
                    + ' ' + URLDecoder.decode(clone.request().url().url().toString(), UTF8.name())
                    + " (" + tookMs + "ms）";
            log(responseStartMessage);
            log(" ");

            String traceId = null;
            // Header names are compared without case, and if the trace id header repeats, the last
            // value wins; it appears only in the BASIC summary.
            for (int i = 0, count = responseHeaders.size(); i < count; i++) {
                log("\t" + responseHeaders.name(i) + ": " + headerValue(responseHeaders, i));
                if ("x-veldevan-traceId".equalsIgnoreCase(responseHeaders.name(i))) {
                    traceId = responseHeaders.value(i);
                }
            }
            log(" ");

            for (int i = 0, count = requestHeaders.size(); i < count; i++) {
                log("\t" + requestHeaders.name(i) + ": " + headerValue(requestHeaders, i));
            }
            log(" ");

            // Responses with no body or a non-printable type are returned as received, so their
            // body is never read here.
            if (!HttpHeaders.hasBody(clone) || !isPrintable(responseBody.contentType())) {
                log("\tbody: maybe [file part] , too large too print ," + "or no body , ignored!");
                Ilog.i(TAG, String.format("%nresponse: %s %nbody:%s %nrequestHeaders%n%s%nheaders%n%s",
                        responseStartMessage, "maybe [file part] , too large too print ," + "or no body , ignored!",
                        redactHeaders(requestHeaders), redactHeaders(responseHeaders)));
                log(" ");
                return response;
            }
            // string() consumes the body, which is why a new ResponseBody is built from the same
            // text before the response is returned.
            String resp = responseBody.string();
            log("\tbody:" + resp);
            // BASIC and HEADERS shorten the log only for code 200; for example, BASIC with a 500
            // still logs the full body and both header sets.
            if (level == Level2.BASIC && clone.code() == 200) {
                Ilog.i(TAG, String.format("%nresponse: %s %nx-veldevan-traceId:%s", responseStartMessage, traceId));
            } else if (level == Level2.HEADERS && clone.code() == 200) {
                Ilog.i(TAG, String.format("%nresponse: %s %nheader%s", responseStartMessage, redactHeaders(responseHeaders)));
            } else {
                Ilog.i(TAG, String.format("%nresponse: %s %nbody:%s%nrequestHeaders%n%s%nheaders%n%s",
                        responseStartMessage, resp, redactHeaders(requestHeaders), redactHeaders(responseHeaders)));
            }

            ResponseBody body = ResponseBody.create(responseBody.contentType(), resp);
            return response.newBuilder().body(body).build();
        } catch (Exception e) {
            logError(e);
        } finally {
            log("<-- END HTTP");
        }

        // Reached only when the try block throws; the original response is returned.
        return response;
    }

    private static boolean isSensitiveHeader(String name) {
        // Matches four header names without regard to case.
        return "Authorization".equalsIgnoreCase(name)
                || "X-TELVELIA-TOKEN".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name)
                || "Set-Cookie".equalsIgnoreCase(name);
    }

    private static String headerValue(Headers headers, int index) {
        // Replaces the whole value with a fixed mask but keeps the header name, so the log still
        // shows which headers were sent.
        return isSensitiveHeader(headers.name(index)) ? "██" : headers.value(index);
    }

    private static String redactHeaders(Headers headers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, count = headers.size(); i < count; i++) {
            sb.append(headers.name(i)).append(": ").append(headerValue(headers, i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Null is not printable; any "text" type is printable; otherwise the subtype is matched by
     * substring, so application/json, application/vnd.api+json and application/xml pass while
     * multipart/form-data and image/png do not.
     */
    public static boolean isPrintable(MediaType mediaType) {
        if (mediaType == null) return false;
        if (mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype().toLowerCase();
        if (subtype.contains("x-www-form-urlencoded") || subtype.contains("json") || subtype.contains("xml") || subtype.contains("html"))
        {
            return true;
        }
        return false;
    }

    public void logError(Throwable ex) {
        if (debugEnabled) {
            ex.printStackTrace();
        }
    }
}
