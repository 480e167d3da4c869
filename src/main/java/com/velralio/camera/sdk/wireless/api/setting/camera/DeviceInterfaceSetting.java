/*
 * Abstract middle layer for device interface settings such as WLANSetting. It passes the name and
 * value straight to CameraDeviceSetting.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

/**
 * デバイスインターフェース設定クラス
 * 
 */
public abstract class DeviceInterfaceSetting extends CameraDeviceSetting {
	protected DeviceInterfaceSetting(String name) {
		super(name);
	}

	protected DeviceInterfaceSetting(String name, Value value) {
		super(name, value);
	}
}
