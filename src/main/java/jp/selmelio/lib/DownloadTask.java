/*
 * AsyncTask that loads one bitmap for urls[0] in the background, then shows it in the given
 * ImageView on the UI thread. Except in MODE_LARGE, it checks the shared ImageCache first and
 * stores newly fetched images there. Fetching goes through HttpClient.getImage, with RGB_565
 * decode options in the large, scale and low modes. onPostExecute sets the image, picks a scale
 * type for large and scale modes, hides the progress bar and shows the view.
 */
package jp.selmelio.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class DownloadTask extends AsyncTask<String, Void, Bitmap>{

	private ImageView imageView = null;
	private ProgressBar waitBar = null;
	
	/**
	 * The mode decides caching and decoding: NOMAL caches and uses default decoding, LARGE skips
	 * the cache, and SCALE and LOW cache but use RGB_565, with LOW also sampling at half size.
	 */
	public static final int MODE_NOMAL = 1;
	public static final int MODE_LARGE = 2;
	public static final int MODE_SCALE = 3;	//OptionとScaleType
	public static final int MODE_LOW	 = 4;	//低解像度
	private int _mode = MODE_NOMAL;
	
	public DownloadTask(ImageView imageView,ProgressBar waitBar) {
		this.imageView = imageView;
		this.waitBar = waitBar;
    }
	public DownloadTask(ImageView imageView,ProgressBar waitBar,int mode) {
		this._mode = mode;
		this.imageView = imageView;
		this.waitBar = waitBar;
    }
	
	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap image = null;
		try{
			//ラージ以外はキャッシュ
			if (_mode != MODE_LARGE){
				image = ImageCache.getImage(urls[0]);	//キャッシュ確認
			}
			if(image == null){
				//ネットから読み込み
				if (_mode == MODE_LARGE || _mode == MODE_SCALE || _mode == MODE_LOW){
					BitmapFactory.Options options = new BitmapFactory.Options();
			    	options.inPreferredConfig = Bitmap.Config.RGB_565;
			    	// An inSampleSize of 2 halves each dimension, so a 1000×800 image decodes as
			    	// 500×400.
			    	if (_mode == MODE_LOW) options.inSampleSize = 2; //１／２タイプ
					image = HttpClient.getImage(urls[0],options);
				}else{
					image = HttpClient.getImage(urls[0]);
				}

				//キャッシュへ保存（ラージは保存しない）
				if (image != null && _mode != MODE_LARGE){
					ImageCache.setImage(urls[0], image);
				}
			}
		}catch(Exception e){
			Log.d("[Exception]","DownloadTask doInBackground:"+e.toString());
		}
		return image;
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		try{
			if(imageView != null){
				if (result != null){
					imageView.setImageBitmap(result);

					if (_mode == MODE_LARGE || _mode == MODE_SCALE){
				        float asp_a;	//基準の縦横比
				        float asp_b;	//画像の縦横比
				        asp_a=0.6985294f;	//1/asp_aは約1.43
				        asp_b=(float)result.getWidth()/(float)result.getHeight();	//画像サイズ
	
				        // Tall images with a width/height ratio at or below about 0.6285 use
				        // FIT_CENTER. For example, 600×1000 (0.6, a difference of 0.0985) fits,
				        // while 650×1000 (0.65, a difference of 0.0485) is cropped.
				        if (asp_b<asp_a && Math.abs(asp_b - asp_a)>=0.07){
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				        }else{
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				        }
					}
				}
				// This runs even when result is null, so the bar is hidden either way. A null
				// waitBar throws here, and the exception is caught and logged.
				waitBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			Log.d("[Exception]","DownloadTask onPostExecute:"+e.toString());
		}
	}
}
