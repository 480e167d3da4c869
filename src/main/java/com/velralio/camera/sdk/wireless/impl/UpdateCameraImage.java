/*
 * Keeps the device's storages and their image lists in step with the camera, then raises
 * imageStored and captureComplete events. run() skips when a run is in progress or
 * option.canUpdate is false, takes a snapshot of the storages, and retries update() every second
 * until it succeeds, the thread is interrupted or canUpdate turns false. update() refreshes each
 * storage in place. For an available storage, pullImages merges the freshly read list into both
 * the storage's and the adapter's image lists. After each successful pass except the first, images
 * missing from the snapshot are announced, and their count moves pending captures toward
 * completion.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraEventListener;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.CameraStorage;
import com.velralio.camera.sdk.wireless.api.CaptureState;
import com.velralio.camera.sdk.wireless.api.DeviceInterface;
import com.velralio.camera.sdk.wireless.api.StorageListImagesState;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * カメラのストレージ一覧と画像リストを読み込んで同期し、画像保存・撮影完了のイベントを送信する
 */
class UpdateCameraImage implements Runnable, SyncTrigger.DetectableByWebSocket {

    static final private Logger LOG = LoggerFactory
            .getLogger(UpdateCameraStorage.class);

    private final ImplCameraDevice camera;

    private final ItemStorages storages;

    private final UpdateCameraStorage.Option option;

    /**
     * One ItemImages per storage id, created the first time an id is seen and reused by later
     * runs.
     */
    private final Map<String, ItemImages> images;

    private final ImplCameraDeviceWifiAdapter adapter;

    /**
     * True for the whole of run(), so a second call while it is set returns at once.
     */
    private volatile boolean isRunning = false;

    /**
     * Stays true until the first successful pass; that pass only fills the lists, because its
     * snapshot predates any listing and every image would otherwise count as new.
     */
    private volatile boolean isFirst;

    /**
     * True only while option.pullItemImages runs; other threads read it through
     * isReadingImageList().
     */
    private volatile boolean isReadingImageList;

    {
        this.images = new HashMap<>();
        this.isFirst = true;
        this.isReadingImageList = false;
    }

    UpdateCameraImage(ImplCameraDevice camera, ItemStorages storages,
            UpdateCameraStorage.Option option) {
        this.camera = camera;
        this.storages = storages;
        this.option = option;
        adapter =
                (ImplCameraDeviceWifiAdapter) camera
                        .adapter(DeviceInterface.WLAN);
    }

    /**
     * The parameter shadows the storages field: this.storages is pulled, its data is copied into
     * the caller's list, and the option may then change that list before update() walks it.
     */
    private void initStorages(List<CameraStorage> storages)
            throws IOException, RestCameraException {
        this.storages.pull();

        for (ImplCameraStorage cs : this.storages.getData()) {
            storages.add(cs);
        }

        if (this.option != null) {
            this.option.modifyStorage(storages);
        }
    }

    boolean isRunning() {
        return isRunning;
    }

    /**
     * 現在、画像の一覧取得実行中かを返す
     * @return 現在、画像の一覧取得実行中か
     */
    boolean isReadingImageList() {
        return this.isReadingImageList;
    }

    @Override
    public void run() {

        // Checked before the overlap guard here, and again after each failed attempt inside the
        // retry loop.
        if (!option.canUpdate(camera)) {
            isRunning = false;
            LOG.debug("Skip to run (canUpdate is false)");

            return;
        }
        
        if (isRunning) {
            LOG.debug("Skip to run");
            return;
        }
        isRunning = true;
        try {
            // Passing null makes the retry loop take a fresh snapshot on its first pass.
            run(null);
        } finally {
            isRunning = false;
        }
    }

    @Override
    public boolean runReturningResult() {
        // Always throws; SyncTrigger submits this task only as a Runnable.
        throw new UnsupportedOperationException("This method has been never used.");
    }

    private void run(List<CameraStorage> beforeStorages) {

        // 失敗した場合は、少し待ってから、更新前のストレージを基準に再実行する
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                LOG.debug("This thread is terminated by interrupted.");
                return;
            }

            // The snapshot is taken only on the first attempt. Retries keep it, so events compare
            // against the state before the whole sequence of retries.
            if (beforeStorages == null) {
                beforeStorages =
                        ImplCameraStorage.cloneStorages(camera.getStorages());
            }

