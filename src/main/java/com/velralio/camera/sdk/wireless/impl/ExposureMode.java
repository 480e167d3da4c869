/*
 * Defines the camera's exposure modes as fixed CaptureSetting instances that share one setting
 * name, each carrying its mode string as a Value. It also maps each mode to the capture method it
 * implies: five modes map to still image and only MOVIE maps to movie, so code that turns an
 * exposure mode into a CaptureMethod looks it up in CAPTURE_METHOD_MAP.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposure mode of the camera. Callers see it as {@link CaptureMethod}; CAPTURE_METHOD_MAP gives
 * the method of each mode.
 */
class ExposureMode extends CaptureSetting {
    private static final String SETTING_NAME = ExposureMode.class.getSimpleName();
    static final ExposureMode AUTO = new ExposureMode("Auto");
    static final ExposureMode M = new ExposureMode("M");
    static final ExposureMode B = new ExposureMode("B");
    static final ExposureMode X = new ExposureMode("X");
    static final ExposureMode STILL = new ExposureMode("Still");
    static final ExposureMode MOVIE = new ExposureMode("Movie");

    /**
     * Filled once in the static block below, after the constants exist; get returns null for any
     * mode that was not put here.
     */
    static final Map<ExposureMode, CaptureMethod> CAPTURE_METHOD_MAP = new HashMap<ExposureMode, CaptureMethod>();
    static {
        CAPTURE_METHOD_MAP.put(AUTO, CaptureMethod.STILL_IMAGE);
        CAPTURE_METHOD_MAP.put(M, CaptureMethod.STILL_IMAGE);
        CAPTURE_METHOD_MAP.put(B, CaptureMethod.STILL_IMAGE);
        CAPTURE_METHOD_MAP.put(X, CaptureMethod.STILL_IMAGE);
        CAPTURE_METHOD_MAP.put(STILL, CaptureMethod.STILL_IMAGE);
        CAPTURE_METHOD_MAP.put(MOVIE, CaptureMethod.MOVIE);
    }

    ExposureMode() {
        super(SETTING_NAME);
    }

    private ExposureMode(String value) {
        super(SETTING_NAME, new Value(value));
    }

    static final class Value extends CaptureSetting.Value {
        private Value(String value) {
            super(value);
        }
    }
}
