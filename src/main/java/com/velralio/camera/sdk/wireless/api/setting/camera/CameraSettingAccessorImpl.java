/*
 * Lets the impl package overwrite the value held by a CameraDeviceSetting by subclassing
 * CameraSettingAccessor inside this package.
 */
package com.velralio.camera.sdk.wireless.api.setting.camera;

import com.velralio.camera.sdk.wireless.impl.CameraSettingAccessor;

class CameraSettingAccessorImpl extends CameraSettingAccessor{
	@Override
	protected void setValue(CameraDeviceSetting target, CameraDeviceSetting.Value value) {
			target.value = value;
	}
}
