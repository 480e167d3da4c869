/*
 * The two outcomes a Response can report.
 */
package com.velralio.camera.sdk.wireless.api.response;

public enum Result {
	OK,
	ERROR
}
