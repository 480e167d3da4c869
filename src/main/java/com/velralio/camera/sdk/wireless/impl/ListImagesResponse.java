/*
 * Carries a Response result and its errors, and optionally a list of camera images; only the
 * four-argument constructor sets the list, and the other constructors leave it null.
 */
package com.velralio.camera.sdk.wireless.impl;

import com.velralio.camera.sdk.wireless.api.CameraImage;
import com.velralio.camera.sdk.wireless.api.response.Error;
import com.velralio.camera.sdk.wireless.api.response.Response;
import com.velralio.camera.sdk.wireless.api.response.Result;

import java.util.List;

class ListImagesResponse extends Response {

	private final List<CameraImage> listImages;
	
	public ListImagesResponse(Result result) {
		super(result);
		listImages = null;
	}

	public ListImagesResponse(Result result, Error error) {
		super(result, error);
		listImages = null;
	}

	public ListImagesResponse(Result result, List<Error> errors) {
		super(result, errors);
		listImages = null;
	}
	
	public ListImagesResponse(Result result, List<Error> errors, List<CameraImage> listImages) {
        super(result, errors);
        this.listImages = listImages;
    }

	/**
	 * Returns null unless the object was built with the constructor that takes the list.
	 */
	public List<CameraImage> getListImages() {
        return listImages;
    }
}
