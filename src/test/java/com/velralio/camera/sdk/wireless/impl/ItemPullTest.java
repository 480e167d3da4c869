/*
 * Calls ItemImages and the WLAN adapter directly against the camera served by StandInCameraRule. A
 * pull fills ItemImages with every image and its date-time, and pullWithoutDateTime is called with
 * a limit of -1. The adapter's updateCameraInfo must return true while the camera runs and false
 * once it is shut down.
 */
package com.velralio.camera.sdk.wireless.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velralio.camera.sdk.wireless.StandInCameraRule;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.DeviceInterface;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

/**
 * Pulls from the stand-in camera that no public call reaches yet.
 */
public class ItemPullTest {

    @Rule
    public final StandInCameraRule standIn = new StandInCameraRule();

    @Test(timeout = 20000)
    public void imagesPullGetsEachDateTimeAndNoLimitIsOnePage() throws Exception {
        // No connect is made before pulling in this test.
        ItemImages images = new ItemImages(null, Collections.<CameraImage>emptyList());
        images.pull();
        assertEquals(3, images.getData().size());
        for (ImplCameraImage image : images.getData()) {
            assertNotNull(image.getName(), image.getDateTime());
        }

        // With -1 as the limit, all three images still come back from this one call.
        images.pullWithoutDateTime(-1);
        assertEquals(3, images.getData().size());
    }

    @Test
    public void cameraInfoUpdateFailsOnceTheCameraIsGone() throws Exception {
        standIn.connect();
        ImplCameraDeviceWifiAdapter adapter =
                (ImplCameraDeviceWifiAdapter) ((ImplCameraDevice) standIn.device).adapter(DeviceInterface.WLAN);
        assertTrue(adapter.updateCameraInfo());

        standIn.camera.shutdown();
        // After shutdown the update reports failure by returning false rather than by throwing.
        assertFalse(adapter.updateCameraInfo());
    }
}
