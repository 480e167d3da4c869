/*
 * Checks that SupportSettingReader turns setting classes and constants into REST keys and values
 * and back, and that RestCaptureSettingConverter and RestCameraSettingConverter build setting
 * lists from a BeanProps. The first test runs the reader for a model whose listed file is absent
 * and for an unknown model, and expects the same general mapping for both. The second test feeds
 * props that hold values with no constant and checks that those values are dropped. A shared
 * helper walks each class the reader names and requires every constant to survive a round trip.
 */
package com.velralio.camera.sdk.wireless.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.camera.Channel;
import com.velralio.camera.sdk.wireless.api.setting.camera.DualCardSlotsMode;
import com.velralio.camera.sdk.wireless.api.setting.camera.Key;
import com.velralio.camera.sdk.wireless.api.setting.camera.SSID;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.FNumber;
import com.velralio.camera.sdk.wireless.api.setting.capture.WhiteBalance;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * SupportSettingReader's mapping and the two converters built on it.
 */
public class SettingConversionTest {

    @Test
    public void readerMapsBothWaysFromGeneralWhenTheModelHasNoFile() throws Exception {
        // PENTAX K-1 names a file of its own that is not shipped; an unknown model names none.
        for (String model : Arrays.asList("PENTAX K-1", "UNKNOWN")) {
            SupportSettingReader capture = SupportSettingReader.createSupportSettingReaderForCaptureSetting(model);
            assertEquals("av", capture.toRestKey(FNumber.class));
            assertEquals("5.6", capture.toRestValue(FNumber.F5_6));
            assertEquals("F5_6", capture.toSupportSettingObjectName("av", "5.6"));
            assertEquals("WhiteBalance", capture.toSupportSettingClassName("WBMode"));
            // Not every setting class has a key: CaptureMethod and the "effect" key are expected
            // to give null rather than throw.
            assertNull(capture.toRestKey(CaptureMethod.class));
            assertNull(capture.toSupportSettingObjectName("effect", "sepia"));
            // Covers the constants not asserted one by one above, so a constant missing from the
            // mapping fails here, with its field name as the message.
            assertEveryConstantMapsBothWays(capture, "com.velralio.camera.sdk.wireless.api.setting.capture.");

            SupportSettingReader camera = SupportSettingReader.createSupportSettingReaderForCameraSetting(model);
            assertEquals("copy", camera.toRestValue(DualCardSlotsMode.SAVE_TO_BOTH));
            assertEquals("N11", camera.toSupportSettingObjectName("channel", "11"));
            assertEquals("key", camera.toRestKey(Key.class));
            assertEveryConstantMapsBothWays(camera, "com.velralio.camera.sdk.wireless.api.setting.camera.");
        }
    }

    @Test
    public void convertersSkipMissingAndUnknownValues() throws Exception {
        BeanProps props = new BeanProps();
        props.av = "5.6";
        // "3.14" has no FNumber constant, so it is expected to drop out of the available list
        // checked below.
        props.avList = Arrays.asList("2.8", "3.14", "5.6");
        // "sepia" maps to no constant, so no effect setting is expected in the result.
        props.effect = "sepia";
        props.WBMode = "multiAuto";
        props.exposureMode = "movie";
        List<CaptureSetting> captureSettings = new RestCaptureSettingConverter("GR II").toCaptureSettingList(props);
        // The expected order is ExposureMode, FNumber, WhiteBalance, not the order the props were
        // set in, so index 1 below is the FNumber.
        assertEquals(Arrays.<CaptureSetting>asList(ExposureMode.MOVIE, FNumber.F5_6, WhiteBalance.MULTI_AUTO),
                captureSettings);
        assertEquals(Arrays.asList(FNumber.F2_8, FNumber.F5_6), captureSettings.get(1).getAvailableSettings());

        // No datetime setting appears in the expected camera list, so this value must be skipped.
        props.datetime = "yesterday";
        props.ssid = "STUDIO";
        props.key = "secret";
        props.channel = "6";
        // "99" has no Channel constant, so only N1 and N6 are expected to remain.
        props.channelList = Arrays.asList("1", "6", "99");
        props.slotMode = "copy";
        RestCameraSettingConverter converter = new RestCameraSettingConverter("GR II");
        List<CameraDeviceSetting> cameraSettings = converter.toCameraSettingList(props);
        assertEquals(Arrays.asList(new SSID("STUDIO"), new Key("secret"), Channel.N6, DualCardSlotsMode.SAVE_TO_BOTH),
                cameraSettings);
        assertEquals(Arrays.asList(Channel.N1, Channel.N6), cameraSettings.get(2).getAvailableSettings());
        // No slotModeList is set in the props, yet all three modes are expected as available.
        assertEquals(Arrays.asList(DualCardSlotsMode.SEQUENTIAL_USE, DualCardSlotsMode.SAVE_TO_BOTH,
                DualCardSlotsMode.SEPARATE_RAW_JPEG), cameraSettings.get(3).getAvailableSettings());
        // A Channel made with no value is expected to give null rather than a REST string.
        assertNull(converter.toValue(new Channel()));
        assertEquals("secret", converter.toValue(new Key("secret")));
    }

    /**
     * Round-trips each constant of each class the reader names: the constant becomes a REST value,
     * then the class's REST key plus that value must lead back to the field name.
     */
    private static void assertEveryConstantMapsBothWays(SupportSettingReader reader, String packageName)
            throws Exception {
        for (String className : reader.getSupportSettingClassNames()) {
            // ExposureMode is in this test's own package rather than under packageName, so it is
            // referenced directly; a name matching no class makes Class.forName throw
            // ClassNotFoundException and fails the test.
            Class<?> clazz = "ExposureMode".equals(className) ? ExposureMode.class : Class.forName(packageName
                    + className);
            for (Field field : clazz.getDeclaredFields()) {
                // Constants may be non-public; without this call, field.get would throw
                // IllegalAccessException.
                field.setAccessible(true);
                // Only static fields typed as the class itself count as constants; any other field
                // is skipped.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == clazz) {
                    String value = reader.toRestValue(field.get(null));
                    assertNotNull(field.getName(), value);
                    assertEquals(field.getName(), reader.toSupportSettingObjectName(reader.toRestKey(clazz), value));
                }
            }
        }
    }
}
