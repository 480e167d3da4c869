/*
 * WLAN key setting. Unlike the preset settings, its public constructor takes any password string,
 * and the no-argument form creates the setting without a value.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

/**
 * WLANキー設定クラス
 * 
 */
public final class Key extends WLANSetting {
	private static final String SETTING_NAME = Key.class.getSimpleName();

	public Key() {
		super(SETTING_NAME);
	}

	public Key(String password) {
		super(SETTING_NAME, new Value(password));
	}

	/**
	 * WLANキー設定値クラス
	 */
	public static final class Value extends CameraDeviceSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
