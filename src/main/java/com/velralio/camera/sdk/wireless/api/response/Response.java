/*
 * Holds the outcome of a request as a Result plus a list of Error entries. The list is never null:
 * it starts empty, and the two-argument constructors fill it once. Subclasses add data specific to
 * one request.
 */
package com.velralio.camera.sdk.wireless.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * リクエストに対する応答
 * 
 * {@link #getResult()}を参照することでリクエストの結果を調べることができます。
 */
public class Response {
	private final Result result;
	private final List<Error> errors = new ArrayList<Error>();

	public Response(Result result) {
		this.result = result;
	}

	public Response(Result result, Error error) {
		this.result = result;
		errors.add(error);
	}

	public Response(Result result, List<Error> errors) {
		this.result = result;
		this.errors.addAll(errors);
	}

	/**
	 * リクエストに対する実行結果
	 * 
	 * @return 実行結果
	 */
	public Result getResult() {
		return result;
	}

	/**
	 * {@link #getResult() 実行結果}がエラーの場合に理由が格納されています。
	 * 
	 * @return {@link Error} のリスト
	 */
	public List<Error> getErrors() {
		// Returns the field itself rather than a copy, so a caller's changes show up in this
		// response.
		return errors;
	}
}
