/*
 * Custom image setting offered as a closed set of constants, each wrapping the string that the
 * setting carries. Constant names and strings do not always match. BLACK_AND_WHITE_HI_CONTRAST
 * holds "Hi-Contrast B&W", although its doc comment says Hi-Contrast, and BLACK_AND_WHITE_TE holds
 * "B&W(TE)". Code that maps values must therefore compare the strings and not the names. Strings
 * keep their exact spacing and symbols, such as "Black&White" and "Cross Process".
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * カスタムイメージ設定クラス
 */
public final class CustomImage extends CaptureSetting {
	/**
	 * The simple class name is used as the setting name, so renaming the class changes the name
	 * the setting carries.
	 */
	private static final String SETTING_NAME = CustomImage.class.getSimpleName();
	/** Off */
	public static final CustomImage OFF = new CustomImage("Off");
	/** Vivid */
	public static final CustomImage VIVID = new CustomImage("Vivid");
	/** Bright */
	public static final CustomImage BRIGHT = new CustomImage("Bright");
	/** Setting1 */
	public static final CustomImage SETTING1 = new CustomImage("Setting1");
	/** Setting2 */
	public static final CustomImage SETTING2 = new CustomImage("Setting2");
	/** Black&White */
	public static final CustomImage BLACK_AND_WHITE = new CustomImage("Black&White");
	/** B&W(TE) */
	public static final CustomImage BLACK_AND_WHITE_TE = new CustomImage("B&W(TE)");
	/** Hi-Contrast */
	public static final CustomImage BLACK_AND_WHITE_HI_CONTRAST = new CustomImage("Hi-Contrast B&W");
	/** Cross Process */
	public static final CustomImage CROSS_PROCESS = new CustomImage("Cross Process");
	/** Positive Film */
	public static final CustomImage POSITIVE_FILM = new CustomImage("Positive Film");
	/** Bleach Bypass */
	public static final CustomImage BLEACH_BYPASS = new CustomImage("Bleach Bypass");
	/** Retro */
	public static final CustomImage RETRO = new CustomImage("Retro");
	/** Miniaturize */
	public static final CustomImage MINIATURIZE = new CustomImage("Miniaturize");
	/** High Key */
	public static final CustomImage HIGH_KEY = new CustomImage("High Key");
	/** Slight */
	public static final CustomImage SLIGHT = new CustomImage("Slight");
	/** Shift Crop */
	public static final CustomImage SHIFT_CROP = new CustomImage("Shift Crop");
	/** Clarity */
	public static final CustomImage CLARITY = new CustomImage("Clarity");
	/** Brilliance */
	public static final CustomImage BRILLIANCE = new CustomImage("Brilliance");
	/** Vibrant */
	public static final CustomImage VIBRANT = new CustomImage("Vibrant");
	/** HDR Tone */
	public static final CustomImage HDR_TONE = new CustomImage("HDR Tone");
	/** Portrait */
	public static final CustomImage PORTRAIT= new CustomImage("Portrait");
	/** Natural */
	public static final CustomImage NATURAL = new CustomImage("Natural");
	/** Landscape */
	public static final CustomImage LANDSCAPE= new CustomImage("Landscape");
	/** Radiant */
	public static final CustomImage RADIANT = new CustomImage("Radiant");
	/** Muted */
	public static final CustomImage MUTED= new CustomImage("Muted");
	/** Reversal Film */
	public static final CustomImage REVERSAL_FILM= new CustomImage("Reversal Film");
	/** Monochrome */
	public static final CustomImage MONOCHROME = new CustomImage("Monochrome");
	/** Auto */
	public static final CustomImage AUTO = new CustomImage("Auto");
	/** Flat */
	public static final CustomImage FLAT = new CustomImage("Flat");

	/**
	 * Creates the setting without a value, as used when reading the current custom image.
	 */
	public CustomImage() {
		super(SETTING_NAME);
	}

	/**
	 * Package-private, so the constants here are the only values outside code can choose; any
	 * string passed is stored unchecked.
	 */
	CustomImage(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * 内部保持データのValue部分（カスタムイメージ設定値クラス）
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			// The private constructor means only CustomImage itself can build this Value.
			super(value);
		}
	}
}
