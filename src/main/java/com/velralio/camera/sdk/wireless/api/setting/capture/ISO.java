/*
 * ISO capture setting named after its simple class name, with predefined values and an empty form
 * that a settings query fills in.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * ISO感度設定クラス
 * 
 */
public final class ISO extends CaptureSetting {
	/**
	 * Declared before the constants so the name is already set when they are constructed;
	 * getSimpleName isn't a compile-time constant, so in the other order the constants would get a
	 * null name.
	 */
	private static final String SETTING_NAME = ISO.class.getSimpleName();
	/** Auto */
	public static final ISO AUTO = new ISO("Auto");
	/** Auto Hi */
	public static final ISO AUTO_HI = new ISO("Auto Hi");
	/** 100 */
	public static final ISO ISO_100 = new ISO("100");

	/**
	 * Empty setting with a null value, meant to be passed to a settings query.
	 */
	public ISO() {
		super(SETTING_NAME);
	}

	/**
	 * Package-private, so only code in this package can make ISO settings with arbitrary value
	 * strings.
	 */
	ISO(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * ISO感度設定値クラス
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
