package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.setting.capture.CaptureSetting;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update task for {@link CaptureSetting}.
 */
class UpdateCaptureSetting implements Runnable, SyncTrigger.DetectableByWebSocket {
	/**
	 * logger
	 */
	private static final Logger LOG = LoggerFactory.getLogger(UpdateCaptureSetting.class);
	/**
	 * camera device
	 */
	private final ImplCameraDevice camera;
	/**
	 * parent item
	 */
	private final ItemCaptureParams params;
	/**
	 * The flag of running a sync
	 */
	private volatile boolean isRunning = false;

	UpdateCaptureSetting(final ImplCameraDevice cam, final ItemCaptureParams params) {
		camera = cam;
		this.params = params;
	}

	@Override
	public void run() {
		if (isRunning) {
			LOG.debug("Skip to run");
			return;
		}

		try {
			isRunning = true;

			// update list
			update();
		} catch (final IOException | RestCameraException e) {
			LOG.warn("Failed to update", e);
		} finally {
			isRunning = false;
		}
	}

	@Override
	public boolean runReturningResult() {
		// Returns false for both a skipped run and a failed update.
		if (isRunning) {
			LOG.debug("Skip to run");
			return false;
		}

		try {
			isRunning = true;

			// update list and return result
			update();
		} catch (final IOException | RestCameraException e) {
			LOG.warn("Failed to update", e);
			return false;
		} finally {
			isRunning = false;
		}

		return true;
	}

	/**
	 * Update capturing settings.
	 *
	 * @throws IOException rest I/F error
	 * @throws RestCameraException response error
	 */
	void update() throws IOException, RestCameraException {
		params.pull();
		// Copied only after pull() succeeds, so a failed pull leaves the camera's mode and
		// settings as they were.
		camera.isShootModeSingle = params.isShootModeSingle;

		// replace capture settings with the latest ones
		synchronized (camera.getCaptureSettings()) {
			camera.getCaptureSettings().clear();
			for (final CaptureSetting updateSetting : params.getSettings()) {
				camera.getCaptureSettings().add(updateSetting);
			}
		}
	}

	@Override
	public String getChanged() {
		return "camera";
	}
}
