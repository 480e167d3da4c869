package com.velralio.camera.sdk.wireless.impl;

/**
 * A storage in the reply of /v1/props.
 */
class BeanStorage {
    public String name;
    public boolean equipped;
    public boolean writable;
    public String remain;
    public String format;
}
