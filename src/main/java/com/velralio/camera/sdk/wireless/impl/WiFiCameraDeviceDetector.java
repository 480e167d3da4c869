/*
 * Detects a camera reachable over Wi-Fi by pulling its info with a short timeout and building a
 * device from its manufacturer, model, serial number and firmware version. A static list shared by
 * every detector instance caches detected devices, so a repeat detection returns the cached
 * instance, until clearCache empties the list.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraDevice;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory object for {@code CameraDevice} over WiFi.
 *
 * @see CameraDevice
 */
public class WiFiCameraDeviceDetector {

	private static final Logger LOG = LoggerFactory.getLogger(WiFiCameraDeviceDetector.class);

	private static final List<CameraDevice> DETECTED_DEVICES = new ArrayList<>();

	/**
	 * <p>Constructor for WiFiCameraDeviceDetector.</p>
	 */
	protected WiFiCameraDeviceDetector() {
	}

	/**
	 * Detect a camera device.
	 *
	 * @return a detected camera device
	 */
	protected CameraDevice detect() {
		ItemCameraInfo detectedCameraInfo = null;
		// Any exception, including from the constructor, ends detection.
		try {
			detectedCameraInfo = new ItemCameraInfo(false);
			detectedCameraInfo.pullWithShortTimeout();
		} catch (final Exception e) {
			LOG.warn("Failed to pull camera info");
			return null; // if failed to detect camera info, factory returns null
		}

		final CameraDevice detectedCamera = new ImplCameraDevice(
				detectedCameraInfo.getManufacturer(),
				detectedCameraInfo.getModel(),
				detectedCameraInfo.getSerialNumber(),
				detectedCameraInfo.getFirmwareVersion()
				);

		// Reuse is decided by equals, and the fresh object is then discarded, so callers keep the
		// same instance across detections.
		final CameraDevice alreadyDetectedCamera = findAlreadyDetected(detectedCamera);
		if (alreadyDetectedCamera != null) {
			LOG.debug("Return cached camera device");
			return alreadyDetectedCamera;
		}

		// Only unmatched devices are added, so detect never puts in a device equal to one already
		// cached.
		DETECTED_DEVICES.add(detectedCamera);
		return detectedCamera;
	}

	/**
	 * clear cache
	 */
	protected void clearCache() {
		DETECTED_DEVICES.clear();
	}

	private static CameraDevice findAlreadyDetected(final CameraDevice device) {
		for (final CameraDevice detectedDevice : DETECTED_DEVICES) {
			if (detectedDevice.equals(device)) {
				return detectedDevice;
			}
		}
		return null;
	}
}
