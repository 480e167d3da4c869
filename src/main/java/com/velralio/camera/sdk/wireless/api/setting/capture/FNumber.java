/*
 * Aperture setting offered as a fixed list of constants, each holding its value as a string.
 * Values below 10 have one decimal place, as in "0.5" and "9.5". Values from 10 up are whole
 * numbers without a decimal point, from "10" to "256". Names follow the strings: F5_6 holds "5.6"
 * and F128 holds "128". The list is not evenly spaced; it skips values such as 1.5 and 3.0. The
 * string constructor is package-private, so outside code can use only these constants or the
 * no-argument form.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * 絞り（Ｆ値）設定クラス
 * 
 */
public final class FNumber extends CaptureSetting {
	private static final String SETTING_NAME = FNumber.class.getSimpleName();
	/**
	 * NULL holds the four-letter text "null" and not a Java null. Like every other constant, it
	 * has a real Value.
	 */
	public static final FNumber NULL = new FNumber("null");
	/**
	 * F0_5 to F9_5 keep one decimal place, so 1.0 is stored as "1.0", not "1".
	 */
	public static final FNumber F0_5 = new FNumber("0.5");
	public static final FNumber F0_7 = new FNumber("0.7");
	public static final FNumber F0_8 = new FNumber("0.8");
	public static final FNumber F0_9 = new FNumber("0.9");
	public static final FNumber F1_0 = new FNumber("1.0");
	public static final FNumber F1_1 = new FNumber("1.1");
	public static final FNumber F1_2 = new FNumber("1.2");
	public static final FNumber F1_3 = new FNumber("1.3");
	public static final FNumber F1_4 = new FNumber("1.4");
	public static final FNumber F1_6 = new FNumber("1.6");
	public static final FNumber F1_7 = new FNumber("1.7");
	public static final FNumber F1_8 = new FNumber("1.8");
	public static final FNumber F1_9 = new FNumber("1.9");
	public static final FNumber F2_0 = new FNumber("2.0");
	public static final FNumber F2_2 = new FNumber("2.2");
	public static final FNumber F2_4 = new FNumber("2.4");
	public static final FNumber F2_5 = new FNumber("2.5");
	public static final FNumber F2_8 = new FNumber("2.8");
	public static final FNumber F3_2 = new FNumber("3.2");
	public static final FNumber F3_3 = new FNumber("3.3");
	public static final FNumber F3_5 = new FNumber("3.5");
	public static final FNumber F4_0 = new FNumber("4.0");
	public static final FNumber F4_5 = new FNumber("4.5");
	public static final FNumber F4_8 = new FNumber("4.8");
	public static final FNumber F5_0 = new FNumber("5.0");
	public static final FNumber F5_6 = new FNumber("5.6");
	public static final FNumber F6_3 = new FNumber("6.3");
	public static final FNumber F6_7 = new FNumber("6.7");
	public static final FNumber F7_1 = new FNumber("7.1");
	public static final FNumber F8_0 = new FNumber("8.0");
	public static final FNumber F9_0 = new FNumber("9.0");
	public static final FNumber F9_5 = new FNumber("9.5");
	/**
	 * From here on the strings drop the decimal point: F10 holds "10", not "10.0".
	 */
	public static final FNumber F10 = new FNumber("10");
	public static final FNumber F11 = new FNumber("11");
	public static final FNumber F13 = new FNumber("13");
	public static final FNumber F14 = new FNumber("14");
	public static final FNumber F16 = new FNumber("16");
	public static final FNumber F18 = new FNumber("18");
	public static final FNumber F19 = new FNumber("19");
	public static final FNumber F20 = new FNumber("20");
	public static final FNumber F22 = new FNumber("22");
	public static final FNumber F25 = new FNumber("25");
	public static final FNumber F27 = new FNumber("27");
	public static final FNumber F29 = new FNumber("29");
	public static final FNumber F32 = new FNumber("32");
	public static final FNumber F36 = new FNumber("36");
	public static final FNumber F38 = new FNumber("38");
	public static final FNumber F40 = new FNumber("40");
	public static final FNumber F45 = new FNumber("45");
	public static final FNumber F51 = new FNumber("51");
	public static final FNumber F54 = new FNumber("54");
	public static final FNumber F57 = new FNumber("57");
	public static final FNumber F64 = new FNumber("64");
	public static final FNumber F72 = new FNumber("72");
	public static final FNumber F76 = new FNumber("76");
	public static final FNumber F80 = new FNumber("80");
	/**
	 * F80 and F81 are separate constants with different strings, "80" and "81".
	 */
	public static final FNumber F81 = new FNumber("81");
	public static final FNumber F90 = new FNumber("90");
	public static final FNumber F107 = new FNumber("107");
	public static final FNumber F128 = new FNumber("128");
	public static final FNumber F180 = new FNumber("180");
	public static final FNumber F256 = new FNumber("256");

	/**
	 * Creates the setting without a value, as used when reading the current aperture.
	 */
	public FNumber() {
		super(SETTING_NAME);
	}

	/**
	 * Any string is stored unchecked; only this package can create apertures beyond the listed
	 * constants.
	 */
	FNumber(String fNumber) {
		super(SETTING_NAME, new Value(fNumber));
	}

	/**
	 * Ｆ値設定値クラス
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			// The private constructor means only FNumber can build this Value.
			super(value);
		}
	}
}
