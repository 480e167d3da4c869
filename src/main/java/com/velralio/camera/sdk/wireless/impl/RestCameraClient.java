/*
 * Sends the SDK's HTTP GET, PUT and POST requests and its WebSocket connection to the camera
 * through one shared OkHttp client, and maps JSON replies to beans with Jackson. GET replies are
 * cached per URL for a short time, and any PUT or POST empties that cache first. Every request is
 * built by request(), which swaps the fixed camera host for the camera.host system property, so
 * tests can point the SDK at a local server. One field tracks the current WebSocket call, which
 * startWebSocket sets and finishWebSocket cancels.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * カメラのREST APIとWebSocketにアクセスする
 * 
 * <PRE>
 * URLのホスト192.168.0.1は、システムプロパティcamera.hostがあればその値に置き換える。
 * </PRE>
 */
class RestCameraClient {

    private static final Logger LOG = LoggerFactory.getLogger(RestCameraClient.class);

    private static final RestCameraClient INSTANCE = new RestCameraClient();

    private static final String CAMERA_HOST = "192.168.0.1";

    /** キャッシュした応答を再利用する期間（ポーリング間隔） */
    private static final long CACHE_MSEC = 500;

    private static final int DEFAULT_CONNECT_TIMEOUT_SEC = 7;

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Ignores JSON properties that the bean has no field for, so replies with extra fields still
     * map instead of failing.
     */
    private static final ObjectMapper MAPPER =
        new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Keyed by the URL as given, before the host is replaced; a ConcurrentHashMap so that
     * concurrent callers can read and write it.
     */
    private final Map<String, CachedBody> cache = new ConcurrentHashMap<>();

    private volatile WebSocketCall webSocketCall;

    static RestCameraClient getInstance() {
        return INSTANCE;
    }

    /**
     * A JSON reply that comes with an HTTP error status is returned too; its errCode tells the
     * caller.
     */
    <T> T doGet(String url, Class<T> clazz, boolean useCache, int connectTimeoutSec, int readTimeoutSec)
        throws IOException {
        CachedBody cached = cache.get(url);
        // A body is reused only when the caller asks for it and it is younger than CACHE_MSEC. A
        // body stored at 1000 ms is reused by a call at 1499, while a call at 1500 fetches again,
        // since 500 is not below 500.
        if (useCache && cached != null && System.currentTimeMillis() - cached.time < CACHE_MSEC) {
            return toBean(cached.body, clazz);
        }
        // A fresh fetch overwrites the entry even when useCache is false, so a later cached call
        // can reuse it.
        String body = execute(withTimeouts(connectTimeoutSec, readTimeoutSec), request(url).build());
        cache.put(url, new CachedBody(body));
        return toBean(body, clazz);
    }

    <T> T doPut(String url, String body, Class<T> clazz) throws IOException {
        return toBean(send(request(url).put(RequestBody.create(FORM, body))), clazz);
    }

    <T> T doPost(String url, String body, Class<T> clazz) throws IOException {
        return toBean(send(request(url).post(RequestBody.create(FORM, body))), clazz);
    }

    /**
     * A change request makes the cached replies stale.
     */
    private String send(Request.Builder request) throws IOException {
        // Cleared before sending, so GETs made after the change fetch anew instead of reusing a
        // body read before it.
        cache.clear();
        return execute(client, request.build());
    }

    /**
     * The shared client with other timeouts; a timeout of 0 means no limit.
     */
    private OkHttpClient withTimeouts(int connectTimeoutSec, int readTimeoutSec) {
        // newBuilder shares the base client's connection pool and dispatcher, so these derived
        // clients are cheap and reuse connections.
        return client.newBuilder()
            .connectTimeout(connectTimeoutSec, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
            .build();
    }

    private static String execute(OkHttpClient client, Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            // string() reads the whole body into memory. The finally block closes the response
            // even when reading fails, which frees the connection.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * @param readTimeoutSec 0 for no limit
     * @throws RestCameraException on an HTTP error status
     */
    InputStream doGetStream(String url, int readTimeoutSec) throws IOException, RestCameraException {
        Response response =
            withTimeouts(DEFAULT_CONNECT_TIMEOUT_SEC, readTimeoutSec).newCall(request(url).build()).execute();
        // On a non-2xx status the body is read for an errCode and the response is closed; errCode
        // stays -1 when the body is not JSON. On success the stream stays open, and the caller
        // must close it to free the connection.
        if (!response.isSuccessful()) {
            int errCode = -1;
            try {
                errCode = toBean(response.body().string(), BeanProps.class).errCode;
            } catch (JSONException e) {
                LOG.debug("A response is not json format", e);
            } finally {
                response.close();
            }
            throw new RestCameraException(url, errCode, response.code());
        }
        return response.body().byteStream();
    }

    /**
     * @throws JSONException when the json is not JSON of the bean
     */
    static <T> T toBean(String json, Class<T> clazz) throws IOException {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            // org.json's JSONException is unchecked, so callers see parse failures as a runtime
            // exception, separate from IOException.
            throw new JSONException(e.getMessage(), e);
        }
    }

    void startWebSocket(String url, WebSocketListener listener, int connectTimeoutSec, int readTimeoutSec) {
        WebSocketCall call =
            WebSocketCall.create(withTimeouts(connectTimeoutSec, readTimeoutSec), request(url).build());
        // Stored before enqueue, so isRunWebSocket reports true as soon as the call starts, even
        // before the socket opens.
        webSocketCall = call;
        call.enqueue(listener);
    }

    /**
     * Cancelling the call closes the socket; the listener then gets onFailure.
     */
    void finishWebSocket() {
        // Read into a local and cleared first, so a second call finds null and does nothing.
        WebSocketCall call = webSocketCall;
        webSocketCall = null;
        if (call != null) {
            call.cancel();
        }
    }

    boolean isRunWebSocket() {
        return webSocketCall != null;
    }

    /**
     * The only place where the camera's address is replaced by the camera.host setting.
     */
    private static Request.Builder request(String url) {
        // The property is read on every request, so changing it between calls redirects later
        // requests. replace swaps every occurrence of the host string in the URL.
        return new Request.Builder().url(url.replace(CAMERA_HOST, System.getProperty("camera.host", CAMERA_HOST)));
    }

    private static final class CachedBody {
        /**
         * Set when the body is put into the cache, which happens after the fetch has finished.
         */
        private final long time = System.currentTimeMillis();
        private final String body;

        private CachedBody(String body) {
            this.body = body;
        }
    }
}
