/*
 * WLAN channel setting whose usable values are the constants N0 to N11, each holding its number as
 * a decimal string. The string constructor is package-private, so outside code can use only these
 * constants or the no-argument form.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

/**
 * チャンネル設定クラス
 * 
 */
public final class Channel extends WLANSetting {
	private static final String SETTING_NAME = Channel.class.getSimpleName();
	/** 0 */
	public static final Channel N0 = new Channel("0");
	/** 1 */
	public static final Channel N1 = new Channel("1");
	/** 2 */
	public static final Channel N2 = new Channel("2");
	/** 3 */
	public static final Channel N3 = new Channel("3");
	/** 4 */
	public static final Channel N4 = new Channel("4");
	/** 5 */
	public static final Channel N5 = new Channel("5");
	/** 6 */
	public static final Channel N6 = new Channel("6");
	/** 7 */
	public static final Channel N7 = new Channel("7");
	/** 8 */
	public static final Channel N8 = new Channel("8");
	/** 9 */
	public static final Channel N9 = new Channel("9");
	/** 10 */
	public static final Channel N10 = new Channel("10");
	/** 11 */
	public static final Channel N11 = new Channel("11");

	/**
	 * Creates the setting without a value, as used when reading the current channel.
	 */
	public Channel() {
		super(SETTING_NAME);
	}

	/**
	 * Any string is accepted here, so only code in this package can create channels beyond N0 to
	 * N11.
	 */
	Channel(String val) {
		super(SETTING_NAME, new Value(val));
	}

	/**
	 * チャンネル設定値クラス
	 */
	public static final class Value extends CameraDeviceSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
