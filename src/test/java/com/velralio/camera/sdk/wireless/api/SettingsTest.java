/*
 * Reads and writes capture settings and camera device settings through CameraDevice on a camera
 * served by StandInCameraRule. Each read builds a list of empty setting objects, and
 * getCaptureSettings or getCameraDeviceSettings fills them in place, so a plain equality with
 * constants or new values checks them. A write is checked in the camera's props at once for some
 * keys, and by polling reads with await until they return the written list, since a read need not
 * show the change straight away. Props set on the rule's camera before connecting choose a model's
 * rules, and props set later drive the error replies.
 */
package com.velralio.camera.sdk.wireless.api;

import static com.velralio.camera.sdk.wireless.StandInCameraRule.assertOk;
import static com.velralio.camera.sdk.wireless.StandInCameraRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.camera.sdk.wireless.StandInCameraRule;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraTime;
import com.velralio.camera.sdk.wireless.api.setting.camera.Channel;
import com.velralio.camera.sdk.wireless.api.setting.camera.DualCardSlotsMode;
import com.velralio.camera.sdk.wireless.api.setting.camera.Key;
import com.velralio.camera.sdk.wireless.api.setting.camera.SSID;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.CustomImage;
import com.velralio.camera.sdk.wireless.api.setting.capture.DigitalFilter;
import com.velralio.camera.sdk.wireless.api.setting.capture.ExposureCompensation;
import com.velralio.camera.sdk.wireless.api.setting.capture.FNumber;
import com.velralio.camera.sdk.wireless.api.setting.capture.ISO;
import com.velralio.camera.sdk.wireless.api.setting.capture.MovieCaptureFormat;
import com.velralio.camera.sdk.wireless.api.setting.capture.StillImageCaptureFormat;
import com.velralio.camera.sdk.wireless.api.setting.capture.WhiteBalance;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

/**
 * Read and change capture settings and device settings, with each model's rules.
 */
public class SettingsTest {

    @Rule
    public final StandInCameraRule standIn = new StandInCameraRule();

    @Test
    public void readAndChangeCaptureSettings() throws Exception {
        final CameraDevice camera = standIn.connect();
        List<CaptureSetting> current = captureSettings(camera);
        // Index order follows captureSettings: FNumber at 0 through StillImageCaptureFormat at 8,
        // with MovieCaptureFormat at 7.
        assertEquals(Arrays.<CaptureSetting>asList(FNumber.F5_6, ExposureCompensation.EC0_0, ISO.AUTO,
                WhiteBalance.AUTO, CustomImage.BRIGHT, DigitalFilter.OFF, CaptureMethod.STILL_IMAGE,
                MovieCaptureFormat.HD50P, StillImageCaptureFormat.L), current);
        // Only sizes are checked for the long lists; WhiteBalance at index 3 and
        // MovieCaptureFormat at index 7 get no check of their choices here.
        assertEquals(30, current.get(0).getAvailableSettings().size());
        assertEquals(41, current.get(1).getAvailableSettings().size());
        assertEquals(Arrays.asList(ISO.AUTO, ISO.AUTO_HI, ISO.ISO_100), current.get(2).getAvailableSettings());
        assertEquals(29, current.get(4).getAvailableSettings().size());
        assertEquals(15, current.get(5).getAvailableSettings().size());
        assertEquals(Arrays.asList(CaptureMethod.STILL_IMAGE, CaptureMethod.MOVIE),
                current.get(6).getAvailableSettings());
        assertEquals(Arrays.asList(StillImageCaptureFormat.L, StillImageCaptureFormat.M),
                current.get(8).getAvailableSettings());

        // Each of the nine new values differs from the one read above, so matching reads after the
        // write show every setting was applied.
        final List<CaptureSetting> changed = Arrays.<CaptureSetting>asList(FNumber.F8_0,
                ExposureCompensation.EC_NEGATIVE0_7, ISO.ISO_100, WhiteBalance.MULTI_AUTO, CustomImage.VIVID,
                DigitalFilter.RETRO, CaptureMethod.MOVIE, MovieCaptureFormat.HD60P, StillImageCaptureFormat.M);
        assertOk(camera.setCaptureSettings(changed));
        // Choosing MOVIE as the capture method shows up in the camera's exposureMode prop as
        // movie, and the still format M in stillSize.
        assertEquals("movie", standIn.camera.props.getString("exposureMode"));
        assertEquals("M", standIn.camera.props.getString("stillSize"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changed.equals(captureSettings(camera));
            }
        });

