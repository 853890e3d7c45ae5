/*
 * Holds the one HTTP routine both request classes share: it optionally writes a form body, reads
 * the whole response as UTF-8 text and always disconnects. retrieveDataSynchronous wraps it for a
 * blocking GET that turns any failure into an empty string.
 */
package com.zalmetia.mobile.general;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests made on the caller's thread; URLAsyncResponse uses the same request off the UI thread.
 */
public class URLResponse
{
	/**
	 * Returns the response body, or "" when the request fails.
	 */
	public String retrieveDataSynchronous(String url)
	{
		try {
			return request("GET", url, null);
		} catch (IOException e) {
			return "";
		}
	}
	
	/**
	 * Sends body, when not null, as a form-encoded request body and returns the response body,
	 * also of an error status.
	 */
	static String request(String method, String url, String body) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or above has its body on the error stream. That stream may be null,
			// and the loop then returns "".
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream, which ends the loop. Chunks of up to 4096 bytes
			// are appended until then.
			while (in != null && (length = in.read(buffer)) > 0)
				data.write(buffer, 0, length);
			return data.toString("UTF-8");
		} finally {
			// The connection is disconnected even when writing or reading throws, and the
			// exception still reaches the caller.
			connection.disconnect();
		}
	}
}
