package com.velralio.camera.sdk.wireless.api;

/**
 * ストレージの種類
 */
public enum StorageType {
	/**
	 * 取り外し可能なストレージ
	 */
	REMOVABLE_RAM,
	/**
	 * 内蔵ストレージ
	 */
	FIXED_RAM
}
