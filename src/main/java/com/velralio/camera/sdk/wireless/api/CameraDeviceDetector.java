/*
 * Builds the list of detected cameras from a single Wi-Fi detection run, so the returned list
 * holds at most one device and is empty when detection yields null.
 */
package com.velralio.camera.sdk.wireless.api;

import com.velralio.camera.sdk.wireless.impl.WiFiCameraDeviceDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * カメラデバイスを検出するクラス
 */
public final class CameraDeviceDetector {

	private CameraDeviceDetector() {
	}

	/**
	 * 指定したインターフェースで接続可能なカメラを検出します。
	 * 
	 * @param deviceInterface 接続インターフェース
	 * @return 検出したカメラのリスト、検出できない場合は空のリスト
	 */
	public static List<CameraDevice> detect(DeviceInterface deviceInterface) {
		List<CameraDevice> devices = new ArrayList<CameraDevice>();
		CameraDevice device = new WiFiDetector().detect();
		if (device != null) {
			devices.add(device);
		}
		return devices;
	}

	/**
	 * Overriding the protected detect() in a class of this package makes it callable from
	 * detect(DeviceInterface) here.
	 */
	private static final class WiFiDetector extends WiFiCameraDeviceDetector {
		@Override
		protected CameraDevice detect() {
			return super.detect();
		}
	}
}
