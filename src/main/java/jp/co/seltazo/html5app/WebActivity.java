/*
 * Hosts one tab's web page in a WebView and carries calls both ways between the page's script and
 * native features. The page calls NativeBridge.exec on a WebView worker thread. exec parses the
 * options and hands them to dispatch, which routes by module and method to the main activity,
 * shared SystemController fields, alarms, preferences or a web socket. The reply is a javascript:
 * URL that sendResponse always loads on the UI thread. It is sent either by exec at once or later
 * by a result or socket callback. Only tab 0 takes a pending URL-scheme or notification link, and
 * only once.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import jp.co.belnevio.busters.NotificationReceiver;
import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.CommonLib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab's page. The page reaches the native jobs through the "applicanNative" object:
 * applicanNative.exec(module, method, optionsJson). Answers come back as
 * applican.&lt;module&gt;._&lt;method&gt;Success(…) or _&lt;method&gt;Error({code, message}).
 */
public class WebActivity extends Activity {

	/**
	 * Set only as the last step of onCreate, after the WebView exists and has been laid out by
	 * initView.
	 */
	public boolean isCreate = false;

	/**
	 * Shared singleton. It holds the main activity, the pending scheme, the list options, the
	 * display height and the console log that this activity reads and writes.
	 */
	private SystemController _sys;
	private WebView _webView;
	private FrameLayout _baseLayout;
	/**
	 * Taken from the "tab_index" extra, defaulting to 0. Tab 0 is the only tab that takes scheme
	 * and notification URLs and the only one that does not load its top page in onCreate.
	 */
	private int _tabIndex = 0;
	/**
	 * True once openUrl has asked for a page and false again after clearWebView; isLoad reports
	 * it.
	 */
	private boolean _isLoad = false;
	/**
	 * Last URL asked for or started. dispatch builds a java.net.URL from it as the base for
	 * relative sound sources, so it must hold an absolute URL by the time loadBGM or loadSE is
	 * called.
	 */
	private String _currentUrl = null;
	/**
	 * At most one socket per tab. "open" closes the previous one first, and closeView closes and
	 * drops it.
	 */
	private MyWebSocketClient _webSocket = null;

	/**
	 * Matched in onActivityResult so that only the list activity's result is turned into a list
	 * answer.
	 */
	private static final int REQUEST_CODE_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_sys = SystemController.getInstance();
		_tabIndex = getIntent().getIntExtra("tab_index", 0);

		_baseLayout = new FrameLayout(this);
		setContentView(_baseLayout);

