/*
 * A short example of what a caller does with the SDK. Run it against the stand-in camera of
 * stubs/ with -Dcamera.host=127.0.0.1:<port> (see README.md). Not part of the SDK's jar.
 */
import com.velralio.camera.sdk.wireless.api.CameraDevice;
import com.velralio.camera.sdk.wireless.api.CameraDeviceDetector;
import com.velralio.camera.sdk.wireless.api.CameraEventListener;
import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.CameraStorage;
import com.velralio.camera.sdk.wireless.api.Capture;
import com.velralio.camera.sdk.wireless.api.DeviceInterface;
import com.velralio.camera.sdk.wireless.api.StorageListImagesState;
import com.velralio.camera.sdk.wireless.api.response.Error;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;
import com.velralio.camera.sdk.wireless.api.setting.camera.CameraDeviceSetting;
import com.velralio.camera.sdk.wireless.api.setting.camera.Channel;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.FNumber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one session against the first detected camera and prints each step: it connects, lists
 * storages and images, downloads the newest image and its thumbnail, flips one capture setting and
 * one device setting, shoots, runs live view for a second and disconnects; most SDK calls report
 * through result(), so a failed step prints its errors and the run goes on.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // An empty list means no camera replied, and the run stops before any listener is added.
        List<CameraDevice> devices = CameraDeviceDetector.detect(DeviceInterface.WLAN);
        if (devices.isEmpty()) {
            System.out.println("No camera answers.");
            return;
        }
        // Only the first camera is used, even when more than one is detected.
        CameraDevice camera = devices.get(0);
        System.out.println("Detected: " + camera.getManufacturer() + " / " + camera.getModel()
                + " / serial " + camera.getSerialNumber());

        // Counted down once by captureComplete, so the wait after startCapture can block until the
        // camera reports the shot or the timeout passes.
        final CountDownLatch captured = new CountDownLatch(1);
        // Atomic so that increments made in the event callback are seen when the total is read
        // after live view stops.
        final AtomicInteger frames = new AtomicInteger();
        camera.addEventListener(new CameraEventListener() {
            @Override
            public void imageStored(CameraDevice sender, CameraImage image) {
                System.out.println("Event imageStored: " + image.getName());
            }

            @Override
            public void captureComplete(CameraDevice sender, Capture capture) {
                System.out.println("Event captureComplete: " + capture.getId() + " " + capture.getState());
                captured.countDown();
            }

            @Override
            public void liveViewFrameUpdated(CameraDevice sender, byte[] liveViewFrame) {
                // Every frame is counted, but only the first three are printed so a second of live
                // view doesn't flood the output.
                if (frames.incrementAndGet() <= 3) {
                    System.out.println("Event liveViewFrameUpdated: JPEG of " + liveViewFrame.length + " bytes");
                }
            }
        });

        // connect comes before status, storages and images are read, since those queries need a
        // live session.
        System.out.println("Connect: " + result(camera.connect(DeviceInterface.WLAN)));
        System.out.println("Firmware " + camera.getFirmwareVersion() + ", battery "
                + camera.getStatus().getBatteryLevel() + "%");
        for (CameraStorage storage : camera.getStorages()) {
            System.out.println("Storage " + storage.getId() + ": available " + storage.isAvailable() + ", "
                    + storage.getPermission() + ", " + storage.getType() + ", " + storage.getRemainingPictures()
                    + " pictures left");
            // Polls every 100 ms until the storage's image list is fully read, so getImages below
            // sees every image; a storage that stays in any other state, such as INTERRUPTED,
            // keeps this loop running.
            while (storage.getListImagesState() != StorageListImagesState.LISTED) {
                Thread.sleep(100);
            }
        }
        for (CameraImage image : camera.getImages()) {
            System.out.println("Image " + image.getName() + " " + image.getType() + " " + image.getFormat() + " "
                    + image.getDateTime());
        }

        File folder = Files.createTempDirectory("camera-example").toFile();
        // The list is newest first, so index 0 is the latest image; with no images at all this
        // throws IndexOutOfBoundsException.
        CameraImage image = camera.getImages().get(0);
        File data = new File(folder, image.getName());
        File thumbnail = new File(folder, "thumb_" + image.getName());
        // Try-with-resources closes each file before its length is read below, so the sizes
        // printed include all written bytes.
        try (OutputStream out = new FileOutputStream(data)) {
            System.out.println("Download " + data + ": " + result(camera.getImage(image, out)));
        }
        try (OutputStream out = new FileOutputStream(thumbnail)) {
            System.out.println("Download " + thumbnail + ": " + result(camera.getThumbnail(image, out)));
        }
        System.out.println("Sizes: " + data.length() + " and " + thumbnail.length() + " bytes");

        // A setting made with the no-argument constructor has no value; getCaptureSettings fills
        // in its current value and its list of choices.
        FNumber fNumber = new FNumber();
        camera.getCaptureSettings(Collections.<CaptureSetting>singletonList(fNumber));
        System.out.println("FNumber " + fNumber.getValue() + " of " + fNumber.getAvailableSettings().size() + " values");
        // Picks a choice other than the current one: with choices A, B and current A, the first
        // choice equals the current one, so B is taken; with current B, A is taken. At least two
        // choices are needed.
        CaptureSetting newFNumber = fNumber.getAvailableSettings().get(0).equals(fNumber)
                ? fNumber.getAvailableSettings().get(1) : fNumber.getAvailableSettings().get(0);
        System.out.println("Set FNumber " + newFNumber.getValue() + ": "
                + result(camera.setCaptureSettings(Collections.singletonList(newFNumber))));

        Channel channel = new Channel();
        camera.getCameraDeviceSettings(Collections.<CameraDeviceSetting>singletonList(channel));
        System.out.println("Channel " + channel.getValue() + ", available " + channel.getAvailableSettings());
        // Switches to N1 when the current channel is N11 and to N11 otherwise.
        CameraDeviceSetting newChannel = channel.equals(Channel.N11) ? Channel.N1 : Channel.N11;
        System.out.println("Set Channel " + newChannel.getValue() + ": "
                + result(camera.setCameraDeviceSettings(Collections.singletonList(newChannel))));
        // Waits one second before the settings are read back into the same objects, overwriting
        // their values and choices.
        Thread.sleep(1000);
        camera.getCaptureSettings(Collections.<CaptureSetting>singletonList(fNumber));
        camera.getCameraDeviceSettings(Collections.<CameraDeviceSetting>singletonList(channel));
        System.out.println("Now FNumber " + fNumber.getValue() + ", Channel " + channel.getValue());

        // true asks the camera to focus before shooting; the state printed is the one in the
        // immediate response, while completion arrives through captureComplete.
        StartCaptureResponse capture = camera.startCapture(true);
        System.out.println("Capture: " + result(capture) + " " + capture.getCapture().getState());
        // await returns false if no captureComplete arrived within 10 seconds; the newest image is
        // read either way.
        System.out.println("Capture completed: " + captured.await(10, TimeUnit.SECONDS)
                + ", newest image " + camera.getImages().get(0).getName());

        System.out.println("Start live view: " + result(camera.startLiveView()));
        // Live view runs for one second, during which liveViewFrameUpdated counts frames.
        Thread.sleep(1000);
        System.out.println("Stop live view: " + result(camera.stopLiveView()) + " after " + frames.get() + " frames");

        System.out.println("Disconnect: " + result(camera.disconnect(DeviceInterface.WLAN)));
        // Ends the JVM even if threads that are not daemon threads are still alive.
        System.exit(0);
    }

    /**
     * Joins the result with a space, code and message for each error; with no errors the text is
     * the result alone.
     */
    private static String result(Response response) {
        StringBuilder text = new StringBuilder(response.getResult().toString());
        for (Error error : response.getErrors()) {
            text.append(" ").append(error.getCode()).append(" ").append(error.getMessage());
        }
        return text.toString();
    }
}
