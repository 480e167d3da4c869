/*
 * WLAN SSID setting. Its public constructor takes any SSID string, and the no-argument form
 * creates the setting without a value.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

/**
 * WLANSSID設定クラス
 * 
 */
public final class SSID extends WLANSetting {
	private static final String SETTING_NAME = SSID.class.getSimpleName();

	public SSID() {
		super(SETTING_NAME);
	}

	public SSID(String ssid) {
		super(SETTING_NAME, new Value(ssid));
	}

	/**
	 * WLANSSID設定値クラス
	 */
	public static final class Value extends CameraDeviceSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
