/*
 * Device clock setting whose value wraps a Date. The no-argument form creates the setting without
 * a value, and the Date form sets it.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * デバイス現在日時設定クラス
 */
public final class CameraTime extends CameraDeviceSetting {
	private static final String SETTING_NAME = CameraTime.class.getSimpleName();

	/**
	 * 値を指定せずにデバイス現在日時設定を生成します。
	 */
	public CameraTime() {
		super(SETTING_NAME);
	}

	/**
	 * デバイス現在日時を指定してデバイス現在日時設定を生成し、返します。
	 * 
	 * @param datetime 時刻
	 */
	public CameraTime(Date datetime) {
		super(SETTING_NAME, new Value(datetime));
	}

	/**
	 * デバイス現在日時設定値クラス
	 */
	public static final class Value extends CameraDeviceSetting.Value {
		// 値のコンストラクタはプライベート
		private Value(Date value) {
			super(value);
		}

		@Override
		public String toString() {
			// The pattern gives local date and time to the second, with a literal T and no zone or
			// milliseconds. A new formatter on each call means no SimpleDateFormat instance is
			// shared.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			return sdf.format(super.value);
		}
	}
}
