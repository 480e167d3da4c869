package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;

/**
 * Gives the impl package write access to the value of a {@link CameraDeviceSetting}. The setting
 * package installs its implementation when CameraDeviceSetting is initialised.
 */
public abstract class CameraSettingAccessor {

    private static volatile CameraSettingAccessor defaultAccessor;

    public static CameraSettingAccessor getDefault() {
        if (defaultAccessor == null) {
            initialize(CameraDeviceSetting.class);
        }
        return defaultAccessor;
    }

    public static void setDefault(CameraSettingAccessor accessor) {
        defaultAccessor = accessor;
    }

    /**
     * Runs the static initialiser of the class, which installs the default accessor.
     */
    static void initialize(Class<?> clazz) {
        try {
            Class.forName(clazz.getName(), true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract void setValue(CameraDeviceSetting target, CameraDeviceSetting.Value value);
}
