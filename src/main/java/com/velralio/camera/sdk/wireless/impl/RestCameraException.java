/*
 * Checked exception for a failed camera API call; it records the shortened URL, the response body,
 * the camera's error code and the HTTP status, and it builds its message from those fields only.
 */
package com.velralio.camera.sdk.wireless.impl;

import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RestCameraException extends Exception {

    private static final Logger LOG = LoggerFactory.getLogger(RestCameraException.class);
    private final String url;
    private final String body;
    private final int errorCode;
    private final int httpCode;

    /**
     * The HTTP status defaults to 200, so the failure comes from the camera's error code; the body
     * defaults to "".
     */
    RestCameraException(String url, int errorCode) {
        this.url = shortenURL(url);
        body = "";
        this.errorCode = errorCode;
        httpCode = HttpURLConnection.HTTP_OK;
    }

    RestCameraException(String url, String body, int errorCode) {
        this.url = shortenURL(url);
        this.body = body;
        this.errorCode = errorCode;
        httpCode = HttpURLConnection.HTTP_OK;

    }

    /**
     * Used when the HTTP status itself shows the failure.
     */
    RestCameraException(String url, int errorCode, int httpCode) {
        this.url = shortenURL(url);
        body = "";
        this.errorCode = errorCode;
        this.httpCode = httpCode;
    }

    String getUrl() {
        return url;
    }

    String getBody() {
        return body;
    }

    int getErrorCode() {
        return errorCode;
    }

    int getHttpCode() {
        return httpCode;
    }

    @Override
    public String getMessage() {
        // A failed "props" request with code 401 reads "URL:props, Body:, ErrorCode:401,
        // HttpStatusCode:200".
        return "URL:" + url + ", Body:" + body + ", ErrorCode:" + errorCode + ", HttpStatusCode:" + httpCode;
    }

    /**
     * Removes the fixed API base prefix, quoted so that it is matched as plain text, leaving only
     * the path; url must be non-null.
     */
    private String shortenURL(String url) {
        return url.replaceAll(Pattern.quote("http://192.168.0.1/v1/"), "");
    }
}
