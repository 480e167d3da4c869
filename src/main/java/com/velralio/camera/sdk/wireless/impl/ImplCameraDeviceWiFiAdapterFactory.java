/*
 * Builds the Wi-Fi adapter for a camera. Movie capture in ActionCapture.Option is enabled only
 * when the camera's model string appears exactly in SUPPORT_CAMERA, and WebSocket sync is chosen
 * every time, with the same storage and additional-check options.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.util.Arrays;
import java.util.List;

/**
 * Makes the Wi-Fi adapter of a camera.
 */
class ImplCameraDeviceWiFiAdapterFactory {

    /**
     * Models that the SDK supports; only these can capture movies.
     */
    static final List<String> SUPPORT_CAMERA = Arrays.asList(
        "GR II",
        "PENTAX K-1",
        "PENTAX K-1 Mark II",
        "PENTAX K-70",
        "PENTAX KP",
        "PENTAX K-S2",
        "RICOH WG-M2");

    private ImplCameraDeviceWiFiAdapterFactory() {
    }

    static CameraDeviceAdapter create(ImplCameraDevice camera) {
        // contains uses String.equals, so the model must match case and spacing exactly; a null
        // model gives false.
        return new ImplCameraDeviceWifiAdapter(camera,
            new ActionCapture.Option(SUPPORT_CAMERA.contains(camera.getModel())),
            new UpdateCameraStorage.Option(),
            new ImplCameraDeviceWifiAdapter.AdditionalCheck(false, true),
            ImplCameraDeviceWifiAdapter.SYNC_MODE.WEBSOCKET);
    }
}
