package com.velralio.camera.sdk.wireless.api;

import com.velralio.camera.sdk.wireless.api.response.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * カメラのストレージに保存された画像
 */
public interface CameraImage {
	/**
	 * @return ファイル名
	 */
	String getName();

	/**
	 * @return 画像が保存されているストレージ
	 */
	CameraStorage getStorage();

	/**
	 * @return 画像の種類
	 */
	ImageType getType();

	/**
	 * @return 画像フォーマット
	 */
	ImageFormat getFormat();

	/**
	 * @return 撮影日時、未取得の場合は{@code null}
	 */
	Date getDateTime();

	/**
	 * @return サムネイルを持つ場合は{@code true}
	 */
	boolean hasThumbnail();

	/**
	 * 画像データを取得し、出力ストリームへ書き込みます。
	 * 
	 * @param outputStream 書き込み先
	 * @return 応答
	 * @throws IOException 書き込みに失敗した場合
	 */
	Response getData(OutputStream outputStream) throws IOException;

	/**
	 * サムネイルを取得し、出力ストリームへ書き込みます。
	 * 
	 * @param outputStream 書き込み先
	 * @return 応答
	 * @throws IOException 書き込みに失敗した場合
	 */
	Response getThumbnail(OutputStream outputStream) throws IOException;
}
