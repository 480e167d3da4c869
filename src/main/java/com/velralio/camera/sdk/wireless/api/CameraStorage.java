package com.velralio.camera.sdk.wireless.api;

import java.util.List;

/**
 * カメラのストレージ
 */
public interface CameraStorage {
	/**
	 * @return ストレージの識別子
	 */
	String getId();

	/**
	 * @return 使用可能な場合は{@code true}
	 */
	boolean isAvailable();

	/**
	 * @return 撮影可能残り枚数
	 */
	int getRemainingPictures();

	/**
	 * @return 画像一覧取得状態
	 */
	StorageListImagesState getListImagesState();

	/**
	 * @return ストレージ内の画像一覧（新しい順）
	 */
	List<CameraImage> getImages();

	/**
	 * @return アクセス権
	 */
	StoragePermission getPermission();

	/**
	 * @return ストレージの種類
	 */
	StorageType getType();
}
