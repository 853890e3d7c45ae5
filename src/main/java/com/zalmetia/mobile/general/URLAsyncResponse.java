/*
 * Each call starts its own thread and runs URLResponse.request there with the pairs form-encoded.
 * The outcome reaches the caller's handler only as message 1 or 2. Because responseData is static,
 * every instance shares it, and a reader must take it while handling message 2.
 */
package com.zalmetia.mobile.general;

import android.os.Handler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Makes one request off the UI thread. On an answer it sets responseData to the body and sends
 * message 2 to the handler; when the request fails it sends message 1.
 */
public class URLAsyncResponse
{
	/**
	 * This is shared by all instances and overwritten by each successful answer. It keeps its old
	 * value when a request fails.
	 */
	public static String responseData = "";
	
	private Handler handler;
	
	public URLAsyncResponse(Handler handler)
	{
		this.handler = handler;
	}
	
	public void get(String url)
	{
		request("GET", url, null);
	}
	
	public void post(String url, List<NameValuePair> data)
	{
		request("POST", url, data);
	}
	
	public void put(String url, List<NameValuePair> data)
	{
		request("PUT", url, data);
	}
	
	public void delete(String url)
	{
		request("DELETE", url, null);
	}
	
	private void request(final String method, final String url, final List<NameValuePair> data)
	{
		new Thread(new Runnable() {
			public void run() {
				try {
					final String body = URLResponse.request(method, url, encode(data));
					// Set and read on the handler's thread, so one answer is not read for another.
					handler.post(new Runnable() {
						public void run() {
							responseData = body;
							// dispatchMessage delivers at once inside this runnable, so the
							// handler sees message 2 with responseData already holding this body.
							handler.dispatchMessage(handler.obtainMessage(2));
						}
					});
				} catch (IOException e) {
					// The failure message is sent straight from the worker thread and queued to
					// the handler. responseData is left unchanged.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	private static String encode(List<NameValuePair> data) throws IOException
	{
		// Null, as used by get and delete, means no request body at all, which is not the same as
		// an empty form.
		if (data == null)
			return null;
		
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : data) {
			if (body.length() > 0)
				body.append('&');
			// Names and values are both percent-encoded as UTF-8. For example, the pairs (a, "x
			// y") and (b, "1") become a=x+y&b=1.
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return body.toString();
	}
}
