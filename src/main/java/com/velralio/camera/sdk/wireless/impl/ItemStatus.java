/*
 * Reads the camera's properties over HTTP and keeps the battery level from them. pull must run
 * before getBatteryLevel gives a real value; until then it returns 0.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.io.IOException;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Items for status of the camera.
 */
class ItemStatus {

    private static final Logger LOG = LoggerFactory.getLogger(ItemStatus.class);
    private static final String API_URL = "http://192.168.0.1/v1/props";
    private volatile int batteryLevel;
    /**
     * Passed to the client's doGet, so a cached properties response may be used.
     */
    private final boolean useCache;

    ItemStatus(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * A body that is not valid JSON is reported with error code -1, and any errCode other than 200
     * is thrown; the stored level then stays as it was.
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

        updateItem(props);
    }

    private void updateItem(BeanProps props) {
        batteryLevel = props.battery;
    }

    int getBatteryLevel() {
        return batteryLevel;
    }

}
