/*
 * Fetches an image over HTTP and decodes it as a Bitmap, returning null on any failure.
 */
package jp.selmelio.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images over HTTP; each call returns the decoded Bitmap, or null on any failure.
 */
public class HttpClient {

	public static Bitmap getImage(String url) {
		return CommonLib.getBitmapFromURL(url);
	}

	public static Bitmap getImage(String url, BitmapFactory.Options options) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream input = connection.getInputStream();
			try {
				// The stream is closed whether or not decoding succeeds. options may be null or
				// may set decoding choices such as sampling.
				return BitmapFactory.decodeStream(new CommonLib.FlushedInputStream(input), null, options);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
