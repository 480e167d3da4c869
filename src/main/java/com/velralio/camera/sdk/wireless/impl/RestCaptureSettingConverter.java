/*
 * Maps capture settings to and from the string keys and values of the REST API, using a
 * SupportSettingReader chosen for the camera model. Every supported setting is read from BeanProps
 * by reflection: a public field named by the REST key gives the current value, and a field with
 * "List" added gives the allowed values. Each value is resolved to a static constant of the
 * setting class. Failures are logged and the setting is left out of the result.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts capture settings to and from REST values.
 */
class RestCaptureSettingConverter {

    private static final Logger LOG = LoggerFactory.getLogger(RestCaptureSettingConverter.class);
    private final SupportSettingReader reader;

    RestCaptureSettingConverter(String model) {
        reader = SupportSettingReader.createSupportSettingReaderForCaptureSetting(model);
    }

    <T extends CaptureSetting> String toKey(Class<T> clazz) {
        return reader.toRestKey(clazz);
    }

    /**
     * Returns null when the setting has no value; otherwise the reader maps the value to its REST
     * string.
     */
    String toValue(CaptureSetting setting) {
        if (setting.getValue() == null) {
            LOG.warn(setting + " does not have value");
            return null;
        }
        return reader.toRestValue(setting);
    }

    /**
     * Returns the value of the static field of clazz whose name the reader gives for the key and
     * value; a null or empty value, or any reflection failure, gives null.
     */
    CaptureSetting toCaptureSetting(Class clazz, String restValue) {
        if (restValue != null && !restValue.isEmpty()) {

            String objName = reader.toSupportSettingObjectName(reader.toRestKey(clazz), restValue);

            try {
                Field f = clazz.getDeclaredField(objName);

                f.setAccessible(true);
                return (CaptureSetting) f.get(null);

            } catch (Exception e) {
                // reflection exception.
                LOG.warn("Cannot convert to " + clazz.getSimpleName() + " " + restValue, e);
            }
        }

        return null;
    }

    /**
     * Empties the target's own list and refills it, leaving out values that cannot be resolved.
     */
    void setAvailableSetting(CaptureSetting target, List<String> availableSettingVal) {
        List<CaptureSetting> availableSettings = target.getAvailableSettings();
        availableSettings.clear();

        for (String val : availableSettingVal) {
            CaptureSetting cs = toCaptureSetting(target.getClass(), val);

            if (cs != null) {
                availableSettings.add(cs);
            }
        }
    }

    /**
     * Builds one setting for each supported class name; any exception for one name is logged and
     * only that setting is left out.
     */
    List<CaptureSetting> toCaptureSettingList(BeanProps props) {
        List<CaptureSetting> list = new ArrayList<>();

        for (String settingName : reader.getSupportSettingClassNames()) {
            String packageName = null;
            // ExposureMode is loaded from this converter's own package, and every other name from
            // CaptureSetting's package.
            if ("ExposureMode".equals(settingName)) {
                packageName = ExposureMode.class.getPackage().getName();
            } else {
                packageName = CaptureSetting.class.getPackage().getName();
            }

            try {
                Class clazz = Class.forName(packageName + "." + settingName);
                String restKey = reader.toRestKey(clazz);

                CaptureSetting cs = convertCaptureSetting(clazz, restKey, props);
                if (cs != null) {
                    list.add(cs);
                }

            } catch (Exception e) {
                // reflection exception.
                LOG.warn("Cannot convert to CaptureSettingList", e);
            }
        }

        return list;
    }

    /**
     * Both BeanProps fields must exist: a missing "List" field throws NoSuchFieldException even
     * when the current value resolved, and the caller then leaves the setting out.
     */
    private CaptureSetting convertCaptureSetting(Class targetClass, String restKey,
            BeanProps restData) throws Exception {
        // null means no support.
        CaptureSetting setting = toCaptureSetting(targetClass,
                (String) getFieldVal(restData, restKey));

        if (setting == null) {
            return null;
        }

        // A field that is present but null keeps whatever allowed values the resolved setting
        // already had.
        List<String> availableData = (List) getFieldVal(restData, restKey + "List");
        if (availableData != null) {
            setAvailableSetting(setting, availableData);
        }


        return setting;
    }

    /**
     * Only public fields are found, because Class.getField is used.
     */
    private Object getFieldVal(Object target, String field)
            throws NoSuchFieldException, IllegalAccessException {

        Class c = target.getClass();
        Field f = c.getField(field);
        return f.get(target);
    }
}
