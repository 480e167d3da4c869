package com.velralio.camera.sdk.wireless.api;

/**
 * カメラとの接続インターフェース
 */
public enum DeviceInterface {
	/**
	 * 無線LAN
	 */
	WLAN
}
