/*
 * Pairs an HTTP status code with the response body stream and turns that stream into a string
 * once, keeping the string for later calls. isOk needs both a 200 status and a non-null stream.
 */
package com.fendevel.smartcity311.network;

import com.fendevel.smartcity311.utils.LogTag;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkResult {

	private int httpResponseCode;
	private InputStream inputStream;
	/**
	 * Filled by the first successful readStream; later calls return it without touching the stream
	 * again.
	 */
	private String response;

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public boolean isOk() {
		return httpResponseCode == 200 && inputStream != null;
	}

	private static final String TAG = "NetworkResult";

	/**
	 * readLine drops line terminators, so lines are joined with no separator; a body "a\nb" comes
	 * back as "ab". The reader, and with it the stream, is closed in every case. On an error null
	 * is returned and nothing is cached.
	 */
	public String readStream() {
		if (response != null) {
			return response;
		}
		BufferedReader reader = null;
		try {
			// No charset is given, so the platform default charset decodes the bytes.
			reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
			return response;
		} catch (Exception e) {
			LogTag.e("Error while reading entity", e);
		} finally {
			close(reader);
		}
		return null;
	}

	private void close(Closeable obj) {
		if (obj != null) {
			try {
				obj.close();
			} catch (Exception e) {
				// ignored: nothing useful to do if closing fails
			}
		}
	}

}
