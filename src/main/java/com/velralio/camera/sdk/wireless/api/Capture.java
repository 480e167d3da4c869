package com.velralio.camera.sdk.wireless.api;

import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;

/**
 * 撮影
 */
public interface Capture {
	/**
	 * @return 撮影の識別子
	 */
	String getId();

	/**
	 * @return 撮影状態
	 */
	CaptureState getState();

	/**
	 * @return キャプチャメソッド
	 */
	CaptureMethod getMethod();
}
