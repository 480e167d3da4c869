/*
 * A JUnit rule that, before each test, writes JPEG files into a temporary folder and loads camera
 * properties from stubs/props.json with a fresh serial number. It then starts a StandInCamera
 * server on them and sets camera.host to that server's port, so the SDK talks to it. detect and
 * connect record the found device and attach an Events recorder; after() detaches the recorder,
 * disconnects, stops the server and deletes the folder. The static helpers assertOk and await give
 * tests a readable Response check and a bounded polling wait.
 */
package com.velralio.camera.sdk.wireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.camera.sdk.wireless.api.CameraDevice;
import com.velralio.camera.sdk.wireless.api.CameraDeviceDetector;
import com.velralio.camera.sdk.wireless.api.CameraEventListener;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.Capture;
import com.velralio.camera.sdk.wireless.api.DeviceInterface;
import com.velralio.camera.sdk.wireless.api.StorageListImagesState;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import standin.StandInCamera;

/**
 * Starts the stand-in camera on a folder of three images (100_0101/IMGP0001.JPG, IMGP0002.JPG
 * and 101_0102/IMGP0003.JPG, an hour apart) and points the SDK at it. Each test's camera has its
 * own serial number, so detect gives each test its own device.
 */
public class StandInCameraRule extends ExternalResource {

    /**
     * Static, so it keeps counting across tests in one JVM; the first test gets serial 1001
     * because incrementAndGet adds before returning.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger(1000);

    public final TemporaryFolder temporaryFolder = new TemporaryFolder();
    public final Events events = new Events();
    public File images;
    public StandInCamera camera;
    public CameraDevice device;

    @Override
    protected void before() throws Throwable {
        temporaryFolder.create();
        images = temporaryFolder.newFolder("images");
        // Drops the milliseconds and goes three hours back, so the files get whole-second times of
        // now-3h, now-2h and now-1h; for example, 7,200,456 ms first rounds to 7,200,000.
        long time = System.currentTimeMillis() / 1000 * 1000 - 3 * 3600000L;
        writeImage("100_0101/IMGP0001.JPG", time);
        writeImage("100_0101/IMGP0002.JPG", time + 3600000L);
        writeImage("101_0102/IMGP0003.JPG", time + 2 * 3600000L);
        JSONObject props = new JSONObject(new String(Files.readAllBytes(new File("stubs/props.json").toPath()),
                StandardCharsets.UTF_8));
        // Overwrites the file's serialNo with the next counter value, as a string.
        props.put("serialNo", String.valueOf(SERIAL.incrementAndGet()));
        camera = new StandInCamera(images, props);
        // The value start(0) returns is used as the port, and this host:port becomes the target of
        // every SDK request from here on.
        System.setProperty("camera.host", "127.0.0.1:" + camera.start(0));
    }

    @Override
    protected void after() {
        // device is set only by detect, so a test that never detected anything skips the
        // disconnect. The listener is removed first, so events records nothing from teardown.
        if (device != null) {
            device.removeEventListener(events);
            device.disconnect(DeviceInterface.WLAN);
        }
        try {
            camera.shutdown();
        } catch (IOException e) {
            // after() cannot throw checked exceptions, so the IOException is wrapped.
            throw new IllegalStateException(e);
        }
        temporaryFolder.delete();
    }

    /** Changes the stand-in's state as the camera's own buttons would. */
    public void setProp(String key, Object value) {
        // Changes are made while holding the camera object's monitor, so they don't interleave
        // with other code that locks it while using props.
        synchronized (camera) {
            camera.props.put(key, value);
        }
    }

    public void setStorage(String key, Object value) {
        synchronized (camera) {
            // Only the first entry of the storages array is changed.
            camera.props.getJSONArray("storages").getJSONObject(0).put(key, value);
        }
    }

    public File writeImage(String path, long lastModified) throws IOException {
        File file = new File(images, path);
        file.getParentFile().mkdirs();
        // Writes a 64 by 48 RGB JPEG whose pixels are all zero, so it is black. The parent folders
        // are made first because ImageIO does not create them.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(lastModified);
        return file;
    }

    /** Detects the stand-in. */
    public CameraDevice detect() {
        List<CameraDevice> devices = CameraDeviceDetector.detect(DeviceInterface.WLAN);
        // Fails unless exactly one camera answers, and keeps that camera in device so after() can
        // disconnect it.
        assertEquals(1, devices.size());
        device = devices.get(0);
        device.addEventListener(events);
        return device;
    }

    /** Detects and connects, and waits for the first image sync. */
    public CameraDevice connect() throws Exception {
        assertOk(detect().connect(DeviceInterface.WLAN));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the first storage's image listing is finished, so tests can rely on
                // the listed images.
                return device.getStorages().get(0).getListImagesState() == StorageListImagesState.LISTED;
            }
        });
        return device;
    }

    public static void assertOk(Response response) {
        // The assertion message is the first error's message, or empty when there are no errors.
        assertEquals(response.getErrors().isEmpty() ? "" : response.getErrors().get(0).getMessage(), Result.OK,
                response.getResult());
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so a condition that turns true late still
        // passes. It polls every 50 ms and fails once ten seconds have passed.
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Records the events that the device sends. */
    public static class Events extends CameraEventListener {
        /**
         * Copy-on-write lists and an atomic counter, because the SDK calls these methods on its
         * own threads while the test thread reads them.
         */
        public final List<CameraImage> stored = new CopyOnWriteArrayList<CameraImage>();
        public final List<Capture> completed = new CopyOnWriteArrayList<Capture>();
        public final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
        public final AtomicInteger disconnected = new AtomicInteger();

        @Override
        public void imageStored(CameraDevice sender, CameraImage image) {
            stored.add(image);
        }

        @Override
        public void captureComplete(CameraDevice sender, Capture capture) {
            completed.add(capture);
        }

        @Override
        public void liveViewFrameUpdated(CameraDevice sender, byte[] liveViewFrame) {
            frames.add(liveViewFrame);
        }

        @Override
        public void deviceDisconnected(CameraDevice sender) {
            disconnected.incrementAndGet();
        }
    }
}
