package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that the camera still answers as the same device, and tells the listeners once when it
 * is lost.
 */
class ConnectionChecker implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionChecker.class);

    private final ImplCameraDevice camera;

    private final ItemCameraInfo cameraInfo;

    /** The loss has been sent to the listeners and the camera has not come back since. */
    private volatile boolean isLost = false;

    ConnectionChecker(ImplCameraDevice camera, ItemCameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    boolean isConnected() throws Exception {
        cameraInfo.pullWithShortTimeout();
        return cameraInfo.isSameCameraInfo(camera.getManufacturer(), camera.getModel(), camera.getSerialNumber());
    }

    @Override
    public void run() {
        boolean isSameDevice = false;
        try {
            isSameDevice = isConnected();
        } catch (Exception e) {
            LOG.debug("Failed to connection check", e);
        }
        if (isSameDevice) {
            isLost = false;
            return;
        }
        if (isLost) {
            return;
        }
        isLost = true;
        LOG.warn("The camera has been lost.");
        for (CameraEventListener listener : camera.getEventListenersAsList()) {
            listener.deviceDisconnected(camera);
        }
    }
}
