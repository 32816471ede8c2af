/*
 * Process-wide static map from URL to Bitmap. urlArray records insertion order, so when the map
 * exceeds limit (130), the earliest-inserted URL is evicted, whatever its use. clearCache replaces
 * both containers.
 */
package jp.selmelio.lib;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Vector;

public class ImageCache {

	private static HashMap<String,Bitmap> cache = new HashMap<String, Bitmap>();
	private static Vector<String> urlArray = new Vector<String>();
	public static int limit=130;
	
	public static Bitmap getImage(String url){
		if (cache.containsKey(url)){
			return cache.get(url);
		}else{
			return null;
		}
	}
	
	public static void setImage(String url,Bitmap image){
		String delkey=null;

		cache.put(url, image);	//キャッシュへ保存
		urlArray.add(url);

		if (cache.size()>limit){
			delkey=urlArray.get(0);
			cache.remove(delkey);	// 情報を削除
			urlArray.remove(0);
		}
	}
	public static void clearCache(){
		cache = null;
		cache = new HashMap<String, Bitmap>();
		urlArray=null;
		urlArray = new Vector<String>();
	}
}
