/*
 * Runs a loopback HttpServer that answers every request with one line giving the method, the URI,
 * the X-Common, X-Own and User-Agent headers, and the body. Before each test it points the shared
 * ILBaseApi at that server. Each test builds a request with get, post, put or delete, runs it with
 * execute(...).blockingFirst(), and compares the echo, so one string checks URL joining, query
 * encoding, headers and body together. Paths containing "missing" get a 404 to drive the error
 * case.
 */
package com.veldevan.net;

import com.sun.net.httpserver.HttpServer;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.callback.CallBack;
import com.veldevan.net.exception.ApiException;
import com.veldevan.net.model.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app server's HTTP client against a loopback server that echoes what it gets: the path is
 * joined to the base URL, common and own headers and the User-Agent are sent, GET parameters go
 * into the query, POST/PUT bodies are JSON, a status outside 2xx is an error with its code.
 */
public class ILBaseApiTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String out = ex.getRequestMethod() + " " + ex.getRequestURI()
                    + " common=" + ex.getRequestHeaders().getFirst("X-Common")
                    + " own=" + ex.getRequestHeaders().getFirst("X-Own")
                    + " ua=" + ex.getRequestHeaders().getFirst("User-Agent")
                    + " body=" + body;
            // Every path gets 200 unless it contains "missing", which is how the delete test gets
            // its error status.
            int code = ex.getRequestURI().getPath().contains("missing") ? 404 : 200;
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            // The fixed body length is sent before the body, and close() then ends the exchange.
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/gw/";
        HttpHeaders.setUserAgent("unit-test-agent");
        // ILBaseApi.getInstance() is one shared object, so every test sets the base URL, common
        // header and retries again. Zero retries and zero delay make the 404 fail at once.
        ILBaseApi.getInstance().setBaseUrl(base).addCommonHeaders("X-Common", "c")
                .setRetryCount(0).setRetryDelay(0);
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndHeaders() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        String echo = ILBaseApi.get("/api/one").params(params)
                .headers(new HttpHeaders("X-Own", "o"))
                .execute(String.class).blockingFirst();
        // The query follows the LinkedHashMap's insertion order and encodes the space as %20. The
        // X-Own header goes only on this request, and a GET sends an empty body.
        assertEquals("GET /gw/api/one?a=1&b=x%20y common=c own=o ua=unit-test-agent body=", echo);
    }

    @Test
    public void postAndPutSendJson() {
        // "api/two" without a slash and "/api/one" with one both land under /gw/. own=null shows
        // that the previous test's per-request header did not carry over.
        String post = ILBaseApi.post("api/two").upJson("{\"k\":1}").execute(String.class).blockingFirst();
        assertEquals("POST /gw/api/two common=c own=null ua=unit-test-agent body={\"k\":1}", post);
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("z", true);
        // A full URL is used as it stands, and the map is sent as the JSON object {"z":true}.
        String put = ILBaseApi.put(base + "three").upObject(object).execute(String.class).blockingFirst();
        assertEquals("PUT /gw/three common=c own=null ua=unit-test-agent body={\"z\":true}", put);
    }

    @Test
    public void errorStatusBecomesApiException() {
        try {
            ILBaseApi.delete("missing").execute(String.class).blockingFirst();
            fail("404 must fail");
        } catch (RuntimeException e) {
            // blockingFirst rethrows an unchecked error as it is and wraps a checked one in a
            // RuntimeException, so the cause is checked whenever there is one.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            assertTrue(String.valueOf(cause), cause instanceof ApiException);
            // The HTTP status travels on the exception as its code.
            assertEquals(404, ((ILException) cause).getCode());
        }
    }

    @Test
    public void callbackTypeIsTakenFromTheCallback() {
        // the callback form delivers on the main thread, so only the request it builds is checked
        assertEquals(base + "api/x", ILBaseApi.getInstance().resolveUrl("/api/x"));
        assertEquals("http://other/y", ILBaseApi.getInstance().resolveUrl("http://other/y"));
        CallBack<String> callBack = new CallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String s) {
            }
        };
        // An anonymous subclass keeps String as its superclass's type argument, which reflection
        // reads back; this is how the callback form can learn the response type without being
        // told.
        assertEquals(String.class, ((java.lang.reflect.ParameterizedType) callBack.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0]);
    }
}
