/*
 * Tests InvalidSettingModifier, which is built from an ImplCameraDevice and either trims the
 * choices a setting lists as available or swaps a value read from the camera. Each helper builds a
 * device with a model name and an ExposureMode added to its capture settings. It then fills a
 * setting, runs deleteFromAvailableSettings or replaceSettingForGet, and returns what is left, so
 * each case is one equality on model, mode and input.
 */
package com.velralio.camera.sdk.wireless.impl;

import static org.junit.Assert.assertEquals;

import com.velralio.camera.sdk.wireless.api.setting.camera.Channel;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.CustomImage;
import com.velralio.camera.sdk.wireless.api.setting.capture.DigitalFilter;
import com.velralio.camera.sdk.wireless.api.setting.capture.ExposureCompensation;
import com.velralio.camera.sdk.wireless.api.setting.capture.ISO;
import com.velralio.camera.sdk.wireless.api.setting.capture.MovieCaptureFormat;
import com.velralio.camera.sdk.wireless.api.setting.capture.WhiteBalance;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class InvalidSettingModifierTest {

    /**
     * The five HDR filters in the order hdrFilters adds them; subList(0, 4) keeps all but the last
     * one.
     */
    private static final List<DigitalFilter> HDR_FILTERS = Arrays.asList(DigitalFilter.HDR_AUTO, DigitalFilter.HDR_TYPE,
            DigitalFilter.HDR_TYPE2, DigitalFilter.HDR_TYPE3, DigitalFilter.HDR_ADVANCED);

    @Test
    public void grIIKeepsWhatEachExposureModeAllows() {
        // On the first model, manual mode keeps only zero compensation, while auto mode keeps
        // every value given.
        assertEquals(Collections.singletonList(ExposureCompensation.EC0_0), available("GR II", ExposureMode.M,
                new ExposureCompensation(), ExposureCompensation.EC_NEGATIVE0_3, ExposureCompensation.EC0_0,
                ExposureCompensation.EC0_3));
        assertEquals(Arrays.asList(ExposureCompensation.EC0_0, ExposureCompensation.EC0_3), available("GR II",
                ExposureMode.AUTO, new ExposureCompensation(), ExposureCompensation.EC0_0, ExposureCompensation.EC0_3));

        // In movie mode only VIVID and RETRO survive from this set; in auto mode SHIFT_CROP is
        // dropped and HIGH_KEY kept.
        assertEquals(Arrays.asList(CustomImage.VIVID, CustomImage.RETRO), available("GR II", ExposureMode.MOVIE,
                new CustomImage(), CustomImage.VIVID, CustomImage.BLACK_AND_WHITE_HI_CONTRAST, CustomImage.MINIATURIZE,
                CustomImage.HIGH_KEY, CustomImage.SHIFT_CROP, CustomImage.BRILLIANCE, CustomImage.HDR_TONE,
                CustomImage.CLARITY, CustomImage.RETRO));
        assertEquals(Arrays.asList(CustomImage.VIVID, CustomImage.HIGH_KEY), available("GR II", ExposureMode.AUTO,
                new CustomImage(), CustomImage.VIVID, CustomImage.SHIFT_CROP, CustomImage.HIGH_KEY));

        // ISO choices follow the mode: movie keeps AUTO alone, auto keeps AUTO_HI alone, manual
        // keeps all three.
        assertEquals(Collections.singletonList(ISO.AUTO), available("GR II", ExposureMode.MOVIE, new ISO(), ISO.AUTO,
                ISO.AUTO_HI, ISO.ISO_100));
        assertEquals(Collections.singletonList(ISO.AUTO_HI), available("GR II", ExposureMode.AUTO, new ISO(), ISO.AUTO,
                ISO.AUTO_HI, ISO.ISO_100));
        assertEquals(Arrays.asList(ISO.AUTO, ISO.AUTO_HI, ISO.ISO_100), available("GR II", ExposureMode.M, new ISO(),
                ISO.AUTO, ISO.AUTO_HI, ISO.ISO_100));

        // White balance is cut to AUTO in movie mode and to MULTI_AUTO in auto mode.
        assertEquals(Collections.singletonList(WhiteBalance.AUTO), available("GR II", ExposureMode.MOVIE,
                new WhiteBalance(), WhiteBalance.AUTO, WhiteBalance.MULTI_AUTO));
        assertEquals(Collections.singletonList(WhiteBalance.MULTI_AUTO), available("GR II", ExposureMode.AUTO,
                new WhiteBalance(), WhiteBalance.AUTO, WhiteBalance.MULTI_AUTO));

        // Other models keep everything.
        assertEquals(Arrays.asList(ISO.AUTO, ISO.AUTO_HI), available("PENTAX KP", ExposureMode.MOVIE, new ISO(),
                ISO.AUTO, ISO.AUTO_HI));
    }

    @Test
    public void pentaxModelsDropCustomImagesAndHdrFilters() {
        // Each of these three models keeps NATURAL and loses AUTO and FLAT.
        for (String model : Arrays.asList("PENTAX K-1", "PENTAX K-1 Mark II", "PENTAX K-70")) {
            assertEquals(model, Collections.singletonList(CustomImage.NATURAL), available(model, ExposureMode.M,
                    new CustomImage(), CustomImage.AUTO, CustomImage.NATURAL, CustomImage.FLAT));
        }

        // The first two models lose only the last HDR filter in M and AUTO and lose them all in B
        // or X; the next two keep all five except in B, and the last model checked offers none.
        assertEquals(HDR_FILTERS.subList(0, 4), hdrFilters("PENTAX K-1", ExposureMode.M));
        assertEquals(HDR_FILTERS.subList(0, 4), hdrFilters("PENTAX K-1 Mark II", ExposureMode.AUTO));
        assertEquals(Collections.emptyList(), hdrFilters("PENTAX K-1", ExposureMode.B));
        assertEquals(Collections.emptyList(), hdrFilters("PENTAX K-1 Mark II", ExposureMode.X));
        assertEquals(HDR_FILTERS, hdrFilters("PENTAX KP", ExposureMode.X));
        assertEquals(Collections.emptyList(), hdrFilters("PENTAX KP", ExposureMode.B));
        assertEquals(HDR_FILTERS, hdrFilters("PENTAX K-70", ExposureMode.M));
        assertEquals(Collections.emptyList(), hdrFilters("PENTAX K-70", ExposureMode.B));
        assertEquals(Collections.emptyList(), hdrFilters("GR II", ExposureMode.M));
    }

    @Test
    public void movieFormatIsSwappedOnSomeModelsAndChannelZeroIsNeverOffered() {
        for (String model : Arrays.asList("PENTAX K-1", "PENTAX K-1 Mark II", "PENTAX K-70")) {
            // These three models read HD50P as HD60P and HD60P as HD50P, while the model checked
            // after the loop leaves HD50P as read.
            assertEquals(MovieCaptureFormat.HD60P, replaced(model, MovieCaptureFormat.HD50P));
            assertEquals(MovieCaptureFormat.HD50P, replaced(model, MovieCaptureFormat.HD60P));
        }
        assertEquals(MovieCaptureFormat.HD50P, replaced("PENTAX KP", MovieCaptureFormat.HD50P));

        // N0 is taken out of the channel choices, and N1 and N6 stay in their order.
        Channel channel = new Channel();
        channel.getAvailableSettings().addAll(Arrays.asList(Channel.N0, Channel.N1, Channel.N6));
        new InvalidSettingModifier(camera("GR II", ExposureMode.M)).deleteFromAvailableSettings(channel);
        assertEquals(Arrays.asList(Channel.N1, Channel.N6), channel.getAvailableSettings());
    }

    /**
     * Adds OFF ahead of the HDR filters, trims, then asserts OFF is still first and removes it, so
     * the result holds only the HDR filters that survived.
     */
    private static List<CaptureSetting> hdrFilters(String model, ExposureMode mode) {
        DigitalFilter target = new DigitalFilter();
        target.getAvailableSettings().add(DigitalFilter.OFF);
        target.getAvailableSettings().addAll(HDR_FILTERS);
        new InvalidSettingModifier(camera(model, mode)).deleteFromAvailableSettings(target);
        assertEquals(DigitalFilter.OFF, target.getAvailableSettings().remove(0));
        return target.getAvailableSettings();
    }

    /**
     * Sets the raw value through CaptureSettingAccessor and returns the same object after
     * replaceSettingForGet, so the caller sees the value after any swap; the mode is MOVIE in
     * every case.
     */
    private static CaptureSetting replaced(String model, MovieCaptureFormat value) {
        MovieCaptureFormat target = new MovieCaptureFormat();
        CaptureSettingAccessor.getDefault().setValue(target, value.getValue());
        new InvalidSettingModifier(camera(model, ExposureMode.MOVIE)).replaceSettingForGet(target);
        return target;
    }

    /**
     * Fills the target's available list with the given values in order and returns that same list
     * after trimming.
     */
    private static List<CaptureSetting> available(String model, ExposureMode mode, CaptureSetting target,
            CaptureSetting... available) {
        target.getAvailableSettings().addAll(Arrays.asList(available));
        new InvalidSettingModifier(camera(model, mode)).deleteFromAvailableSettings(target);
        return target.getAvailableSettings();
    }

    /**
     * Only the model and the ExposureMode added to the capture settings vary; the other
     * constructor strings are the same in every case.
     */
    private static ImplCameraDevice camera(String model, ExposureMode mode) {
        ImplCameraDevice camera = new ImplCameraDevice("RICOH IMAGING COMPANY, LTD.", model, "1", "1.10");
        camera.getCaptureSettings().add(mode);
        return camera;
    }
}
