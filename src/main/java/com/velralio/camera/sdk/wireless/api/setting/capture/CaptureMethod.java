/*
 * Capture method setting limited to two constants, still image and movie, which store the strings
 * "StillImage" and "Movie". The string constructor is package-private, so outside code can use
 * only these or the no-argument form.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * キャプチャメソッド設定クラス
 * 
 */
public final class CaptureMethod extends CaptureSetting {
	private static final String SETTING_NAME = CaptureMethod.class.getSimpleName();
	/** 静止画 */
	public static final CaptureMethod STILL_IMAGE = new CaptureMethod("StillImage");
	/** 動画 */
	public static final CaptureMethod MOVIE = new CaptureMethod("Movie");

	public CaptureMethod() {
		super(SETTING_NAME);
	}

	CaptureMethod(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * 内部保持データのValue部分（キャプチャ設定値クラス）
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
