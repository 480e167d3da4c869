package com.velralio.camera.sdk.wireless.api.response;

/**
 * エラー情報
 */
public final class Error {
	private final ErrorCode code;
	private final String message;

	/**
	 * @param code エラーコード
	 * @param message エラーメッセージ
	 */
	public Error(ErrorCode code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * @return エラーコード
	 */
	public ErrorCode getCode() {
		return code;
	}

	/**
	 * @return エラーメッセージ
	 */
	public String getMessage() {
		return message;
	}
}
