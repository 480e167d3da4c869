/*
 * Digital filter setting offered as fifteen constants, each wrapping the filter's string. The
 * strings are what the setting carries. HDR_ADVANCED holds "Advanced HDR", with the words in the
 * opposite order to its name, and HDR_TYPE holds "HDR Type" with no number, unlike HDR_TYPE2 and
 * HDR_TYPE3. The string constructor is package-private, so outside code can use only these
 * constants or the no-argument form.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

/**
 * デジタルフィルタ設定クラス
 * 
 */
public final class DigitalFilter extends CaptureSetting {
	private static final String SETTING_NAME = DigitalFilter.class.getSimpleName();
	/** Off */
	public static final DigitalFilter OFF = new DigitalFilter("Off");
	/** Extract Color */
	public static final DigitalFilter EXTRACT_COLOR = new DigitalFilter("Extract Color");
	/** Replace Color */
	public static final DigitalFilter REPLACE_COLOR = new DigitalFilter("Replace Color");
	/** Toy Camera */
	public static final DigitalFilter TOY_CAMERA = new DigitalFilter("Toy Camera");
	/** Retro */
	public static final DigitalFilter RETRO = new DigitalFilter("Retro");
	/** High Contrast */
	public static final DigitalFilter HIGH_CONTRAST = new DigitalFilter("High Contrast");
	/** Shading */
	public static final DigitalFilter SHADING = new DigitalFilter("Shading");
	/** Invert Color */
	public static final DigitalFilter INVERT_COLOR = new DigitalFilter("Invert Color");
	/** Unicolor Bold */
	public static final DigitalFilter UNICOLOR_BOLD = new DigitalFilter("Unicolor Bold");
	/** Bold Monochrome */
	public static final DigitalFilter BOLD_MONOCHROME = new DigitalFilter("Bold Monochrome");
	/** HDR Auto */
	public static final DigitalFilter HDR_AUTO = new DigitalFilter("HDR Auto");
	/** HDR Type */
	public static final DigitalFilter HDR_TYPE = new DigitalFilter("HDR Type");
	/** HDR Type2 */
	public static final DigitalFilter HDR_TYPE2 = new DigitalFilter("HDR Type2");
	/** HDR Type3 */
	public static final DigitalFilter HDR_TYPE3 = new DigitalFilter("HDR Type3");
	/** Advanced HDR */
	public static final DigitalFilter HDR_ADVANCED = new DigitalFilter("Advanced HDR");

	/**
	 * Creates the setting without a value, as used when reading the current filter.
	 */
	public DigitalFilter() {
		super(SETTING_NAME);
	}

	/**
	 * Stores the string unchecked; only this package can supply strings other than the constants.
	 */
	DigitalFilter(String value) {
		super(SETTING_NAME, new Value(value));
	}

	/**
	 * 内部保持データのValue部分（キャプチャ設定値クラス）
	 */
	public static final class Value extends CaptureSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			// Only DigitalFilter can create this Value, because its constructor is private.
			super(value);
		}
	}
}
