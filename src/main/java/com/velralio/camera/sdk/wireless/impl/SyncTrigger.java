/*
 * Runs the registered sync tasks on two triggers. Timer tasks repeat with a fixed 500 ms delay on
 * a three-thread scheduled pool. WebSocket tasks run whenever a change message's changed value
 * equals their getChanged(). Calls go init, then register*, then start, then destroy; init comes
 * first because it creates the executors and empties both lists. UpdateCameraImage tasks go to a
 * single-thread executor, so image syncs run one after another, and each also runs once when
 * start() is called. Other WebSocket tasks go to a cached pool.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同期タイミングを制御する<br>
 * 同期の契機は下記の2種類<br>
 * A. WebSocketで、カメラで発生する変更を検知 <br>
 * B. タイマーで定期的にポーリング <br>
 */
class SyncTrigger {
    static final private Logger LOG = LoggerFactory.getLogger(SyncTrigger.class);

    /** webSocketのTimeout */
    private static final int TIMEOUT_TERMINATE_SEC = 10;

    /** pollingする場合の間隔 */
    private static final int POLL_PROPS_TIME_MSEC = 500;

    /**
     * volatile so that executors replaced by init() are seen by the WebSocket listener thread,
     * which checks isShutdown before submitting.
     */
    private volatile ScheduledThreadPoolExecutor pollingService;

    // 最大スレッド数はデフォルトでMAX値になっているので、リソースが微妙
    private volatile ExecutorService webSocketService;

    // 画像同期専用
    private volatile ExecutorService imagesSyncService;

    private final RestCameraClient client;

    /**
     * Both lists are plain ArrayLists, iterated without locking by start() and by the listener
     * thread, so registration belongs before start().
     */
    private final List<Runnable> regRunnable;

    private final List<DetectableByWebSocket> regWebSocketable;

    {
        // Shared client; destroy() and onFailure() rely on its isRunWebSocket() state.
        client = RestCameraClient.getInstance();
        regRunnable = new ArrayList<>();
        regWebSocketable = new ArrayList<>();
    }

    /**
     * Makes new executors on every call, so a trigger can be started again after destroy(); it
     * also discards earlier registrations.
     */
    void init() {
        pollingService = new ScheduledThreadPoolExecutor(3);
        webSocketService = Executors.newCachedThreadPool();
        imagesSyncService = Executors.newSingleThreadExecutor();
        regRunnable.clear();
        regWebSocketable.clear();
    }

    void registerTimer(Runnable task) {
        regRunnable.add(task);
    }

    void registerWebSocket(DetectableByWebSocket task) {
        regWebSocketable.add(task);
    }

    boolean start() {
        // Image tasks get an initial run at once, without waiting for a change message.
        for (final DetectableByWebSocket task : regWebSocketable) {
            if (task instanceof UpdateCameraImage) {
                imagesSyncService.execute(task);
            }
        }
        // The socket is opened only when at least one task waits on it; TIMEOUT_TERMINATE_SEC and
        // 0 are passed to the client as given.
        if (!regWebSocketable.isEmpty()) {
            client.startWebSocket(
                    "ws://192.168.0.1/v1/changes",
                    new CameraWebSocketListener(),
                    TIMEOUT_TERMINATE_SEC, 0);
        }

        // Fixed delay means each run starts 500 ms after the previous one ends, so a slow task
        // never overlaps itself. The first run starts 500 ms after start().
        for (Runnable task : regRunnable) {
            pollingService.scheduleWithFixedDelay(task, POLL_PROPS_TIME_MSEC,
                    POLL_PROPS_TIME_MSEC, TimeUnit.MILLISECONDS);
        }

        return true;
    }

    /**
     * The executors are stopped before the socket is closed; after that, onMessage sees isShutdown
     * and stops submitting.
     */
    void destroy() {
        terminate(pollingService);
        terminate(webSocketService);
        terminate(imagesSyncService);
        if (client.isRunWebSocket()) {
            LOG.debug("Terminate webSocket");
            client.finishWebSocket();
        }
    }

    /**
     * ExecutorServiceの終了処理をカプセル化した共通関数
     * 
     * @param executor 終了するExecutorService
     */
    private void terminate(ExecutorService executor) {
        // Two stages: shutdown() with up to 5 s to finish, then shutdownNow() (which interrupts
        // workers) with up to 5 more seconds, so a call can block about 10 s. An executor that is
        // already shut down returns at once.
        if (!executor.isShutdown()) {
            LOG.debug("Start to terminate "
                    + executor.getClass().getSimpleName());
            executor.shutdown();

            try {
                // The terminate should be completed in 5 seconds.
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                    if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                        // このままだと、破棄されない
                        LOG.warn("Timeout terminate "
                                + executor.getClass().getSimpleName());
                    }
                }
            } catch (InterruptedException e) {
                LOG.warn("Failed to terminate "
                        + executor.getClass().getSimpleName(), e);
                // Forces the stop and restores the caller's interrupt flag, so code further up
                // still sees the interruption.
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            LOG.debug("Finish to terminate "
                    + executor.getClass().getSimpleName());
        }
    }

    private class CameraWebSocketListener implements WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LOG.debug("WebSocket(Open)");
        }

        @Override
        public void onFailure(IOException e, Response response) {

            // Reconnects only while the client reports the socket running, and attaches a new
            // listener each time.
            if (client.isRunWebSocket()) {
                LOG.warn("WebSocket(Failure)", e);
                LOG.debug("Restart WebSocket");
                client.finishWebSocket();
                client.startWebSocket(
                        "ws://192.168.0.1/v1/changes",
                        new CameraWebSocketListener(),
                        TIMEOUT_TERMINATE_SEC, 0);
            }

        }

        @Override
        public void onMessage(ResponseBody message) throws IOException {
            // string() consumes the body, so it is read exactly once here.
            String body = message.string();

            // error response handling.
            BeanChanges changes = null;
            try {
                changes = RestCameraClient.toBean(body, BeanChanges.class);
            } catch (JSONException e) {
                LOG.warn("A response is not json format", e);
                return;
            } catch (IOException e) {
                LOG.warn("Failed to read a response.", e);
                return;
            }

            // getChanged() is the receiver of equals, so a message without a changed value matches
            // no task. Several tasks may share a topic, and each matching one is submitted.
            for (final DetectableByWebSocket task : regWebSocketable) {
                if (task.getChanged().equals(changes.changed)) {
                    if (task instanceof UpdateCameraImage) {
                        // execute() on a shut-down pool would be rejected, so tasks are submitted
                        // only while the pool is still open.
                        if (!imagesSyncService.isShutdown()) {
                            imagesSyncService.execute(task);
                        }
                    } else {
                        if (!webSocketService.isShutdown()) {
                            webSocketService.execute(task);
                        }
                    }
                }
            }
        }

        @Override
        public void onPong(Buffer payload) {
            LOG.debug("WebSocket(Pong)");
        }

        @Override
        public void onClose(int code, String reason) {
            LOG.debug("WebSocket(Close)" + reason + "(" + code + ")");
        }

    }

    /**
     * A task reached through change messages: getChanged() names its topic, and
     * runReturningResult() is a synchronous run that reports success.
     */
    interface DetectableByWebSocket extends Runnable {

        String getChanged();

        boolean runReturningResult();
    }
}
