package com.velralio.camera.sdk.wireless.api;

/**
 * 画像の種類
 */
public enum ImageType {
	/**
	 * 不明
	 */
	UNKNOWN,
	/**
	 * 静止画
	 */
	STILL_IMAGE,
	/**
	 * 動画
	 */
	MOVIE
}
