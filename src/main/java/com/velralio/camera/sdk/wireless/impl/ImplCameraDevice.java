/*
 * Holds one camera's identity and current state, and forwards each operation to a Wi-Fi adapter
 * that is created on first use. Manufacturer, model and serial number are fixed and define
 * equality. Firmware version, status, storages, settings and the listener list are thread-safe
 * state that other classes update while callers read it. Image, capture, live view and setting
 * calls all go through adapter(DeviceInterface.WLAN), and the same adapter serves whatever
 * interface is passed in. Listeners added here are the ones that other classes, such as the
 * connection check, iterate to send events.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraDevice;
import com.velralio.camera.sdk.wireless.api.CameraEventListener;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.CameraStorage;
import com.velralio.camera.sdk.wireless.api.DeviceInterface;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of CameraDevice. Operations are handed to the WLAN adapter; the lists here are
 * the current state that the sync tasks refill.
 */
class ImplCameraDevice implements CameraDevice {

    private final String manufacturer;
    private final String model;
    private final String serialNumber;
    /**
     * This is volatile because it is the only identity field that changes: setFirmwareVersion
     * replaces it while other threads may be reading it.
     */
    private volatile String firmwareVersion;

    private final ImplCameraStatus status = new ImplCameraStatus();
    /**
     * Copy-on-write lists let readers iterate while sync code replaces the contents, without a
     * ConcurrentModificationException. getStorages and the package getters hand out these live
     * lists, not copies.
     */
    private final List<CameraStorage> storages = new CopyOnWriteArrayList<CameraStorage>();
    private final List<CaptureSetting> captureSettings = new CopyOnWriteArrayList<CaptureSetting>();
    private final List<CameraDeviceSetting> cameraSettings = new CopyOnWriteArrayList<CameraDeviceSetting>();
    /**
     * Copy-on-write, so an event loop such as the one in ConnectionChecker can iterate while a
     * listener is added or removed. A listener added twice is stored twice and then gets each
     * event twice.
     */
    private final List<CameraEventListener> eventListeners = new CopyOnWriteArrayList<CameraEventListener>();
    /**
     * Guarded by this object's monitor through adapter(), and null until the first call.
     */
    private CameraDeviceAdapter wlanAdapter;

    /** 撮影モード(shootMode)が"single"か否か */
    volatile boolean isShootModeSingle = false;

    ImplCameraDevice(String manufacturer, String model, String serialNumber, String firmwareVersion) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * The adapter is made on first use, so each device has one.
     */
    synchronized CameraDeviceAdapter adapter(DeviceInterface deviceInterface) {
        // The check and the assignment happen inside the synchronized method, so two threads
        // making their first call at the same time still share one adapter. The deviceInterface
        // argument is not consulted.
        if (wlanAdapter == null) {
            wlanAdapter = ImplCameraDeviceWiFiAdapterFactory.create(this);
        }
        return wlanAdapter;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public Response connect(DeviceInterface deviceInterface) {
        return adapter(deviceInterface).connect();
    }

    @Override
    public Response disconnect(DeviceInterface deviceInterface) {
        return adapter(deviceInterface).disconnect();
    }

    @Override
    public boolean isConnected(DeviceInterface deviceInterface) {
        return adapter(deviceInterface).isConnected();
    }

    @Override
    public ImplCameraStatus getStatus() {
        return status;
    }

    @Override
    public List<CameraStorage> getStorages() {
        return storages;
    }

    @Override
    public List<CameraImage> getImages() {
        return adapter(DeviceInterface.WLAN).getImages();
    }

    @Override
    public Response listImages() {
        return adapter(DeviceInterface.WLAN).listImages();
    }

    @Override
    public List<CameraImage> retrieveImages() {
        return adapter(DeviceInterface.WLAN).retrieveImages();
    }

    @Override
    public Response getImage(CameraImage image, OutputStream outputStream) throws IOException {
        return adapter(DeviceInterface.WLAN).getImage(image, outputStream);
    }

    @Override
    public Response getThumbnail(CameraImage image, OutputStream outputStream) throws IOException {
        return adapter(DeviceInterface.WLAN).getThumbnail(image, outputStream);
    }

    @Override
    public StartCaptureResponse startCapture(boolean withFocus) {
        return adapter(DeviceInterface.WLAN).startCapture(withFocus);
    }

    @Override
    public Response stopCapture() {
        return adapter(DeviceInterface.WLAN).stopCapture();
    }

    @Override
    public Response focus() {
        return adapter(DeviceInterface.WLAN).focus();
    }

    @Override
    public Response startLiveView() {
        return adapter(DeviceInterface.WLAN).startLiveView();
    }

    @Override
    public Response stopLiveView() {
        return adapter(DeviceInterface.WLAN).stopLiveView();
    }

    @Override
    public Response getCaptureSettings(List<CaptureSetting> settings) {
        return adapter(DeviceInterface.WLAN).getCaptureSettings(settings);
    }

    @Override
    public Response setCaptureSettings(List<CaptureSetting> settings) {
        return adapter(DeviceInterface.WLAN).setCaptureSettings(settings);
    }

    @Override
    public Response getCameraDeviceSettings(List<CameraDeviceSetting> settings) {
        return adapter(DeviceInterface.WLAN).getCameraSettings(settings);
    }

    @Override
    public Response setCameraDeviceSettings(List<CameraDeviceSetting> settings) {
        return adapter(DeviceInterface.WLAN).setCameraSettings(settings);
    }

    @Override
    public void addEventListener(CameraEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void removeEventListener(CameraEventListener listener) {
        eventListeners.remove(listener);
    }

    List<CameraEventListener> getEventListenersAsList() {
        // Returns the live list itself; an iterator over it is a snapshot, so it misses listeners
        // added after iteration began.
        return eventListeners;
    }

    /**
     * Current capture settings, refilled by the sync tasks.
     */
    List<CaptureSetting> getCaptureSettings() {
        return captureSettings;
    }

    /**
     * Current device settings, refilled by the sync tasks.
     */
    List<CameraDeviceSetting> getCameraSettings() {
        return cameraSettings;
    }

    /**
     * Returns the current setting of the same class as the given one, or null.
     */
    CaptureSetting getSetting(CaptureSetting setting) {
        // Locked as UpdateCaptureSetting locks while it refills the list.
        synchronized (captureSettings) {
            // Compares exact runtime classes, so a subclass instance does not match its parent,
            // and the first match in list order wins. For example, passing a new ExposureMode()
            // finds the ExposureMode entry whatever its value is.
            for (CaptureSetting current : captureSettings) {
                if (current.getClass().equals(setting.getClass())) {
                    return current;
                }
            }
        }
        // Null when no setting of that class is in the list, as is the case while the list is
        // still empty after construction.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImplCameraDevice)) {
            return false;
        }
        ImplCameraDevice other = (ImplCameraDevice) obj;
        // Firmware version is left out because it changes at runtime; including it would change
        // hashCode while the device sits in a hash-based collection. Null fields compare equal
        // through Objects.equals.
        return Objects.equals(manufacturer, other.manufacturer) && Objects.equals(model, other.model)
            && Objects.equals(serialNumber, other.serialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(manufacturer, model, serialNumber);
    }
}
