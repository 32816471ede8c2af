/*
 * A single shared controller that keeps screen metrics, login and list state, and helpers used
 * across the app's activities. initDisplayMetrics must run first: it sets the real width DW and
 * height DH, which v2r, r2v and the createParam builders use to map a 320-wide virtual frame onto
 * real pixels. The main field must be set before initUUID, initApplican, the Google Analytics
 * methods, device-token sending or the password helpers, because each of them passes it on to
 * preference, resource or library calls. Most failures are caught and ignored, so setup carries on
 * with default values.
 */
package jp.co.seltazo.html5app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.cayto.appc.sdk.android.AppC;
import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.MainActivity;
import jp.co.seltazo.html5app.WebActivity;
import jp.selmelio.lib.CommonLib;
import jp.selmelio.lib.Encryptor;

import org.json.JSONArray;

/**
 * Applican システム
 *
 */
public class SystemController {
	// instance
	private static SystemController instance = new SystemController();

	/**
	 * instanceを取得します。
	 * @return インスタンス
	 */
	public static SystemController getInstance() {
		// Returns the one instance created when the class loads; the constructor is private, so
		// this class never makes another.
		return instance;
	}

	// Memberパラメータ
	private boolean _isDebugLog = false;
	public float density, scaledDensity;
	public float densityDpi;
	public float widthPixels;
	public float heightPixels;
	public float xDpi, yDpi;
	/**
	 * DW and DH are the real pixel width and usable height set by initDisplayMetrics; both stay 0
	 * until it runs, so v2r returns 0 before then.
	 */
	public int DW, DH;
	public int centerX, centerY;
	/**
	 * The virtual frame is always 320 units wide; initDisplayMetrics recomputes baseH once the
	 * status bar height is known.
	 */
	public float baseW = 320, baseH = 480;
	public float statusBarHSave = -1;
	/**
	 * A negative value means unknown; initDisplayMetrics chooses its height formula by the sign of
	 * this value.
	 */
	public float statusBarH = -1;
	public float tabBarH = -1;

	public int osVer = 1;
	public boolean isLowmemory = false;
	// 暗号化キー: made at random on first use and kept in the app's own preferences
	private Key key = null;
	public boolean isShowKeybord;
	/**
	 * Must be set before any preference, resource or analytics call below, since they all pass it
	 * on as the context.
	 */
	public MainActivity main = null;
	public WebActivity parentWebView = null;
	public boolean isLogin = false;
	public String email = null;
	public String passwd = null;
	public String uuid = null;
	public AppC appC;
	public ArrayList<String> consoleArray = new ArrayList<String>();
	public String scheme = null;

	// リスト
	public int listType = 1;
	public JSONArray listData = null;
	public String listTitle = "";
	public int listImgW = 50;
	public int listImgH = 50;
	public int APPC_TYPE_VER = 15;

	// LayoutParams用 MATCH_PARENT / WRAP_CONTENT
	public final int FP = -1;
	public final int WC = -2;

	/**
	 * Constructor
	 */
	private SystemController() {
	}

	/**
	 * Creates the key lazily and caches it, so the preference is read at most once per process;
	 * loadPw and savePw both depend on getting the same key back each time.
	 */
	private Key getKey() {
		if (key == null) {
			String tmp = CommonLib.loadPreferences(this.main, "pw_key");
			if (tmp == null || tmp.length() == 0) {
				byte[] keySource = new byte[32];
				new SecureRandom().nextBytes(keySource);
				tmp = Base64.encodeToString(keySource, Base64.NO_WRAP);
				CommonLib.savePreferences(this.main, "pw_key", tmp);
			}
			// Decoding with DEFAULT also accepts the NO_WRAP text written above.
			key = Encryptor.getKey(Base64.decode(tmp, Base64.DEFAULT));
		}
		return key;
	}

	/**
	 * 仮想ピクセルから実ピクセルへ
	 * @param s	サイズ
	 * @return	実ピクセルサイズ
	 */
	public int v2r(int s) {
		// Scales virtual units to real pixels and truncates: with DW 1080 and s 50, 1080*50 =
		// 54000, divided by 320 gives 168.75, which becomes 168.
		int i = (int) (DW * s / baseW);
		return i;
	}

