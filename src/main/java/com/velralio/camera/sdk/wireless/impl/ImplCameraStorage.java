package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.CameraStorage;
import com.velralio.camera.sdk.wireless.api.StorageListImagesState;
import com.velralio.camera.sdk.wireless.api.StoragePermission;
import com.velralio.camera.sdk.wireless.api.StorageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of CameraStorage.
 */
class ImplCameraStorage implements CameraStorage, Cloneable {

    private static final Logger LOG = LoggerFactory.getLogger(ImplCameraStorage.class);
    
    /**
     * Identifier of the storage.
     */
    private final String id;

    /**
     * Whether the storage is available.
     */
    private volatile boolean available;

    /**
     * Remaining number of pictures that can be taken.
     */
    private volatile int remainingPictures;

    /**
     * Permission of the storage.
     */
    private volatile StoragePermission permission;

    /**
     * Type of the storage.
     */
    private volatile StorageType type;

    /**
     * State to list images in the storage.
     */
    private volatile StorageListImagesState listImagesState;

    /**
     * Format of the storage.
     */
    private volatile String format;

    /**
     * List of contents contained in the storage.
     */
    private final List<CameraImage> privateImages =
            Collections.synchronizedList(new ArrayList<CameraImage>());

    /**
     * Read-only view of the contents contained in the storage.
     */
    private final List<CameraImage> images =
            Collections.unmodifiableList(privateImages);

    /**
     * Clone each storage in the list.
     * @param storages Storage list
     * @return Cloned storage list
     */
    static List<CameraStorage> cloneStorages(List<CameraStorage> storages) {
        
        List<CameraStorage> clone = new ArrayList<>();
        
        for (CameraStorage cs : storages) {
            // Every element must be an ImplCameraStorage; others throw ClassCastException.
            clone.add(((ImplCameraStorage)cs).clone());
        }
        
        return clone;
    }
    
    /**
     * Find camera storage.
     * 
     * @param list Target storage list
     * @param id Storage id
     * @return Camera storage
     */
    static CameraStorage getCameraStorage(List<CameraStorage> list, String id) {

        for (CameraStorage cs : list) {
            // Returns the first storage with the id, or null when none matches; a null id throws
            // NullPointerException.
            if (cs.getId().equals(id)) {
                return cs;
            }
        }

        return null;
    }

    /**
     * Constructor
     * 
     * @param id Storage id
     * @param available Whether the storage is available
     * @param remainingPictures Count of pictures available
     * @param permission Storage permission
     * @param type Storage type
     */
    ImplCameraStorage(String id, boolean available, int remainingPictures, 
                      StoragePermission permission, StorageType type) {

        this.id = id;
        this.available = available;
        this.remainingPictures = remainingPictures;
        this.permission = permission;
        this.type = type;
        this.listImagesState = StorageListImagesState.NOT_LISTED;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public int getRemainingPictures() {
        return remainingPictures;
    }

    @Override
    public StorageListImagesState getListImagesState() {
        return listImagesState;
    }

    @Override
    public List<CameraImage> getImages() {
        return images;
    }

    @Override
    public StoragePermission getPermission() {
        return permission;
    }

    @Override
    public StorageType getType() {
        return type;
    }
    
    @Override
    public ImplCameraStorage clone() {
        // The image list is copied, not shared, so changes to one storage's list do not show in
        // the clone. The image objects are shared and still point at their original storage.
        ImplCameraStorage clone =
                new ImplCameraStorage(id, available, remainingPictures, permission, type);
        
        clone.format = format;
        clone.listImagesState = listImagesState;
        clone.privateImages.clear();
        // addAll iterates privateImages, which is not locked here, so concurrent changes to it can
        // throw ConcurrentModificationException.
        clone.privateImages.addAll(privateImages);
        
        return clone;
    }

    /**
     * Get list of contents contained in the storage.
     * @return content list
     */
    List<CameraImage> getPrivateImages() {
        return privateImages;
    }

    /**
     * Update information referring source storage.<br>
     * NOTE: Image list does not update referring source storage.
     * @param src
     */
    void updateInfo(ImplCameraStorage src) {
        available = src.available;
        remainingPictures = src.remainingPictures;
        permission = src.permission;
        type = src.type;
        format = src.format;
    }

    /**
     * Update image list referring source storage.
     * @param src source list
     */
    void updateImages(ImplCameraStorage src) {
        listImagesState = src.listImagesState;
        // The images of src now point at this storage before the lists are merged, so merged
        // images link back to this storage.
        for (CameraImage image : src.getImages()) {
            ((ImplCameraImage) image).setStorage(this);
        }
        UtilSyncList.updateList(src.privateImages, privateImages, 
                CameraImage.class, new UtilSyncList.InnerLogic() {
            
            @Override
            public <T> void update(T src, T dist) {
                // do nothing
            }
            
            // Images match only when folder, name and date all agree; a changed date counts as a
            // different image.
            @Override
            public <T> boolean isSame(T o1, T o2) {
                ImplCameraImage srcInfo = (ImplCameraImage) o1;
                ImplCameraImage distInfo = (ImplCameraImage) o2;
                if (srcInfo.isSameFolderAndName(distInfo) && srcInfo.isSameDateTime(distInfo)) {
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Check whether a camera image is self contained image.
     * @param target The camera image
     * @return True if self contained, otherwise false
     */
    boolean contain(CameraImage target) {

        boolean isFound = false;

        // Iterating a synchronized list needs a lock on the list itself; without it, concurrent
        // changes can throw ConcurrentModificationException.
        synchronized (getPrivateImages()) {

            for (CameraImage ci : getPrivateImages()) {

                if (((ImplCameraImage) target).isSameFolderAndName((ImplCameraImage) ci)) {
                    isFound = true;

                    // The last entry with the same folder and name decides, so a match stays true
                    // only when its date also agrees.
                    if (((ImplCameraImage) target)
                            .isSameDateTime((ImplCameraImage) ci) == false) {
                        isFound = false;
                    }
                }
            }
        }

        return isFound;
    }

    void setAvailable(boolean available) {
        this.available = available;
    }

    void setRemainingPictures(int remainingPictures) {
        this.remainingPictures = remainingPictures;
    }

    void setPermission(StoragePermission permission) {
        this.permission = permission;
    }

    void setType(StorageType type) {
        this.type = type;
    }

    void setListImagesState(StorageListImagesState listImagesState) {
        this.listImagesState = listImagesState;
    }

    /**
     * Get format string.
     * @return Format of the storage
     */
    String getFormat() {
        return format;
    }

    /**
     * Set format string.
     * @param format Format of the storage
     */
    void setFormat(String format) {
        this.format = format;
    }
}
