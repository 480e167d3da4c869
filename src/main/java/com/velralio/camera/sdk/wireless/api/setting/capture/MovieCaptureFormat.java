/*
 * Movie recording format setting, carrying its class's simple name and a string value; the public
 * constructor gives an unfilled setting, and the constants are the preset values.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * 動画記録フォーマット設定クラス
 * 
 */
public final class MovieCaptureFormat extends CaptureSetting {
	/**
	 * Must precede the constants, which read it while they are constructed during class
	 * initialization.
	 */
	private static final String SETTING_NAME = MovieCaptureFormat.class.getSimpleName();
	/** HD 50p */
	public static final MovieCaptureFormat HD50P = new MovieCaptureFormat("HD 50p");
	/** HD 60p */
	public static final MovieCaptureFormat HD60P = new MovieCaptureFormat("HD 60p");

	/**
	 * Creates a setting whose value is null until it is filled by a settings query.
	 */
	public MovieCaptureFormat() {
		super(SETTING_NAME);
	}

	/**
	 * Only code in this package can wrap an arbitrary string as a format value.
	 */
	MovieCaptureFormat(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * 動画記録フォーマット設定値クラス
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
