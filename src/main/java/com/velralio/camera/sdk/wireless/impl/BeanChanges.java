package com.velralio.camera.sdk.wireless.impl;

/**
 * Message of the /v1/changes WebSocket.
 */
class BeanChanges {
    public String changed;
}
