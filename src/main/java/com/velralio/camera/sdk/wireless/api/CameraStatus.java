package com.velralio.camera.sdk.wireless.api;

/**
 * カメラの状態
 */
public interface CameraStatus {
	/**
	 * @return バッテリー残量
	 */
	int getBatteryLevel();

	/**
	 * @return 実行中または直近の撮影、未撮影の場合は{@code null}
	 */
	Capture getCurrentCapture();
}
