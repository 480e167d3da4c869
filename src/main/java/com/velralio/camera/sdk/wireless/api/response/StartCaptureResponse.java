/*
 * Response to a start-capture request that adds an optional Capture to the base result and error
 * list. Constructors without a Capture argument set it to null, so getCapture returns null for
 * those responses. The other constructors store whatever Capture is passed, even alongside errors
 * or an ERROR result.
 */
package com.velralio.camera.sdk.wireless.api.response;

import com.velralio.camera.sdk.wireless.api.Capture;

import java.util.List;

/**
 * 撮影開始リクエストに対する応答
 * 
 * <PRE>
 * 本クラスは {@link Response}のサブクラスです。<br>
 * </PRE>
 */
public final class StartCaptureResponse extends Response {
	private final Capture capture;

	/**
	 * @param result エラー
	 */
	public StartCaptureResponse(Result result) {
		super(result);
		this.capture = null;
	}

	/**
	 * @param result エラー
	 * @param errors {@link Error}
	 */
	public StartCaptureResponse(Result result, List<Error> errors) {
		// The errors are copied into the base list with addAll, so a null list throws
		// NullPointerException.
		super(result, errors);
		this.capture = null;
	}

	/**
	 * @param result エラーまたはOK
	 * @param capture {@link com.velralio.camera.sdk.wireless.api.Capture}
	 */
	public StartCaptureResponse(Result result, Capture capture) {
		super(result);
		this.capture = capture;
	}

	/**
	 * @param result エラーまたはOK
	 * @param errors {@link Error}
	 * @param capture {@link com.velralio.camera.sdk.wireless.api.Capture}
	 */
	public StartCaptureResponse(Result result, List<Error> errors, Capture capture) {
		super(result, errors);
		this.capture = capture;
	}

	/**
	 * @param result エラー
	 * @param error {@link Error}
	 * @param capture {@link com.velralio.camera.sdk.wireless.api.Capture}
	 */
	public StartCaptureResponse(Result result, Error error, Capture capture) {
		// The single Error becomes the only entry in the base error list.
		super(result, error);
		this.capture = capture;
	}

	/**
	 * @return {@link com.velralio.camera.sdk.wireless.api.Capture}、未設定の場合は{@code null}
	 */
	public Capture getCapture() {
		return capture;
	}
}