	/**
	 * 仮想ピクセルから実ピクセルへ
	 * @param s	サイズ
	 * @return	実ピクセルサイズ
	 */
	public float v2r(float s) {
		float i = DW * s / baseW;
		return i;
	}

	/**
	 * 実ピクセルから仮想ピクセルへ
	 * @param s	サイズ
	 * @return	仮想ピクセルサイズ
	 */
	public int r2v(int s) {
		// The result is clamped to the range 0 to baseW: with DW 1080, s 540 gives 160, and s 2000
		// gives 592, which is clamped to 320.
		int i = (int) (s * baseW / DW);
		if (i < 0)
			i = 0;
		if (i > (int) baseW)
			i = (int) baseW;

		return i;
	}

	/**
	 * 実ピクセルから仮想ピクセルへ
	 * @param s	サイズ
	 * @return	仮想ピクセルサイズ
	 */
	public float r2v(float s) {
		float i = s * baseW / DW;
		if (i < 0)
			i = 0;
		if (i > baseW)
			i = baseW;

		return i;
	}

	/**
	 * dp単位を仮想ピクセルへ
	 * @param dp	dpサイズ
	 * @return		仮想ピクセルサイズ
	 */
	public float dp2v(float dp) {
		// Converts dp to real pixels first, then to virtual units: with 10 dp and scaledDensity 3,
		// that is 30 px, which gives 30*320/1080, about 8.9.
		return r2v(dp * scaledDensity);
	}

	/**
	 * 基本座標系から取得した画面サイズ
	 * @param metrics	DisplayMetrics
	 */
	public void initDisplayMetrics(DisplayMetrics metrics) {
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		scaledDensity = metrics.scaledDensity;
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		xDpi = metrics.xdpi;
		yDpi = metrics.ydpi;

		// Only the width is taken as-is; the height depends on whether statusBarH was set before
		// this call.
		DW = (int) widthPixels;

		if (statusBarH < 0) {
			// With no status bar height, the height keeps the 320x480 aspect: a width of 1080
			// gives DH = 480*1080/320 = 1620.
			DH = (int) (baseH * widthPixels / baseW);
		} else {
			// With a known status bar, the real usable height is used and baseH is widened to
			// match: 1920 - 72 = 1848, and baseH = 1848*320/1080, which truncates to 547.
			DH = (int) (heightPixels - statusBarH);
			baseH = (int) (DH * baseW / DW);
		}
		// 中心
		centerX = DW / 2;
		centerY = DH / 2;

		// os
		osVer = Build.VERSION.SDK_INT;
	}

	/**
	 * LinearLayout.LayoutParamsのインスタンスを生成します。
	 * @param w	サイズ
	 * @param h	サイズ
	 * @return	LayoutParams
	 */
	public LinearLayout.LayoutParams createParam(int w, int h) {
		// Width and height are given in virtual units and converted with v2r; the float overload
		// truncates only after scaling.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v2r(w), v2r(h));
		return lp;
	}

