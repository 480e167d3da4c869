package com.velralio.camera.sdk.wireless.impl;

import java.util.List;

/**
 * A folder in the reply of /v1/photos.
 */
class BeanDir {
    public String name;
    public List<String> files;
}