        // A setting object with no value set gives INVALID_SETTING and an empty message.
        assertError(ErrorCode.INVALID_SETTING, "",
                camera.setCaptureSettings(Collections.<CaptureSetting>singletonList(new FNumber())));
        // A valid constant that the camera refuses comes back as FORBIDDEN, with the camera's
        // reply code 400 carried in the message.
        assertError(ErrorCode.FORBIDDEN, "Failed params/camera(ErrorCode:400)",
                camera.setCaptureSettings(Collections.<CaptureSetting>singletonList(FNumber.F256)));
    }

    @Test
    public void readAndChangeDeviceSettings() throws Exception {
        final CameraDevice camera = standIn.connect();
        // Index order follows deviceSettings: CameraTime, SSID, Key, Channel, DualCardSlotsMode.
        List<CameraDeviceSetting> current = deviceSettings(camera);
        // The pattern has no time zone, so these times are parsed in the JVM's default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        assertEquals(Arrays.asList(new CameraTime(format.parse("2026-12-18T10:00:00")),
                new SSID("CAMERA_4312345"), new Key("12345678"), Channel.N6,
                DualCardSlotsMode.SEQUENTIAL_USE), current);
        // The channel choices are N1 through N11 in order.
        assertEquals(Arrays.asList(Channel.N1, Channel.N2, Channel.N3, Channel.N4, Channel.N5, Channel.N6, Channel.N7,
                Channel.N8, Channel.N9, Channel.N10, Channel.N11), current.get(3).getAvailableSettings());
        assertEquals(Arrays.asList(DualCardSlotsMode.SEQUENTIAL_USE, DualCardSlotsMode.SAVE_TO_BOTH,
                DualCardSlotsMode.SEPARATE_RAW_JPEG), current.get(4).getAvailableSettings());

        // New time, network name, key, channel and slot mode, each different from the value read
        // above.
        final List<CameraDeviceSetting> changed = Arrays.asList(
                new CameraTime(format.parse("2027-01-02T03:04:05")), new SSID("STUDIO"), new Key("secret99"),
                Channel.N11, DualCardSlotsMode.SAVE_TO_BOTH);
        assertOk(camera.setCameraDeviceSettings(changed));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changed.equals(deviceSettings(camera));
            }
        });

        // As with capture settings, a Channel with no value set gives INVALID_SETTING.
        assertError(ErrorCode.INVALID_SETTING, "",
                camera.setCameraDeviceSettings(Collections.<CameraDeviceSetting>singletonList(new Channel())));
        // With the camera's channel list cut to 1, 6 and 11, asking for channel 3 is refused as
        // FORBIDDEN with reply code 400.
        standIn.setProp("channelList", new JSONArray(Arrays.asList("1", "6", "11")));
        assertError(ErrorCode.FORBIDDEN, "Failed params/device(ErrorCode:400)",
                camera.setCameraDeviceSettings(Collections.<CameraDeviceSetting>singletonList(Channel.N3)));

        // A camera that sends no list of channels still reports its channel.
        standIn.setProp("channelList", JSONObject.NULL);
        // The read is repeated until index 3, the channel, shows N1.
        standIn.setProp("channel", "1");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Channel.N1.equals(deviceSettings(camera).get(3));
            }
        });
    }

    @Test
    public void eachModelGetsItsRules() throws Exception {
        // Model, exposure mode and firmware are set before each connect, so that connection
        // reports this model in this mode.
        standIn.setProp("model", "GR II");
        standIn.setProp("exposureMode", "movie");
        standIn.setProp("firmwareVersion", "1.00");
        CameraDevice camera = standIn.connect();
        // On this model in movie mode, ISO is cut to AUTO alone and channel 6 is not offered.
        assertEquals(Collections.singletonList(ISO.AUTO), captureSettings(camera).get(2).getAvailableSettings());
        assertFalse(deviceSettings(camera).get(3).getAvailableSettings().contains(Channel.N6));
        // Disconnecting lets the same rule serve a second connection with other props.
        assertOk(camera.disconnect(DeviceInterface.WLAN));

        standIn.setProp("model", "PENTAX K-1");
        standIn.setProp("exposureMode", "M");
        standIn.setProp("firmwareVersion", "1.00");
        camera = standIn.connect();
        List<CaptureSetting> current = captureSettings(camera);
        List<CaptureSetting> customImages = current.get(4).getAvailableSettings();
        // On this model the custom image choices drop to 27, and neither AUTO nor FLAT is among
        // them.
        assertEquals(27, customImages.size());
        assertFalse(customImages.contains(CustomImage.AUTO) || customImages.contains(CustomImage.FLAT));
        // The camera's hd50p reads as HD60P on this model.
        assertEquals(MovieCaptureFormat.HD60P, current.get(7));
        // Unlike the first model, this one keeps channel 6 among its choices.
        assertTrue(deviceSettings(camera).get(3).getAvailableSettings().contains(Channel.N6));
    }

    /**
     * Builds one empty object per capture setting in a fixed order, lets getCaptureSettings fill
     * them and returns the same list; a failed response fails the test through assertOk.
     */
    private static List<CaptureSetting> captureSettings(CameraDevice camera) {
        List<CaptureSetting> settings = Arrays.<CaptureSetting>asList(new FNumber(), new ExposureCompensation(),
                new ISO(), new WhiteBalance(), new CustomImage(), new DigitalFilter(), new CaptureMethod(),
                new MovieCaptureFormat(), new StillImageCaptureFormat());
        assertOk(camera.getCaptureSettings(settings));
        return settings;
    }

    /**
     * Same as captureSettings for the five device settings, filled by getCameraDeviceSettings.
     */
    private static List<CameraDeviceSetting> deviceSettings(CameraDevice camera) {
        List<CameraDeviceSetting> settings = Arrays.<CameraDeviceSetting>asList(new CameraTime(), new SSID(),
                new Key(), new Channel(), new DualCardSlotsMode());
        assertOk(camera.getCameraDeviceSettings(settings));
        return settings;
    }

    /**
     * Compares code and message of the first error only.
     */
    private static void assertError(ErrorCode code, String message, Response response) {
        assertEquals(code, response.getErrors().get(0).getCode());
        assertEquals(message, response.getErrors().get(0).getMessage());
    }
}