            try {
                update();
                break;
            } catch (IOException | RestCameraException e) {
                // ここにはinterruptされた場合も含まれる
                LOG.warn("Failed to update", e);
                if (e instanceof InterruptedIOException) {
                    Thread.currentThread().interrupt();
                }

                try {
                    // Waits one second before retrying. When interrupted, the restored flag makes
                    // the next pass return at once, which ends the retries.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
            }

            // Giving up here returns without events and leaves isFirst unchanged.
            if (!option.canUpdate(camera)) {
                LOG.debug("Skip to retry (canUpdate is false)");
                return;
            }
        }

        // 初回はイベントを送信しない
        if (!isFirst) {
            // The number of new images found is what advances the pending captures.
            int numStored = sendImageStoredEvent(beforeStorages);
            sendCaptureCompleteEvent(numStored);
        } else {
            isFirst = false;
        }
    }

    /**
     * 全ストレージの画像一覧を同期する
     * @throws RestCameraException
     * @throws IOException
     */
    void update() throws IOException, RestCameraException {

        // Storages are read into a temporary list, and each is matched by id to the object the
        // camera already holds, which is then updated in place.
        List<CameraStorage> tmpStorages = new ArrayList<>();

        initStorages(tmpStorages);

        for (CameraStorage tmpCs : tmpStorages) {
            ImplCameraStorage currentCs =
                    (ImplCameraStorage) ImplCameraStorage
                            .getCameraStorage(
                                    this.camera.getStorages(),
                                    tmpCs.getId());
            currentCs.updateInfo((ImplCameraStorage) tmpCs);
            if (currentCs.isAvailable()) {
                currentCs.setListImagesState(StorageListImagesState.LISTING);
                try {
                    pullImages(currentCs);
                } catch (InterruptedIOException e) {
                    // キャンセル時、未読み込み状態からやり直すため
                    currentCs.setListImagesState(StorageListImagesState.PENDING);
                    throw e;
                }
            } else {
                // 使用できないストレージの画像は一覧から削除する
                currentCs.setRemainingPictures(0);
                for (CameraImage image : currentCs.getPrivateImages()) {
                    adapter.getPrivateImages().remove(image);
                }
                currentCs.getPrivateImages().clear();
                currentCs.setListImagesState(
                        StorageListImagesState.NOT_LISTED);
            }
        }
    }

    /**
     * カメラの指定したストレージの画像一覧を取得した画像リストと同期する
     * @param storage カメラストレージ
     * @throws IOException 
     * @throws RestCameraException 
     */
    private void pullImages(ImplCameraStorage storage)
            throws IOException, RestCameraException {

        // LISTING is set again here because pullImages may be entered with a storage in any state.
        storage.setListImagesState(StorageListImagesState.LISTING);
        ItemImages image = this.images.get(storage.getId());
        // Seeded with the storage's current images when first created.
        if (image == null) {
            image =
                    this.option.createItemImages(
                            storage.getId(),
                            storage.getImages());
            this.images.put(storage.getId(), image);
        }

        // Any failure in the pull resets the storage to PENDING and is rethrown, and the finally
        // block always clears isReadingImageList.
        try {
            this.isReadingImageList = true;
            this.option.pullItemImages(image);
        } catch (Exception e) {
            LOG.warn("Failed to pull images", e);
            // キャンセル時、未読み込み状態からやり直すため
            storage.setListImagesState(StorageListImagesState.PENDING);
            throw e;
        } finally {
            this.isReadingImageList = false;
        }

        // 同期
        for (Iterator<CameraImage> i =
                storage.getPrivateImages().iterator(); i
                        .hasNext();) {
            // For each cached image, a fresh image with the same folder and name is removed from
            // the pulled data, and the cached object is kept. A cached image with no match is gone
            // from the camera, so it is dropped from both lists. Example: cached {A, B} and pulled
            // {B, C}: A is dropped, B stays, and only C is left in the pulled data.
            ImplCameraImage cachedImage = (ImplCameraImage) i.next();
            boolean isFound = false;
            for (Iterator<ImplCameraImage> j =
                    image.getData().iterator(); j.hasNext();) {
                ImplCameraImage retrCi = j.next();
                if (retrCi.isSameFolderAndName(cachedImage)) {
                    j.remove();
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                i.remove();
                adapter.getPrivateImages().remove(cachedImage);
            }
        }
        // Whatever is left in the pulled data is new. Each entry is walked from last to first,
        // linked to the adapter and storage, given its date, and placed into both lists by
        // addWithSort.
        for (int i = image.getData().size(); i > 0; i--) {
            ImplCameraImage retrImage =
                    image.getData().get(i - 1);
            retrImage.setAdapter(adapter);
            retrImage.setStorage(storage);
            image.pullDateTime(retrImage, false);
            ImplCameraImage.addWithSort(
                    storage.getPrivateImages(),
                    retrImage);
            ImplCameraImage.addWithSort(
                    adapter.getPrivateImages(),
                    retrImage);
        }

        // Set only after a complete merge; a failed pull leaves PENDING from the catch block.
        storage.setListImagesState(StorageListImagesState.LISTED);
    }

    /**
     * Compares the current storages with the snapshot by id. A storage missing from the snapshot
     * is skipped, so images on it are not announced. Each image not contained in its snapshot
     * storage is sent to every listener, and the method returns how many there were.
     */
    int sendImageStoredEvent(
            List<CameraStorage> beforeStorages) {
        List<CameraImage> sendImageList = new ArrayList<>();

        // 更新前のストレージに存在しない画像を新たに保存された画像として通知する
        List<CameraStorage> currentStorages =
                ImplCameraStorage.cloneStorages(camera.getStorages());
        for (CameraStorage cs : currentStorages) {
            CameraStorage beforeStorage =
                    ImplCameraStorage
                            .getCameraStorage(beforeStorages, cs.getId());
            if (beforeStorage == null) {
                continue;
            }
            LOG.debug("Number of buffered images is " + beforeStorage.getImages().size() + " (" + beforeStorage.getId() + ").");

            List<CameraImage> images =
                    ((ImplCameraStorage) cs).getPrivateImages();
            // The list is scanned from the end under its own lock; listeners are called only after
            // the lock is released.
            synchronized (images) {
                for (int i = images.size() - 1; i >= 0; i--) {
                    CameraImage ci = images.get(i);
                    boolean found =
                            ((ImplCameraStorage) beforeStorage)
                                    .contain(ci);
                    if (!found) {
                        sendImageList.add(ci);
                    }
                }
            }
        }

        for (CameraImage ci : sendImageList) {
            for (CameraEventListener ce : this.camera
                    .getEventListenersAsList()) {
                LOG.debug("Send ImageStored (" + ci.getName() + ") to registered listener (" + ce.hashCode() + ").");
                ce.imageStored(this.camera, ci);
            }
        }

        return sendImageList.size();
    }

    /**
     * Credits stored images to pending captures in list order. Each image increments the front
     * capture. Once it reports all images generated, it is removed, set COMPLETE and announced
     * after the lock is released, and further images go to the next capture. Images beyond the
     * pending captures are ignored by the size check.
     */
    void sendCaptureCompleteEvent(int numStoredImg) {
        List<ImplCapture> sendCaptureList = new ArrayList<>();

        List<ImplCapture> captureList = this.adapter.getCaptureList();
        synchronized (captureList) {
            LOG.debug("Number of captures with \"Not Complete\" is " + this.adapter.getCaptureList().size());

            if (captureList.size() == 0) {
                return;
            }

            // 保存された画像数だけ、先頭の撮影から生成画像数を進める
            for (int i = 0; i < numStoredImg; i++) {
                if (adapter.getCaptureList().size() > 0) {
                    ImplCapture topCapture = adapter.getCaptureList().get(0);
                    topCapture.incrementNumGeneratedImages();
                    if (topCapture.isGeneratedAllImages()) {
                        adapter.getCaptureList().remove(topCapture);
                        sendCaptureList.add(topCapture);
                    }
                }
            }
        }

        for (ImplCapture capture : sendCaptureList) {
            capture.setState(CaptureState.COMPLETE);
            for (CameraEventListener ce : this.camera
                    .getEventListenersAsList()) {
                LOG.debug("Send CaptureComplete (" + capture.getId() + ") to registered listener (" + ce.hashCode() + ").");
                ce.captureComplete(this.camera, capture);
            }
        }
    }

    @Override
    public String getChanged() {
        // Topic matched against the changed value of WebSocket messages.
        return "storage";
    }

}
