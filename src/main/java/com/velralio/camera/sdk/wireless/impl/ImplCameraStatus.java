package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of CameraStatus.
 */
class ImplCameraStatus implements CameraStatus {

    private static final Logger LOG = LoggerFactory.getLogger(ImplCameraStatus.class);

    /**
     * Battery level of the camera.
     */
    private volatile int batteryLevel;

    /**
     * Capture that is being executed.
     */
    private volatile ImplCapture currentCapture;

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Set battery level.
     * 
     * @param batteryLevel
     *            Battery level of the camera.
     */
    void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public ImplCapture getCurrentCapture() {
        return currentCapture;
    }

    /**
     * Set capture that is being executed.
     * 
     * @param capture
     *            Capture that is being executed.
     */
    void setCurrentCapture(ImplCapture capture) {
        currentCapture = capture;
    }
}
