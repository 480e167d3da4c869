/*
 * Refreshes the device's camera settings: update() pulls params, then replaces the contents of the
 * camera's settings list under that list's lock. run() only logs failures, while
 * runReturningResult() reports success as a boolean. Both skip when an update is already running.
 * The task answers "camera" change messages.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UpdateCameraSetting implements Runnable, SyncTrigger.DetectableByWebSocket {

    static final private Logger LOG = LoggerFactory
            .getLogger(UpdateCameraSetting.class);

    private final ImplCameraDevice camera;

    private final ItemCameraParams params;

    private volatile boolean isRunning = false;

    UpdateCameraSetting(ImplCameraDevice camera, ItemCameraParams params) {
        this.camera = camera;
        this.params = params;
    }

    @Override
    public void run() {

        if (isRunning) {
            LOG.debug("Skip to run");
            return;
        }

        // The pull happens before the clear, so a failed pull leaves the previous settings in
        // place.
        try {
            isRunning = true;
            update();
        } catch (IOException | RestCameraException e) {
            LOG.warn("Failed to update", e);
            return;
        } finally {
            isRunning = false;
        }

    }

    @Override
    public boolean runReturningResult() {
        if (isRunning) {
            LOG.debug("Skip to run");
            return false;
        }

        try {
            isRunning = true;
            update();
        } catch (IOException | RestCameraException e) {
            LOG.warn("Failed to update", e);
            return false;
        } finally {
            isRunning = false;
        }
        return true;
    }

    void update() throws IOException, RestCameraException {
        // Pulled outside the lock, so readers are blocked only while the list is copied.
        this.params.pull();
        // Settings are cleared and refilled under the list's lock, which readers take too.
        synchronized (this.camera.getCameraSettings()) {
            this.camera.getCameraSettings().clear();

            for (CameraDeviceSetting updateSetting : this.params.getSettings()) {
                this.camera.getCameraSettings().add(updateSetting);
            }
        }
    }

    @Override
    public String getChanged() {
        return "camera";
    }

   
}
