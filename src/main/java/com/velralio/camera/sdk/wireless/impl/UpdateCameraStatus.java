/*
 * Refreshes the device status: update() pulls the status item and copies its battery level into
 * the camera's status object. run() and runReturningResult() skip when an update is running and
 * log failures; runReturningResult() also reports success as a boolean. The task answers "battery"
 * change messages.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UpdateCameraStatus implements Runnable, SyncTrigger.DetectableByWebSocket {

    static final private Logger LOG = LoggerFactory
            .getLogger(UpdateCameraStatus.class);

    private final ImplCameraDevice camera;

    private final ItemStatus status;

    private volatile boolean isRunning = false;

    UpdateCameraStatus(ImplCameraDevice camera, ItemStatus status) {
        this.camera = camera;
        this.status = status;
    }

    @Override
    public void run() {

        if (isRunning) {
            LOG.debug("Skip to run");
            return;
        }

        // On failure nothing is copied, so the previous battery level stays.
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
        this.status.pull();
        // Only the battery level is transferred from the pulled status.
        this.camera.getStatus()
                .setBatteryLevel(this.status.getBatteryLevel());
    }

    @Override
    public String getChanged() {
        return "battery";
    }

}
