package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

/**
 * Gives the impl package write access to the value of a {@link CaptureSetting}. The setting
 * package installs its implementation when CaptureSetting is initialised.
 */
public abstract class CaptureSettingAccessor {

    private static volatile CaptureSettingAccessor defaultAccessor;

    public static CaptureSettingAccessor getDefault() {
        if (defaultAccessor == null) {
            CameraSettingAccessor.initialize(CaptureSetting.class);
        }
        return defaultAccessor;
    }

    public static void setDefault(CaptureSettingAccessor accessor) {
        defaultAccessor = accessor;
    }

    protected abstract void setValue(CaptureSetting target, CaptureSetting.Value value);
}
