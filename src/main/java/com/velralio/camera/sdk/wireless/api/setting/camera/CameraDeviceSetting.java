/*
 * Base for camera device settings: each has a fixed name, a value that may be null until filled,
 * and a synchronized list of available choices. Equality and hashing use the concrete class, name
 * and value, so a filled setting can be compared with its choices. Loading the class also
 * registers the accessor implementation with CameraSettingAccessor, which runs before any setting
 * instance can exist.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

import com.velralio.camera.sdk.wireless.impl.CameraSettingAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * デバイス設定クラス
 * 
 * <PRE>
 * 設定名と設定値を持ち、名前と値が等しい設定は等価です。<br>
 * </PRE>
 */
public abstract class CameraDeviceSetting {
	static {
		CameraSettingAccessor.setDefault(new CameraSettingAccessorImpl());
	}

	private final String name;
	/**
	 * Package-private and not final, so code in this package can set the value after construction;
	 * a setting made without a value stays null until then.
	 */
	Value value;
	/**
	 * The live list is handed out by getAvailableSettings, not a copy; iterating over it needs a
	 * lock on the list itself, as with any synchronizedList.
	 */
	private final List<CameraDeviceSetting> availableSettings =
			Collections.synchronizedList(new ArrayList<CameraDeviceSetting>());

	protected CameraDeviceSetting(String name) {
		this.name = name;
	}

	protected CameraDeviceSetting(String name, Value value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return 設定名
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 設定値、未設定の場合は{@code null}
	 */
	public Value getValue() {
		return value;
	}

	/**
	 * @return 利用可能な設定のリスト
	 */
	public List<CameraDeviceSetting> getAvailableSettings() {
		return availableSettings;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CameraDeviceSetting other = (CameraDeviceSetting) obj;
		// The class check keeps settings of different subclasses apart even when their names and
		// values match; two settings with null values are equal when class and name match.
		return name.equals(other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// The hash includes the mutable value, so a setting's hash changes once its value is
		// filled in.
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		// Gives "name=value", or "name=null" while no value is set.
		return name + "=" + value;
	}

	/**
	 * デバイス設定値クラス
	 */
	public abstract static class Value {
		protected final Object value;

		protected Value(Object value) {
			this.value = value;
		}

		/**
		 * @return 設定値
		 */
		public Object get() {
			return value;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			Value other = (Value) obj;
			// Two values are equal only when they share a concrete class and their wrapped objects
			// are equal or both null.
			return Objects.equals(value, other.value);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(value);
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
}
