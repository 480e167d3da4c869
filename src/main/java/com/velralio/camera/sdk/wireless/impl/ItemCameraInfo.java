/*
 * Holds identity and status details of the connected camera, filled by reading the properties
 * endpoint over HTTP. pull and pullWithShortTimeout fetch the properties through the shared
 * RestCameraClient and turn JSON parse failures and non-200 error codes into RestCameraException.
 * On success they hand the response to updateItems, which overwrites the fields. The getters,
 * isSameCameraInfo and compareFirmwareVersion only read what the last successful pull stored, so
 * before the first one the string getters return null.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * カメラ機能の個別情報
 */
class ItemCameraInfo {

    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(ItemCameraInfo.class);

    /** カメラから取得するAPIのURL */
    private static final String API_URL = "http://192.168.0.1/v1/props";

    /** カメラメーカー */
    private String manufacturer;
    /** カメラのモデル名 */
    private String model;
    /** カメラのシリアル番号 */
    private String serialNumber;
    /** ファームウェア・バージョン */
    private String firmwareVersion;

    /** 動画撮影中か否か */
    private volatile boolean capturingMovie;

    /**
     * Passed straight to doGet on every fetch; this class does not interpret it itself.
     */
    private boolean useCache = false;

    ItemCameraInfo(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * カメラ・メーカーを取得します。
     */
    String getManufacturer() {
        return manufacturer;
    }

    /**
     * カメラのモデル名を取得します。
     */
    String getModel() {
        return model;
    }

    /**
     * カメラのシリアル番号を取得します。
     */
    String getSerialNumber() {
        return serialNumber;
    }

    /**
     * ファームウェア・バージョンを取得します。
     */
    String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * 動画撮影中か否かを返します。
     */
    boolean isCapturingMovie() {
        return capturingMovie;
    }

    /**
     * カメラにアクセスして最新の情報に更新します。
     */
    void pull() throws IOException, RestCameraException {
        // カメラにアクセスする前に初期化
        BeanProps props = null;

        // カメラにアクセスして情報を取得
        try {
            // Only an errCode of 200 reaches updateItems. Any other code becomes a
            // RestCameraException carrying that code, and the fields keep their previous values.
            props = RestCameraClient.getInstance().doGet(API_URL, BeanProps.class, useCache, 7, 10);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(API_URL, -1);
        }

        // カメラにアクセス出来た場合
        if (props.errCode == 200) {
            // 更新
            updateItems(props);
        } else {
            throw new RestCameraException(API_URL, props.errCode);
        }
    }

    /**
     * 短いタイムアウト時間でカメラにアクセスし情報を更新します。<br>
     * 例外のハンドリングはpull()と同じ。
     */
    void pullWithShortTimeout() throws IOException, RestCameraException {
        // カメラにアクセスする前に初期化
        BeanProps props = null;

        // カメラにアクセスして情報を取得
        try {
            // Identical to pull except that 3 is passed to doGet where pull passes 7.
            props = RestCameraClient.getInstance().doGet(API_URL, BeanProps.class, useCache, 3, 10);
        } catch (JSONException e) {
            // JSONのパースエラーはエラーコード-1で返す
            throw new RestCameraException(API_URL, -1);
        }

        // カメラにアクセス出来た場合
        if (props.errCode == 200) {
            // 更新
            updateItems(props);
        } else {
            throw new RestCameraException(API_URL, props.errCode);
        }
    }

    /*=*====================================================================*=*
     * 内部メソッド
     *=*====================================================================*=*/

    /**
     * 受け取ったJSONから各アイテムを更新します。
     *
     * @param props カメラのJSONを構造体的に扱えるようにしたjavaオブジェクト
     */
    private void updateItems(BeanProps props) {
        // All fields are overwritten from the same response; nothing is merged with earlier
        // values.
        manufacturer = guessManufacturer(props);

        model = props.model;
        serialNumber = props.serialNo;
        firmwareVersion = props.firmwareVersion;

        // Only the exact string busy counts as capturing; any other value, including a missing
        // one, clears the flag. The field is volatile, so a reader on another thread sees the
        // latest write.
        if ("busy".equals(props.stateMovie)) {
            capturingMovie = true;
        } else {
            capturingMovie = false;
        }
    }

    /**
     * 引数で受け取った"カメラメーカ名"、"モデル名"、"シリアル番号"が、
     * このクラスのインスタンスが持っているものと同じ場合はtrueを返します。
     * @param manufacturer カメラメーカ名
     * @param model カメラモデル名
     * @param serialNumber シリアル番号
     * @return 引数で受け取った"カメラメーカ名"、"モデル名"、"シリアル番号"が、このクラスのインスタンスが持っているものと同じカメラ情報の場合はtrue、そうでない場合はfalse
     */
    @SuppressWarnings("nls")
    boolean isSameCameraInfo(String manufacturer, String model, String serialNumber) {
        // The arguments must be non-null because equals is called on them; stored fields that are
        // still null simply compare unequal.
        if (!manufacturer.equals(this.manufacturer)) {
            return false;
        }
        if (!model.equals(this.model)) {
            return false;
        }
        if (!serialNumber.equals(this.serialNumber)) {
            return false;
        }
        return true;
    }

    private String guessManufacturer(BeanProps props) {
        String model = props.model;
        // The manufacturer is derived rather than read from the camera: a model in the factory's
        // supported set gets a fixed maker string, and any other model gets UNKNOWN.
        if (ImplCameraDeviceWiFiAdapterFactory.SUPPORT_CAMERA.contains(model)) {
            return "RICOH IMAGING COMPANY, LTD.";
        }
        return "UNKNOWN";
    }

    /**
     * 引数のFirmwareのバージョンを比較します。
     * @param firmwareVersion 比較対象のバージョン文字列、「n.m」の形式（nもmも数字）
     * @return 自身の持つバージョンが引数のバージョンより大きい場合は1、同じ場合は0、小さい場合は-1
     * @throws IllegalStateException 自身の持つバージョンの形式が「n.m」でない場合
     * @throws IllegalArgumentException 引数のバージョンの形式が「n.m」でない場合
     */
    @SuppressWarnings("nls")
    int compareFirmwareVersion(String firmwareVersion) throws IllegalStateException, IllegalArgumentException {
        // split takes a regular expression, so the dot is quoted; unquoted, it would match every
        // character and leave no parts.
        String[] split = this.firmwareVersion.split(Pattern.quote("."));
        if (split.length != 2) {
            throw new IllegalStateException();
        }
        int myUpper = Integer.parseInt(split[0]);
        int myLower = Integer.parseInt(split[1]);
        split = firmwareVersion.split(Pattern.quote("."));
        if (split.length != 2) {
            throw new IllegalArgumentException();
        }
        int objUpper = Integer.parseInt(split[0]);
        int objLower = Integer.parseInt(split[1]);

        // Parts are compared as integers, not as text. For example, stored 1.10 against argument
        // 1.9 gives equal upper parts, then 10 > 9, so the result is 1. A non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        if (myUpper < objUpper) {
            return -1;
        }
        if (myUpper > objUpper) {
            return 1;
        }
        if (myLower == objLower) {
            return 0;
        }
        if (myLower < objLower) {
            return -1;
        }
        return 1;
    }
}
//End of File
