/*
 * Abstract base for the WLAN settings Channel, Key and SSID. It passes the name and value straight
 * to DeviceInterfaceSetting.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

/**
 * WLAN設定クラス
 * 
 */
public abstract class WLANSetting extends DeviceInterfaceSetting {
	protected WLANSetting(String name) {
		super(name);
	}

	protected WLANSetting(String name, Value value) {
		super(name, value);
	}
}
