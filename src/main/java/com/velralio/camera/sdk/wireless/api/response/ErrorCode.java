package com.velralio.camera.sdk.wireless.api.response;

/**
 * 応答エラーコード
 */
public enum ErrorCode {
	/**
	 * ネットワークの問題
	 */
	NETWORK_ERROR,
	/**
	 * カメラ未検出
	 */
	DEVICE_NOT_FOUND,
	/**
	 * 画像未検出
	 */
	IMAGE_NOT_FOUND,
	/**
	 * 無効な設定
	 */
	INVALID_SETTING,
	/**
	 * 無効な引数
	 */
	INVALID_ARGUMENT,
	/**
	 * 容量不足
	 */
	NO_SPACE,
	/**
	 * 処理が禁止されている
	 */
	FORBIDDEN,
	/**
	 * 詳細不明
	 */
	UNKNOWN_VALUE
}
