package com.velralio.camera.sdk.wireless.api;

import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * カメラデバイス
 * 
 * <PRE>
 * {@link CameraDeviceDetector#detect(DeviceInterface)}で取得します。<br>
 * </PRE>
 */
public interface CameraDevice {
	/**
	 * @return メーカー名
	 */
	String getManufacturer();

	/**
	 * @return モデル名
	 */
	String getModel();

	/**
	 * @return シリアル番号
	 */
	String getSerialNumber();

	/**
	 * @return ファームウェア・バージョン
	 */
	String getFirmwareVersion();

	/**
	 * カメラに接続します。
	 * 
	 * @param deviceInterface 接続インターフェース
	 * @return 応答
	 */
	Response connect(DeviceInterface deviceInterface);

	/**
	 * カメラから切断します。
	 * 
	 * @param deviceInterface 接続インターフェース
	 * @return 応答
	 */
	Response disconnect(DeviceInterface deviceInterface);

	/**
	 * @param deviceInterface 接続インターフェース
	 * @return 接続中の場合は{@code true}
	 */
	boolean isConnected(DeviceInterface deviceInterface);

	/**
	 * @return カメラの状態
	 */
	CameraStatus getStatus();

	/**
	 * @return カメラのストレージ一覧
	 */
	List<CameraStorage> getStorages();

	/**
	 * @return 全ストレージの画像一覧（新しい順）
	 */
	List<CameraImage> getImages();

	/**
	 * カメラの画像一覧を同期し、新たに保存された画像を通知します。
	 * 
	 * @return 応答
	 */
	Response listImages();

	/**
	 * カメラの画像一覧を同期し、返します。
	 * 
	 * @return 全ストレージの画像一覧（新しい順）
	 */
	List<CameraImage> retrieveImages();

	/**
	 * 画像データを取得し、出力ストリームへ書き込みます。
	 * 
	 * @param image 対象の画像
	 * @param outputStream 書き込み先
	 * @return 応答
	 * @throws IOException 書き込みに失敗した場合
	 */
	Response getImage(CameraImage image, OutputStream outputStream) throws IOException;

	/**
	 * サムネイルを取得し、出力ストリームへ書き込みます。
	 * 
	 * @param image 対象の画像
	 * @param outputStream 書き込み先
	 * @return 応答
	 * @throws IOException 書き込みに失敗した場合
	 */
	Response getThumbnail(CameraImage image, OutputStream outputStream) throws IOException;

	/**
	 * 現在のキャプチャメソッドで撮影を開始します。
	 * 
	 * @param withFocus 撮影前に合焦する場合は{@code true}
	 * @return 応答
	 */
	StartCaptureResponse startCapture(boolean withFocus);

	/**
	 * 撮影を停止します。
	 * 
	 * @return 応答
	 */
	Response stopCapture();

	/**
	 * 合焦します。
	 * 
	 * @return 応答
	 */
	Response focus();

	/**
	 * ライブビューを開始します。
	 * 
	 * @return 応答
	 */
	Response startLiveView();

	/**
	 * ライブビューを停止します。
	 * 
	 * @return 応答
	 */
	Response stopLiveView();

	/**
	 * 指定した撮影設定に現在値と利用可能値を格納します。
	 * 
	 * @param settings 取得する撮影設定のリスト
	 * @return 応答
	 */
	Response getCaptureSettings(List<CaptureSetting> settings);

	/**
	 * 撮影設定を変更します。
	 * 
	 * @param settings 変更する撮影設定のリスト
	 * @return 応答
	 */
	Response setCaptureSettings(List<CaptureSetting> settings);

	/**
	 * 指定したデバイス設定に現在値と利用可能値を格納します。
	 * 
	 * @param settings 取得するデバイス設定のリスト
	 * @return 応答
	 */
	Response getCameraDeviceSettings(List<CameraDeviceSetting> settings);

	/**
	 * デバイス設定を変更します。
	 * 
	 * @param settings 変更するデバイス設定のリスト
	 * @return 応答
	 */
	Response setCameraDeviceSettings(List<CameraDeviceSetting> settings);

	/**
	 * @param listener 追加するイベントリスナー
	 */
	void addEventListener(CameraEventListener listener);

	/**
	 * @param listener 削除するイベントリスナー
	 */
	void removeEventListener(CameraEventListener listener);
}
