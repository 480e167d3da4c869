/*
 * Maps camera device settings to and from the string keys and values of the REST API. It relies on
 * a SupportSettingReader chosen for the camera model to name keys, values and the supported
 * classes. CameraTime, SSID and Key are built directly from BeanProps fields through their
 * constructors. Every other setting is read by reflection: a public BeanProps field named by the
 * REST key gives the current value, a field with "List" added gives the allowed values, and each
 * value becomes a static constant of the setting class. Failures are logged and the setting is
 * dropped.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraTime;
import com.velralio.camera.sdk.wireless.api.setting.camera.DualCardSlotsMode;
import com.velralio.camera.sdk.wireless.api.setting.camera.Key;
import com.velralio.camera.sdk.wireless.api.setting.camera.SSID;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts camera device settings to and from REST values.
 */
class RestCameraSettingConverter {

    private static final Logger LOG = LoggerFactory.getLogger(RestCameraSettingConverter.class);
    /**
     * Both formatting and parsing create a new SimpleDateFormat each time, so no formatter
     * instance is shared between threads.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private final SupportSettingReader reader;

    RestCameraSettingConverter(String model) {
        reader = SupportSettingReader.createSupportSettingReaderForCameraSetting(model);
    }

    <T extends CameraDeviceSetting> String toKey(Class<T> clazz) {
        return reader.toRestKey(clazz);
    }

    /**
     * Returns null when the setting has no value. A CameraTime is formatted like
     * "2020-01-31T13:05:00", SSID and Key values are sent unchanged, and the reader maps every
     * other setting.
     */
    String toValue(CameraDeviceSetting setting) {
        if (setting.getValue() == null) {
            LOG.warn(setting + " does not have value");
            return null;
        }

        if (CameraTime.class.equals(setting.getClass())) {
            return new SimpleDateFormat(DATE_FORMAT).format(setting.getValue().get());
        } else if (SSID.class.equals(setting.getClass())) {
            return (String) setting.getValue().get();
        } else if (Key.class.equals(setting.getClass())) {
            return (String) setting.getValue().get();
        } else {
            return reader.toRestValue(setting);
        }

    }

    /**
     * Resolves a REST value to the static field of clazz whose name the reader gives for that key
     * and value, and returns the field's value. A null or empty value, or any reflection failure,
     * gives null.
     */
    CameraDeviceSetting toCameraSetting(Class clazz, String restValue) {
        if (restValue != null && !restValue.isEmpty()) {

            String objName = reader.toSupportSettingObjectName(reader.toRestKey(clazz), restValue);

            try {
                Field f = clazz.getDeclaredField(objName);

                f.setAccessible(true);
                return (CameraDeviceSetting) f.get(null);

            } catch (Exception e) {
                // reflection exception.
                LOG.warn("Cannot convert to " + clazz.getSimpleName() + " " + restValue, e);
            }
        }

        return null;
    }

    /**
     * Empties the target's own list and refills it; values that cannot be resolved are left out,
     * so the list may end up shorter than the input.
     */
    void setAvailableSetting(CameraDeviceSetting target, List<String> availableSettingVal) {
        List<CameraDeviceSetting> availableSettings = target.getAvailableSettings();
        availableSettings.clear();

        for (String val : availableSettingVal) {
            CameraDeviceSetting cs = toCameraSetting(target.getClass(), val);

            if (cs != null) {
                availableSettings.add(cs);
            }
        }
    }

    /**
     * Builds one setting for each class name the reader supports, loaded from
     * CameraDeviceSetting's package. Any exception for one class, including a date parse error or
     * a missing BeanProps field, is logged and only that setting is left out.
     */
    List<CameraDeviceSetting> toCameraSettingList(BeanProps props) throws ParseException {
        List<CameraDeviceSetting> list = new ArrayList<>();
        String packageName = CameraDeviceSetting.class.getPackage().getName();

        for (String settingName : reader.getSupportSettingClassNames()) {
            try {
                Class clazz = Class.forName(packageName + "." + settingName);

                // CameraTime, SSID and Key have no list of allowed values, so they are built
                // first; any other class gets null here and falls through.
                CameraDeviceSetting cs = convertCameraSettingWithoutList(clazz, props);

                if (cs != null) {
                    // without list.
                    list.add(cs);
                    continue;
                }

                String restKey = reader.toRestKey(clazz);

                cs = convertCameraSetting(clazz, restKey, props);
                if (cs != null) {
                    list.add(cs);
                }

            } catch (Exception e) {
                // reflection exception.
                LOG.warn("Cannot convert to CameraSettingList", e);
            }
        }

        return list;
    }

    /**
     * Throws NoSuchFieldException when BeanProps has no public field named restKey or restKey plus
     * "List", and ClassCastException when the value is not a String; the caller's loop catches
     * both.
     */
    private CameraDeviceSetting convertCameraSetting(Class targetClass, String restKey,
            BeanProps restData) throws Exception {
        // null means no support.
        CameraDeviceSetting setting = toCameraSetting(targetClass,
                (String) getFieldVal(restData, restKey));

        if (setting == null) {
            return null;
        }

        // DualCardSlotsMode is given its three allowed values in code instead of reading them from
        // BeanProps.
        if (DualCardSlotsMode.class.equals(targetClass)) {
            // Hardcoded in SDK.
            setAvailableSetting(setting, Arrays.asList("reserve", "copy", "separate"));
        } else if (getFieldVal(restData, restKey + "List") != null) {
            setAvailableSetting(setting, (List) getFieldVal(restData, restKey + "List"));
        }

        return setting;
    }

    /**
     * Uses Class.getField, so only public fields, inherited ones included, can be found.
     */
    private Object getFieldVal(Object target, String field)
            throws NoSuchFieldException, IllegalAccessException {

        Class c = target.getClass();
        Field f = c.getField(field);
        return f.get(target);

    }

    private CameraDeviceSetting convertCameraSettingWithoutList(Class targetClass,
            BeanProps restData) throws ParseException {

        if (CameraTime.class.equals(targetClass)) {
            return createCameraTime(restData.datetime);
        } else if (SSID.class.equals(targetClass)) {
            return createCameraSettingWithoutList(SSID.class, restData.ssid, String.class);
        } else if (Key.class.equals(targetClass)) {
            return createCameraSettingWithoutList(Key.class, restData.key, String.class);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null string; a string that does not match the pattern is logged and the
     * ParseException is rethrown.
     */
    static CameraTime createCameraTime(String dataValue) throws ParseException {
        if (dataValue == null) {
            return null;
        }

        Date date = null;
        try {
            date = new SimpleDateFormat(DATE_FORMAT).parse(dataValue);
        } catch (ParseException e) {
            LOG.warn("Cannot create CameraTime", e);
            throw e;
        }

        return createCameraSettingWithoutList(CameraTime.class, date, Date.class);
    }

    /**
     * Calls the public constructor that takes exactly one argument of valueClazz; any failure is
     * logged and gives null instead of throwing.
     */
    static <T extends CameraDeviceSetting, S> T createCameraSettingWithoutList(Class<T> settingClazz, S dataValue, Class<S> valueClazz) {
        T setting = null;
        try {
            setting = settingClazz.getConstructor(valueClazz).newInstance(dataValue);
        } catch (Exception e) {
            LOG.warn("Cannot create CameraSetting without List", e);
        }

        return setting;
    }
}
