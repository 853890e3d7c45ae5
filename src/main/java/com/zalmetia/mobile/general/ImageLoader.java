/*
 * DisplayImage records which url each view now awaits and blanks the view. It then downloads and
 * decodes the image on a new thread for each call, and posts the bitmap to the main looper. There
 * the bitmap is applied only if the view still awaits that same url. Nothing is cached, so showing
 * one url twice downloads it twice.
 */
package com.zalmetia.mobile.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches images off the UI thread and shows them in their views.
 */
public class ImageLoader
{
	// The url each view waits for, so a recycled list row shows only its latest image.
	private static Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	
	private Handler handler;
	
	public ImageLoader(Context context)
	{
		// The handler is bound to the main looper whatever thread builds the loader, so the posted
		// runnables may touch views.
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void DisplayImage(final String url, final ImageView view)
	{
		views.put(view, url);
		// The view is cleared so the previous image does not stay on screen while the new one
		// loads.
		view.setImageDrawable(null);
		
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				
				handler.post(new Runnable() {
					public void run() {
						// Suppose a recycled row asked for url A and then url B. When A finishes,
						// views holds B, so A is dropped. A failed load also leaves the view
						// blank.
						if (bitmap != null && url.equals(views.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
	
	private static Bitmap load(String url)
	{
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure yields null, whether it is a bad url, a network error or data the stream
			// could not be decoded from. The caller treats null as "show nothing".
			return null;
		}
	}
}
