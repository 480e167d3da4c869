/*
 * Still image size setting named after its simple class name, with preset values L and M and an
 * empty form for reading the current value.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * 静止画記録サイズ設定クラス
 * 
 */
public final class StillImageCaptureFormat extends CaptureSetting {
	/**
	 * Initialized ahead of the constants so that each of them gets this name rather than null.
	 */
	private static final String SETTING_NAME = StillImageCaptureFormat.class.getSimpleName();
	/** L */
	public static final StillImageCaptureFormat L = new StillImageCaptureFormat("L");
	/** M */
	public static final StillImageCaptureFormat M = new StillImageCaptureFormat("M");

	/**
	 * Empty setting with no value, to be filled in by a settings query.
	 */
	public StillImageCaptureFormat() {
		super(SETTING_NAME);
	}

	/**
	 * Package-private constructor behind the constants; the Value wrapper's own constructor is
	 * reachable only from this class.
	 */
	StillImageCaptureFormat(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * 静止画記録サイズ設定値クラス
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
