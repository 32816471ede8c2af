/*
 * Static helpers used across the app: alert dialogs, browser launch, two separate
 * SharedPreferences stores, MD5 hex digests, HTTP GET and POST with optional basic auth, file
 * read, write, copy and delete, bitmap resize and rotation, widget builders, number formatting and
 * next-fire-time math for repeating timers. The methods keep no state of their own. The HTTP calls
 * share Conf's credentials, and the preference helpers share the files held by the Context.
 * getBitmapFromURL relies on the nested FlushedInputStream. copyFile(File,File) dispatches to
 * copyDirectory or copyTransfer, and copyDirectory recurses back through copyFile.
 */
package jp.selmelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.seltazo.html5app.common.Conf;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CommonLib {

	//ダイアログ表示
	public static void showDialog(Context con,String title,String text){

		// con must really be an Activity, because the cast throws otherwise. The dialog is skipped
		// while the activity is finishing, and pressing OK only sets the activity's result to
		// RESULT_OK; it does not finish the activity.
		final Activity activity=(Activity)con;
		if (!activity.isFinishing()) {
			AlertDialog.Builder ad=new AlertDialog.Builder(activity);
			ad.setTitle(title);
			ad.setMessage(text);
			ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					activity.setResult(Activity.RESULT_OK);
				}
			});
			ad.create();
			ad.show();
		}
	}

	//ブラウザー呼び出し
	public static void openBrowser(Context activity,String url){
		// Any installed app registered for the URL's scheme may handle the ACTION_VIEW intent; if
		// none is registered, startActivity throws.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
	
	//設定読み込み
	public static String loadPreferences(Context activity,String id){
		// Reads the "USER_SETTING" file, which is separate from the "test" file used by
		// writePref/readPref, so a key saved through one pair is not visible to the other. A
		// missing key yields "".
		SharedPreferences pref=activity.getSharedPreferences("USER_SETTING", Context.MODE_PRIVATE);
		return pref.getString(id, "");
	}

	//設定保存
	public static void savePreferences(Context activity,String id,String val){
		SharedPreferences pref=activity.getSharedPreferences("USER_SETTING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(id, val);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	//MD5変換
	public static String digestHex(String src) {
		// Returns 32 lowercase hex characters for the 16-byte MD5 of src, encoded in the platform
		// default charset. A null src, or any exception (which is logged), gives "".
		MessageDigest md = null;
		String ret ="";
		try{
			md = MessageDigest.getInstance("MD5");
			if(src != null && md != null){
				StringBuilder sb = new StringBuilder();
				md.reset();
				md.update(src.getBytes());
				byte[] digest = md.digest();
				
				for(int i = 0; i < digest.length; i++) {
					// The & 0xff turns the signed byte into 0..255, and the padding keeps two
					// digits per byte: byte -1 becomes 255, giving "ff"; byte 10 gives "a", padded
					// to "0a".
					int d = digest[i] & 0xff;
					String s = Integer.toHexString(d);
					if(s.length() == 1) {
						sb.append("0");
					}
					sb.append(s);
				}
				ret = sb.toString();
			}
		}catch(Exception e){
			Log.d("[Debug]",""+e);
		}
		return ret;
	}
	
	//From HTTP to DATA
	public static byte[] http2data(String url) throws Exception{
		byte[] res=null;
		byte[] b=new byte[1024];
		InputStream in=null;
		ByteArrayOutputStream out=null;

		// GET with 10-second connect and read timeouts. Returns the full body for status codes
		// below 400 and null for any other status. On an exception, the streams are closed and the
		// exception is rethrown to the caller.
		DefaultHttpClient objHttp=new DefaultHttpClient();
	    HttpParams params = objHttp.getParams();
	    HttpConnectionParams.setConnectionTimeout(params, 10000);
	    HttpConnectionParams.setSoTimeout(params, 10000);

	    try{
			HttpGet objGet=new HttpGet(url);
			// Basic credentials are attached only when Conf.basicId is non-empty, and they are
			// scoped to the request URL's host and port.
			if(Conf.basicId.length()>0){
		        URI u=objGet.getURI();
				objHttp.getCredentialsProvider().setCredentials(new AuthScope(u.getHost(),u.getPort()), new UsernamePasswordCredentials(Conf.basicId, Conf.basicPw));
			}
			
			HttpResponse objResponse = objHttp.execute(objGet);
			// For example, a 200 or 304 response has its body read, while 404 or 500 leaves res
			// null.
			if (objResponse.getStatusLine().getStatusCode()<400){
		    	in=objResponse.getEntity().getContent();
				out=new ByteArrayOutputStream();
				int i;
				while((i=in.read(b))>0){
					out.write(b,0,i);
				}
				out.close();
				in.close();
				res=out.toByteArray();
			}
	    }catch(Exception e){
	    	try{
				if (in!=null) in.close();
				if (out!=null) out.close();
	    	}catch(Exception e2){
	    	}
	    	throw e;
	    }
		return res;
	}
	//次の12:00の時間を返す
	public static long getNextNoon(){
		// Returns epoch milliseconds for 12:00:05 of today if the local hour is before 12,
		// otherwise of tomorrow. At 09:30 the result is today at 12:00:05; at 12:10 it is tomorrow
		// at 12:00:05. Milliseconds are carried over from the current time.
		long res=0;
		long tmp=System.currentTimeMillis();
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(tmp);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 5);
		if (cal.get(Calendar.HOUR_OF_DAY)<12){
			cal.set(Calendar.HOUR_OF_DAY, 12);
		}else{
			cal.add(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, 12);
		}
		res=cal.getTimeInMillis();
		return res;
	}
	//Button
	public static Button makeButton(Context activity,String str,String name){
		// The tag lets callers find the button again by name. The layout params are LinearLayout
		// ones, which suits a LinearLayout parent.
		Button btn=new Button(activity);
		btn.setText(str);
		btn.setTag(name);
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		return btn;
	}
	//ImageButton
	public static ImageButton makeImageButton(Context activity,int idx,String name){
		// idx is a drawable resource id. The transparent background and zero padding let the
		// cropped image fill the whole button.
		ImageButton imgBtn=new ImageButton(activity);
		imgBtn.setImageResource(idx);
		imgBtn.setBackgroundColor(Color.TRANSPARENT);
		imgBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgBtn.setPadding(0, 0, 0, 0);
		imgBtn.setTag(name);
		return imgBtn;
	}
	//DataをFileに
	public static void data2file(byte[] w,String fname) throws Exception{
		FileOutputStream fos=null;
		try{
			// Overwrites any existing file. On failure, the stream is closed if it was opened and
			// the exception is rethrown.
			fos=new FileOutputStream(fname);
			fos.write(w);
			fos.close();
		}catch(Exception e){
			if (fos!=null) fos.close();
			throw e;
		}
		return;
	}
	//FileをData
	public static byte[] file2data(String fname) throws Exception{
		int i;
		byte[] res=null;
		byte[] b=new byte[1024];
		FileInputStream fin=null;
		ByteArrayOutputStream out=null;
		try{
			// Reads the whole file into memory in 1 KB chunks.
			fin = new FileInputStream(fname);
			out=new ByteArrayOutputStream();
			while((i=fin.read(b))>0){
				out.write(b,0,i);
			}
			fin.close();
			out.close();
			res=out.toByteArray();
		}catch(Exception e){
			try{
				if (fin!=null) fin.close();
				if (out!=null) out.close();
			}catch(Exception e2){
			}
			throw e;
		}
		return res;
	}

	 public static boolean existsFile(String path) {
		 File file = new File(path);
		 return file.exists();
	 }
	 
	//----------設定読み書き------
	public static void writePref(Context activity,String key,String val){
		SharedPreferences pref;
		// Uses the "test" preference file, which is distinct from "USER_SETTING" in
		// loadPreferences/savePreferences. A missing key reads as "".
		pref=activity.getSharedPreferences("test",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString(key, val);
	    editor.commit();
	}
	
	public static String readPref(Context activity,String key) {
		SharedPreferences pref;
		pref=activity.getSharedPreferences("test",Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}
	public static String filePath(String path){
		// Prefixes the system data directory, not the app's own files directory.
		return Environment.getDataDirectory()+"/"+path;
	}
	public static String sdPath(String path){
		return Environment.getExternalStorageDirectory()+"/"+path;
	}
	public static boolean deleteFile(String file){
		File dir = new File(file);
		return deleteFile(dir);
	}
	public static boolean deleteFile(File dir) {
		// Deletes depth-first, since a directory can only be removed once it is empty. The first
		// child that fails to delete makes the method return false at once, leaving the remaining
		// entries in place.
		if (dir.isDirectory()) {
	    	String[] children = dir.list();
	    	for (int i = 0; i < children.length; i++) {
	    		boolean success = deleteFile(new File(dir, children[i]));
	    		if (!success) {
	    			return false;
	    		}
	    	}
	    }
	    // 空フォルダ もしくは ファイル の削除処理
	    return dir.delete();
	}

	public static void mkdir(String dir){
		File outFile = new File(dir);
		// Creates only the last path element; missing parents are not created, and the boolean
		// result is ignored.
		outFile.mkdir();
	}

	public static void copyFile(String src,String dest) throws IOException {
		File srcFile = new File( src );
		File desFile = new File( dest );
		InputStream in = null;
		OutputStream out = null;

		byte[] bytBuff = new byte[ 4096 ];

		try {
			in = new FileInputStream( srcFile );
			out = new FileOutputStream( desFile );
			int nLen;
			// read returns -1 at end of file, so every chunk, including a short final one, is
			// written with its exact length.
			while( -1 != ( nLen = in.read( bytBuff ) ) ) {
			          out.write( bytBuff, 0, nLen );
			}
		} catch (IOException e) {
			// Errors are logged, then reach the caller.
			Log.d("[Error]",""+e);
			throw e;
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
		}
	}

	/*
	* リサイズ
	*/
	public static Bitmap resizeBitmap(Bitmap bmp, int w, int h){
		// Stretches bmp to exactly w×h in a new ARGB_8888 bitmap, without keeping the aspect
		// ratio; the source bitmap is not changed.
		Bitmap res=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(res);
		BitmapDrawable d=new BitmapDrawable(bmp);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return res;
	}

	/*
	 * 270度回転
	*/
	public static Bitmap rotateBitmap270(Bitmap bmp){
		float angle=270;
		int w=bmp.getWidth();
		int h=bmp.getHeight();
		// The output is h wide and w tall. After the 270° rotation about the origin, a source
		// point (x,y) drawn at (x-w,y) lands at (y, w-x). For example, the source's top-left
		// corner ends at (0,w), the output's bottom-left.
		Bitmap res=Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(res);
		canvas.rotate(angle,0,0);
		canvas.drawBitmap(bmp,-w,0,null);
		return res;
	}
	/*
	 * 90度回転
	*/
	public static Bitmap rotateBitmap90(Bitmap bmp){
		float angle=90;
		int w=bmp.getWidth();
		int h=bmp.getHeight();
		// After the 90° rotation, a source point (x,y) drawn at (x,y-h) lands at (h-y, x). For
		// example, the source's top-left corner ends at (h,0), the output's top-right.
		Bitmap res=Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(res);
		canvas.rotate(angle,0,0);
		canvas.drawBitmap(bmp,0,-h,null);
		return res;
	}
	
	
	// *InputStreemの文字列をStringに変換
	public static String inputStreemToString(InputStream in) throws IOException {
		//リーダー準備
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
	    //バッファー
	    StringBuffer buf=new StringBuffer();
	    //本読み込み
	    String str;
	    // Every line, including the last, gets a trailing "\n", and "\r\n" endings collapse to
	    // "\n": "a\r\nb" becomes "a\nb\n".
	    while ((str = reader.readLine()) != null) {
	    	buf.append(str);
	    	buf.append("\n");
	    }
	    return buf.toString();
	}

	// *HTTP POST通信
	public static String httpPostRequest(String url, Map<String, String> params,String encode) {
		String reqMsg=null;
		try{
			// Form-encodes params in the charset named by encode and returns the response body
			// whatever the status code. Any exception, including a null params, is logged and
			// gives null.
			HttpPost httppost = new HttpPost(url);
			DefaultHttpClient client = new DefaultHttpClient();
			if(Conf.basicId.length()>0){
		        URI u=httppost.getURI();
				client.getCredentialsProvider().setCredentials(new AuthScope(u.getHost(),u.getPort()), new UsernamePasswordCredentials(Conf.basicId, Conf.basicPw));
			}
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String,String> entry : params.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, encode));
			HttpResponse response = client.execute(httppost);
			response.getStatusLine().getStatusCode();
			reqMsg=EntityUtils.toString(response.getEntity());
			
		} catch (Exception e) {
			Log.d("[Exception]",e.toString());
		}
		return reqMsg;
	}

	public static TextView makeTextView(Context activity,String str,int size,int color,int align){
		// The int size goes through setTextSize, so it is in scaled pixels; the typeface is always
		// bold serif.
		TextView textView = new TextView(activity);
		textView.setText(str);
		textView.setTextColor(color);
		textView.setTextSize(size);
		textView.setGravity(align);
		textView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
		return textView;
	}
	public static TextView makeTextView(Activity activity,String str,int size,int color,int align,Typeface family){
		TextView textView = new TextView(activity);
		textView.setText(str);
		textView.setTextColor(color);
		textView.setTextSize(size);
		textView.setGravity(align);
		textView.setTypeface(Typeface.create(family, Typeface.BOLD));
		// Unlike the other overload, this one adds a blue shadow with radius 5 offset by 3,3, and
		// it uses the caller's font family in bold.
		textView.setShadowLayer(5, 3, 3, Color.rgb(50, 128, 255));
		return textView;
	}
	
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap=null;
	    HttpURLConnection connection = null;
	    try {
	        // Uses a plain HttpURLConnection with no Conf credentials, unlike http2data. Returns
	        // null on an IOException, or when the decoder cannot read the data; the connection is
	        // always disconnected in the finally block.
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(new FlushedInputStream(input));
	        input.close();
	        return bitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        if (connection != null) connection.disconnect();
	    }
	}
	
	// skip()が0を返しても1バイトずつ読み進めて指定バイト数を飛ばす
	static class FlushedInputStream extends FilterInputStream{
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException{
			// Loops until n bytes are skipped; it returns less than n only when the end of the
			// stream is reached.
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n){
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L){
					// Reading a single byte tells a true end of stream (-1) apart from an
					// underlying skip that merely made no progress.
					int byt = read();
					if (byt < 0){
						break;
					}else{
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	public static String numberFormat(int num){
		String res=""+num;
		try{
			// For example, 1234567 becomes "1,234,567". If formatting throws, the plain digits
			// from the line above are kept.
			res=NumberFormat.getIntegerInstance(Locale.JAPAN).format(num);
		}catch(Exception e){
		}
		return res;
	}
	//全角判定
	public static boolean isWideChar(String sBuf){
	    // Compares the char count with the byte count in the default charset, so it is true if any
	    // character takes more than one byte. Under UTF-8, "abc" has 3 chars and 3 bytes, giving
	    // false; "aあ" has 2 chars and 4 bytes, giving true. Null or empty input gives false.
	    if ( sBuf != null && sBuf.length() >= 1 ){
	        // 文字列の Unicode 文字数を取得
	        int iLen = sBuf.length();

	        // 文字列の byte 数を取得
	        byte[] byaBuf = sBuf.getBytes();
	        int iByte = byaBuf.length;

	        // Unicode 文字数と byte 数が一致する場合
	        if ( iLen == iByte ){
	            return false;
	        }
	        // Unicode 文字数と byte 数が一致しない場合
	        else{
	            return true;
	        }
	    }
	    return false;
	}
	//MD5変換
	static public final String md5(String text) {
	    // because Java doesn't have unsigned byte, so it will use integer.
	    MessageDigest digest;
	    try {
	        // Gives the same hex string as digestHex for non-null text, but a null text throws
	        // from getBytes instead of returning "".
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(text.getBytes());
	        byte messageDigest[] = digest.digest();
	        StringBuffer md5Buffer = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            md5Buffer.append(h);
	        }
	        return md5Buffer.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        return "";
	    }
	}
	//画像変換
	static public String imgCnv(String path,String size){
		String res=path;
		try{
			// Inserts "_"+size before the last extension: "img/a.jpg" with "s" gives
			// "img/a_s.jpg". replace changes every occurrence of that extension text. With no dot,
			// substring(-1) throws, and the path comes back unchanged.
			int pos=path.lastIndexOf(".");
			String ex=path.substring(pos);
			res=path.replace(ex, "_"+size+ex);
		}catch(Exception e){
		}
		return res;
	}

	//繰り返しタイマー用
	public static long getRepeatTime(String repeat_intarval,long fire_date) {
		// fire_date and the result are epoch seconds. The result is the next time after now that
		// matches fire_date's phase within the interval; an unknown interval name gives 0.
		long res=0;
		if (repeat_intarval.equals("minute")){
			int interval=60;
			long tmpTime = fire_date % interval;
			long	tmpCurrent = System.currentTimeMillis() / 1000;
			long	tmpInterval = tmpCurrent % interval;
			// Worked example for "minute": fire_date 1000 gives a phase of 40; now = 12345 gives a
			// remainder of 45, so res = 12340. Since that is not after now, res = 12300 + 60 + 40
			// = 12400.
			res = tmpCurrent - tmpInterval + tmpTime;
			if (res <= tmpCurrent) {
				res = tmpCurrent - tmpInterval + interval + tmpTime;
			}
		}else if (repeat_intarval.equals("hour")){
			int interval=3600;
			long tmpTime = fire_date % interval;
			long	tmpCurrent = System.currentTimeMillis() / 1000;
			long	tmpInterval = tmpCurrent % interval;
			res = tmpCurrent - tmpInterval + tmpTime;
			if (res <= tmpCurrent) {
				res = tmpCurrent - tmpInterval + interval + tmpTime;
			}
		}else if (repeat_intarval.equals("day")){
			// Because epoch seconds are taken modulo 86400, the time of day is measured from UTC
			// midnight, not local midnight.
			int interval=86400;
			long tmpTime = fire_date % interval;
			long	tmpCurrent = System.currentTimeMillis() / 1000;
			long	tmpInterval = tmpCurrent % interval;
			res = tmpCurrent - tmpInterval + tmpTime;
			if (res <= tmpCurrent) {
				res = tmpCurrent - tmpInterval + interval + tmpTime;
			}
		}else if (repeat_intarval.equals("month")){
			long	tmpCurrent = System.currentTimeMillis() / 1000;
			// Copies fire_date's local day of month, hour, minute and second into the current
			// month. If that moment is not after now, the month is moved forward by one.
			Date tmpDate=new Date(fire_date*1000);
			Calendar calTmp=Calendar.getInstance();
			calTmp.setTime(tmpDate);
		    Date today = new Date();
		    Calendar calNew=Calendar.getInstance();
		    calNew.setTime(today);
		    calNew.set(Calendar.DAY_OF_MONTH,calTmp.get(Calendar.DAY_OF_MONTH));
		    calNew.set(Calendar.HOUR_OF_DAY,calTmp.get(Calendar.HOUR_OF_DAY));
		    calNew.set(Calendar.MINUTE,calTmp.get(Calendar.MINUTE));
		    calNew.set(Calendar.SECOND,calTmp.get(Calendar.SECOND));
		    res=(calNew.getTime().getTime()/1000);
			if (res <= tmpCurrent) {
				int m=calNew.get(Calendar.MONTH);
				int y=calNew.get(Calendar.YEAR);
				// December wraps to January of the next year.
				if (m>=Calendar.DECEMBER){
					m=Calendar.JANUARY;
					y++;
				}else{
					m++;
				}
			    calNew.set(Calendar.MONTH,m);
			    calNew.set(Calendar.YEAR,y);
			    res=(calNew.getTime().getTime()/1000);
			}
		}
		return res;
	}
	public static void copyFile(File src,File dest) throws IOException{
	    // Directories are copied recursively; single files are copied through FileChannel.
	    if(src.isDirectory()) {
	        copyDirectory(src, dest);
	    } else {
	        copyTransfer(src.getPath(), dest.getPath());
	    }
	 }

	public static void copyTransfer(String src, String dest) throws IOException {
	    // The source channel is opened before the try block, so if the destination cannot be
	    // opened, the finally block still closes the source.
	    FileChannel scrCh = (new FileInputStream(src)).getChannel();
	    FileChannel destCh = null;
	    try {
	        destCh = (new FileOutputStream(dest)).getChannel();
	        scrCh.transferTo(0, scrCh.size(), destCh);
	    } finally {
	        scrCh.close();
	        if (destCh != null) destCh.close();
	    }
	}

	public static void copyDirectory(File src,File dest) throws IOException {
	    // copyDirectory can also receive a plain file, which it hands back to copyFile. The
	    // destination directory is created with mkdir, which creates only one level.
	    if(src.isFile()) {
	        copyFile(src, dest);
	        return;
	    }
	    if(!dest.exists()) dest.mkdir();
	    for(File ff : src.listFiles()){
	        String name = ff.getName();
	        if(name.equals("."))continue;
	        if(name.equals(".."))continue;
	        File d2 = new File(dest.getPath() +"/"+ ff.getName());
	        if(ff.isDirectory()) {
	            copyDirectory(ff, d2);
	        } else {
	            copyFile(ff, d2);
	        }
	    }
	}
	
	public static void delete(File f) {
	    // Unlike deleteFile, this ignores every failure, keeps going through the remaining
	    // entries, and reports nothing.
	    if (f.isDirectory()) {
	        for (File c : f.listFiles()) {
	            delete(c);
	        }
	    }
	    f.delete();
	}
	
}
