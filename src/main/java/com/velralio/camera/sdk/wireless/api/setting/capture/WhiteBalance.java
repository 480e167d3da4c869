/*
 * White balance setting, using its simple class name as the setting name, with preset values and
 * an unfilled form for queries.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * ホワイトバランス設定クラス
 * 
 */
public final class WhiteBalance extends CaptureSetting {
	/**
	 * Placed before the constants, which need this name to be set already while they are built.
	 */
	private static final String SETTING_NAME = WhiteBalance.class.getSimpleName();
	/** Auto */
	public static final WhiteBalance AUTO = new WhiteBalance("Auto");
	/** Multi Auto */
	public static final WhiteBalance MULTI_AUTO = new WhiteBalance("Multi Auto");

	/**
	 * Creates a setting with a null value, to be filled by a settings query.
	 */
	public WhiteBalance() {
		super(SETTING_NAME);
	}

	/**
	 * Lets code in this package build white balance settings from value strings.
	 */
	WhiteBalance(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * ホワイトバランス設定値クラス
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
