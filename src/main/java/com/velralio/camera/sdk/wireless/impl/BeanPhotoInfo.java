/*
 * Holds one reply's status code, file name and date-time text as public fields.
 */
package com.velralio.camera.sdk.wireless.impl;

/**
 * Reply of /v1/photos/{folder}/{file}/info.
 */
class BeanPhotoInfo {
    public int errCode;
    public String file;
    public String datetime;
}