		_webView = new WebView(this);
		WebSettings settings = _webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// The page reaches exec through this name, so the name must not change independently of
		// the page's script. One NativeBridge instance serves every call.
		_webView.addJavascriptInterface(new NativeBridge(), "applicanNative");
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also fires for links and redirects inside the page, so the sound base URL
				// follows the page actually shown.
				_currentUrl = url;
			}

			// Runs after every finished load, because each new page starts with a fresh window
			// object that no longer has the handler.
			@Override
			public void onPageFinished(WebView view, String url) {
				// window.onerror の内容もコンソールへ流す
				view.loadUrl("javascript:window.onerror=function(m,u,l){console.error('window.onerror: '+m+' ('+u+':'+l+')');};");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The dialog is shown only once a main activity is registered; before that, load
				// errors pass silently.
				if (_sys.main != null) {
					_sys.main.showErrorDialog(getString(R.string.LabelError), getString(R.string.LabelUnabletogetthepage));
				}
			}
		});
		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage m) {
				// Each entry reads like "[LOG] hi (app.js:3)". Returning true tells the WebView
				// the message was handled, so it does no default logging of its own.
				_sys.consoleArray.add("[" + m.messageLevel() + "] " + m.message() + " (" + m.sourceId() + ":" + m.lineNumber() + ")");
				return true;
			}
		});
		_baseLayout.addView(_webView);
		initView();
		isCreate = true;

		// Only later tabs open their top page on creation; tab 0 does not load here.
		if (_tabIndex > 0) {
			loadTop();
		}
		// 通知から起動した場合は、そのURLを開く（MainActivityはトップページを読み込まない）。
		// MainActivity.initLoad がインテントを見終えてから開く。
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// takeNotificationUrl returns null for tabs other than 0. It removes the URL
				// extra, so a second creation does not reopen the same link.
				String url = takeNotificationUrl();
				if (url != null) openUrl(url);
			}
		});
	}

	/**
	 * Lays the WebView out for the current screen and tab bar, and applies the user agent.
	 */
	public void initView() {
		// Starts from the full display height _sys.DH and in tab mode subtracts the tab bar,
		// converted by v2r; with DH 1280 and a converted bar of 100 the WebView is 1180 high. A
		// result of 0 or less falls back to MATCH_PARENT.
		int h = _sys.DH;
		if (Conf.APP_MODE.equals("tab")) {
			h -= _sys.v2r(Conf.tabHeight);
		}
		_webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h > 0 ? h : FrameLayout.LayoutParams.MATCH_PARENT));
		// A configured user agent replaces the default entirely; otherwise UA_ADD_PARAM is
		// appended to WEBVIEW_USER_AGENT_ORG.
		if (Conf.WEBVIEW_USER_AGENT != null) {
			_webView.getSettings().setUserAgentString(Conf.WEBVIEW_USER_AGENT);
		} else {
			_webView.getSettings().setUserAgentString(Conf.WEBVIEW_USER_AGENT_ORG + Conf.UA_ADD_PARAM);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-runs initView so the height is recomputed from _sys.DH after a rotation or size
		// change.
		initView();
	}

	/**
	 * Opens the page a URL scheme asked for, else this tab's top page.
	 */
	public void loadTop() {
		// Consumes the shared scheme first, so a scheme link is opened once and wins over the
		// tab's own top page.
		String first = takeSchemeUrl();
		if (first != null) {
			openUrl(first);
			return;
		}
		String url = "index.html";
		if (Conf.APP_MODE.equals("tab")) {
			// Index past the end of Conf.tabUrl, or an empty entry, falls back to tabDefaultUrl
			// and then to "index.html". For example, tab 3 with two entries in tabUrl gets
			// tabDefaultUrl.
			url = _tabIndex < Conf.tabUrl.length ? Conf.tabUrl[_tabIndex] : null;
			if (url == null || url.length() < 1) url = Conf.tabDefaultUrl;
		}
		if (url == null || url.length() < 1) url = "index.html";
		openUrl(url.contains("://") ? url : "file://" + getFilesDir() + "/contents/web/" + url);
	}

	private String takeSchemeUrl() {
		String scheme = _sys.scheme;
		// Cleared before the tab check, so the scheme is discarded even when a later tab is the
		// one asking.
		_sys.scheme = null;
		if (scheme == null || _tabIndex > 0) return null;
		try {
			String url = URLDecoder.decode(scheme.substring(scheme.indexOf("url=") + 4), "UTF8");
			if (url.startsWith("local://")) {
				return "file://" + getFilesDir() + "/contents/web/" + url.substring("local://".length());
			} else if (url.startsWith("http")) {
				return url;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private String takeNotificationUrl() {
		// Reads the main activity's intent, not this activity's own, because the notification
		// starts the main activity.
		if (_sys.main == null || _tabIndex > 0) return null;
		Intent intent = _sys.main.getIntent();
		String url = intent.getStringExtra("url");
		if (!"FromNotification".equals(intent.getStringExtra("start_param")) || url == null || url.length() <= 5 || url.startsWith("update://")) {
			return null;
		}
		// Removing the extra consumes the link. start_param stays, but without a URL the next call
		// returns null.
		intent.removeExtra("url");
		return url;
	}

	public void openUrl(final String url) {
		// The flags change on the calling thread at once and the load is posted to the UI thread,
		// so any thread may call openUrl.
		_isLoad = true;
		_currentUrl = url;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webView.loadUrl(url);
			}
		});
	}

	public boolean isLoad() {
		return _isLoad;
	}

	/**
	 * WebView methods must run on the UI thread, so callers must be on it. The tab ends on
	 * about:blank with isLoad reporting false.
	 */
	public void clearWebView() {
		_isLoad = false;
		_webView.stopLoading();
		_webView.clearHistory();
		_webView.loadUrl("about:blank");
	}

	/**
	 * The page itself stays loaded; only network loading and the socket stop.
	 */
	public void closeView() {
		_webView.stopLoading();
		if (_webSocket != null) {
			_webSocket.close();
			_webSocket = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When hardware back is disabled, the key is consumed and does nothing. Otherwise it
			// steps back through web history and falls to default handling only when there is no
			// history left.
			if (!Conf.isHardwareBack) {
				return true;
			}
			if (_webView.canGoBack()) {
				_webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void sendPause() {
		// Lets the page react to the app's lifecycle through its applican.app hooks.
		sendResponse("javascript:applican.app._pause();");
	}

	public void sendResume() {
		sendResponse("javascript:applican.app._resume();");
	}

	/**
	 * Runs a javascript: URL in the page on the UI thread; worker threads call this.
	 */
	public void sendResponse(final String script) {
		// A javascript: URL runs the script in the current page rather than navigating. WebView
		// calls must happen on the UI thread, which is why answers from bridge and socket threads
		// go through here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webView.loadUrl(script);
			}
		});
	}

	/**
	 * Escapes text for a single-quoted JavaScript string.
	 */
	public static String esc(String s) {
		// Backslashes are doubled first; otherwise the backslashes added for quotes and newlines
		// would be doubled too. For example, it's becomes it\'s and a\b becomes a\\b. null becomes
		// an empty string.
		if (s == null) return "";
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Delayed success for ar.showAR, which returns null from dispatch and so gets no immediate
	 * answer.
	 */
	public void arplSuccess(String filePath) {
		sendResponse("javascript:applican.ar._showARSuccess({filePath:'" + esc(filePath) + "'});");
	}

	public void receivedPopinfoId(String popinfoId) {
		sendResponse("javascript:applican.popinfo._receivedPopinfoId('" + esc(popinfoId) + "');");
	}

	public void wsOnOpen() {
		sendResponse("javascript:applican.webSocket._onOpen();");
	}

	public void wsOnMessage(String message) {
		// The message is escaped into single quotes, so text like "it's" cannot end the JavaScript
		// string early.
		sendResponse("javascript:applican.webSocket._onMessage('" + esc(message) + "');");
	}

	public void wsOnClose(int code, String reason, boolean remote) {
		// Sends the close code, the reason and whether the remote side closed as an object
		// literal, with remote written as true or false.
		sendResponse("javascript:applican.webSocket._onClose({code:" + code + ",reason:'" + esc(reason) + "',remote:" + remote + "});");
	}

	public void wsOnError(Exception ex) {
		// Socket errors always carry code 0 and the exception's toString text.
		sendResponse("javascript:applican.webSocket._onError({code:0,message:'" + esc(String.valueOf(ex)) + "'});");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list activity signals a pick with RESULT_OK and a "value" extra. Any other result,
		// or missing data, is answered as error code 4, CANCELED.
		if (requestCode == REQUEST_CODE_LIST) {
			if (resultCode == RESULT_OK && data != null) {
				sendResponse(callback("list", "showList", "Success", "'" + esc(data.getStringExtra("value")) + "'"));
			} else {
				sendResponse(callback("list", "showList", "Error", "{code:4,message:'CANCELED'}"));
			}
		}
	}

	private static String callback(String module, String method, String kind, String arg) {
		// callback("list", "showList", "Success", "'a'") gives
		// "javascript:applican.list._showListSuccess('a');". An empty arg gives an empty argument
		// list.
		return "javascript:applican." + module + "._" + method + kind + "(" + arg + ");";
	}

	/**
	 * The page's way to the native jobs. Returns the success argument, or null when the answer
	 * is sent later by the job itself.
	 */
	String dispatch(String module, String method, final JSONObject o) throws Exception {
		// Read once, so every branch and the posted runnables use the same main activity.
		final MainActivity main = _sys.main;
		if (module.equals("tab")) {
			// The tab change is posted to the UI thread, and the empty success answer is sent at
			// once, before that change has run.
			runOnUiThread(new TabCall(main, method, o));
			return "";
		} else if (module.equals("gameSound")) {
			if (method.equals("loadBGM") || method.equals("loadSE")) {
				// Relative sound sources resolve against the page's URL. A nonzero loader code
				// becomes an error with that code, for example code 2 gives
				// _loadBGMError({code:2,message:'CODE:2'}).
				URL base = new URL(_currentUrl);
				JSONArray list = o.getJSONArray("list");
				int code = method.equals("loadBGM") ? main.loadBGM(list, base) : main.loadSE(list, base);
				if (code != 0) throw new BridgeError(code, "CODE:" + code);
			} else {
				main.gameSoundFunc(method, o);
			}
			return "";
		} else if (module.equals("purchase")) {
			// The purchase flow answers the page itself through this activity, so exec sends
			// nothing now.
			main.purchaseExec(method, o, 0, this);
			return null;
		} else if (module.equals("list") && method.equals("showList")) {
			// The options travel to MyListActivity through shared SystemController fields, not
			// through the Intent. Type defaults to 1 and images to 50 by 50. The answer comes from
			// onActivityResult.
			_sys.listTitle = o.optString("title");
			_sys.listType = o.optInt("type", 1);
			_sys.listData = o.optJSONArray("data");
			_sys.listImgW = o.optInt("imgW", 50);
			_sys.listImgH = o.optInt("imgH", 50);
			startActivityForResult(new Intent(this, MyListActivity.class), REQUEST_CODE_LIST);
			return null;
		} else if (module.equals("webSocket")) {
			if (method.equals("open")) {
				// The open answer comes from wsOnOpen once connected. send and close answer at
				// once with empty success.
				if (_webSocket != null) _webSocket.close();
				_webSocket = new MyWebSocketClient(new URI(o.getString("url")));
				_webSocket.setWebActivity(this);
				_webSocket.connect();
				return null;
			} else if (method.equals("send")) {
				_webSocket.send(o.getString("message"));
			} else if (method.equals("close")) {
				_webSocket.close();
				_webSocket = null;
			}
			return "";
		} else if (module.equals("localNotification")) {
			// Rebuilds the stored schedule without any entry that has this alertId, so schedule
			// replaces an older entry with the same id and cancel removes it.
			int alertId = o.getInt("alertId");
			JSONArray schedules = new JSONArray();
			String tmp = CommonLib.loadPreferences(this, "localNotification");
			// An empty preference means no entries, because an empty list is saved as "" rather
			// than "[]".
			JSONArray old = new JSONArray(tmp.length() > 0 ? tmp : "[]");
			for (int i = 0; i < old.length(); i++) {
				if (old.getJSONObject(i).getInt("alertId") != alertId) schedules.put(old.getJSONObject(i));
			}
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			if (method.equals("schedule")) {
				JSONObject entry = new JSONObject();
				entry.put("alertId", alertId);
				entry.put("fireDate", o.getLong("fireDate"));
				entry.put("alertBody", o.optString("alertBody"));
				entry.put("uri", o.optString("uri"));
				entry.put("repeatInterval", o.optString("repeatInterval"));
				schedules.put(entry);
				// fireDate is in seconds and the alarm takes milliseconds, so 1000 s becomes
				// 1,000,000 ms. RTC_WAKEUP wakes the device at that wall-clock time.
				am.set(AlarmManager.RTC_WAKEUP, o.getLong("fireDate") * 1000L, alarmIntent(alertId, o.optString("alertBody"), o.optString("uri")));
			} else if (method.equals("cancel")) {
				// The PendingIntent is rebuilt with the same receiver and request code. Intent
				// matching ignores extras, so null texts still find the alarm set by schedule.
				PendingIntent sender = alarmIntent(alertId, null, null);
				am.cancel(sender);
				sender.cancel();
			}
			CommonLib.savePreferences(this, "localNotification", schedules.length() > 0 ? schedules.toString() : "");
			return "";
		} else if (module.equals("analytics")) {
			if (method.equals("trackView")) {
				// A missing "value" is passed as null rather than 0. Analytics methods other than
				// these two still get an empty success.
				_sys.trackView(o.getString("screen"));
			} else if (method.equals("trackEvent")) {
				_sys.trackEvent(o.getString("category"), o.getString("action"), o.optString("label"), o.has("value") ? o.getLong("value") : null);
			}
			return "";
		} else if (module.equals("splash")) {
			// "show" decodes the image from the contents folder, and a missing or undecodable file
			// is error 1, INVALID_DATA. Any other method hides the splash. Both views change on
			// the UI thread.
			final Bitmap img = method.equals("show") ? BitmapFactory.decodeFile(getFilesDir() + "/contents/web/" + o.getString("src")) : null;
			if (method.equals("show") && img == null) throw new BridgeError(1, "INVALID_DATA");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (img != null) main.showPfSplash(img); else main.hidePfSplash();
				}
			});
			return "";
		} else if (module.equals("ar") && method.equals("showAR")) {
			// The answer comes later through arplSuccess; absent coordinates default to 0.
			main.showAR(o.optString("contentsId"), o.optString("uid"), o.optDouble("latitude", 0), o.optDouble("longitude", 0), this);
			return null;
		}
		// Any module or method not matched above is answered as error 3, NOT_SUPPORTED.
		throw new BridgeError(3, "NOT_SUPPORTED");
	}

	private PendingIntent alarmIntent(int alertId, String alertBody, String uri) {
		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.putExtra("alertId", alertId);
		intent.putExtra("alertBody", alertBody);
		intent.putExtra("uri", uri);
		// The request code is the alertId, so each id has its own alarm. FLAG_UPDATE_CURRENT swaps
		// in the new extras when one already exists.
		return PendingIntent.getBroadcast(this, alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static class TabCall implements Runnable {
		private final MainActivity main;
		private final String method;
		private final JSONObject o;

		TabCall(MainActivity main, String method, JSONObject o) {
			this.main = main;
			this.method = method;
			this.o = o;
		}

		@Override
		public void run() {
			// Unknown tab methods do nothing, but the page has already been told they succeeded.
			if (method.equals("openTab")) {
				main.openTab(o.optInt("tab"), o.optString("url"), o.optBoolean("moveOnly"));
			} else if (method.equals("setBadge")) {
				main.setBadge(o.optInt("tab"), o.optInt("num"));
			} else if (method.equals("changeTabImage")) {
				main.changeTabImage(o.optString("folder"));
			} else if (method.equals("tabSelect")) {
				main.tabSelect(o.optInt("tab"));
			}
		}
	}

	private static class BridgeError extends Exception {
		/**
		 * The code that exec places in the page's error object, beside the exception message.
		 */
		final int code;

		BridgeError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public class NativeBridge {
		@JavascriptInterface
		public void exec(String module, String method, String options) {
			try {
				// null or empty options become "{}". Invalid JSON throws, and is answered as error
				// code 0. A null result means a later callback will answer.
				String res = dispatch(module, method, new JSONObject(options == null || options.length() < 1 ? "{}" : options));
				if (res != null) sendResponse(callback(module, method, "Success", res));
			} catch (BridgeError e) {
				sendResponse(callback(module, method, "Error", "{code:" + e.code + ",message:'" + esc(e.getMessage()) + "'}"));
			} catch (Exception e) {
				sendResponse(callback(module, method, "Error", "{code:0,message:'" + esc(e.toString()) + "'}"));
			}
		}
	}
}
