/*
 * Tests a device's life cycle against the StandInCamera server. detect reads the device's
 * identity, connect refreshes firmware, status and storage, sync keeps storage current until
 * disconnect, and the connection check reports a lost camera. Other tests cover a port where
 * nothing listens and a camera whose serial number has changed.
 */
package com.velralio.camera.sdk.wireless.api;

import static com.velralio.camera.sdk.wireless.StandInCameraRule.assertOk;
import static com.velralio.camera.sdk.wireless.StandInCameraRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.camera.sdk.wireless.StandInCameraRule;
import com.velralio.camera.sdk.wireless.api.response.ErrorCode;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;
import com.velralio.camera.sdk.wireless.api.setting.capture.FNumber;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;

/**
 * Detect the camera and connect to it, with status and storages kept current and the lost-camera
 * event.
 */
public class ConnectionTest {

    @Rule
    public final StandInCameraRule standIn = new StandInCameraRule();

    @Test
    public void detectConnectFollowAndDisconnect() throws Exception {
        final CameraDevice camera = standIn.detect();
        assertEquals("PENTAX KP", camera.getModel());
        assertEquals(standIn.camera.props.getString("serialNo"), camera.getSerialNumber());
        assertEquals("1.10", camera.getFirmwareVersion());
        assertEquals("RICOH IMAGING COMPANY, LTD.", camera.getManufacturer());
        // A second detect returns the same object, not just an equal one.
        assertSame(camera, CameraDeviceDetector.detect(DeviceInterface.WLAN).get(0));

        // Changed between detect and connect, so the firmware check shows that connect reads the
        // version again.
        standIn.setProp("firmwareVersion", "1.20");
        assertOk(camera.connect(DeviceInterface.WLAN));
        assertTrue(camera.isConnected(DeviceInterface.WLAN));
        assertEquals("1.20", camera.getFirmwareVersion());
        assertEquals(80, camera.getStatus().getBatteryLevel());
        assertEquals(1, camera.getStorages().size());
        final CameraStorage storage = camera.getStorages().get(0);
        assertEquals("sd1", storage.getId());
        assertTrue(storage.isAvailable());
        assertEquals(StoragePermission.READ_WRITE, storage.getPermission());
        assertEquals(StorageType.REMOVABLE_RAM, storage.getType());
        assertEquals(120, storage.getRemainingPictures());
        // A second connect on a device that is already connected is also OK.
        assertOk(camera.connect(DeviceInterface.WLAN));

        standIn.setStorage("remain", "42");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storage.getRemainingPictures() == 42;
            }
        });

        assertOk(camera.disconnect(DeviceInterface.WLAN));
        assertFalse(camera.isConnected(DeviceInterface.WLAN));
        assertDeviceNotFound(camera.listImages());
        assertDeviceNotFound(camera.startCapture(false));
        assertDeviceNotFound(camera.getCaptureSettings(Collections.<CaptureSetting>singletonList(new FNumber())));
        // The sync threads have ended: a change on the camera no longer shows.
        standIn.setStorage("remain", "41");
        // The 1.5-second wait gives any sync still running time to pick up 41; the count must stay
        // at 42.
        Thread.sleep(1500);
        assertEquals(42, storage.getRemainingPictures());
        assertOk(camera.disconnect(DeviceInterface.WLAN));
    }

    @Test
    public void detectFindsNothingWhereNoCameraAnswers() throws Exception {
        // Binds port 0 to get a free port from the OS, then closes the socket so nothing is
        // listening there when detect runs.
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        // Overrides the rule's setting for this test only; the rule sets it again before the next
        // test.
        System.setProperty("camera.host", "127.0.0.1:" + freePort);
        assertTrue(CameraDeviceDetector.detect(DeviceInterface.WLAN).isEmpty());
    }

    @Test
    public void connectRefusesACameraWithAnotherSerialNumber() {
        CameraDevice camera = standIn.detect();
        // With a different serial, the camera that answers is not the detected device, so connect
        // fails.
        standIn.setProp("serialNo", "other");
        assertDeviceNotFound(camera.connect(DeviceInterface.WLAN));
        assertFalse(camera.isConnected(DeviceInterface.WLAN));
    }

    @Test
    public void lostCameraIsToldOncePerLoss() throws Exception {
        standIn.connect();
        standIn.setProp("serialNo", "other");
        awaitDisconnectedEvents(1);
        // Waits through further checks to show that the loss is sent only once while the serial
        // stays wrong.
        Thread.sleep(1500);
        assertEquals(1, standIn.events.disconnected.get());

        // Restoring the serial lets the next check succeed, which clears ConnectionChecker's lost
        // flag; the one-second pause gives that check time to run before the server stops.
        standIn.setProp("serialNo", standIn.device.getSerialNumber());
        Thread.sleep(1000);
        // With the server shut down, checks fail with an exception, which ConnectionChecker treats
        // as not the same device, so a second loss is sent.
        standIn.camera.shutdown();
        awaitDisconnectedEvents(2);
        Thread.sleep(1500);
        assertEquals(2, standIn.events.disconnected.get());
    }

    private void awaitDisconnectedEvents(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return standIn.events.disconnected.get() == count;
            }
        });
    }

    private static void assertDeviceNotFound(Response response) {
        assertEquals(ErrorCode.DEVICE_NOT_FOUND, response.getErrors().get(0).getCode());
    }
}
