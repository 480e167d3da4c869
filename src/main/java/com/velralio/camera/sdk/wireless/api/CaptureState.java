package com.velralio.camera.sdk.wireless.api;

/**
 * 撮影状態
 */
public enum CaptureState {
	/**
	 * 撮影中
	 */
	EXECUTING,
	/**
	 * 撮影完了
	 */
	COMPLETE,
	/**
	 * 不明
	 */
	UNKNOWN
}
