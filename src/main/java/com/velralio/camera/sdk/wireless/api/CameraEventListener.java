package com.velralio.camera.sdk.wireless.api;

/**
 * カメラで発生したイベントを受け取るリスナー
 * 
 * <PRE>
 * 必要なメソッドのみをオーバーライドしてください。<br>
 * オーバーライドしないメソッドは何もしません。<br>
 * </PRE>
 */
public abstract class CameraEventListener {
	/**
	 * カメラに画像が保存された時に呼ばれます。
	 * 
	 * @param sender イベントを送信したカメラ
	 * @param image 保存された画像
	 */
	public void imageStored(CameraDevice sender, CameraImage image) {
	}

	/**
	 * 撮影が完了した時に呼ばれます。
	 * 
	 * @param sender イベントを送信したカメラ
	 * @param capture 完了した撮影
	 */
	public void captureComplete(CameraDevice sender, Capture capture) {
	}

	/**
	 * ライブビューのフレームを受信した時に呼ばれます。
	 * 
	 * @param sender イベントを送信したカメラ
	 * @param liveViewFrame JPEG形式のフレーム
	 */
	public void liveViewFrameUpdated(CameraDevice sender, byte[] liveViewFrame) {
	}

	/**
	 * 接続中のカメラとの接続が失われた時に呼ばれます。
	 * 
	 * @param sender 接続が失われたカメラ
	 */
	public void deviceDisconnected(CameraDevice sender) {
	}
}
