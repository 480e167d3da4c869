/*
 * Lets the impl package overwrite the value held by a CaptureSetting by subclassing
 * CaptureSettingAccessor inside this package.
 */
package com.velralio.camera.sdk.wireless.api.setting.capture;

import com.velralio.camera.sdk.wireless.impl.CaptureSettingAccessor;

class CaptureSettingAccessorImpl extends CaptureSettingAccessor{
	@Override
	protected void setValue(CaptureSetting target, CaptureSetting.Value value) {
			target.value = value;
	}
}
