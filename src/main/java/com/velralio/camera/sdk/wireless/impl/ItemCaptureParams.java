/*
 * Keeps the camera's capture settings in step with the camera over HTTP and presents the exposure
 * mode to callers as a CaptureMethod. pull reads the properties endpoint, converts the response
 * with RestCaptureSettingConverter, appends the derived CaptureMethod and records whether the
 * shoot mode is single. push works the other way: it turns a CaptureMethod back into an
 * ExposureMode and sends any StillImageCaptureFormat entries to the device-parameter endpoint
 * first. It then PUTs the rest to the camera-parameter endpoint and rebuilds the cached list from
 * the response. push edits the list it is given, so the caller's list is changed by the call.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.StillImageCaptureFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 撮影パラメータの個別情報
 */
class ItemCaptureParams {

    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(ItemCaptureParams.class);

    /** 撮影パラメータを取得するAPIのURL */
    static final String GET_PROPS_API_URL = "http://192.168.0.1/v1/props";
    /** 撮影パラメータを変更するAPIのURL */
    static final String SET_CAMERA_API_URL = "http://192.168.0.1/v1/params/camera";

    /**
     * Replaced wholesale by pull and push; volatile so other threads see the newest list
     * reference.
     */
    private volatile List<CaptureSetting> settings = new ArrayList<CaptureSetting>();

    private final RestCaptureSettingConverter converter;
    /**
     * When false, the CaptureMethod offered to callers gets no extra available values, and push
     * leaves any CaptureMethod in the list as it is.
     */
    private final boolean canMovie;
    private final boolean useCache;

    /** 撮影モード(shootMode)が"single"か否か */
    volatile boolean isShootModeSingle = false;

    /**
     * 設定値を変換する {@link RestCaptureSettingConverter} 指定して、クラスのインスタンスを作成します。<br>
     * @param converter Restful APIの設定値を本SDKの設定値に変換する {@link RestCaptureSettingConverter}
     */
    ItemCaptureParams(RestCaptureSettingConverter converter, boolean canMovie, boolean useCache) {
        this.converter = converter;
        this.canMovie = canMovie;
        this.useCache = useCache;
    }

    /**
     * カメラにアクセスして最新の情報に更新します。
     */
    void pull() throws IOException, RestCameraException {

        // カメラにアクセスする前に初期化
        BeanProps props = null;

        // カメラにアクセスして情報を取得
        try {
            props = RestCameraClient.getInstance().doGet(GET_PROPS_API_URL, BeanProps.class, useCache, 7, 10);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(GET_PROPS_API_URL, -1);
        }

        // カメラにアクセス出来た場合
        if (props.errCode == 200) {
            // 更新
            List<CaptureSetting> converted = converter.toCaptureSettingList(props);
            // Appends a CaptureMethod, derived from the exposure mode, to the list just converted;
            // push reverses this before sending. The list is published only when complete.
            this.changeExposureModeToCaptureMethod(converted);
            settings = converted;
        } else {
            throw new RestCameraException(GET_PROPS_API_URL, props.errCode);
        }

        // Reached only after a 200 response; any value other than the exact string single,
        // including a missing one, sets the flag to false.
        if ("single".equals(props.shootMode)) {
            isShootModeSingle = true;
        } else {
            isShootModeSingle = false;
        }

        return;
    }

    /**
     * カメラへ撮影設定のパラメータを反映します。
     * @param settings 反映する設定値リスト
     * @throws IOException
     * @throws RestCameraException
     */
    void push(List<CaptureSetting> settings) throws IOException, RestCameraException {
        // Order matters: CaptureMethod is swapped back to an ExposureMode before anything is sent,
        // then still-image formats are moved out, so the later createBody sees only entries for
        // the camera-parameter endpoint. If the device PUT fails, its exception stops push before
        // the second request.
        this.changeCaptureMethodToExposureMode(settings);
        this.pushForCameraDeviceSetting(settings);

        String body = createBody(settings);

        // An empty body skips the second request, and in that case the cached settings are not
        // refreshed either.
        if (body.isEmpty()) {
            return;
        }

        // カメラにアクセスする前に初期化
        BeanProps props = null;

        // カメラにアクセスして更新を要求
        try {
            props = RestCameraClient.getInstance().doPut(SET_CAMERA_API_URL, body, BeanProps.class);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(SET_CAMERA_API_URL, -1);
        }

        if (props.errCode == 200) {
            // The response replaces the cache, followed by the same CaptureMethod derivation that
            // pull performs.
            this.settings = converter.toCaptureSettingList(props);
            changeExposureModeToCaptureMethod(this.settings);
        } else {
            throw new RestCameraException(SET_CAMERA_API_URL, body, props.errCode);
        }
    }

