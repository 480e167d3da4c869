/*
 * Connects to a camera over Wi-Fi and carries out its commands: capture, focus, live view, reading
 * and writing settings, and listing and fetching images. connect first confirms the device is
 * reachable through a ConnectionChecker. It then builds updaters, registers them on a SyncTrigger
 * as WebSocket handlers or timer tasks, pulls the initial state once and starts the trigger. Each
 * command first requires the volatile isConnected flag, then maps IOException to NETWORK_ERROR and
 * RestCameraException to FORBIDDEN. disconnect stops an executing movie capture and live view,
 * destroys the trigger, marks unfinished storage listings as interrupted and clears the capture
 * list.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraEventListener;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.CameraStorage;
import com.velralio.camera.sdk.wireless.api.CaptureState;
import com.velralio.camera.sdk.wireless.api.StorageListImagesState;
import com.velralio.camera.sdk.wireless.api.StoragePermission;
import com.velralio.camera.sdk.wireless.api.response.Error;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.Result;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.camera.Channel;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link CameraDeviceAdapter} for Wifi.
 */
class ImplCameraDeviceWifiAdapter implements CameraDeviceAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(ImplCameraDeviceWifiAdapter.class);

    // Variables
    private final ImplCameraDevice camera;
    /**
     * Captures started through this adapter; startCapture appends under this list's own lock, and
     * disconnect empties it.
     */
    private final List<ImplCapture> captureList = new ArrayList<ImplCapture>();
    /**
     * Mutable backing list of images; getPrivateImages hands it out inside the package.
     */
    private final List<CameraImage> privateImages = new ArrayList<CameraImage>();
    /**
     * Read-only view over privateImages, so any change made to the backing list shows through
     * getImages without copying.
     */
    private final List<CameraImage> images = Collections.unmodifiableList(privateImages);
    /**
     * Created lazily by the first connect and kept across reconnects; isCapturingMovie and
     * shouldNotAddAsAvailableSettings dereference it, so it is null until connect has run once.
     */
    private ItemCameraInfo cameraInfo;
    private ActionLiveview liveViewAction;
    private ActionCapture captureAction;
    private ConnectionChecker connectionChecker;
    /**
     * These updaters are replaced with new instances on every connect and are not cleared on
     * disconnect, so after the first connect they stay non-null.
     */
    private UpdateCameraImage cameraImageUpdater;
    private UpdateCameraStorage cameraStorageUpdater;
    private UpdateCameraStatus cameraStatusUpdater;
    private UpdateCaptureSetting captureSettingUpdater;
    private UpdateCameraSetting cameraSettingUpdater;
    /**
     * One trigger reused across connections: connect re-inits and re-registers it, disconnect
     * destroys it.
     */
    private final SyncTrigger trigger = new SyncTrigger();
    /**
     * Volatile because isConnected() and the command methods read it without the lock that connect
     * and disconnect hold while writing it.
     */
    private volatile boolean isConnected = false;

    // Options
    private final ActionCapture.Option actionOption;
    private final UpdateCameraStorage.Option storageOption;
    private final AdditionalCheck check;
    private final SYNC_MODE syncMode;
    private final RestCaptureSettingConverter captureSettingConverter;
    private final RestCameraSettingConverter cameraSettingConverter;
    private final InvalidSettingModifier invalidSettingModifier;

    enum SYNC_MODE {
        WEBSOCKET, POLLING
    }

    /**
     * Constructor
     *
     * @param check the flags for the full and lock checks of storages
     */
    public ImplCameraDeviceWifiAdapter(ImplCameraDevice camera,
                                       ActionCapture.Option actionOption,
                                       UpdateCameraStorage.Option storageOption,
                                       AdditionalCheck check,
                                       SYNC_MODE syncMode) {
        this.camera = camera;
        this.actionOption = actionOption;
        this.storageOption = storageOption;
        this.check = check;
        this.syncMode = syncMode;

        // Each live-view frame is handed, as the same byte array, to every listener the camera
        // returns at that moment.
        this.liveViewAction = new ActionLiveview(new ActionLiveview.ProcessCallBack() {

            @Override
            public void process(byte[] img) {
                for (CameraEventListener listener : ImplCameraDeviceWifiAdapter.this.camera
                    .getEventListenersAsList()) {
                    listener.liveViewFrameUpdated(ImplCameraDeviceWifiAdapter.this.camera, img);
                }
            }
        });

        // The capture action gets this adapter as well as the camera, together with the capture
        // options.
        this.captureAction = new ActionCapture(this.camera, this, this.actionOption);
        // Both converters are built from the camera model once, here, and shared by every
        // ItemCaptureParams and ItemCameraParams this adapter creates.
        captureSettingConverter = new RestCaptureSettingConverter(camera.getModel());
        cameraSettingConverter = new RestCameraSettingConverter(camera.getModel());
        invalidSettingModifier = new InvalidSettingModifier(this.camera);
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public synchronized Response connect() {
        // A second connect while connected returns OK without checking the device again.
        if (isConnected) {
            LOG.debug("The camera has been already connected by this adapter.");
            return new Response(Result.OK);
        }

        // Check if the same device is still connected to the Wifi
        initConnectionChecker();
        boolean isSameDevice = false;
        try {
            // An exception from the check leaves isSameDevice false, so it ends the same way as a
            // device that did not answer.
            isSameDevice = connectionChecker.isConnected();
        } catch (Exception e) {
            LOG.warn("Failed to connection check", e);
        }
        if (!isSameDevice) {
            // The camera not found
            Error error = new Error(ErrorCode.DEVICE_NOT_FOUND, "");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }

        // The order matters: triggers need the connection checker created above, the initial
        // status is pulled before the trigger starts the first image sync, which needs the
        // storages, and isConnected is set only after both. Any failure before that leaves the
        // adapter disconnected.
        initTriggerByWebSocketAndPolling();
        initStatus();
        // If the trigger fails to start, isConnected stays false, so the next connect runs the
        // whole sequence again, including trigger.init.
        boolean result = trigger.start();
        if (!result) {
            Error error = new Error(ErrorCode.DEVICE_NOT_FOUND, "");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }
        isConnected = true;
        return new Response(Result.OK);
    }

    /**
     * Creates each object only once; later connects reuse the same cameraInfo and checker, so
     * state the checker keeps in cameraInfo survives a reconnect.
     */
    private void initConnectionChecker() {
        // Check if the same device is still connected to the Wifi
        if (cameraInfo == null) {
            LOG.debug("Generate CameraInfo");
            cameraInfo = new ItemCameraInfo(false);
        }
        if (connectionChecker == null) {
            LOG.debug("Generate ConnectionChecker");
            connectionChecker = new ConnectionChecker(camera, cameraInfo);
        }
    }

    /**
     * Two groups are built. The WebSocket handlers are stored in fields (flag false), and the
     * image updater is among them; the polling timers are fresh instances (flag true) that are not
     * kept. The image and status updaters have no timer, so they refresh only through WebSocket
     * events or explicit calls.
     */
    private void initTriggerByWebSocketAndPolling() {
        LOG.debug("Set sync mode: WebSocket and Polling");
        // These need to instantiate first
        this.cameraImageUpdater = new UpdateCameraImage(this.camera, new ItemStorages(false), storageOption);
        this.cameraStorageUpdater = new UpdateCameraStorage(this.camera, new ItemStorages(false), storageOption);
        this.cameraStatusUpdater = new UpdateCameraStatus(this.camera, new ItemStatus(false));
        ItemCaptureParams captureParams = new ItemCaptureParams(captureSettingConverter, actionOption.isSupportMovie(),
            false);
        ItemCameraParams cameraParams = new ItemCameraParams(cameraSettingConverter, false);
        this.captureSettingUpdater = new UpdateCaptureSetting(this.camera, captureParams);
        this.cameraSettingUpdater = new UpdateCameraSetting(this.camera, cameraParams);

        // Register the triggers
        this.trigger.init();
        // The same connection checker that passed the reachability test in connect is registered
        // as a timer task.
        this.trigger.registerTimer(this.connectionChecker);

        // websocket
        this.trigger.registerWebSocket(this.cameraImageUpdater);
        this.trigger.registerWebSocket(this.cameraStorageUpdater);
        this.trigger.registerWebSocket(this.cameraStatusUpdater);
        this.trigger.registerWebSocket(this.captureSettingUpdater);
        this.trigger.registerWebSocket(this.cameraSettingUpdater);
        // Polling
        this.trigger
            .registerTimer(new UpdateCaptureSetting(this.camera,
                new ItemCaptureParams(captureSettingConverter, actionOption.isSupportMovie(), true)));
        this.trigger.registerTimer(new UpdateCameraSetting(this.camera, new ItemCameraParams(cameraSettingConverter,
            true)));
        this.trigger.registerTimer(new UpdateCameraStorage(this.camera, new ItemStorages(true), storageOption));
    }

    /**
     * Pulls storage, status and both setting groups once, right before the trigger starts, so
     * callers see current values as soon as connect() returns OK. The firmware version is read
     * last, after the pulls have run.
     */
    private void initStatus() {
        // Pull initial settings
        new UpdateCameraStorage(this.camera, new ItemStorages(true), storageOption).runReturningResult();
        new UpdateCameraStatus(this.camera, new ItemStatus(true)).runReturningResult();

        ItemCaptureParams captureParams = new ItemCaptureParams(captureSettingConverter, actionOption.isSupportMovie(),
            true);
        ItemCameraParams cameraParams = new ItemCameraParams(cameraSettingConverter, true);
        new UpdateCaptureSetting(this.camera, captureParams).runReturningResult();
        new UpdateCameraSetting(this.camera, cameraParams).runReturningResult();

        // Reads from the cameraInfo instance shared with the connection checker and copies its
        // firmware version onto the camera.
        this.camera.setFirmwareVersion(cameraInfo.getFirmwareVersion());
    }

    @Override
    public synchronized Response disconnect() {
        if (!isConnected) {
            LOG.debug("The camera has been already disconnected by this adapter.");
            return new Response(Result.OK);
        }

        // Only an EXECUTING capture is handled. A movie is stopped first, and any executing
        // capture is then set to UNKNOWN whether or not the stop succeeded.
        final ImplCapture currentCapture = camera.getStatus().getCurrentCapture();
        if (currentCapture != null && currentCapture.getState() == CaptureState.EXECUTING) {
            if (CaptureMethod.MOVIE.equals(currentCapture.getMethod())) {
                // Stop capturing movie
                LOG.debug("Stop capturing movie.");
                // Runs while isConnected is still true; stopCapture would otherwise return
                // DEVICE_NOT_FOUND without stopping anything.
                final Response res = stopCapture();
                if (res.getResult() == Result.ERROR) {
                    LOG.warn("Failed to stop capturing movie.");
                }
            }
            currentCapture.setState(CaptureState.UNKNOWN);
        }

        if (liveViewAction.isRunning()) {
            LOG.debug("Stop liveView.");
            // stopLiveView also requires isConnected, which is why the flag is lowered only near
            // the end of this method.
            stopLiveView();
        }

        // Destroy the trigger
        this.trigger.destroy();

        // Before listingImages() ended and after connect() called, CameraStatus
        // of CameraStorage would be "LISTING" or "PENDING". Because they would
        // be as unknown in next connect(), We need change them to "INTERRUPTED".
        for (CameraStorage cs : camera.getStorages()) {
            if (cs.getListImagesState() == StorageListImagesState.LISTING
                || cs.getListImagesState() == StorageListImagesState.PENDING) {
                LOG.debug("Change storage list state to " + StorageListImagesState.INTERRUPTED);
                ((ImplCameraStorage) cs).setListImagesState(StorageListImagesState.INTERRUPTED);
            }
        }

        // The flag drops only after the trigger is destroyed and the storage states are fixed, so
        // commands are rejected from this point on.
        isConnected = false;
        captureList.clear();
        return new Response(Result.OK);
    }

    @Override
    public StartCaptureResponse startCapture(boolean withFocus) {
        if (!isConnected) {
            Error error = new Error(ErrorCode.DEVICE_NOT_FOUND, "");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new StartCaptureResponse(Result.ERROR, error, null);
        }

        // A capture that is EXECUTING but already stopped does not block a new start; only one
        // that is executing and not stopped returns FORBIDDEN.
        final ImplCapture currentCapture = this.camera.getStatus().getCurrentCapture();
        if (currentCapture != null && currentCapture.getState() == CaptureState.EXECUTING
            && !currentCapture.isStopped()) {
            // Can only start one capture at a time
            Error error = new Error(ErrorCode.FORBIDDEN, "Device Busy");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new StartCaptureResponse(Result.ERROR, error, null);
        }

        // Runs only when lock checking is enabled; isLocked as shown returns false in that case,
        // so this branch never rejects.
        if (check.needLockCheck) {
            LOG.debug("Check writable of storages");
            if (check.isLocked(camera.getStorages())) {
                Error error = new Error(ErrorCode.FORBIDDEN, "");
                LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
                return new StartCaptureResponse(Result.ERROR, error, null);
            }
        }
        // Computed even when the full check is off, because the 412 handler below also uses it to
        // choose NO_SPACE.
        final boolean isFullStorage = isFullStorage();
        if (check.needFullCheck) {
            LOG.debug("Check full of storages");
        }
        // Example: needFullCheck true and a READ_WRITE storage "s1" with 0 remaining pictures
        // gives NO_SPACE with the message "\"s1\" is Full", provided "s1" is available.
        if (isFullStorage && check.needFullCheck) {
            Error error = new Error(ErrorCode.NO_SPACE, getStringOfAvailableStorages() + "is Full");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new StartCaptureResponse(Result.ERROR, error, null);
        }

        final CaptureMethod captureMethod = (CaptureMethod) camera.getSetting(new CaptureMethod());
        ImplCapture capture = null;
        try {
            capture = captureAction.start(captureMethod, withFocus);
        } catch (IOException e) {
            Error error = new Error(ErrorCode.NETWORK_ERROR, e.getMessage());
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new StartCaptureResponse(Result.ERROR, error, null);
        } catch (RestCameraException e) {
            // A 412 from the camera becomes NO_SPACE only when a writable storage was full before
            // the request, even with needFullCheck off. Any other status, or a 412 with space
            // left, becomes FORBIDDEN naming the URL and the code.
            if (e.getErrorCode() == 412 && isFullStorage) {
                Error error = new Error(ErrorCode.NO_SPACE, getStringOfAvailableStorages() + "is Full");
                LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
                return new StartCaptureResponse(Result.ERROR, error, null);
            } else {
                Error error = new Error(ErrorCode.FORBIDDEN, "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode()
                                                             + ")");
                LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
                return new StartCaptureResponse(Result.ERROR, error, null);
            }
        }

        // The current capture and the list entry are set under the captureList lock, so code
        // synchronizing on that list sees both changes or neither.
        synchronized (captureList) {
            camera.getStatus().setCurrentCapture(capture);
            captureList.add(capture);
        }

        return new StartCaptureResponse(Result.OK, capture);
    }

    /**
     * True as soon as any READ_WRITE storage reports 0 remaining pictures. Read-only storages at 0
     * are ignored, and an empty storage list gives false.
     */
    private boolean isFullStorage() {
        for (CameraStorage cs : camera.getStorages()) {
            if (cs.getPermission() == StoragePermission.READ_WRITE && cs.getRemainingPictures() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds each available storage id in quotes followed by a space. Storages "a" (available) and
     * "b" (not) give "\"a\" ", so callers append "is Full" straight after it; with none available
     * the message is only "is Full".
     */
    private String getStringOfAvailableStorages() {
        StringBuilder availableStorages = new StringBuilder();
        for (CameraStorage cs : camera.getStorages()) {
            if (cs.isAvailable()) {
                availableStorages.append("\"" + cs.getId() + "\" ");
            }
        }
        return availableStorages.toString();
    }

    @Override
    public Response stopCapture() {
        if (!isConnected) {
            return createDeviceNotFound();
        }

        // Stops according to the capture method currently set on the camera, not the method of the
        // capture in progress.
        final CaptureMethod captureMethod = (CaptureMethod) camera.getSetting(new CaptureMethod());
        try {
            captureAction.stop(captureMethod);
        } catch (IOException e) {
            Error error = new Error(ErrorCode.NETWORK_ERROR, e.getMessage());
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        } catch (RestCameraException e) {
            Error error = new Error(ErrorCode.FORBIDDEN, "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode()
                                                         + ")");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        }

        return new Response(Result.OK);
    }

    @Override
    public Response listImages() {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        // Rejections come in order: storage option says no update now, then an image sync already
        // running. Both return FORBIDDEN before any network call.
        if (!storageOption.canUpdate(camera)) {
            // can't update now
            Error error = new Error(ErrorCode.FORBIDDEN, "Device Busy");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }
        if (cameraImageUpdater.isRunning()) {
            Error error = new Error(ErrorCode.FORBIDDEN, "sync in progress.");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }

        // Snapshot taken before the update so sendImageStoredEvent can compare old and new
        // storages and count the new images.
        List<CameraStorage> beforeStorages = ImplCameraStorage.cloneStorages(camera.getStorages());

        try {
            cameraImageUpdater.update();
        } catch (IOException e) {
            Error error = new Error(ErrorCode.NETWORK_ERROR, e.getMessage());
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        } catch (RestCameraException e) {
            Error error = new Error(ErrorCode.FORBIDDEN, "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode()
                                                         + ")");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        }

        // The count of newly stored images is passed on; for example, 2 new images found gives a
        // capture-complete event with 2.
        int numAdded = cameraImageUpdater.sendImageStoredEvent(beforeStorages);
        cameraImageUpdater.sendCaptureCompleteEvent(numAdded);
        return new Response(Result.OK);
    }

    @Override
    public Response getImage(CameraImage target, OutputStream outputStream) throws IOException {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        // Only the connection is checked here; the image object itself reads the data into the
        // caller's stream.
        return target.getData(outputStream);
    }

    @Override
    public Response getThumbnail(CameraImage target, OutputStream outputStream) throws IOException {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        return target.getThumbnail(outputStream);
    }

    @Override
    public Response getCaptureSettings(List<CaptureSetting> settings) {
        if (!isConnected) {
            return createDeviceNotFound();
        }

        // Copied under the lock that the updater holds while it refills the list, so a refill in
        // progress is never seen half done.
        List<CaptureSetting> currentSettings;
        synchronized (camera.getCaptureSettings()) {
            currentSettings = new ArrayList<CaptureSetting>(camera.getCaptureSettings());
        }
        // Matches by exact runtime class, so a subclass does not match its parent. A requested
        // setting with no match is left unchanged and the result is still OK.
        for (CaptureSetting target : settings) {
            for (CaptureSetting currentSetting : currentSettings) {
                if (currentSetting.getClass().equals(target.getClass())) {
                    CaptureSettingAccessor.getDefault().setValue(target, currentSetting.getValue());

                    // Runs after the camera value is copied in, so it works on the freshly set
                    // value.
                    invalidSettingModifier.replaceSettingForGet(target);

                    // The target's available list is cleared and refilled under its own lock, and
                    // entries the modifier deletes are removed before the lock is released.
                    synchronized (target.getAvailableSettings()) {
                        target.getAvailableSettings().clear();
                        target.getAvailableSettings().addAll(currentSetting.getAvailableSettings());

                        invalidSettingModifier.deleteFromAvailableSettings(target);
                    }
                }
            }
        }
        return new Response(Result.OK);
    }

    @Override
    public Response setCaptureSettings(List<CaptureSetting> settings) {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        // Settings whose value is null are dropped; if none remain, including for an empty input
        // list, the call fails with INVALID_SETTING before any request.
        List<CaptureSetting> settingsWithValue = new ArrayList<CaptureSetting>();
        for (CaptureSetting setting : settings) {
            if (setting.getValue() != null) {
                settingsWithValue.add(setting);
            } else {
                LOG.debug("Ignore " + setting + ", because this setting is not value");
            }
        }
        if (settingsWithValue.size() == 0) {
            Error error = new Error(ErrorCode.INVALID_SETTING, "");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }
        try {
            // A fresh params object with flag false is used for each push; the result is only
            // success or one of the two mapped errors.
            ItemCaptureParams captureParams = new ItemCaptureParams(captureSettingConverter, actionOption
                .isSupportMovie(), false);
            captureParams.push(settingsWithValue);
        } catch (IOException e) {
            Error error = new Error(ErrorCode.NETWORK_ERROR, e.getMessage());
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        } catch (RestCameraException e) {
            Error error = new Error(ErrorCode.FORBIDDEN, "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode()
                                                         + ")");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        }
        return new Response(Result.OK);
    }

    @Override
    public Response focus() {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        boolean result;
        try {
            result = captureAction.focus();
        } catch (IOException e) {
            Error error = new Error(ErrorCode.NETWORK_ERROR, e.getMessage());
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        } catch (RestCameraException e) {
            Error error = new Error(ErrorCode.FORBIDDEN, "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode()
                                                         + ")");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        }
        // The focus action can also report failure without throwing, and that is returned as
        // FORBIDDEN with the message "Failed".
        if (result) {
            return new Response(Result.OK);
        } else {
            Error error = new Error(ErrorCode.FORBIDDEN, "Failed");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }
    }

    @Override
    public Response getCameraSettings(List<CameraDeviceSetting> settings) {
        if (!isConnected) {
            return createDeviceNotFound();
        }

        // Copied under the lock that the updater holds while it refills the list.
        List<CameraDeviceSetting> currentSettings;
        synchronized (camera.getCameraSettings()) {
            currentSettings = new ArrayList<CameraDeviceSetting>(camera.getCameraSettings());
        }
        for (CameraDeviceSetting target : settings) {
            for (CameraDeviceSetting currentSetting : currentSettings) {
                if (currentSetting.getClass().equals(target.getClass())) {
                    CameraSettingAccessor.getDefault().setValue(target, currentSetting.getValue());

                    // Copied before taking the target's lock, so this method never holds two of
                    // the locks at once.
                    List<CameraDeviceSetting> availableSettings = new ArrayList<CameraDeviceSetting>(currentSetting
                        .getAvailableSettings());

                    synchronized (target.getAvailableSettings()) {
                        target.getAvailableSettings().clear();
                        for (CameraDeviceSetting availableSetting : availableSettings) {
                            // Entries that the filter rejects are skipped before the
                            // invalid-setting modifier removes its own entries.
                            if (shouldNotAddAsAvailableSettings(availableSetting)) {
                                continue;
                            }
                            target.getAvailableSettings().add(availableSetting);
                        }

                        invalidSettingModifier.deleteFromAvailableSettings(target);
                    }
                }
            }
        }
        return new Response(Result.OK);
    }

    /**
     * Returns true only for Channel.N6, and only when the model in cameraInfo equals one of the
     * two model strings below and the firmware compares lower than the version given. Example:
     * matching model, comparison -1 gives true, so N6 is left out. If the comparison throws, N6 is
     * kept.
     */
    boolean shouldNotAddAsAvailableSettings(CameraDeviceSetting setting) {
        if (!Channel.N6.equals(setting)) {
            return false;
        }

        final boolean isKS2 = "PENTAX K-S2".equals(cameraInfo.getModel());
        final boolean isGR2 = "GR II".equals(cameraInfo.getModel());
        boolean isProblemFW = false;

        try {
            // A result below zero counts as a firmware older than the version given; a
            // non-matching model still yields false whatever this result is.
            isProblemFW = cameraInfo.compareFirmwareVersion("1.10") < 0;
        } catch (Exception ex) {
            return false;
        }

        if ((isKS2 || isGR2) && isProblemFW) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Response setCameraSettings(List<CameraDeviceSetting> settings) {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        // Same filtering as setCaptureSettings: null values are dropped, and an empty result gives
        // INVALID_SETTING.
        List<CameraDeviceSetting> settingsWithValue = new ArrayList<CameraDeviceSetting>();
        for (CameraDeviceSetting setting : settings) {
            if (setting.getValue() != null) {
                settingsWithValue.add(setting);
            } else {
                LOG.debug("Ignore " + setting + ", because this setting is not value");
            }
        }
        if (settingsWithValue.size() == 0) {
            Error error = new Error(ErrorCode.INVALID_SETTING, "");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new Response(Result.ERROR, error);
        }
        try {
            // A fresh params object with flag false is used for each push, as in
            // setCaptureSettings.
            ItemCameraParams cameraParams = new ItemCameraParams(cameraSettingConverter, false);
            cameraParams.push(settingsWithValue);
        } catch (IOException e) {
            Error error = new Error(ErrorCode.NETWORK_ERROR, e.getMessage());
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        } catch (RestCameraException e) {
            Error error = new Error(ErrorCode.FORBIDDEN, "Failed " + e.getUrl() + "(ErrorCode:" + e.getErrorCode()
                                                         + ")");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage(), e);
            return new Response(Result.ERROR, error);
        }

        return new Response(Result.OK);
    }

    @Override
    public Response stopLiveView() {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        // Stopping a live view that is not running still returns OK.
        if (!liveViewAction.isRunning()) {
            LOG.debug("LiveView was not been started");
            return new Response(Result.OK);
        }
        liveViewAction.stop();
        return new Response(Result.OK);
    }

    @Override
    public Response startLiveView() {
        if (!isConnected) {
            return createDeviceNotFound();
        }
        // Starting a live view that is already running returns OK without restarting it.
        if (liveViewAction.isRunning()) {
            LOG.debug("LiveView has been already started");
            return new Response(Result.OK);
        }
        // Check if the device is busy
        if ("RICOH WG-M2".equals(camera.getModel()) && isCapturingMovie()) {
            // Reached only for one model, while cameraInfo reports a movie capture; the error is
            // returned as a StartCaptureResponse without a capture.
            Error error = new Error(ErrorCode.FORBIDDEN, "Device Busy");
            LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
            return new StartCaptureResponse(Result.ERROR, error, null);
        }
        liveViewAction.start();
        return new Response(Result.OK);
    }

    @Override
    public List<CameraImage> getImages() {
        // No network call; returns whatever the backing list holds now.
        return images;
    }

    @Override
    public List<CameraImage> retrieveImages() {
        // Before the first connect there is no updater, and the list is returned as it is.
        if (cameraImageUpdater == null) {
            return images;
        }
        // Refreshes through the image updater, which is kept after disconnect, so this still tries
        // the network when disconnected. A failure is only logged and the current list is
        // returned.
        try {
            cameraImageUpdater.update();
        } catch (IOException | RestCameraException e) {
            LOG.error("Failed to retrieve images", e);
        }
        return images;
    }

    /**
     * Mutable backing list behind the read-only getImages view.
     */
    List<CameraImage> getPrivateImages() {
        return privateImages;
    }

    /**
     * Shared result for commands called while disconnected: DEVICE_NOT_FOUND with an empty
     * message, logged at error level.
     */
    private Response createDeviceNotFound() {
        Error error = new Error(ErrorCode.DEVICE_NOT_FOUND, "");
        LOG.error("Code:" + error.getCode() + " Message:" + error.getMessage());
        return new Response(Result.ERROR, error);
    }

    /*
     * Accessor for update classes
     */
    ImplCameraDevice getCamera() {
        return camera;
    }

    /**
     * Returns the live list; startCapture modifies it while holding the list's lock.
     */
    List<ImplCapture> getCaptureList() {
        return captureList;
    }

    /**
     * Null until the first connect; afterwards it is the WebSocket-registered image updater from
     * the latest connect.
     */
    UpdateCameraImage getUpdateCameraImage() {
        return cameraImageUpdater;
    }

    /*
     * For full and lock check of storages.
     */
    static class AdditionalCheck {
        /**
         * Read directly by the enclosing class; both flags are fixed at construction.
         */
        private boolean needLockCheck;
        private boolean needFullCheck;

        AdditionalCheck(boolean needLockCheck, boolean needFullCheck) {
            this.needLockCheck = needLockCheck;
            this.needFullCheck = needFullCheck;
        }

        /**
         * Throws UnsupportedOperationException when lock checking is off; startCapture calls it
         * only when needLockCheck is true.
         */
        boolean isLocked(List<CameraStorage> storages) {
            if (!needLockCheck) {
                throw new UnsupportedOperationException("This method is not need.");
            }
            return false;
        }
    }

    boolean isCapturingMovie() {
        // Needs cameraInfo, which exists only once connect has run.
        return cameraInfo.isCapturingMovie();
    }

    /**
     * Returns true on success and false on every failure, including any Throwable.
     */
    boolean updateCameraInfo() {
        try {
            // Pulls into the cameraInfo instance shared with the connection checker, so the result
            // shows up in isCapturingMovie and in the firmware comparison.
            cameraInfo.pull();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
