package com.velralio.camera.sdk.wireless.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UtilSyncList {
	/**
	 * logger
	 */
	private static final Logger LOG = LoggerFactory.getLogger(UtilSyncList.class);

	private UtilSyncList() {
	}
	abstract static class InnerLogic {
		abstract <T> boolean isSame(T a, T b);
		abstract <T> void update(T a, T b);
		<T> void add(List<T> dist, T target) {
			dist.add(target);
		}
		<T> void remove(List<T> dist, T target) {
			dist.remove(target);
		}
	}
	/**
	 * Synchronize the target list with the source list.
	 *
	 * @param src source
	 * @param dist target
	 * @param clazz element type
	 * @param logic logic to compare, update, add and remove elements
	 * @param <T> type
	 */
	static <T> void updateList(
			final List<T> src,
			final List<T> dist,
			final Class<T> clazz,
			final InnerLogic logic) {

		//List for not found
		final Map<T, Boolean> fmap = new HashMap<>();
		// Tracks which target elements matched, keyed by their equals/hashCode. Elements appended
		// during the sync are not in this map, so they are never removed.
		for (final T d : dist) {
			fmap.put(d, false);
		}

		for (final T s : src) {
			boolean isFound = false;
			for (final T d : dist) {
				// No break: a source matching several targets updates each of them.
				if (logic.isSame(s, d)) {
					logic.update(s, d);
					isFound = true;
					fmap.put(d, true);
				}
			}
			if (!isFound) {
				logic.add(dist, s);
			}
		}

		// Removal iterates the map rather than dist, so dist can be modified here.
		for (final Map.Entry<T, Boolean> e : fmap.entrySet()) {
			if (!e.getValue()) {
				logic.remove(dist, e.getKey());
			}
		}
	}
}