    /**
     * Moves every StillImageCaptureFormat out of the given list into a separate one, removing it
     * from the caller's list, and sends those entries to the device-parameter endpoint defined in
     * ItemCameraParams.
     */
    private void pushForCameraDeviceSetting(List<CaptureSetting> settings) throws IOException, RestCameraException {
        List<CaptureSetting> settingsForCameraDeviceSetting = new ArrayList<CaptureSetting>();

        Iterator<CaptureSetting> iterator = settings.iterator();
        while (iterator.hasNext()) {
            CaptureSetting setting = iterator.next();
            if (setting instanceof StillImageCaptureFormat) {
                settingsForCameraDeviceSetting.add(setting);
                iterator.remove();
            }
        }

        String body = createBody(settingsForCameraDeviceSetting);

        if (body.isEmpty()) {
            return;
        }

        // カメラにアクセスする前に初期化
        BeanProps props = null;

        // カメラにアクセスして更新を要求
        try {
            props = RestCameraClient.getInstance().doPut(ItemCameraParams.SET_DEVICE_API_URL, body, BeanProps.class);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(ItemCameraParams.SET_DEVICE_API_URL, -1);
        }

        if (props.errCode != 200) {
            throw new RestCameraException(ItemCameraParams.SET_DEVICE_API_URL, body, props.errCode);
        }
    }

    /**
     * 送信用URLのボディ部を構築します。
     *
     * @param settings 設定値リスト
     * @return {@code String} ボディ部
     */
    private String createBody(List<CaptureSetting> settings) {

        StringBuilder body = new StringBuilder();

        for (CaptureSetting setting : settings) {
            // Uses the same key=value pairs joined by & as the device-parameter body; entries
            // whose class has no key are left out.
            String key = converter.toKey(setting.getClass());
            if (key != null) {
                body.append(key + "=" + converter.toValue(setting) + "&");
            }
        }

        if (body.length() > 0) {
            body.deleteCharAt(body.length() - 1);
        }

        return body.toString();
    }

    /**
     * 撮影パラメータの露出モードから動作モード(CaptureMethod)を作成し、リストに追加します。
     * @param list 変換元のパラメータリスト
     */
    private void changeExposureModeToCaptureMethod(List<CaptureSetting> list) {
        // 露出モードを取得
        ExposureMode em = null;
        // If the list holds several ExposureMode entries, the last one wins; with none, no
        // CaptureMethod is added.
        for (Iterator<CaptureSetting> i = list.iterator(); i.hasNext();) {
            CaptureSetting cs = i.next();
            if (cs instanceof ExposureMode) {
                em = (ExposureMode) cs;
            }
        }

        if (em == null) {
            return;
        }

        // 動作モードを変換
        CaptureMethod cm = new CaptureMethod();
        // The CaptureMethod value is taken from the entry in CAPTURE_METHOD_MAP for the exposure
        // mode found.
        CaptureSettingAccessor.getDefault().setValue( cm, ExposureMode.CAPTURE_METHOD_MAP.get(em).getValue() );

        // 動画撮影をサポートしているカメラの場合は動作モードの利用可能値に動画撮影を追加する
        if (canMovie) {
            // For a camera that supports movies, both STILL_IMAGE and MOVIE become selectable;
            // otherwise the available list stays as new CaptureMethod() creates it.
            cm.getAvailableSettings().add(CaptureMethod.STILL_IMAGE);
            cm.getAvailableSettings().add(CaptureMethod.MOVIE);
        }

        list.add(cm);
    }

    /**
     * 撮影パラメータから動作モード(CaptureMethod)を削除し、代わりに露出モードを作成します。
     * @param list 変換元のパラメータリスト
     */
    private void changeCaptureMethodToExposureMode(List<CaptureSetting> list) {
        if (!canMovie) {
            // 動画撮影をサポートしていないカメラの場合は何もしない
            return;
        }
        // 動作モードを取得
        CaptureMethod cm = null;
        // Every CaptureMethod is removed from the list, because the camera takes an exposure mode
        // instead; the last one found decides which mode is added.
        for (Iterator<CaptureSetting> i = list.iterator(); i.hasNext();) {
            CaptureSetting cs = i.next();
            if (cs instanceof CaptureMethod) {
                cm = (CaptureMethod) cs;
                i.remove();
            }
        }

        if (cm == null) {
            return;
        }

        // STILL_IMAGE maps to ExposureMode.STILL and MOVIE to ExposureMode.MOVIE; any other value
        // removes the CaptureMethod without adding a mode.
        if (cm.equals(CaptureMethod.STILL_IMAGE)) {
            list.add(ExposureMode.STILL);
        } else if (cm.equals(CaptureMethod.MOVIE)) {
            list.add(ExposureMode.MOVIE);
        }
    }

    /**
     * 撮影パラメータの情報を返します。
     * @return 撮影パラメータのリスト
     */
    List<CaptureSetting> getSettings() {
        return settings;
    }
}
//End of File
