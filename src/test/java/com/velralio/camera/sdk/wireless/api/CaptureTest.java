/*
 * Tests still and movie capture against the StandInCamera server. A still's Capture object moves
 * from EXECUTING to COMPLETE along with an imageStored event, refusals come back as typed errors,
 * a movie runs until stopCapture, and disconnect ends a running movie. Each test connects through
 * the rule, which waits for the first image listing, and then watches the recorded events with
 * await.
 */
package com.velralio.camera.sdk.wireless.api;

import static com.velralio.camera.sdk.wireless.StandInCameraRule.assertOk;
import static com.velralio.camera.sdk.wireless.StandInCameraRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.camera.sdk.wireless.StandInCameraRule;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.StartCaptureResponse;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureMethod;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;

/**
 * Capture a still or a movie, with captureComplete, and focus.
 */
public class CaptureTest {

    @Rule
    public final StandInCameraRule standIn = new StandInCameraRule();

    @Test
    public void firstStillAfterConnectIsStoredAndCompletes() throws Exception {
        CameraDevice camera = standIn.connect();
        StartCaptureResponse response = camera.startCapture(true);
        assertOk(response);
        Capture capture = response.getCapture();
        assertEquals(CaptureState.EXECUTING, capture.getState());
        assertEquals(CaptureMethod.STILL_IMAGE, capture.getMethod());
        assertSame(capture, camera.getStatus().getCurrentCapture());

        // The new file is numbered after the highest existing one, IMGP0003, and lands in the last
        // folder, 101_0102; getImages lists it first.
        awaitCompleted(1);
        assertSame(capture, standIn.events.completed.get(0));
        assertEquals(CaptureState.COMPLETE, capture.getState());
        assertEquals(1, standIn.events.stored.size());
        assertEquals("IMGP0004.JPG", standIn.events.stored.get(0).getName());
        assertTrue(new File(standIn.images, "101_0102/IMGP0004.JPG").isFile());
        assertEquals("IMGP0004.JPG", camera.getImages().get(0).getName());
    }

    @Test
    public void startIsRefusedWhileBusyFullRefusedOrDisconnected() throws Exception {
        CameraDevice camera = standIn.connect();
        assertOk(camera.startCapture(false));
        // A second start while the first capture is still running is refused as busy. Waiting for
        // completion afterwards keeps the later steps from seeing that capture.
        assertError(ErrorCode.FORBIDDEN, "Device Busy", camera.startCapture(false));
        awaitCompleted(1);

        // A writable storage with no pictures left is full before the camera is asked.
        standIn.setStorage("remain", "0");
        // Storage values reach the SDK only through sync, so the test waits for the new count
        // before it tries to capture.
        awaitRemaining(camera, 0);
        assertError(ErrorCode.NO_SPACE, "\"sd1\" is Full", camera.startCapture(false));

        // A read-only storage is not full for the SDK, so the camera's own refusal comes back.
        standIn.setStorage("writable", false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return standIn.device.getStorages().get(0).getPermission() == StoragePermission.READ;
            }
        });
        // The camera's own refusal code is passed through in the message and reported as
        // FORBIDDEN.
        assertError(ErrorCode.FORBIDDEN, "Failed camera/shoot(ErrorCode:412)", camera.startCapture(false));

        assertOk(camera.disconnect(DeviceInterface.WLAN));
        // After disconnect, start gives DEVICE_NOT_FOUND with an empty message.
        assertError(ErrorCode.DEVICE_NOT_FOUND, "", camera.startCapture(false));
    }

    @Test
    public void movieIsStoppedStoredAndCompletes() throws Exception {
        CameraDevice camera = standIn.connect();
        selectMovie(camera);
        assertOk(camera.startCapture(false));
        // Reads the server's props directly, to show that the camera really began recording.
        assertEquals("busy", standIn.camera.props.getString("stateMovie"));
        // The camera does not focus while it records.
        assertError(ErrorCode.FORBIDDEN, "Failed", camera.focus());

        assertOk(camera.stopCapture());
        awaitCompleted(1);
        assertEquals(CaptureMethod.MOVIE, standIn.events.completed.get(0).getMethod());
        // The movie gets the next free number, IMGP0004, with the .MOV extension.
        assertEquals("IMGP0004.MOV", standIn.events.stored.get(0).getName());
        assertEquals(ImageType.MOVIE, standIn.events.stored.get(0).getType());
        // Focus works again once recording has stopped.
        assertOk(camera.focus());
    }

    @Test
    public void disconnectStopsTheMovieFirst() throws Exception {
        CameraDevice camera = standIn.connect();
        selectMovie(camera);
        Capture capture = camera.startCapture(false).getCapture();
        // The checks right after this line run with no waiting, so disconnect has already stopped
        // and saved the movie when it returns.
        assertOk(camera.disconnect(DeviceInterface.WLAN));
        assertEquals("idle", standIn.camera.props.getString("stateMovie"));
        assertTrue(new File(standIn.images, "101_0102/IMGP0004.MOV").isFile());
        // The Capture never completes; disconnect leaves its state UNKNOWN.
        assertEquals(CaptureState.UNKNOWN, capture.getState());
    }

    private void selectMovie(final CameraDevice camera) throws Exception {
        // The read-back is polled because the new value may show only after sync; the helper waits
        // until a fresh CaptureMethod is filled in equal to MOVIE.
        assertOk(camera.setCaptureSettings(Collections.<CaptureSetting>singletonList(CaptureMethod.MOVIE)));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CaptureMethod method = new CaptureMethod();
                camera.getCaptureSettings(Collections.<CaptureSetting>singletonList(method));
                return CaptureMethod.MOVIE.equals(method);
            }
        });
    }

    private void awaitCompleted(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses exact equality, so an extra completion keeps the wait going until the
                // ten-second limit fails the test.
                return standIn.events.completed.size() == count;
            }
        });
    }

    private static void awaitRemaining(final CameraDevice camera, final int remaining) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getStorages().get(0).getRemainingPictures() == remaining;
            }
        });
    }

    private static void assertError(ErrorCode code, String message, Response response) {
        // Only the first error is checked; an empty error list throws IndexOutOfBoundsException
        // instead of failing an assertion.
        assertEquals(code, response.getErrors().get(0).getCode());
        assertEquals(message, response.getErrors().get(0).getMessage());
    }
}
