/*
 * Exposure compensation setting offered as 41 constants from -5.0 to 5.0. Each whole step is split
 * into .3, .5 and .7, so the list mixes third steps and half steps: -5.0, -4.7, -4.5, -4.3, -4.0
 * and so on. Every string has one decimal place. Negative values have a leading minus, positive
 * values have no plus sign, and zero is "0.0". Names follow the strings: EC_NEGATIVE4_7 holds
 * "-4.7" and EC4_7 holds "4.7". The string constructor is package-private, so these constants and
 * the no-argument form are all that outside code can create.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * 露光補正設定クラス
 * 
 * 
 */
public final class ExposureCompensation extends CaptureSetting {
	/**
	 * The simple class name is used as the setting name, so renaming the class changes what the
	 * setting is called.
	 */
	private static final String SETTING_NAME = ExposureCompensation.class.getSimpleName();
	/** -5.0 */
	public static final ExposureCompensation EC_NEGATIVE5_0 = new ExposureCompensation("-5.0");
	/** -4.7 */
	public static final ExposureCompensation EC_NEGATIVE4_7 = new ExposureCompensation("-4.7");
	/** -4.5 */
	public static final ExposureCompensation EC_NEGATIVE4_5 = new ExposureCompensation("-4.5");
	/** -4.3 */
	public static final ExposureCompensation EC_NEGATIVE4_3 = new ExposureCompensation("-4.3");
	/** -4.0 */
	public static final ExposureCompensation EC_NEGATIVE4_0 = new ExposureCompensation("-4.0");
	/** -3.7 */
	public static final ExposureCompensation EC_NEGATIVE3_7 = new ExposureCompensation("-3.7");
	/** -3.5 */
	public static final ExposureCompensation EC_NEGATIVE3_5 = new ExposureCompensation("-3.5");
	/** -3.3 */
	public static final ExposureCompensation EC_NEGATIVE3_3 = new ExposureCompensation("-3.3");
	/** -3.0 */
	public static final ExposureCompensation EC_NEGATIVE3_0 = new ExposureCompensation("-3.0");
	/** -2.7 */
	public static final ExposureCompensation EC_NEGATIVE2_7 = new ExposureCompensation("-2.7");
	/** -2.5 */
	public static final ExposureCompensation EC_NEGATIVE2_5 = new ExposureCompensation("-2.5");
	/** -2.3 */
	public static final ExposureCompensation EC_NEGATIVE2_3 = new ExposureCompensation("-2.3");
	/** -2.0 */
	public static final ExposureCompensation EC_NEGATIVE2_0 = new ExposureCompensation("-2.0");
	/** -1.7 */
	public static final ExposureCompensation EC_NEGATIVE1_7 = new ExposureCompensation("-1.7");
	/** -1.5 */
	public static final ExposureCompensation EC_NEGATIVE1_5 = new ExposureCompensation("-1.5");
	/** -1.3 */
	public static final ExposureCompensation EC_NEGATIVE1_3 = new ExposureCompensation("-1.3");
	/** -1.0 */
	public static final ExposureCompensation EC_NEGATIVE1_0 = new ExposureCompensation("-1.0");
	/** -0.7 */
	public static final ExposureCompensation EC_NEGATIVE0_7 = new ExposureCompensation("-0.7");
	/** -0.5 */
	public static final ExposureCompensation EC_NEGATIVE0_5 = new ExposureCompensation("-0.5");
	/** -0.3 */
	public static final ExposureCompensation EC_NEGATIVE0_3 = new ExposureCompensation("-0.3");
	/** 0.0 */
	public static final ExposureCompensation EC0_0 = new ExposureCompensation("0.0");
	/** 0.3 */
	public static final ExposureCompensation EC0_3 = new ExposureCompensation("0.3");
	/** 0.5 */
	public static final ExposureCompensation EC0_5 = new ExposureCompensation("0.5");
	/** 0.7 */
	public static final ExposureCompensation EC0_7 = new ExposureCompensation("0.7");
	/** 1.0 */
	public static final ExposureCompensation EC1_0 = new ExposureCompensation("1.0");
	/** 1.3 */
	public static final ExposureCompensation EC1_3 = new ExposureCompensation("1.3");
	/** 1.5 */
	public static final ExposureCompensation EC1_5 = new ExposureCompensation("1.5");
	/** 1.7 */
	public static final ExposureCompensation EC1_7 = new ExposureCompensation("1.7");
	/** 2.0 */
	public static final ExposureCompensation EC2_0 = new ExposureCompensation("2.0");
	/** 2.3 */
	public static final ExposureCompensation EC2_3 = new ExposureCompensation("2.3");
	/** 2.5 */
	public static final ExposureCompensation EC2_5 = new ExposureCompensation("2.5");
	/** 2.7 */
	public static final ExposureCompensation EC2_7 = new ExposureCompensation("2.7");
	/** 3.0 */
	public static final ExposureCompensation EC3_0 = new ExposureCompensation("3.0");
	/** 3.3 */
	public static final ExposureCompensation EC3_3 = new ExposureCompensation("3.3");
	/** 3.5 */
	public static final ExposureCompensation EC3_5 = new ExposureCompensation("3.5");
	/** 3.7 */
	public static final ExposureCompensation EC3_7 = new ExposureCompensation("3.7");
	/** 4.0 */
	public static final ExposureCompensation EC4_0 = new ExposureCompensation("4.0");
	/** 4.3 */
	public static final ExposureCompensation EC4_3 = new ExposureCompensation("4.3");
	/** 4.5 */
	public static final ExposureCompensation EC4_5 = new ExposureCompensation("4.5");
	/** 4.7 */
	public static final ExposureCompensation EC4_7 = new ExposureCompensation("4.7");
	/** 5.0 */
	public static final ExposureCompensation EC5_0 = new ExposureCompensation("5.0");

	/**
	 * Creates the setting without a value, as used when reading the current compensation.
	 */
	public ExposureCompensation() {
		super(SETTING_NAME);
	}

	/**
	 * The string is stored as given, with no parsing or range check. Any format other than the
	 * constants' one-decimal form is accepted and passed on unchanged.
	 */
	ExposureCompensation(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * キャプチャ設定値クラス
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			// The private constructor means only ExposureCompensation can build this Value from a
			// string.
			super(value);
		}
	}
}
