package com.velralio.camera.sdk.wireless.api;

/**
 * 画像フォーマット
 */
public enum ImageFormat {
	/**
	 * 不明
	 */
	UNKNOWN,
	/**
	 * JPEG
	 */
	JPEG,
	/**
	 * TIFF
	 */
	TIFF,
	/**
	 * DPOF
	 */
	DPOF,
	/**
	 * PEF
	 */
	PEF,
	/**
	 * DNG
	 */
	DNG,
	/**
	 * MP4
	 */
	MP4,
	/**
	 * MOV
	 */
	MOV,
	/**
	 * AVI
	 */
	AVI
}
