/*
 * Reads the camera's properties over HTTP and turns each reported storage into an
 * ImplCameraStorage. Each one gets a permission and a type derived from it. pull builds a new list
 * and publishes it only at the end, so getData returns the last list that was fully built, or an
 * empty list before any pull.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.StoragePermission;
import com.velralio.camera.sdk.wireless.api.StorageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ItemStorages {

    private static final Logger LOG = LoggerFactory.getLogger(ItemStorages.class);
    private static final String API_URL = "http://192.168.0.1/v1/props";
    private volatile List<ImplCameraStorage> data = new ArrayList<>();
    private final boolean useCache;

    ItemStorages(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * A body that is not valid JSON gives error code -1, and any errCode other than 200 is thrown
     * before the list is touched.
     */
    void pull() throws IOException, RestCameraException {
        BeanProps props = null;
        try {
            props = RestCameraClient.getInstance().doGet(API_URL, BeanProps.class, useCache, 7, 10);
        } catch (JSONException e) {
            throw new RestCameraException(API_URL, -1);
        }

        if (props.errCode != 200) {
            throw new RestCameraException(API_URL, props.errCode);
        }
        List<ImplCameraStorage> list = new ArrayList<>();

        // A non-numeric remain makes Integer.parseInt throw NumberFormatException, which is
        // unchecked. The previous list is then kept.
        for (BeanStorage s : props.storages) {
            // An equipped and writable storage is READ_WRITE, an equipped read-only storage is
            // READ, and one that is not equipped stays UNKNOWN whatever writable says.
            StoragePermission permission = StoragePermission.UNKNOWN;
            if (s.equipped && s.writable) {
                permission = StoragePermission.READ_WRITE;
            } else if (s.equipped && !s.writable) {
                permission = StoragePermission.READ;
            }

            StorageType type = null;
            // Any name that contains "sd", such as "sd1", counts as removable; every other name is
            // fixed.
            if (s.name.contains("sd")) {
                type = StorageType.REMOVABLE_RAM;
            } else {
                type = StorageType.FIXED_RAM;
            }

            // remain is expected to be numeric
            ImplCameraStorage storage = new ImplCameraStorage(s.name, s.equipped, Integer.parseInt(s.remain), permission, type);
            storage.setFormat(s.format);

            list.add(storage);
        }
        // Filled before it is published, so readers never see a partial list.
        data = list;
    }

    /**
     * Returns the published list itself, not a copy.
     */
    List<ImplCameraStorage> getData() {
        return data;
    }

}
