package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.CameraStorage;
import com.velralio.camera.sdk.wireless.api.DeviceInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update task for {@link CameraStorage}.
 */
class UpdateCameraStorage implements Runnable, SyncTrigger.DetectableByWebSocket {

	/**
	 * logger
	 */
	private static final Logger LOG = LoggerFactory.getLogger(UpdateCameraStorage.class);
	/**
	 * camera device
	 */
	private final ImplCameraDevice camera;
	/**
	 * Wi-Fi adapter
	 */
	private final ImplCameraDeviceWifiAdapter adapter;
	/**
	 * sibling {@link ItemStorages}
	 */
	private final ItemStorages storages;
	/**
	 * image items per storage
	 */
	private final Map<String, ItemImages> images = new HashMap<>();
	/**
	 * The flag of running a sync
	 */
	private volatile boolean isRunning = false;
	/**
	 * The first time or not
	 */
	private volatile boolean isFirst = true;
	/**
	 * special logic
	 */
	private final Option option;

	UpdateCameraStorage(final ImplCameraDevice cameraDevice, final ItemStorages storages, final Option specialLogic) {
		camera = cameraDevice;
		this.storages = storages;
		option = specialLogic;
		// The WLAN adapter must be an ImplCameraDeviceWifiAdapter, or construction fails with a
		// ClassCastException.
		adapter = (ImplCameraDeviceWifiAdapter) cameraDevice.adapter(DeviceInterface.WLAN);
	}

	/**
	 * Initialize storages.
	 *
	 * @param storages current camera storages
	 * @throws IOException rest I/F error
	 * @throws RestCameraException api response error
	 */
	private void initStorages(final List<CameraStorage> storages) throws IOException, RestCameraException {
		// If the pull throws, the exception leaves update() before any merge, so the camera list
		// is untouched.
		this.storages.pull();
		for (final ImplCameraStorage cs : this.storages.getData()) {
			storages.add(cs);
		}
		// Option is nullable. modifyStorage edits the fresh list before the merge, so its changes
		// are what reach the camera.
		if (option != null) {
			//Modify storages.
			option.modifyStorage(storages);
		}
	}

	/**
	 * Check this task is running.
	 *
	 * @return running
	 */
	boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		if (isRunning) {
			LOG.debug("Skip to run");
			return;
		}

		try {
			isRunning = true;

			// update storages
			update();
		} catch (final IOException | RestCameraException e) {
			LOG.warn("Failed to update", e);
		} finally {
			// Reset in finally, even for unchecked exceptions, so one failure never blocks later
			// syncs.
			isRunning = false;
		}
	}

	@Override
	public boolean runReturningResult() {
		// Returns false both when skipped and when the update failed. It returns true only after a
		// completed update.
		if (isRunning) {
			LOG.debug("Skip to run");
			return false;
		}

		try {
			isRunning = true;

			// update storages and return result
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
	 * Fetches a fresh storage list and merges it into camera.getStorages() by id. Matching
	 * storages are updated in place and new ones are appended. Storages that have disappeared stay
	 * in the list as unavailable.
	 */
	private void update() throws IOException, RestCameraException {
		final List<CameraStorage> tmpStorages = new ArrayList<>();
		initStorages(tmpStorages);
		UtilSyncList.updateList(tmpStorages, camera.getStorages(), CameraStorage.class, new UtilSyncList.InnerLogic() {
			@Override
			public <T> boolean isSame(final T a, final T b) {
				final ImplCameraStorage src = (ImplCameraStorage) a;
				final ImplCameraStorage dist = (ImplCameraStorage) b;
				return src.getId().equals(dist.getId());
			}
			@Override
			public <T> void update(final T a, final T b) {
				((ImplCameraStorage) b).updateInfo((ImplCameraStorage) a);
			}
			// Overrides the default removal so the storage object stays in the camera list and
			// callers' references remain valid. It is only marked unavailable, with zero remaining
			// pictures and no images.
			@Override
			<T> void remove(final List<T> dist, final T target) {
				final ImplCameraStorage cs = (ImplCameraStorage) target;
				cs.setAvailable(false);
				cs.setRemainingPictures(0);
				cs.getPrivateImages().clear();
			}
		});
	}

	/**
	 * Default hooks do nothing special. Subclass to alter behaviour per camera.
	 */
	static class Option {
		/**
		 * modify storage.<br>
		 *     It is run before storages set to camera.
		 *
		 * @param storages create storages
		 */
		void modifyStorage(final List<CameraStorage> storages) {
		}
		/**
		 * Can update.
		 *
		 * @param cameraDevice camera
		 * @return update or skip
		 */
		boolean canUpdate(final ImplCameraDevice cameraDevice) {
			return true;
		}
		/**
		 * Create image items.
		 *
		 * @param storedStorage stored name
		 * @param cachedData cached data
		 * @return image items
		 */
		ItemImages createItemImages(final String storedStorage, final List<CameraImage> cachedData) {
			return new ItemImages(null, cachedData);
		}
		/**
		 * Pull image items without DateTime.
		 *
		 * @param images item images
		 * @throws IOException rest I/F io error
		 * @throws RestCameraException response error
		 */
		void pullItemImages(final ItemImages images) throws IOException, RestCameraException {
			images.pullWithoutDateTime();
		}
	}

	@Override
	public String getChanged() {
		return "camera";
	}
}