	/**
	 * LinearLayout.LayoutParamsのインスタンスを生成します。
	 * @param w	サイズ
	 * @param h	サイズ
	 * @return	LayoutParams
	 */
	public LinearLayout.LayoutParams createParam(float w, float h) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) v2r(w), (int) v2r(h));
		return lp;
	}

	/**
	 * RelativeLayout.LayoutParamsのインスタンスを生成します。
	 * @param x	座標
	 * @param y	座標
	 * @param w	サイズ
	 * @param h	サイズ
	 * @return	LayoutParams
	 */
	public RelativeLayout.LayoutParams createParam(int x, int y, int w, int h) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v2r(w), v2r(h));
		// The view is placed only by its left and top margins, in virtual units; the right and
		// bottom margins stay 0.
		lp.setMargins(v2r(x), v2r(y), 0, 0);
		return lp;
	}

	/**
	 * RelativeLayout.LayoutParamsのインスタンスを生成します。
	 * @param x	座標
	 * @param y	座標
	 * @param w	サイズ
	 * @param h	サイズ
	 * @return	LayoutParams
	 */
	public RelativeLayout.LayoutParams createParam(float x, float y, float w, float h) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) v2r(w), (int) v2r(h));
		lp.setMargins((int) v2r(x), (int) v2r(y), 0, 0);
		return lp;
	}

	/**
	 * LinearLayout.LayoutParamsのインスタンスを生成します。
	 * @param margin	左右マージン
	 * @return	LayoutParams
	 */
	public LinearLayout.LayoutParams createTextParam(int margin) {
		// The width fills the parent and the height wraps the content; only the left and right
		// margins are scaled from virtual units.
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(FP, WC);
		lp0.setMargins(v2r(margin), 0, v2r(margin), 0);
		return lp0;
	}

	/**
	 * ViewGroup.LayoutParamsのインスタンスを生成します。
	 * @param w	サイズ
	 * @param h	サイズ
	 * @return	LayoutParams
	 */
	public ViewGroup.LayoutParams createViewGroupParam(int w, int h) {
		return new ViewGroup.LayoutParams(v2r(w), v2r(h));
	}

	/**
	 * ログ出力
	 * @param msg	メッセージ
	 */
	public void log(String msg) {
		// Messages print only when _isDebugLog is true, and a null message prints as the text
		// null.
		if (_isDebugLog) {
			if (msg == null) {
				Log.i("[Trace]", "null");
			} else {
				Log.i("[Trace]", msg);
			}
		}
	}

	private BitmapFactory.Options _bmfOptions;

	/**
	 * Bitmap用のデフォルトオプションを設定します。
	 * @param res	Resources
	 * @param bmpId	画像ID
	 * @return	設定済みオプションを含んだBitmap
	 */
	public Bitmap makeLightBitmap(Resources res, int bmpId) {
		// The options are built once, on the first call made after main is set; ARGB_4444 uses 2
		// bytes per pixel instead of 4.
		if (_bmfOptions == null && this.main != null) {
			_bmfOptions = new BitmapFactory.Options();
			_bmfOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
			_bmfOptions.inPurgeable = true;
			DisplayMetrics dm = this.main.getResources().getDisplayMetrics();
			_bmfOptions.inDensity = dm.densityDpi;
		}

		// Returns null when main was still null, because no options exist yet.
		return (_bmfOptions == null) ? null : BitmapFactory.decodeResource(res, bmpId, _bmfOptions);
	}

	/**
	 * サイズをそのまま返します。
	 * @param d	サイズ
	 * @return	サイズ
	 */
	public int f(int d) {
		return d;
	}

	/**
	 * ステータスバーの高さを取得します。
	 * @param window	Window
	 * @return	ステータスバーの高さ
	 */
	public float getStatusBarHeight(Window window) {
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top edge of the visible display frame is the space the status bar takes up.
		float statusBarHeight = rect.top;
		return statusBarHeight;
	}

	/**
	 * Generates a random UUID only when none is saved, then stores it, so the same value comes
	 * back on later launches. A failed read is treated like a missing value.
	 */
	public void initUUID() {

		//# UUIDの取得
		//保存済みのUUIDが無い場合のみ、UUIDを作成して保存します。
		String tmpUUID = null;
		try {
			tmpUUID = CommonLib.loadPreferences(this.main, "uuid");
		} catch (Exception e) {
		}
		if (tmpUUID == null || tmpUUID.length() < 1) {
			tmpUUID = UUID.randomUUID().toString();
			CommonLib.savePreferences(this.main, "uuid", tmpUUID);
		}
		uuid = tmpUUID;
	}

	/**
	 * Application定数の初期化
	 */
	public void initApplican() {
		// プッシュ通知のIDを設定(String)
		// NOTE: SenderIDはstrings.xmlから動的に読み込みます。
		Resources resources = this.main.getResources();
		try {
			// A missing resource leaves GCM_SENDER_ID as it was; sendDeviceToken does nothing
			// while this value is empty.
			Conf.GCM_SENDER_ID = resources.getString(R.string.GCM_SENDER_ID);
		} catch (Exception e) {
		}

		// NOTE: サーバーからダウンロードするデータのURLです。
		try {
			Conf.ZIP_URL = resources.getString(R.string.ZIP_URL);
			Conf.REG_URL = resources.getString(R.string.REG_URL);
			Conf.APP_KEY = "html5pf8ei" + resources.getString(R.string.APP_KEY);
		} catch (Exception e) {
			CommonLib.showDialog(this.main, "初期化エラー", "アプリ基本設定値が読み取れませんでした。");
		}

		// remote pushの利用有無 true / false
		Conf.REMOTE_PUSH = false;
		try {
			String str = resources.getString(R.string.REMOTE_PUSH);
			Conf.REMOTE_PUSH = str.equals("true");
		} catch (Exception e) {
		}
		Conf.LOAD_LOCAL = false;
		Conf.LOCAL_VERSION = "1";
		try {
			String str = resources.getString(R.string.LOAD_LOCAL);
			Conf.LOAD_LOCAL = str.equals("true");
			Conf.LOCAL_VERSION = resources.getString(R.string.LOCAL_VERSION);
		} catch (Exception e) {
		}
		Conf.AUTO_UPDATE = true;
		try {
			String str = resources.getString(R.string.AUTO_UPDATE);
			// Unlike the flags around it, this one is true unless the resource is exactly the text
			// false.
			Conf.AUTO_UPDATE = !str.equals("false");
		} catch (Exception e) {
		}
		Conf.POPINFO = false;
		try {
			String str = resources.getString(R.string.POPINFO);
			Conf.POPINFO = str.equals("true");
		} catch (Exception e) {
		}
		Conf.POPINFO_APPLICATION_ID = "";
		try {
			Conf.POPINFO_APPLICATION_ID = resources.getString(R.string.POPINFO_APPLICATION_ID);
		} catch (Exception e) {
		}
		// NOTE: ロードページ最低表示時間msec
		Conf.LOADING_SPLASH_WAIT = 1000;
		try {
			String str = resources.getString(R.string.LOADING_SPLASH_WAIT);
			// Text that is not a number makes parseInt throw, so the wait stays at 1000 ms.
			Conf.LOADING_SPLASH_WAIT = Integer.parseInt(str);
		} catch (Exception e) {
		}

		Conf.APPC = false;
		try {
			String str = resources.getString(R.string.APPC);
			Conf.APPC = str.equals("true");
		} catch (Exception e) {
		}
		Conf.APPC_KEY = "";
		try {
			Conf.APPC_KEY = resources.getString(R.string.APPC_KEY);
		} catch (Exception e) {
		}
		Conf.APPC_TYPE = "";
		try {
			Conf.APPC_TYPE = resources.getString(R.string.APPC_TYPE);
		} catch (Exception e) {
		}

		Conf.ARPL = false;
		try {
			String str = resources.getString(R.string.ARPL);
			Conf.ARPL = str.equals("true");
		} catch (Exception e) {
		}
		Conf.ARPL_KEY = "";
		try {
			Conf.ARPL_KEY = resources.getString(R.string.ARPL_KEY);
		} catch (Exception e) {
		}

	}

	private String _gaId = "";
	private int _dispatchPeriod = 60;
	private Tracker _gaTracker = null;

	/**
	 * Google Analytics利用無しに設定します。
	 */
	public void clearGA() {
		_gaId = "";
		gaStop();
	}

	/**
	 * Google Analyticsを初期化します。
	 * @param gaId				ID
	 * @param dispatchPeriod	送信間隔
	 */
	public void initGA(String gaId, int dispatchPeriod) {
		_gaId = gaId;
		_dispatchPeriod = dispatchPeriod;
		gaStart();
	}

	/**
	 * Google Analyticsを開始します。
	 */
	public void gaStart() {
		// Does nothing while no ID is set, for example after clearGA.
		if (_gaId == null || _gaId.length() < 1) {
			return;
		}

		try {
			GoogleAnalytics myInstance = null;
			Context mCtx = this.main;
			myInstance = GoogleAnalytics.getInstance(mCtx.getApplicationContext());
			_gaTracker = myInstance.getTracker(_gaId);
			myInstance.setDefaultTracker(_gaTracker);
			GAServiceManager.getInstance().setDispatchPeriod(_dispatchPeriod);
			// The reporter wraps whatever default handler is installed at this moment, so uncaught
			// exceptions still reach the earlier handler.
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(_gaTracker,
					GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(),
					this.main);
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		} catch (Exception e) {

		}

	}

	/**
	 * Google Analyticsを停止します。
	 */
	public void gaStop() {
		// Any exception from close, including when no tracker exists, is ignored, and the field is
		// cleared either way.
		try {
			_gaTracker.close();
		} catch (Exception e) {

		}
		_gaTracker = null;
	}

	/**
	 * Google Analyticsにビューを登録します。
	 * @param screen	スクリーン名
	 */
	public void trackView(String screen) {
		try {
			// Without a tracker the call throws and only the log records it; trackEvent below
			// drops such errors silently.
			_gaTracker.trackView(screen);
		} catch (Exception e) {
			log(e.getMessage());
		}
	}

	/**
	 * Google Analyticsにイベントを登録します。
	 * @param category	カテゴリ
	 * @param action	アクション
	 * @param label		ラベル
	 * @param value		統計値
	 */
	public void trackEvent(String category, String action, String label, Long value) {
		try {
			_gaTracker.trackEvent(category, action, label, value);
		} catch (Exception e) {
		}
	}

	/**
	 * Registers the device token on its own thread, so the network call stays off the caller's
	 * thread.
	 */
	class SendDeviceToken extends Thread {
		String _user_id = "";
		boolean _flg = false;
		String _deviceToken = "";

		public SendDeviceToken(String user_id, String deviceToken, boolean flg) {
			_user_id = user_id;
			_deviceToken = deviceToken;
			_flg = flg;
		}

		public void run() {
			try {
				String url = Conf.REG_URL;
				// Appends the query with & when the URL already has a query part, and with ?
				// otherwise.
				if (Conf.REG_URL.indexOf("?") > 0) {
					url += "&user_id=dummy&device_token=" + _deviceToken + "&target=android&uuid=" + uuid;
				} else {
					url += "?user_id=dummy&device_token=" + _deviceToken + "&target=android&uuid=" + uuid;
				}
				if (Conf.APP_MODE.equals("demo")) {
				}
				log(url);
				byte[] data = CommonLib.http2data(url);
				String result = new String(data);
				log(result);
				// The flag is saved only when the server reply starts with OK; any other reply or
				// error leaves the saved value as it was.
				if (result != null && (result.startsWith("OK"))) {
					if (_flg) {
						CommonLib.savePreferences(main, "send_device_token", "YES");
					} else {
						CommonLib.savePreferences(main, "send_device_token", "NO");
					}
				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * デバイストークンをサーバーに登録します。
	 */
	public void sendDeviceToken() {
		// Runs only when a sender ID is configured and a gcm_id has been saved; it passes true, so
		// a successful registration records YES.
		if (Conf.GCM_SENDER_ID.length() > 0) {
			String deviceToken = CommonLib.loadPreferences(this.main, "gcm_id");
			if (deviceToken != null && deviceToken.length() > 0) {
				(new SendDeviceToken(main.getString(R.string.app_name), deviceToken, true)).start();
			}
		}

	}

	/**
	 * パスワードを読み込みます。
	 * @param name	保存時の名前
	 * @return	パスワード文字列
	 */
	public String loadPw(String name) {
		String ret = "";
		try {
			// Any failure while reading, decoding or decrypting leaves ret as the empty string, so
			// callers cannot tell a missing password from an empty one.
			byte[] tmp_byte = Base64.decode(CommonLib.loadPreferences(this.main, name), Base64.DEFAULT);
			byte[] dec_byte = Encryptor.decrypt(tmp_byte, getKey());
			ret = new String(dec_byte);
		} catch (Exception e) {
			log(e.toString());
		}

		return ret;
	}

	/**
	 * パスワードを保存します。
	 * @param name	保存する名前
	 * @param pw	保存するパスワード文字列
	 */
	public void savePw(String name, String pw) {
		try {
			// Encrypts with the same key loadPw uses. Both sides use the platform's default
			// charset, so the text comes back unchanged. Errors are only logged, and in that case
			// nothing is saved.
			byte[] encrypted = Encryptor.encrypt(pw.getBytes(), getKey());
			CommonLib.savePreferences(this.main, name, Base64.encodeToString(encrypted, Base64.DEFAULT));
		} catch (Exception e) {
			log(e.toString());
		}

	}
}
