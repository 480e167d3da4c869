/*
 * Dual card slot mode setting with three fixed values. The setting carries the strings themselves,
 * such as "Save to Both", and not the constant names. The string constructor is package-private,
 * so outside code can use only these constants or the no-argument form.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

/**
 * 保存先カード自動切替（デュアルカードスロット）設定クラス
 * 
 */
public final class DualCardSlotsMode extends CameraDeviceSetting {
	private static final String SETTING_NAME = DualCardSlotsMode.class.getSimpleName();
	/** シーケンシャル */
	public static final DualCardSlotsMode SEQUENTIAL_USE = new DualCardSlotsMode("Sequential Use");
	/** 両方のカードに保存 */
	public static final DualCardSlotsMode SAVE_TO_BOTH = new DualCardSlotsMode("Save to Both");
	/** RAW/JPEGを分けて保存 */
	public static final DualCardSlotsMode SEPARATE_RAW_JPEG = new DualCardSlotsMode("Separate RAW/JPEG");

	public DualCardSlotsMode() {
		super(SETTING_NAME);
	}

	/**
	 * The text is stored exactly as given, including spaces and the slash in "Separate RAW/JPEG".
	 */
	DualCardSlotsMode(String val) {
		super(SETTING_NAME, new Value(val));
	}

	/**
	 * 保存先カード自動切替（デュアルカードスロット）設定値クラス
	 */
	public static final class Value extends CameraDeviceSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(String value) {
			super(value);
		}
	}
}
