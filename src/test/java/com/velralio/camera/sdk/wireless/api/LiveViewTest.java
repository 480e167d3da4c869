/*
 * Checks live view on a camera connected through StandInCameraRule. Frames arrive in
 * standIn.events.frames until stopLiveView is called. A repeated start or stop is still answered
 * OK. A busy movie state on the chosen model, or a disconnected camera, makes the calls fail with
 * set error codes and messages.
 */
package com.velralio.camera.sdk.wireless.api;

import static com.velralio.camera.sdk.wireless.StandInCameraRule.assertOk;
import static com.velralio.camera.sdk.wireless.StandInCameraRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velralio.camera.sdk.wireless.StandInCameraRule;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;

/**
 * Live view frames as events.
 */
public class LiveViewTest {

    @Rule
    public final StandInCameraRule standIn = new StandInCameraRule();

    @Test
    public void framesComeUntilStopped() throws Exception {
        CameraDevice camera = standIn.connect();
        assertOk(camera.startLiveView());
        // A second start still answers OK, and the thread count below shows it did not start a
        // second LiveView thread.
        assertOk(camera.startLiveView());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return standIn.events.frames.size() >= 3;
            }
        });
        assertEquals(1, liveViewThreads());
        for (byte[] frame : standIn.events.frames) {
            // Each frame must begin with the JPEG start marker FF D8 and end with the end marker
            // FF D9; masking with 0xFF turns the signed byte into 0 to 255 before comparing.
            assertEquals(0xFF, frame[0] & 0xFF);
            assertEquals(0xD8, frame[1] & 0xFF);
            assertEquals(0xFF, frame[frame.length - 2] & 0xFF);
            assertEquals(0xD9, frame[frame.length - 1] & 0xFF);
            assertNotNull(ImageIO.read(new ByteArrayInputStream(frame)));
        }

        assertOk(camera.stopLiveView());
        // The first pause lets frames already on their way arrive; the count taken then must not
        // grow during the second pause.
        Thread.sleep(300);
        int frames = standIn.events.frames.size();
        Thread.sleep(500);
        assertEquals(frames, standIn.events.frames.size());
        // Stopping when already stopped still answers OK.
        assertOk(camera.stopLiveView());
    }

    @Test
    public void refusedWhileWgM2RecordsAndWhenDisconnected() throws Exception {
        // The model and a busy movie state are set before connecting, so the first start is
        // refused with FORBIDDEN and the message Device Busy.
        standIn.setProp("model", "RICOH WG-M2");
        standIn.setProp("stateMovie", "busy");
        CameraDevice camera = standIn.connect();
        assertError(ErrorCode.FORBIDDEN, "Device Busy", camera.startLiveView());

        standIn.setProp("stateMovie", "idle");
        // The pause gives the connection time to see the idle state before starting again.
        Thread.sleep(1000);
        assertOk(camera.startLiveView());
        assertOk(camera.disconnect(DeviceInterface.WLAN));
        assertError(ErrorCode.DEVICE_NOT_FOUND, "", camera.startLiveView());
        assertError(ErrorCode.DEVICE_NOT_FOUND, "", camera.stopLiveView());
    }

    /**
     * Counts the threads named LiveView among all threads that Thread.getAllStackTraces reports.
     */
    private static int liveViewThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("LiveView".equals(thread.getName())) {
                count++;
            }
        }
        return count;
    }

    private static void assertError(ErrorCode code, String message, Response response) {
        assertEquals(code, response.getErrors().get(0).getCode());
        assertEquals(message, response.getErrors().get(0).getMessage());
    }
}
