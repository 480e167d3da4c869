package com.velralio.camera.sdk.wireless.api;

/**
 * ストレージの画像一覧取得状態
 */
public enum StorageListImagesState {
	/**
	 * 未取得
	 */
	NOT_LISTED,
	/**
	 * 取得中
	 */
	LISTING,
	/**
	 * 取得待ち
	 */
	PENDING,
	/**
	 * 取得済み
	 */
	LISTED,
	/**
	 * 取得中断
	 */
	INTERRUPTED
}
