/*
 * Exercises image listing and download on a camera served by StandInCameraRule, with a fresh
 * connection made in each test through the rule field. The first test checks the listed order and
 * metadata of an image. It then checks that a newly written file is reported by a later sync, both
 * as a stored event and by retrieveImages, and that the downloaded bytes and thumbnail come back.
 * The second test checks the error codes and messages once a file is deleted from disk or the
 * camera is disconnected. The two private helpers turn responses and image lists into values that
 * plain assertions can compare.
 */
package com.velralio.camera.sdk.wireless.api;

import static com.velralio.camera.sdk.wireless.StandInCameraRule.assertOk;
import static com.velralio.camera.sdk.wireless.StandInCameraRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.camera.sdk.wireless.StandInCameraRule;
import com.velralio.camera.sdk.wireless.api.response.Error;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;

/**
 * List the camera's images, with an event for each new one, and download an image and its
 * thumbnail.
 */
public class ImagesTest {

    @Rule
    public final StandInCameraRule standIn = new StandInCameraRule();

    @Test
    public void listNewImagesAndDownload() throws Exception {
        final CameraDevice camera = standIn.connect();
        // Images come newest first: the newest folder leads, and within it the highest file
        // number, so index 0 below is IMGP0003.JPG in folder 101_0102.
        assertEquals(Arrays.asList("IMGP0003.JPG", "IMGP0002.JPG", "IMGP0001.JPG"), names(camera.getImages()));
        CameraImage image = camera.getImages().get(0);
        File file = new File(standIn.images, "101_0102/IMGP0003.JPG");
        assertSame(camera.getStorages().get(0), image.getStorage());
        assertEquals(ImageType.STILL_IMAGE, image.getType());
        assertEquals(ImageFormat.JPEG, image.getFormat());
        // The listed date and time must equal the file's modification time to the millisecond.
        assertEquals(file.lastModified(), image.getDateTime().getTime());
        assertTrue(image.hasThumbnail());

        // The new file is written after connecting, so only the following listImages can see it,
        // and the stored event lists just this one image rather than the three already known.
        standIn.writeImage("101_0102/IMGP0004.JPG", System.currentTimeMillis());
        assertOk(camera.listImages());
        assertEquals(Arrays.asList("IMGP0004.JPG"), names(standIn.events.stored));
        assertEquals("IMGP0004.JPG", camera.retrieveImages().get(0).getName());

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        assertOk(camera.getImage(image, data));
        // The download must match the file on disk byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), data.toByteArray());
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        assertOk(image.getThumbnail(thumbnail));
        // Only the width is checked: the thumbnail must decode as an image 160 pixels wide.
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(thumbnail.toByteArray())).getWidth());
    }

    @Test
    public void imageGoneFromTheCameraAndDisconnectedCameraAreErrors() throws Exception {
        final CameraDevice camera = standIn.connect();
        // Index 2 is the oldest image, IMGP0001.JPG, whose file is deleted next while the camera's
        // list still holds it.
        CameraImage image = camera.getImages().get(2);
        assertTrue(new File(standIn.images, "100_0101/IMGP0001.JPG").delete());
        assertError(ErrorCode.IMAGE_NOT_FOUND, "100_0101/IMGP0001.JPG(Image) is not found",
                camera.getImage(image, new ByteArrayOutputStream()));
        assertError(ErrorCode.IMAGE_NOT_FOUND, "100_0101/IMGP0001.JPG(Thumbnail) is not found",
                camera.getThumbnail(image, new ByteArrayOutputStream()));

        // A sync drops the deleted image from the lists.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // await repeats this call until it returns true, so the test goes on only after a
                // sync that reports no errors.
                return camera.listImages().getErrors().isEmpty();
            }
        });
        assertEquals(Arrays.asList("IMGP0003.JPG", "IMGP0002.JPG"), names(camera.getImages()));
        // Dropping an image from the list raises no stored event.
        assertTrue(standIn.events.stored.isEmpty());

        assertOk(camera.disconnect(DeviceInterface.WLAN));
        // After disconnecting, getImages still returns the cached list, but both download paths
        // answer DEVICE_NOT_FOUND with an empty message.
        assertError(ErrorCode.DEVICE_NOT_FOUND, "", camera.getImage(camera.getImages().get(0),
                new ByteArrayOutputStream()));
        assertError(ErrorCode.DEVICE_NOT_FOUND, "", camera.getImages().get(0).getThumbnail(
                new ByteArrayOutputStream()));
    }

    /**
     * Compares code and message of the first error only.
     */
    private static void assertError(ErrorCode code, String message, Response response) {
        Error error = response.getErrors().get(0);
        assertNotNull(error);
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
    }

    /**
     * Keeps list order, so comparing the names also checks the order of the images.
     */
    private static List<String> names(List<CameraImage> images) {
        List<String> names = new ArrayList<String>();
        for (CameraImage image : images) {
            names.add(image.getName());
        }
        return names;
    }
}
