/*
 * Keeps the camera's device-level settings in step with the camera over HTTP. pull reads the
 * properties endpoint and replaces the cached list with what the RestCameraSettingConverter
 * produces. push uses the same converter to encode the given settings into a key=value body and
 * sends it with a PUT to the device-parameter endpoint. getSettings returns whatever list the
 * latest successful pull stored, which starts as an empty list.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * カメラ・パラメータの個別情報
 */
class ItemCameraParams {

    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(ItemCameraParams.class);

    /** カメラ・パラメータを取得するAPIのURL */
    static final String GET_PROPS_API_URL = "http://192.168.0.1/v1/props";
    /** カメラ・パラメータを変更するAPIのURL */
    static final String SET_DEVICE_API_URL = "http://192.168.0.1/v1/params/device";

    /**
     * Replaced wholesale by pull rather than edited, and volatile so readers on other threads see
     * the newest list reference; getSettings hands out this list object itself.
     */
    private volatile List<CameraDeviceSetting> settings = new ArrayList<CameraDeviceSetting>();

    private final RestCameraSettingConverter converter;
    private final boolean useCache;

    /**
     * 設定値を変換する {@link RestCameraSettingConverter} 指定して、クラスのインスタンスを作成します。<br>
     * @param converter Restful APIの設定値を本SDKの設定値に変換する {@link RestCameraSettingConverter}
     */
    ItemCameraParams(RestCameraSettingConverter converter, boolean useCache) {
        this.converter = converter;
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
            try {
                // A ParseException from conversion is reported as error code -2, alongside -1 for
                // JSON parse errors and the camera's own code otherwise; the stored list changes
                // only on success.
                settings = converter.toCameraSettingList(props);
            } catch (ParseException e) {
                throw new RestCameraException(GET_PROPS_API_URL, -2);
            }
        } else {
            throw new RestCameraException(GET_PROPS_API_URL, props.errCode);
        }

        return;
    }

    /**
     * カメラへ共通設定のパラメータを反映します。
     * @param setting 反映する設定値リスト
     * @throws IOException
     * @throws RestCameraException
     */
    void push(List<CameraDeviceSetting> setting) throws IOException, RestCameraException {

        String body = createBody(setting);

        // When no setting maps to a key, no request is made at all.
        if (body.isEmpty()) {
            return;
        }

        // カメラにアクセスする前に初期化
        BeanProps props = null;

        // カメラにアクセスして更新を要求
        try {
            props = RestCameraClient.getInstance().doPut(SET_DEVICE_API_URL, body, BeanProps.class);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(SET_DEVICE_API_URL, -1);
        }

        // The success response is not used to refresh the cached settings; a later pull is needed
        // to see the camera's new state.
        if (props.errCode != 200) {
            throw new RestCameraException(SET_DEVICE_API_URL, body, props.errCode);
        }
    }

    /**
     * 送信用URLのボディ部を構築します。
     *
     * @param settings 設定値リスト
     * @return {@code String} ボディ部
     */
    private String createBody(List<CameraDeviceSetting> settings) {

        StringBuilder body = new StringBuilder();

        for (CameraDeviceSetting setting : settings) {
            // Settings whose class has no key in the converter are skipped. For example, two
            // mapped settings with keys a and b and values x and y produce a=x&b=y once the
            // trailing ampersand is dropped.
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
     * カメラ・パラメータの情報を返します。
     * @return カメラ・パラメータのリスト
     */
    List<CameraDeviceSetting> getSettings() {
        return settings;
    }
}
//End of File
