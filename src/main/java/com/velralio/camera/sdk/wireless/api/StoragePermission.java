package com.velralio.camera.sdk.wireless.api;

/**
 * ストレージのアクセス権
 */
public enum StoragePermission {
	/**
	 * 読み書き可能
	 */
	READ_WRITE,
	/**
	 * 読み込みのみ
	 */
	READ,
	/**
	 * 不明
	 */
	UNKNOWN
}
