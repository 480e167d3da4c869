/*
 * Camera operations over one connection, mirroring CameraDevice without the interface argument
 * because each adapter serves a single interface. Results come back as Response or
 * StartCaptureResponse objects; only the image and thumbnail downloads declare a checked
 * exception, an IOException from writing to the caller's stream.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Operations of a camera over one device interface.
 */
interface CameraDeviceAdapter {

    boolean isConnected();

    Response connect();

    Response disconnect();

    StartCaptureResponse startCapture(boolean withFocus);

    Response stopCapture();

    Response listImages();

    Response getImage(CameraImage target, OutputStream outputStream) throws IOException;

    Response getThumbnail(CameraImage target, OutputStream outputStream) throws IOException;

    Response getCaptureSettings(List<CaptureSetting> settings);

    Response setCaptureSettings(List<CaptureSetting> settings);

    Response focus();

    /**
     * Named getCameraSettings and setCameraSettings here, while CameraDevice names the matching
     * operations getCameraDeviceSettings and setCameraDeviceSettings; both take lists of
     * CameraDeviceSetting.
     */
    Response getCameraSettings(List<CameraDeviceSetting> settings);

    Response setCameraSettings(List<CameraDeviceSetting> settings);

    Response stopLiveView();

    Response startLiveView();

    List<CameraImage> getImages();

    List<CameraImage> retrieveImages();
}
