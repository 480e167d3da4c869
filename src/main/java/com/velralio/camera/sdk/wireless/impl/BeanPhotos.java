/*
 * Holds a reply's status code and its folders, each a BeanDir listing file names.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.util.List;

/**
 * Reply of /v1/photos.
 */
class BeanPhotos {
    public int errCode;
    public List<BeanDir> dirs;
}
