/*
 * Sends shooting and focusing requests to the camera as HTTP POSTs through the shared
 * RestCameraClient. start picks the movie-start or the still-shoot request by capture method, stop
 * sends the finish request and then flags the device's current capture as stopped, and focus
 * reports the focused flag of the reply. Every request goes through post, so a reply that can't be
 * parsed or whose errCode isn't 200 ends as a RestCameraException.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CaptureState;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;

import java.io.IOException;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 撮影と合焦をカメラに要求する
 */
class ActionCapture {

    private static final Logger LOG = LoggerFactory.getLogger(ActionCapture.class);

    /** 静止画を撮影するAPIのURL */
    private static final String SHOOT_API_URL = "http://192.168.0.1/v1/camera/shoot";
    /** 動画撮影を開始するAPIのURL */
    private static final String SHOOT_START_API_URL = "http://192.168.0.1/v1/camera/shoot/start";
    /** 動画撮影を終了するAPIのURL */
    private static final String SHOOT_FINISH_API_URL = "http://192.168.0.1/v1/camera/shoot/finish";
    /** 合焦するAPIのURL */
    private static final String FOCUS_API_URL = "http://192.168.0.1/v1/lens/focus";

    private final ImplCameraDevice camera;

    ActionCapture(ImplCameraDevice camera, ImplCameraDeviceWifiAdapter adapter, Option option) {
        this.camera = camera;
    }

    /**
     * Starts a movie for CaptureMethod.MOVIE and shoots a still otherwise, also when the method is
     * null.
     */
    ImplCapture start(CaptureMethod method, boolean withFocus) throws IOException, RestCameraException {
        if (CaptureMethod.MOVIE.equals(method)) {
            post(SHOOT_START_API_URL, "");
        } else {
            // The still request's body tells the camera whether to focus first: af=on when
            // withFocus is true, af=off otherwise.
            post(SHOOT_API_URL, withFocus ? "af=on" : "af=off");
        }
        // The returned capture always starts in the EXECUTING state, whether a movie or a still
        // was requested.
        return new ImplCapture(CaptureState.EXECUTING, method, 1);
    }

    void stop(CaptureMethod method) throws IOException, RestCameraException {
        post(SHOOT_FINISH_API_URL, "");
        // Reached only after the finish request succeeded; when post throws, the current capture
        // keeps its stopped flag unchanged.
        ImplCapture currentCapture = camera.getStatus().getCurrentCapture();
        if (currentCapture != null) {
            currentCapture.setStopped(true);
        }
    }

    /**
     * Returns whether the camera focused.
     */
    boolean focus() throws IOException, RestCameraException {
        return post(FOCUS_API_URL, "").focused;
    }

    private BeanProps post(String url, String body) throws IOException, RestCameraException {
        BeanProps props = null;
        try {
            props = RestCameraClient.getInstance().doPost(url, body, BeanProps.class);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(url, -1);
        }

        // Any code other than 200 counts as refused; the camera's message is only logged, and the
        // exception carries the URL, the body and the code.
        if (props.errCode != 200) {
            LOG.debug("Refused " + url + " (" + props.errMsg + ")");
            throw new RestCameraException(url, body, props.errCode);
        }
        return props;
    }

    static class Option {
        private final boolean supportMovie;

        Option(boolean supportMovie) {
            this.supportMovie = supportMovie;
        }

        boolean isSupportMovie() {
            return supportMovie;
        }
    }
}
