package com.velralio.camera.sdk.wireless.impl;

import java.util.List;

/**
 * Reply of /v1/props and of the requests that change the camera. The setting fields are named as
 * the rest_key of the settings yaml, and their choices as rest_key + "List".
 */
class BeanProps {
    public int errCode;
    public String errMsg;
    public String model;
    public String serialNo;
    public String firmwareVersion;
    public int battery;
    public String stateMovie;
    public String shootMode;
    public List<BeanStorage> storages;
    public boolean focused;

    // capture settings
    public String exposureMode;
    public List<String> exposureModeList;
    public String av;
    public List<String> avList;
    public String xv;
    public List<String> xvList;
    public String sv;
    public List<String> svList;
    public String WBMode;
    public List<String> WBModeList;
    public String effect;
    public List<String> effectList;
    public String filter;
    public List<String> filterList;
    public String movieSize;
    public List<String> movieSizeList;
    public String stillSize;
    public List<String> stillSizeList;

    // camera settings
    public String datetime;
    public String ssid;
    public String key;
    public String channel;
    public List<String> channelList;
    public String slotMode;
}
