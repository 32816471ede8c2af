/*
 * Shows the app's web content in one or more WebActivity tabs and keeps that content current from
 * a server. onCreate binds billing, registers for push and shows an optional splash. initView then
 * builds the progress, error and debug overlays and runs loadConfig, initMain and initLoad in that
 * order: loadConfig fills the shared Conf statics from applican-config.xml, and initMain rebuilds
 * the tabs from them. DownloadDemoBackGround unpacks a bundled zip or downloads one into
 * files/contents/web, and downloadEnd then reloads config and tabs. Tab pages also call in for
 * BGM/SE sound, in-app purchases, AR and badges, and get their answers as javascript strings sent
 * back to the calling WebActivity.
 */
package jp.co.seltazo.html5app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cayto.appc.sdk.android.AppC;
import jp.co.cayto.appc.sdk.android.AppCBannerView;
import jp.co.cayto.appc.sdk.android.AppCMarqueeView;
import jp.co.cayto.appc.sdk.android.AppCMoveIconView;
import jp.co.cayto.appc.sdk.android.AppCSimpleView;
import jp.co.belnevio.busters.CustomTabContentView;
import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.CommonLib;
import jp.selmelio.lib.MaskView;
import jp.selmelio.lib.MyImageButton;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends TabActivity {

	/**
	 * Created in onCreate only when the OS-version check passes, Conf.APPC is on and the type is
	 * not "debug"; initMain uses it to load the ad view.
	 */
	AppC _appC;
	
	/**
	 * The same object as this, kept so anonymous listeners and threads can pass the activity as a
	 * Context.
	 */
	Activity _self;
	SystemController _sys;
	/**
	 * Built on the UI thread when the activity is constructed, so Runnables posted from download
	 * and purchase threads run there and may touch views.
	 */
	Handler _handler = new Handler();
	
	ProgressBar _progressBar;
	protected TextView _progressText;
	
	/**
	 * Full-screen overlay holding a dim mask, a label and a bar; hidden until startProgress makes
	 * it visible.
	 */
	RelativeLayout _progressBase;
	/**
	 * Retry panel that showDownloadError shows when a first install fails; its button starts a new
	 * DownloadDemoBackGround.
	 */
	LinearLayout _downloadErrorBase;
	/**
	 * Set true by initLoad once it decides to load content instead of deferring to a notification
	 * URL.
	 */
	boolean _isInit = false;
	
	FrameLayout _rootLayout;
	ImageView _imgSplash;
	
	ImageView _imgPfSplash;
	
	/**
	 * Container for the debug buttons, shown only after a project was picked in DebugActivity.
	 */
	RelativeLayout _backProjectsBase;
	RelativeLayout _badgeBase;
	
	MyImageButton _btnBackProjectsMoveLeft;
	MyImageButton _btnBackProjectsMoveRight;
	MyImageButton _btnBackProjects;
	MyImageButton _btnBackProjects2;
	MyImageButton _btnLog;
	MyImageButton _btnLog2;
	/**
	 * True when the debug buttons sit on the left edge; updateBackProjects shows the matching set
	 * and hides its mirror.
	 */
	boolean _isBtnBackProjectsLeft;
	
	RelativeLayout _baseLayout;
	
	/**
	 * The tab that started the AR viewer; onActivityResult hands it the result path and then
	 * clears it.
	 */
	WebActivity _arWeb;
	
	/**
	 * Request codes that onActivityResult switches on to route each returned result.
	 */
	int REQUEST_CODE_WEB_VIEW = 1;
	int REQUEST_CODE_DEBUG = 2;
	int REQUEST_CODE_CONSOLE = 3;
	int REQUEST_CODE_AR = 4;
	int REQUEST_CODE_PURCHASE = 5;
	
	/**
	 * Top of the debug button column in base units; the log and move buttons sit 24 and 48 units
	 * below it.
	 */
	int POS_Y_BACK_PROJECTS = 150;
	
	private static final int MENU_ID_MENU1 = Menu.FIRST + 1;
	
	TabHost _tabHost;
	/**
	 * Tag of the selected tab, kept current by the tab change listener and compared in the touch
	 * listener to detect a tap on the tab already shown.
	 */
	String _currentTab;
	
	/**
	 * Per-tab lists indexed by zero-based tab position and rebuilt by initMain; setBadge subtracts
	 * one from its one-based tab number before indexing.
	 */
	ArrayList<CustomTabContentView> _tabArr;
	ArrayList<ImageView> _tabBadgeBgArr;
	ArrayList<TextView> _tabBadgeNumArr;
	
	/**
	 * BGM players keyed "track0" to "track3"; loadBGM replaces a track's player, and onDestroy and
	 * releaseAllBGM release them all.
	 */
	HashMap<String, MediaPlayer> _bgmTrack;
	HashMap<String, Integer> _seTrack;
	/**
	 * One flag per BGM track, set in onPause only for tracks that were playing, so onResume
	 * restarts just those.
	 */
	boolean[] _bgmPaused = new boolean[4];
	/**
	 * Indexed by SE track 0 to 11: the volume applied to the next play, and the stream id of the
	 * last play (-1 until played) that stopSE and setSEVolume act on.
	 */
	float[] _seVolume = new float[12];
	int[] _seStreamId = new int[12];
	SoundPool _seSoundPool;
	/**
	 * Pending load count, counted down by the SoundPool completion callback; loadSE polls it until
	 * it reaches zero.
	 */
	private int _seLoadCount;
	private int _seLoadError;
	
	/**
	 * Ensures the ad view is added only once, although initMain runs again after every content
	 * update.
	 */
	private boolean _isShowAppC = false;
	/**
	 * True between onResume and onPause; DownloadDemoBackGround returns at once while this is
	 * false.
	 */
	private boolean _isMainActive = false;
	
	/**
	 * Session id from the Auth request; the Info and Download URLs carry it as sesid.
	 */
	String session_id = null;

	/**
	 * Null until the billing bind connects and again after a disconnect; PurchaseThread calls it
	 * directly.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	/**
	 * Sets up global state and services before any view exists; the actual UI is built later by
	 * initView, either after the splash fade or after a 100 ms timer.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate and before the WebView below is built, because the
		// setting only applies if made before the cookie manager is first used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			CookieManager.setAcceptFileSchemeCookies(true);
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// The bind completes asynchronously through mServiceConn, so mService is still null for a
		// moment after onCreate returns.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
		        mServiceConn, Context.BIND_AUTO_CREATE);
		
		// A throwaway WebView, made only to read the default user agent into
		// Conf.WEBVIEW_USER_AGENT_ORG; the custom agent is cleared so that loadConfig alone
		// decides it.
		WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        Conf.WEBVIEW_USER_AGENT_ORG = webSettings.getUserAgentString();
        Conf.WEBVIEW_USER_AGENT = null;
        
		//Orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The singleton is given this activity and its uuid before anything below builds URLs or
		// logs through it.
		_sys = SystemController.getInstance();
		_self = this;
		_sys.main = this;

		_sys.initUUID();
		_sys.initApplican();
		
		_sys.log(">> Main onCreate scheme");
		
		//Scheme
		try {
			// Launch data such as a custom-scheme URL is stored on _sys.scheme for later handling;
			// any error here is ignored.
			Intent intent = getIntent();
			String tmpScheme = intent.getDataString();
			if (_sys != null) _sys.log("onCreate scheme >> " + tmpScheme);
			if (tmpScheme != null) _sys.scheme = tmpScheme;
		} catch(Exception e) {
			
		}
		
		//GCMRegistrar
		try {
			// Registration runs only with POPINFO off, REMOTE_PUSH on and a sender id set. With no
			// registration id it registers and stores the sender id. With an id and the same
			// stored sender id it only resends the token. If the configured sender id differs from
			// the stored one, for example after a config change, it registers again.
			if (!Conf.POPINFO) {
				if (Conf.REMOTE_PUSH && Conf.GCM_SENDER_ID.length() > 0) {
					GCMRegistrar.checkDevice(this);
					GCMRegistrar.checkManifest(this);
					final String registrationId = GCMRegistrar.getRegistrationId(this);
					if (registrationId.equals("")) {
						GCMRegistrar.register(this, Conf.GCM_SENDER_ID);
						CommonLib.savePreferences(_self, "GCM_SENDER_ID", Conf.GCM_SENDER_ID);
					} else {
						String tmp = "";
						try {
							tmp = CommonLib.loadPreferences(_self, "GCM_SENDER_ID");
						} catch(Exception e) {
							
						}
						if (tmp != null && tmp.equals(Conf.GCM_SENDER_ID)) {
							_sys.sendDeviceToken();
						} else {
							GCMRegistrar.register(this, Conf.GCM_SENDER_ID);
							CommonLib.savePreferences(_self, "GCM_SENDER_ID", Conf.GCM_SENDER_ID);
						}
					}
				}
			}
		} catch(Exception e) {
			_sys.log(e.getMessage());
		}
		
		//Display
		DisplayMetrics metrics = new DisplayMetrics();
		// First pass at display metrics; initView reads them again once the window exists, and
		// loadConfig reads them a third time after changing the fullscreen flag.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_sys.initDisplayMetrics(metrics);
		
		_rootLayout = (FrameLayout)findViewById(R.id.root_layout);
		_rootLayout.setBackgroundColor(Color.BLACK);
		
		//AppC
		if (_sys.osVer <= _sys.APPC_TYPE_VER && Conf.APPC) {
			if (!Conf.APPC_TYPE.equals("debug")) {
				_appC = new AppC(this);
				_sys.appC = _appC;
			}
		}
		
		// With a splash wait, splashAnimation calls initView when the fade ends. Otherwise a Timer
		// fires after 100 ms on its own thread, so initView is handed back to the UI thread
		// through runOnUiThread.
		if (Conf.LOADING_SPLASH_WAIT > 0) {
			//Splash
			_imgSplash = new ImageView(this);
			_imgSplash.setImageResource(R.drawable.splash);
			_imgSplash.setScaleType(ScaleType.FIT_CENTER);
			_rootLayout.addView(_imgSplash, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			splashAnimation();
		} else {
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run(){
					runOnUiThread(new Runnable(){
						@Override
				        public void run(){
							initView();
						}
					});
				}
			}, 100);
		}
	}
	
	/**
	 * Unbinds billing and frees every BGM player and the SoundPool, so no audio outlives the
	 * activity.
	 */
	@Override
	public void onDestroy() {    
	     super.onDestroy();    
	     if (mServiceConn != null) {    
	         unbindService(mServiceConn);    
	     }
	     if (_bgmTrack != null) {
	         for (MediaPlayer mp : _bgmTrack.values()) {
	             mp.release();
	         }
	         _bgmTrack.clear();
	     }
	     if (_seSoundPool != null) {
	         _seSoundPool.release();
	         _seSoundPool = null;
	     }
	}
	
	//WebActivityの取得
	private WebActivity getTabActivity(int index){
		// Tabs are registered under their zero-based index as a string tag, so index 2 looks up
		// "2". The result is null when that activity is not created yet or is not a WebActivity,
		// and callers either check for null or sit inside try blocks.
		WebActivity res = null;
		try{
			Activity tmpActivity = getLocalActivityManager().getActivity(""+index);
			if(tmpActivity != null){
				if(tmpActivity instanceof WebActivity){
					res = (WebActivity)tmpActivity;
				}
			}
		}catch(Exception e){}
		return res;
	}
	
	public void tabSelect(int index){
		_tabHost.setCurrentTabByTag(""+index);
	}
	
	/**
	 * Canonical paths resolve ".." parts, so an entry named "../x" under ".../contents/" becomes
	 * ".../x" and is rejected. Appending the separator keeps a sibling such as ".../contents2"
	 * from passing the prefix test.
	 */
	private boolean isWithinDir(String dir, File file) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}
	
	private void splashAnimation() {
    	// Fades the splash from opaque to clear over 500 ms after a delay of LOADING_SPLASH_WAIT
    	// ms; fill-after keeps it clear until the end listener removes it and starts initView.
    	AlphaAnimation alphaanime = new AlphaAnimation(1.0f, 0.0f);
    	_sys.log(">>>>"+Conf.LOADING_SPLASH_WAIT);
    	alphaanime.setStartOffset(Conf.LOADING_SPLASH_WAIT); //開始までの描画時間:指定以内であれば前の画面の画像が表示される
    	alphaanime.setDuration(500); //アニメーション時間
    	alphaanime.setFillAfter(true); //終了後、最後のアニメーションの状態を維持
		alphaanime.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				_rootLayout.removeView(_imgSplash);
				_imgSplash = null;
				
				initView();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	    });
	    _imgSplash.startAnimation(alphaanime);
    }
	
	private void initView() {
		// The measured status bar height is saved separately so loadConfig can set statusBarH to 0
		// in fullscreen and back to this value otherwise.
		_sys.statusBarHSave = _sys.getStatusBarHeight(getWindow());
		_sys.statusBarH = _sys.statusBarHSave;

		//Display
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_sys.initDisplayMetrics(metrics);
		
		//ProgressBase
		_progressBase = new RelativeLayout(this);
		// Overlays are stacked on the root FrameLayout in creation order; the later bringToFront
		// calls decide which one ends up on top.
		_rootLayout.addView(_progressBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		MaskView mask = new MaskView(this);
		mask.setBackgroundColor(Color.argb(128, 0, 0, 0));
        _progressBase.addView(mask, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		_progressText = CommonLib.makeTextView(this, getResources().getString(R.string.LabelDownloading), 20, Color.WHITE, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		_progressBase.addView(_progressText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_progressBase.setVisibility(View.GONE);
	    
		_progressBar = new ProgressBar(_self, null, android.R.attr.progressBarStyleHorizontal);
		// Bar is 260x15 base units, centered horizontally and 20 units below the vertical center:
		// with baseW 320, x = (320 - 260) / 2 = 30.
		_progressBase.addView(_progressBar, _sys.createParam((_sys.baseW - 260.0f) / 2.0f, (_sys.baseH - 15.0f) / 2.0f + 20.0f, 260.0f, 15.0f));
		
		_downloadErrorBase = new LinearLayout(this);
		_rootLayout.addView(_downloadErrorBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_downloadErrorBase.setVisibility(View.GONE);
		
		_downloadErrorBase.setOrientation(LinearLayout.VERTICAL);
		_downloadErrorBase.setGravity(Gravity.CENTER);
		
		RelativeLayout tmpLayout = new RelativeLayout(this);
		// The panel is 280x245 base units converted with v2r; the background and the retry button
		// inside it are placed in the same base units.
		_downloadErrorBase.addView(tmpLayout, _sys.v2r(280), _sys.v2r(245));
		
		ImageView imgView = new ImageView(this);
		imgView.setImageResource(R.drawable.download_error_base);
		imgView.setScaleType(ScaleType.FIT_XY);
		tmpLayout.addView(imgView, _sys.createParam(0, 0, 280, 245));
		
		MyImageButton btn = new MyImageButton(this);
		btn.setImageResource(R.drawable.btn_download_retry_set);
		tmpLayout.addView(btn, _sys.createParam(70, 141, 139, 44));
		
		// Retry only hides the panel and starts a new thread; the thread's own _isDownload check
		// stops it from running alongside another download.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_downloadErrorBase.setVisibility(View.GONE);
				
				_sys.log("DownloadDemoBackGround>> 1");
				DownloadDemoBackGround thread = new DownloadDemoBackGround();
				thread.start();
			}
		});
		
		//デバッグ用（プロジェクト一覧へ戻る・ログ）ボタン
		_backProjectsBase = new RelativeLayout(this);
		_rootLayout.addView(_backProjectsBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_backProjectsBase.setVisibility(View.GONE);
		
		// One listener of each kind serves both the right-edge and the left-edge copy of its
		// button.
		View.OnClickListener debugListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(_self, DebugActivity.class), REQUEST_CODE_DEBUG);
			}
		};
		View.OnClickListener consoleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(_self, ConsoleActivity.class), REQUEST_CODE_CONSOLE);
			}
		};
		View.OnClickListener moveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The move-left button sends the column to the left and the move-right button
				// sends it back to the right.
				_isBtnBackProjectsLeft = (v == _btnBackProjectsMoveLeft);
				updateBackProjects();
			}
		};
		// Right-edge copies sit at baseW - 44, or baseW - 22 for the narrow move button; left-edge
		// copies sit at x 0. Every button is 22 units high.
		_btnBackProjects = makeDebugButton(R.drawable.debug_back_btn_set, _sys.baseW - 44, POS_Y_BACK_PROJECTS, 44, debugListener);
		_btnLog = makeDebugButton(R.drawable.debug_log_btn_set, _sys.baseW - 44, POS_Y_BACK_PROJECTS + 24, 44, consoleListener);
		_btnBackProjectsMoveLeft = makeDebugButton(R.drawable.debug_move_left_btn_set, _sys.baseW - 22, POS_Y_BACK_PROJECTS + 48, 22, moveListener);
		_btnBackProjects2 = makeDebugButton(R.drawable.debug_back_btn_set, 0, POS_Y_BACK_PROJECTS, 44, debugListener);
		_btnLog2 = makeDebugButton(R.drawable.debug_log_btn_set, 0, POS_Y_BACK_PROJECTS + 24, 44, consoleListener);
		_btnBackProjectsMoveRight = makeDebugButton(R.drawable.debug_move_right_btn_set, 0, POS_Y_BACK_PROJECTS + 48, 22, moveListener);
		updateBackProjects();
		
	    //config
		loadConfig();
		
		//main
		initMain();
		
		//load
		if (Conf.IS_DEBUG_APP) {
			startActivityForResult(new Intent(_self, DebugActivity.class), REQUEST_CODE_DEBUG);
		} else {
			initLoad();
		}
	}
	
	/**
	 * Adds an image button to the debug container at base-unit position x, y with width w and a
	 * fixed height of 22.
	 */
	private MyImageButton makeDebugButton(int resId, float x, float y, float w, View.OnClickListener listener) {
		MyImageButton btn = new MyImageButton(this);
		btn.setImageResource(resId);
		btn.setOnClickListener(listener);
		_backProjectsBase.addView(btn, _sys.createParam(x, y, w, 22.0f));
		return btn;
	}
	
	/**
	 * bringToFront keeps the debug buttons above overlays added later. Exactly one copy of each
	 * button is visible, on the side chosen by _isBtnBackProjectsLeft.
	 */
	private void updateBackProjects(){
		if(_backProjectsBase != null){
			_backProjectsBase.bringToFront();
			if(_isBtnBackProjectsLeft){
				_btnBackProjects.setVisibility(View.GONE);
				_btnBackProjects2.setVisibility(View.VISIBLE);
				_btnLog.setVisibility(View.GONE);
				_btnLog2.setVisibility(View.VISIBLE);
				_btnBackProjectsMoveLeft.setVisibility(View.GONE);
				_btnBackProjectsMoveRight.setVisibility(View.VISIBLE);
			}else{
				_btnBackProjects.setVisibility(View.VISIBLE);
				_btnBackProjects2.setVisibility(View.GONE);
				_btnLog.setVisibility(View.VISIBLE);
				_btnLog2.setVisibility(View.GONE);
				_btnBackProjectsMoveLeft.setVisibility(View.VISIBLE);
				_btnBackProjectsMoveRight.setVisibility(View.GONE);
			}
		}
	}
	
	private void initLoad() {
		try{
			Intent intent = getIntent();
			String tmp = intent.getStringExtra("start_param");
			if(tmp != null && tmp.equals("FromNotification")){
				tmp = intent.getStringExtra("url");
				if(tmp != null && tmp.length() > 5 && !tmp.startsWith("update://")){
					return;
				}
			}
		}catch(Exception e){}
		
		_isInit = true;
		loadData();
	}
	
	/**
	 * True while no content version is stored; it decides whether failures show the blocking error
	 * and retry UI and whether the update dialog is offered.
	 */
	boolean _downloadDemoFirst;
	/**
	 * Both branches start the download thread. With a stored version, tab 0 first shows the
	 * installed content through loadTop, and the thread then only checks for updates.
	 */
	private void loadData() {
		_downloadDemoFirst = true;
		String contents_version = null;
		try {
			contents_version = CommonLib.loadPreferences(_self, "contents_version");
			_sys.log("load version 2 : " + contents_version);
			if(contents_version != null && contents_version.length() > 0){
				_downloadDemoFirst = false;
			}
		} catch (Exception e) { }
		
		//load
		if (_downloadDemoFirst || contents_version == null || contents_version.length() <= 0) {
			_sys.log("DownloadDemoBackGround>> 3");
			DownloadDemoBackGround thread = new DownloadDemoBackGround();
			thread.start();
		} else {
			WebActivity web = getTabActivity(0);
			web.loadTop();
			
			_sys.log("DownloadDemoBackGround>> 2");
			DownloadDemoBackGround thread = new DownloadDemoBackGround();
			thread.start();
		}
	}
	
	@SuppressLint("NewApi")
	private void initMain() {
		//tab
		if (_tabHost == null) {
			// The TabHost is fetched and set up only once; later calls reuse it and just clear its
			// tabs.
			_tabHost = getTabHost();
			_tabHost.setup();
		}
		
		int num = _tabHost.getTabWidget().getChildCount();
		if(num > 0){
			for(int i = 0; i < num; i++){
				try{
					WebActivity web = getTabActivity(i);
					web.closeView();
				}catch(Exception e){}
			}
		}
		
		_tabHost.getTabWidget().removeAllViews();
		_tabHost.clearAllTabs();
		
		//区切り線
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Replaces the tab divider drawable and shows it only between tabs; this needs API
			// level 11 or later.
			_tabHost.getTabWidget().setDividerDrawable(R.drawable.clear_color);
			_tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
		}
		
		//mode
		if (Conf.APP_MODE.equals("demo")) {
			// Demo mode has one tab, tagged "0", with a 0x0 indicator, so the single WebActivity
			// fills the screen without a visible tab bar.
			String tag = "0";
			
			CustomTabContentView tab = new CustomTabContentView(this, tag, R.drawable.ic_launcher, 2);
			tab.setTag(tag);
			tab.setSize(0, 0);
			
			Intent intent = new Intent().setClass(this, WebActivity.class);
			
			TabHost.TabSpec spec = _tabHost.newTabSpec(tag).setIndicator(tab).setContent(intent);
			_tabHost.addTab(spec);
			
			_currentTab = tag;
		} else if (Conf.APP_MODE.equals("tab")) {
			//sizeの設定
			int tabH = _sys.v2r(Conf.tabHeight);
			// Each tab gets an equal share of 320 base units, using integer division before v2r: 4
			// tabs give 80 each, and 3 tabs give 106.
			int tabW = _sys.v2r(320 / Conf.tabNum);
			
			// Uses the icon folder that changeTabImage saved, but falls back to "tab" when none is
			// stored or its first off icon is missing.
			String tab_folder_name = CommonLib.loadPreferences(this, "tab_folder_name");
			if (tab_folder_name == null || tab_folder_name.length() < 1) {
				tab_folder_name = "tab";
			} else {
				String s = _self.getFilesDir().toString() + "/contents/web/" + tab_folder_name + "/tab_btn_1_off.png";
				File srcFile = new File(s);
				if (!srcFile.exists()) {
					tab_folder_name = "tab";
				}
			}
			
			try {
				// Reorders the tab base layout's children: for "top" the content frame moves to
				// the end so the tabs come first, otherwise the tab widget moves to the end so it
				// sits at the bottom.
				LinearLayout layout = (LinearLayout)findViewById(R.id.tab_base_layout);
				FrameLayout framelayout = (FrameLayout)findViewById(android.R.id.tabcontent);
				TabWidget tabs = (TabWidget)findViewById(android.R.id.tabs);
				
				if (Conf.tabPosition.equals("top")) {
					layout.removeView(framelayout);
					layout.addView(framelayout);
				} else {
					layout.removeView(tabs);
					layout.addView(tabs);
				}
			} catch(Exception e) {
			}
			
			if (_tabArr != null) _tabArr.clear();
			_tabArr = new ArrayList<CustomTabContentView>();
			
			// A missing or unreadable icon only gets logged, and the tab is still added with null
			// bitmaps, so the tab count always equals Conf.tabNum.
			for (int i = 0; i < Conf.tabNum; i++) {
				String tag = "" + i;
				Bitmap icon_off = null;
				Bitmap icon_on = null;
				try {
					String s = _self.getFilesDir().toString() + "/contents/web/" + tab_folder_name + "/tab_btn_" + (i + 1) + "_off.png";
					File srcFile = new File(s);
					FileInputStream fis = new FileInputStream(srcFile);
					icon_off = BitmapFactory.decodeStream(fis);
					fis.close();
					String s1 = _self.getFilesDir().toString() + "/contents/web/" + tab_folder_name + "/tab_btn_" + (i + 1) + "_on.png";
					File srcFile1 = new File(s1);
					fis = new FileInputStream(srcFile1);
					icon_on = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (Exception e) {
					_sys.log(">>>>>>>>>>>>>>>" + e.toString());
				}
				CustomTabContentView tab = new CustomTabContentView(this, tag, icon_off, icon_on, 2);
				tab.setTag(tag);
				tab.setSize(tabW, tabH);
				
				Intent intent = new Intent().setClass(this, WebActivity.class);
				// tab_index tells each WebActivity which zero-based tab it serves.
				intent.putExtra("tab_index", i);
				
				TabHost.TabSpec spec = _tabHost.newTabSpec(tag).setIndicator(tab).setContent(intent);
				if(spec == null){
					_sys.log(">>>>>>>  spec is null");
				}
				_tabHost.addTab(spec);
		        
				_tabArr.add(tab);
			}
			
			_currentTab = "0";
			// Keeps _currentTab equal to the selected tag so the touch listener can tell a repeat
			// tap from a switch.
			_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					_currentTab = tabId;
					_sys.log(">>>>>>>  OnTabChanged " + tabId);
				}
			});
			
			int numberOfTabs = _tabHost.getTabWidget().getChildCount();
			int t;
			
			for (t = 0; t < numberOfTabs; t++) {
				// Returning false lets the TabHost still handle the touch and switch tabs. The
				// listener runs before that switch, so on ACTION_UP _currentTab still names the
				// old tab. A tap on the current tab reloads its top page; a tap on another tab
				// reloads it only if tabReload is set for it and it has loaded before.
				_tabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							_sys.log(">>>>>>>  onTouch " + (String)v.getTag());
						}
						
						//TabTapReload
						if (Conf.isTabTapReload) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								String currentTag = (String)v.getTag();
								
								if (_currentTab.equals(currentTag)) {
									//CurrentTabの場合
									Activity tmpActivity = getCurrentActivity();
									if (tmpActivity instanceof WebActivity) {
										WebActivity webActivity = (WebActivity) tmpActivity;
										webActivity.loadTop();
									}
								} else {
									//違うタブの場合
									try {									
										int index = Integer.parseInt(currentTag);
										if (Conf.tabReload[index]) {
											WebActivity web = getTabActivity(index); 
											if (web.isLoad()) {
												_sys.log(">>>>>>>  auto reload " + currentTag);
												web.loadTop();
											}
										}
									} catch(Exception e) {
										_sys.log(e.toString());
									}
								}
							}
						}
						return false;
					}
				});
			}
			
			//Badge Image and Text
			//tab (badge_base, badge_bg, badge_num)
			try {
				// Removes the previous badge layer before building a new one, so repeated initMain
				// calls never stack badges.
				if (_badgeBase != null) {
					_rootLayout.removeView(_badgeBase);
					_badgeBase.removeAllViews();
				}
				if (_tabBadgeBgArr != null) _tabBadgeBgArr.clear();
				if (_tabBadgeNumArr != null) _tabBadgeNumArr.clear();
			} catch(Exception e) {
			}
			
			_tabBadgeBgArr = new ArrayList<ImageView>();
			_tabBadgeNumArr = new ArrayList<TextView>();
			
			_badgeBase = new RelativeLayout(this);
			_rootLayout.addView(_badgeBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			for (t = 0; t < numberOfTabs; t++) {
				ImageView badgeBg = new ImageView(this);
				badgeBg.setScaleType(ScaleType.CENTER_CROP);
				try {
					String s = _self.getFilesDir().toString() + "/contents/web/" + tab_folder_name + "/tab_badge_bg.png";
					File srcFile = new File(s);
					FileInputStream fis = new FileInputStream(srcFile);
					Bitmap badgeBgBitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					badgeBg.setImageBitmap(badgeBgBitmap);
				} catch (Exception e) {
					_sys.log(">>>>>>>>>>>>>>>" + e.toString());
				}
				// A badge is 20x20 at the tab's right edge with a 4-unit margin. With 4 tabs, tmpW
				// is 80, so tab 0 gets x = 80 - 24 = 56 and tab 1 gets x = 136. y is 2 for a top
				// bar, or baseH - tabHeight + 2 for a bottom bar.
				float tmpW = 320 / Conf.tabNum;
				float posX = tmpW * (t + 1) - 20.0f - 4.0f;
				float posY;
				
				if (Conf.tabPosition.equals("top")) {
					posY = 2.0f;
				} else {
					posY = _sys.baseH - Conf.tabHeight + 2.0f;
				}
				_badgeBase.addView(badgeBg, _sys.createParam(posX, posY, 20.0f, 20.0f));
				badgeBg.setVisibility(View.GONE);
				_tabBadgeBgArr.add(badgeBg);
				// badgeNumber
				TextView badgeText = CommonLib.makeTextView(this, "88", _sys.f(12), Color.WHITE, Gravity.CENTER);
				// Placeholder text over the badge image, kept hidden until setBadge gives it a
				// real number.
				badgeText.setGravity(Gravity.CENTER);
				_badgeBase.addView(badgeText, _sys.createParam(posX, posY, 20.0f, 20.0f));
				badgeText.setVisibility(View.GONE);
				_tabBadgeNumArr.add(badgeText);
			}
		}
		
		// Only WebActivities that already exist (isCreate) are re-initialized here, so they pick
		// up the new tab layout and config.
		num = _tabHost.getTabWidget().getChildCount();
    	_sys.log(">>>getChildCount : " + num);
		if(num > 0){
			for(int i = 0; i < num; i++){
				try{
					WebActivity web = getTabActivity(i);
					if(web.isCreate){
						web.initView();
					}
				}catch(Exception e){
					_sys.log(">>>>>>>>>>>>>>>" + e.toString());
				}
			}
		}
		
		// Final z-order: badges above the tabs, and the progress overlay above everything built
		// here.
		if (_badgeBase != null) _badgeBase.bringToFront();
		
		_progressBase.bringToFront();
		
		String tmp = null;
		
		//GCMの表示
		try {
			// A message saved under "GCMIntentService" is shown once; the key is blanked before
			// the dialog appears so a later initMain cannot repeat it.
			tmp = CommonLib.loadPreferences(_self, "GCMIntentService");
		} catch(Exception e) {
		}
		
		if (tmp != null && tmp.length() > 0) {
			CommonLib.savePreferences(_self, "GCMIntentService", "");
			CommonLib.showDialog(_self, "GCM Message", tmp);
		}
		
		//AppC
		if (_sys.osVer <= _sys.APPC_TYPE_VER && Conf.APPC) {
			// Adds the chosen ad view under the tabs at most once. The "debug" type shows a fixed
			// 320x57 placeholder image and is the only branch that does not use _appC.
			if (!_isShowAppC) {
				LinearLayout layout = (LinearLayout)findViewById(R.id.tab_base_layout);
				if (Conf.APPC_TYPE.equals("moveicon")) {
					AppCMoveIconView moveIconView = _appC.loadMoveIconView();
					moveIconView.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.addView(moveIconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else if (Conf.APPC_TYPE.equals("marquee")) {
					AppCMarqueeView marqueeView = _appC.loadMarqueeView();
					marqueeView.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.addView(marqueeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else if (Conf.APPC_TYPE.equals("banner")) {
					AppCBannerView bannerView = _appC.loadBannerView();
					bannerView.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else if (Conf.APPC_TYPE.equals("simple")) {
					AppCSimpleView simpleView = _appC.loadSimpleView();
					simpleView.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.addView(simpleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else if (Conf.APPC_TYPE.equals("debug")) {
					ImageView img = new ImageView(this);
					img.setImageResource(R.drawable.ad_dummy);
					img.setScaleType(ScaleType.FIT_XY);
					
					LinearLayout imgBase = new LinearLayout(this);
					imgBase.setGravity(Gravity.CENTER_HORIZONTAL);
					imgBase.addView(img, _sys.createParam(320, 57));
					layout.addView(imgBase);
				}
				_isShowAppC = true;
			}
		}
	}
	
	/**
	 * Tells every tab to pause, then pauses each playing BGM track and records which ones it
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		_isMainActive = false;
		if (_sys != null) _sys.log("Main onPause ");
		
		if (_tabHost != null) {
			int numberOfTabs = _tabHost.getTabWidget().getChildCount();
			if(numberOfTabs > 0){
				for(int i = 0; i < numberOfTabs; i++){
					try{
						WebActivity web = getTabActivity(i);
						web.sendPause();
					}catch(Exception e){}
				}
			}
		}
		
		for (int i = 0; i < 4; i++) {
			_bgmPaused[i] = false;
			try {
				String trackId = "track" + i;
				MediaPlayer tmpMp = _bgmTrack.get(trackId);
				if (tmpMp != null) {
					if (tmpMp.isPlaying()) {
						tmpMp.pause();
						_bgmPaused[i] = true;
					}
				}
			} catch(Exception e) { }
		}
	}
	
	@Override
	public void onResume() {
		_isMainActive = true;
		super.onResume();
		if (_sys != null) _sys.log("Main onResume ");
		
		// Restarts only the tracks onPause paused and clears every flag, so a later pause and
		// resume starts from a clean state.
		for (int i = 0; i < 4; i++) {
			if (_bgmPaused[i]) {
				try {
					String trackId = "track" + i;
					MediaPlayer tmpMp = _bgmTrack.get(trackId);
					if (tmpMp != null) {
						tmpMp.start();
					}
				} catch(Exception e) { }
			}
			_bgmPaused[i] = false;
		}

		if (_tabHost != null) {
			int numberOfTabs = _tabHost.getTabWidget().getChildCount();
			if(numberOfTabs > 0){
				for(int i = 0; i < numberOfTabs; i++){
					try{
						WebActivity web = getTabActivity(i);
						web.sendResume();
					}catch(Exception e){}
				}
			}
		}

		// Every resume starts an update check once tab 0 exists. The thread ends at once if a
		// download is running, or if auto-update is off and content is already installed.
		WebActivity web = getTabActivity(0);
        if(web != null){
			_sys.log("DownloadDemoBackGround>> 4");
			DownloadDemoBackGround thread = new DownloadDemoBackGround();
			thread.start();
        }
	}
	
	@Override
	public void onNewIntent(Intent intent){
		if (_sys != null) _sys.log("Main onNewIntent");
		
		//Scheme Open
		try {
			String tmpScheme = intent.getDataString();
			if (_sys != null) _sys.log("onNewIntent scheme >> " + tmpScheme);
			if (tmpScheme != null) {
				_sys.scheme = tmpScheme;
				WebActivity web = getTabActivity(0);
				if(web != null){
					if (_sys != null) _sys.log("onNewIntent scheme open !!!");
					
					tmpScheme = tmpScheme.substring(tmpScheme.indexOf("url=") + 4);
					String tmpUrl = URLDecoder.decode(tmpScheme, "UTF8");
					_sys.log("scheme:" + tmpUrl);
					
					if(tmpUrl != null) {
						if(tmpUrl.startsWith("local://")) {
							String tmp = tmpUrl.substring("local://".length());
							tmp = "file://" + _self.getFilesDir().toString() + "/contents/web/" + tmp;
							tabSelect(0);
							web.openUrl(tmp);
						} else if(tmpUrl.startsWith("http")) {
							tabSelect(0);
							web.openUrl(tmpUrl);
						}
					}
					// The scheme is cleared only after tab 0 has handled it; when tab 0 does not
					// exist yet it stays on _sys.scheme.
					_sys.scheme = null;
				}
			} 
		} catch(Exception e) {
		}
		
		//Notification
		try{
			String tmp = intent.getStringExtra("start_param");
			if(tmp != null && tmp.equals("FromNotification")){
				tmp = intent.getStringExtra("url");
				if(tmp != null && tmp.length() > 5){
					if(tmp.startsWith("update://")){
						_sys.log("DownloadDemoBackGround>> 5");
						DownloadDemoBackGround thread = new DownloadDemoBackGround();
						thread.start();
					}else{
						WebActivity web = getTabActivity(0);
						if(web != null){
							tabSelect(0);
							web.openUrl(tmp);
						}
					}
				}
			}
		}catch(Exception e){}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// After rotation, refreshes the status bar height and the display metrics, forwards the
		// change to the current tab, and re-centers the progress bar with the new base size.
		_sys.statusBarHSave = _sys.getStatusBarHeight(getWindow());
		_sys.statusBarH = _sys.statusBarHSave;
		
		//Display
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_sys.initDisplayMetrics(metrics);
		
		try {
			WebActivity web = (WebActivity)getCurrentActivity(); 
			web.onConfigurationChanged(newConfig);
		} catch(Exception e) {
		}
		
		try{
			_progressBase.updateViewLayout(
				_progressBar,
				_sys.createParam((_sys.baseW - 260.0f ) / 2.0f, (_sys.baseH - 15.0f) / 2.0f + 20.0f, 260.0f, 15.0f)
			);
		}catch(Exception e){}
	}
	
	private void startProgress(String text) {
		final String final_text = text;
		
		// Posted through the handler because download threads call it; null or empty text leaves
		// the label blank.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (final_text != null && final_text.length() > 0) {
					_progressText.setText(final_text);
				} else {
					_progressText.setText("");
				}
				_progressBase.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void stopProgress() {
		// Clears _isDownload at once on the calling thread, so a new download thread may pass its
		// guard before the overlay is hidden.
		_isDownload = false;
		
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_progressBase.setVisibility(View.GONE);
			}
		});
	}
	
	//config
	String _version = null;
	/**
	 * _zipFile holds the Info response's ZIPFile value and is only checked for emptiness; _version
	 * is saved as contents_version by downloadEnd.
	 */
	String _zipFile = null;
	/**
	 * Volatile because download threads and the UI thread read and write it;
	 * DownloadDemoBackGround sets it under the activity lock.
	 */
	volatile boolean _isDownload = false;
	/**
	 * Allows only one error dialog at a time; it is cleared when that dialog is dismissed.
	 */
	boolean _isShowError = false;
	
	private void loadConfig() {
		// Screen, user agent and back-button settings are reset on every call, before the file is
		// parsed.
		Conf.IS_FULL_SCREEN = false;
		Conf.IS_ORIENTATION_PORTRAIT = true;
		Conf.IS_ORIENTATION_LANDSCAPE = false;
		_sys.clearGA();
		boolean isGaTracking = false;
		String gaTrackingId = "";
		// GA dispatch period defaults to 1800 and is replaced only by a positive parsed value.
		int gaDispatchPeriod = 1800;
		
		XmlPullParser xmlPullParser = Xml.newPullParser();
		
		String slideMenuDefaultImages = "";
		String slideMenuDefaultUrls = "";
		int slideMenuDefaultCount = 0;
		
		Conf.WEBVIEW_USER_AGENT = null;
		Conf.isHardwareBack = true;
	    
		File file = new File(_self.getFilesDir().toString() + "/contents/web/applican-config.xml");
		
		String contents_version = CommonLib.loadPreferences(_self, "contents_version");
		
		//デフォルト値を設定
		if(file.exists() && contents_version != null && contents_version.length() > 0){
			// Tab and slide-menu defaults are reset only when the config file exists and a content
			// version is stored; otherwise Conf keeps whatever values it already had.
			Conf.isTabBar = false;
			Conf.tabHeight = 50;
			Conf.isTabTapReload = true;
			for(int i = 0; i < Conf.tabReload.length; i++){
				Conf.tabReload[i] = false;
			}
			Conf.tabDefaultUrl = null;
			
			Conf.isSlideMenu = false;
			Conf.slideMenuPosition = "top";
			Conf.slideMenuWidth = 80;
			Conf.slideMenuHeight = 40;
			Conf.slideMenuInfo = new JSONArray();
			Conf.slideMenuInfoOrg = new JSONArray();
			Conf.isSlideMenuDefaultReset = false;
			
			
			//applican-config.xml
			FileReader reader = null;
			try {
				reader = new FileReader(file);
				xmlPullParser.setInput(reader);
				
				String curTag = "";
				String curNameAttr = "";
				
				// START_TAG records the lowercased tag name and the uppercased value of the first
				// attribute, whatever that attribute is called. TEXT is applied only under
				// "property" and only when its trimmed text is not empty. For example, <property
				// name="native_tab_count"> 4 </property> sets Conf.tabNum to 4.
				for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						curTag = xmlPullParser.getName().trim().toLowerCase();
						
						curNameAttr = "";
						if (xmlPullParser.getAttributeCount() > 0) {
							curNameAttr = xmlPullParser.getAttributeValue(0).trim().toUpperCase();
						}
						
						break;
					case XmlPullParser.TEXT:
						// Values are lowercased for the boolean and number checks; URL, position,
						// id and user-agent entries read the raw text again so their case is kept.
						String value = xmlPullParser.getText().trim().toLowerCase();
	
						// curTag is not cleared at END_TAG, so it is this empty check that skips
						// the whitespace text between elements.
						if (value.length() == 0 || !curTag.equals("property")) {
							break;
						}
						
						if (curNameAttr.equals("NATIVE_TAB_BAR")) {
							if (value.equals("true")) {
								Conf.isTabBar = true;
							} else {
								Conf.isTabBar = false;
							}
						} else if (curNameAttr.equals("NATIVE_TAB_COUNT")) {
							try {
								// A count that is not a number leaves Conf.tabNum unchanged.
								Conf.tabNum = Integer.parseInt(value);
							} catch(Exception e) {
							}
						} else if (curNameAttr.equals("NATIVE_TAB_URL1")) {
							// NATIVE_TAB_URL1 to URL5 fill tabUrl[0] to [4].
							Conf.tabUrl[0] = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_TAB_URL2")) {
							Conf.tabUrl[1] = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_TAB_URL3")) {
							Conf.tabUrl[2] = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_TAB_URL4")) {
							Conf.tabUrl[3] = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_TAB_URL5")) {
							Conf.tabUrl[4] = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_TAB_DEFAULT_URL")) {
							Conf.tabDefaultUrl = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_TAB_POSITION")) {
							Conf.tabPosition = xmlPullParser.getText().trim().toLowerCase();
						} else if (curNameAttr.equals("NATIVE_TAB_HEIGHT")) {
							try {
								Conf.tabHeight = Integer.parseInt(value);
							} catch(Exception e) {
							}
						} else if (curNameAttr.equals("NATIVE_TAB_TAP_RELOAD")) {
							if (value.equals("false")) {
								Conf.isTabTapReload = false;
							} else {
								Conf.isTabTapReload = true;
							}
						} else if (curNameAttr.equals("NATIVE_TAB_AUTO_RELOAD1")) {
							if (value.equals("true")) {
								Conf.tabReload[0] = true;
							}
						} else if (curNameAttr.equals("NATIVE_TAB_AUTO_RELOAD2")) {
							if (value.equals("true")) {
								Conf.tabReload[1] = true;
							}
						} else if (curNameAttr.equals("NATIVE_TAB_AUTO_RELOAD3")) {
							if (value.equals("true")) {
								Conf.tabReload[2] = true;
							}
						} else if (curNameAttr.equals("NATIVE_TAB_AUTO_RELOAD4")) {
							if (value.equals("true")) {
								Conf.tabReload[3] = true;
							}
						} else if (curNameAttr.equals("NATIVE_TAB_AUTO_RELOAD5")) {
							if (value.equals("true")) {
								Conf.tabReload[4] = true;
							}
						} else if (curNameAttr.equals("STATUS_BAR")) {
							// STATUS_BAR true means the status bar is shown, so fullscreen is the
							// inverse of the value.
							if (value.equals("true")) {
								Conf.IS_FULL_SCREEN = false;
							} else {
								Conf.IS_FULL_SCREEN = true;
							}
						} else if (curNameAttr.equals("SCREEN_ORIENTATION_PORTRAIT")) {
							if (value.equals("true")) {
								Conf.IS_ORIENTATION_PORTRAIT = true;
							} else {
								Conf.IS_ORIENTATION_PORTRAIT = false;
							}
						} else if (curNameAttr.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
							if (value.equals("true")) {
								Conf.IS_ORIENTATION_LANDSCAPE = true;
							} else {
								Conf.IS_ORIENTATION_LANDSCAPE = false;
							}
						} else if (curNameAttr.equals("GOOGLE_ANALYTICS_TRACKING")) {
							if (value.equals("true")) {
								isGaTracking = true;
							} else {
								isGaTracking = false;
							}
						} else if (curNameAttr.equals("GOOGLE_ANALYTICS_TRACKING_ID")) {
							gaTrackingId = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("GOOGLE_ANALYTICS_DISPATCH_PERIOD")) {
							try {
								int tmpInt = Integer.parseInt(value.trim());
								if (tmpInt > 0) {
									gaDispatchPeriod = tmpInt;
								}
							} catch(Exception e) {
							}
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU")) {
							if (value.equals("true")) {
								Conf.isSlideMenu = true;
							} else {
								Conf.isSlideMenu = false;
							}
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_DEFAULT_RESET")) {
							if (value.equals("true")) {
								Conf.isSlideMenuDefaultReset = true;
							} else {
								Conf.isSlideMenuDefaultReset = false;
							}
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_POSITION")) {
							Conf.slideMenuPosition = xmlPullParser.getText().trim().toLowerCase();
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_WIDTH")) {
							try {
								Conf.slideMenuWidth = Integer.parseInt(value);
							} catch(Exception e) {
							}
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_HEIGHT")) {
							try {
								Conf.slideMenuHeight = Integer.parseInt(value);
							} catch(Exception e) {
							}
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_DEFAULT_COUNT")) {
							try {
								slideMenuDefaultCount = Integer.parseInt(value);
							} catch(Exception e) {
							}
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_DEFAULT_IMAGES")) {
							slideMenuDefaultImages = xmlPullParser.getText().trim();
						} else if (curNameAttr.equals("NATIVE_SLIDE_MENU_DEFAULT_URLS")) {
							slideMenuDefaultUrls = xmlPullParser.getText().trim();
							
                        } else if (curNameAttr.equals("WEBVIEW_USER_AGENT")) {
                            Conf.WEBVIEW_USER_AGENT = xmlPullParser.getText().trim();
                        } else if (curNameAttr.equals("WEBVIEW_HARDWARE_BACK_BUTTON")) {
                        	// Only the literal "false" turns off the hardware back button; any
                        	// other text keeps it on.
                        	if(value.equals("false")){
                        		Conf.isHardwareBack = false;
                        	}else{
                        		Conf.isHardwareBack = true;
                        	}
                        	_sys.log("isHardwareBack " + Conf.isHardwareBack);
						}
						
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If the FileReader could not be opened, reader is null and the close throws,
				// which is swallowed.
				try {
					reader.close();
				} catch (Exception e) { }
			}
		}
		
		//アプリモード
		if (Conf.isTabBar) {
			// Tab mode always forces portrait and turns off the slide menu, whatever the XML says.
			Conf.APP_MODE = "tab";
			Conf.IS_ORIENTATION_PORTRAIT = true;
			Conf.IS_ORIENTATION_LANDSCAPE = false;
			Conf.isSlideMenu = false;
		} else {
			Conf.APP_MODE = "demo";
		}
		
		// The user's saved menu list wins; the defaults from the config are used only when nothing
		// was saved.
		if(Conf.isSlideMenu){
			String tmp = CommonLib.loadPreferences(this, "slideMenuInfo");
			if(tmp != null && tmp.length() > 0){
				try{
					Conf.slideMenuInfo = new JSONArray(tmp);
				}catch(Exception e){}
			}
			boolean isSaveSlideMenuInfo = true;
			if(Conf.slideMenuInfo == null || Conf.slideMenuInfo.length() < 1){
				isSaveSlideMenuInfo = false;
				Conf.slideMenuInfo = new JSONArray();
			}
			
			try{
				JSONObject obj;
				// Builds one default entry per index below the configured count, skipping indexes
				// beyond either comma list. Count 3 with images "a,b" and urls "x,y,z" gives two
				// entries.
				String[] images = slideMenuDefaultImages.split(",");
				String[] urls = slideMenuDefaultUrls.split(",");
				
				for (int i = 0; i < slideMenuDefaultCount; i++) {
					if(images.length <= i || urls.length <= i){
						continue;
					}
					obj = new JSONObject();
					obj.put("image", images[i]);
					obj.put("url", urls[i]);
					
					Conf.slideMenuInfoOrg.put(obj);
					if(!isSaveSlideMenuInfo){
						Conf.slideMenuInfo.put(obj);
					}
				}
				// With no saved list, the defaults become the saved list as well.
				if(!isSaveSlideMenuInfo){
					CommonLib.savePreferences(this, "slideMenuInfo", Conf.slideMenuInfoOrg.toString());
				}
			}catch(Exception e){
				_sys.log(e.toString());
			}
			
			String version = CommonLib.loadPreferences(_self, "contents_version");
			_sys.log("load version 5 : " + version);
			// When reset is on and the content version differs from the one recorded last time,
			// the user's list is replaced by the defaults. No version recorded yet means no reset.
			// The current version is always recorded afterwards, so a reset happens once per
			// content version.
			if(Conf.isSlideMenuDefaultReset){
				try{
					String tmp2 = CommonLib.loadPreferences(_self, "slideMenuDefaultResetVersion");
					if(tmp2 != null && tmp2.length() > 0 && !tmp2.equals(version)){
						_sys.log(">>>>>>>>SlideMenuDefaultReset!!!");
						Conf.slideMenuInfo = new JSONArray(Conf.slideMenuInfoOrg.toString());
						CommonLib.savePreferences(this, "slideMenuInfo", Conf.slideMenuInfoOrg.toString());
					}
				}catch(Exception e){
					_sys.log(e.toString());
				}
			}
			CommonLib.savePreferences(this, "slideMenuDefaultResetVersion", version);
		}
		
		// Toggles the fullscreen flag and sets statusBarH to match, then reads metrics again
		// because the usable height has changed.
		if (Conf.IS_FULL_SCREEN) {
			//全画面
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			_sys.statusBarH = 0.0f;
		} else {
			//通常画面
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			_sys.statusBarH = _sys.statusBarHSave;
		}
		
		//再取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_sys.initDisplayMetrics(metrics);
		
		// clearGA ran at the start, so tracking stays off unless this load enables it.
		if (isGaTracking) {
			_sys.initGA(gaTrackingId, gaDispatchPeriod);
		}
		
		//Orientation (両方trueの場合は端末の設定に従う)
		if (Conf.IS_ORIENTATION_PORTRAIT && Conf.IS_ORIENTATION_LANDSCAPE) {
			// Both orientations on lets the device decide, landscape alone locks landscape, and
			// every other case, including both off, locks portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (Conf.IS_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void showDownloadError() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_downloadErrorBase.setVisibility(View.VISIBLE);
				// Raises the retry panel above the other root children before it shows.
				_rootLayout.bringChildToFront(_downloadErrorBase);
			}
		});
	}
	
	public void showErrorDialog(String title, String message) {
		// The flag is set on the calling thread before posting, so calls from other threads during
		// the post are dropped as well.
		if (!_isShowError) {
			_isShowError = true;
			
			final String final_title = title;
			final String final_message = message;
			
			_handler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_self);
					alertDialogBuilder.setTitle(final_title);
					alertDialogBuilder.setMessage(final_message);
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							_isShowError = false;
						}
					});
					alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_isShowError = false;
						}
					});
					alertDialogBuilder.show();
				}
			});
		}
	}
    
    /**
     * Handles results from the web view, AR, debug picker and purchase flows, matched on the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == REQUEST_CODE_WEB_VIEW){
        	//demo
        	if(Conf.APP_MODE.equals("demo")){
        		// In demo mode, closing the web view activity also closes this one.
        		finish();
        	}
		}else if(requestCode == REQUEST_CODE_AR){
			// The AR file path stays "" when the result has no extras; the waiting tab gets it
			// either way.
			String filePath = "";
			try{
				filePath = intent.getExtras().getString("filePath");
			}catch(Exception e){}
			try{
				_arWeb.arplSuccess(filePath);
				_arWeb = null;
			}catch(Exception e){}
		}else if(requestCode == REQUEST_CODE_DEBUG){
			// Picking a project clears the stored version, so the next download counts as a first
			// install, deletes the old content folder, shows the debug buttons and reruns the
			// whole setup. Cancelling the picker closes the app.
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = intent.getExtras();
				_debugSelectId = extras.getString("projectId");
				_debugSelectName = extras.getString("projectName");

				CommonLib.savePreferences(_self, "contents_version", "");
				
				//Old debug folder delete
				try {
					File dir = new File(_self.getFilesDir().toString() + "/contents/web/");
					CommonLib.deleteFile(dir);
				} catch (Exception e) {
					_sys.log(e.getMessage());
				}
				//戻るボタンを表示
				_backProjectsBase.setVisibility(View.VISIBLE);
				
				//initMain
				loadConfig();
				initMain();
				initLoad();
			}else{
				_sys.log("cancel");
				finish();
			}
        }else if(requestCode == REQUEST_CODE_PURCHASE){
   			// A purchase succeeds only with RESULT_OK, response code 0 and purchase data present.
   			// The token is stored under the order id so that finishPurchase can consume it later.
   			_sys.log(">>>REQUEST_CODE_PURCHASE");
        	
       		int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
       		String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
       		
       		if ((resultCode == Activity.RESULT_OK) && responseCode == 0 && purchaseData != null) {
	            try {
	            	JSONObject jo = new JSONObject(purchaseData);
	                //sku/商品ID
	            	String productId = jo.getString("productId");
	            	String purchaseId = jo.getString("orderId");
            		String receipt = jo.getString("purchaseToken");
            		
            		JSONObject result = new JSONObject();
            		result.put("productId", productId);
            		result.put("isRestore", false);
            		result.put("purchaseId", purchaseId);
            		result.put("receipt", receipt);
            		result.put("os", "android");
            		
           			_purchaseTokenMap.put(purchaseId, receipt);
           			
           			// _purchaseCallWeb is cleared after every reply, so each purchase gets exactly
           			// one callback.
           			if(_purchaseCallWeb != null){
           				String script = "javascript:applican.purchase._makePurchaseSuccess(" + result.toString() + ");";
           				_purchaseCallWeb.sendResponse(script);
           				_purchaseCallWeb = null;
           			}
	             } catch (JSONException e) {
	                 _sys.log("Failed to parse purchase data.");
	                 e.printStackTrace();
	                 
		 			if(_purchaseCallWeb != null){
		 				String message = WebActivity.esc(e.toString());
		 				String script = "javascript:applican.purchase._makePurchaseError({code:0,message:'"+message+"'});";
		 				_purchaseCallWeb.sendResponse(script);
		 				_purchaseCallWeb = null;
					}
	             }
       		}else{
       			// A result code of 0 (RESULT_CANCELED) is reported as code 4 CANCELED; any other
       			// failure reports the billing response code as its message.
       			_sys.log(">>>>>>>cancel");
       			
       			//意図的にキャンセル
       			if(resultCode == 0){
       				//user canceled
       	 			if(_purchaseCallWeb != null){
       	 				String script = "javascript:applican.purchase._makePurchaseError({code:4,message:'CANCELED'});";
       	 				_purchaseCallWeb.sendResponse(script);
       	 				_purchaseCallWeb = null;
       				}
       			}else{
       				//error
       	 			if(_purchaseCallWeb != null){
       	 				String message = WebActivity.esc("RESPONSE_CODE:" + responseCode);
       	 				String script = "javascript:applican.purchase._makePurchaseError({code:0,message:'"+message+"'});";
       	 				_purchaseCallWeb.sendResponse(script);
       	 				_purchaseCallWeb = null;
       				}
       			}
       		}
        }
    }
	
	private String _debugSelectId;
	private String _debugSelectName;
	
    
    /**
     * The full-screen image covers the root layout, and its touch listener returns true, so
     * touches never reach the views below until hidePfSplash removes it.
     */
    public void showPfSplash(Bitmap img){
    	try{
    		_imgPfSplash = new ImageView(this);
    		_imgPfSplash.setImageBitmap(img);
    		_imgPfSplash.setScaleType(ScaleType.CENTER_CROP);
    		_imgPfSplash.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	return true;
			    }
			});
    		_rootLayout.addView(_imgPfSplash, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	}catch(Exception e){}
    }
    
    public void hidePfSplash(){
    	try{
    		_rootLayout.removeView(_imgPfSplash);
    		_imgPfSplash = null;
    	}catch(Exception e){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Adds a "Version" menu item that opens VersionActivity.
    	menu.add(0, MENU_ID_MENU1, 0, "Version");
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_MENU1:
            	Intent intent1 = new Intent(_self, VersionActivity.class);
                startActivity(intent1);
            	break;
	        }
	        return super.onOptionsItemSelected(item);
	}
    
    /**
     * Switches to a tab and opens the URL there.
     */
    public void openTab(int tab, String url){
    	openTab(tab, url, false);
    }
    
    /**
     * tab is one-based and is ignored outside tab mode or outside 1 to tabNum. The URL is loaded
     * unless isMoveOnly is set, the URL starts with "?", or its "?" directly follows the last "/".
     * So "dir/?a=1" only switches tabs, while "page.html?a=1" and a URL with no "?" are loaded.
     */
    public void openTab(int tab, String url, boolean isMoveOnly){
    	try{
	    	if(Conf.APP_MODE.equals("tab") && tab >= 1 && tab <= Conf.tabNum){
		    	tabSelect(tab - 1);
		    	if(!isMoveOnly){
		    		int last_slash = url.lastIndexOf("/");
		    		int question_mark = url.indexOf("?");
		    		if(question_mark != 0 && last_slash + 1 != question_mark){ //パラメータはここでは読み込まない
		    			WebActivity web = getTabActivity(tab-1);
		                web.openUrl(url);
		    		}
		    	}
	    	}
    	}catch(Exception e){}
    }
    
    /**
     * tab is one-based. A count of 0 or less hides the badge, and anything above 99 shows 99. An
     * out-of-range tab throws and is only logged.
     */
    public void setBadge(int tab, int num){
    	_sys.log(">>setBadge " + tab + ", " + num);
    	try{
	    	ImageView badgeBg = _tabBadgeBgArr.get(tab - 1);
	    	TextView badgeNum = _tabBadgeNumArr.get(tab - 1);
	    	
	    	if(num <= 0){
	    		badgeBg.setVisibility(View.GONE);
	    		badgeNum.setVisibility(View.GONE);
	    	}else{
				if(num > 99){
					num = 99;
				}
				badgeBg.setVisibility(View.VISIBLE);
	    		badgeNum.setVisibility(View.VISIBLE);
				badgeNum.setText("" + num);
	    	}
    	}catch(Exception e){
    		_sys.log(e.toString());
    	}
    }
    
    /**
     * Only applies with the tab bar enabled. Icons and badge backgrounds are reloaded from the
     * given folder under contents/web, and the folder is saved for initMain only if every file
     * loaded.
     */
    public void changeTabImage(String folder){
    	if (Conf.isTabBar) {
	    	boolean isSuccess = true;
			//sizeの設定
			int tabH = _sys.v2r(Conf.tabHeight);
			int tabW = _sys.v2r(320 / Conf.tabNum);
			
			for (int i = 0; i < Conf.tabNum; i++) {
				Bitmap icon_off = null;
				Bitmap icon_on = null;
				try {
					File srcFile = new File(_self.getFilesDir().toString() + "/contents/web/" + folder + "/tab_btn_" + (i+1) + "_off.png");
					FileInputStream fis = new FileInputStream(srcFile);
					icon_off = BitmapFactory.decodeStream(fis);
					fis.close();
					
					srcFile = new File(_self.getFilesDir().toString() + "/contents/web/" + folder + "/tab_btn_" + (i+1) + "_on.png");
					fis = new FileInputStream(srcFile);
					icon_on = BitmapFactory.decodeStream(fis);
					fis.close();
					
					CustomTabContentView tab = _tabArr.get(i);
					tab.setTabImage(this, icon_off, icon_on);
					tab.setSize(tabW, tabH);
				} catch (Exception e) {
					_sys.log(">>>>>>>>>>>>>>>" + e.toString());
					isSuccess = false;
				}

				// tab (badge_base, badge_bg, badge_num)
				try {
					File srcFile = new File(_self.getFilesDir().toString() + "/contents/web/" + folder + "/tab_badge_bg.png");
					FileInputStream fis = new FileInputStream(srcFile);
					Bitmap badgeBgBitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					
					ImageView badgeBg = _tabBadgeBgArr.get(i);
					badgeBg.setImageBitmap(badgeBgBitmap);
				} catch (Exception e) {
					_sys.log(">>>>>>>>>>>>>>>" + e.toString());
					isSuccess = false;
				}
			}
	
			TabWidget tabs = (TabWidget)findViewById(android.R.id.tabs);
			int tab_count = tabs.getChildCount();
			for (int i = 0; i < tab_count; i++) {
				// Tab heights are reapplied directly on the indicator layout params after the
				// images change.
				tabs.getChildTabViewAt(i).getLayoutParams().height = tabH;
			}
			
			if (isSuccess) {
				CommonLib.savePreferences(this, "tab_folder_name", folder);
			}
    	}
    }

    
    //loadBGM
    public int loadBGM(JSONArray list, URL baseUrl) {
    	// Each list entry is {track, src}. It returns 0 on success. ILLEGAL_TRACK stops at the
    	// first track outside 0 to 3 and keeps the entries loaded before it. Any exception returns
    	// INVALID_DATA, and the player that was being built is released.
    	int res = 0;
    	if (_bgmTrack == null) {
    		_bgmTrack = new HashMap<String, MediaPlayer>();
    	}
    	MediaPlayer mp = null;
    	try {
	    	JSONObject dic;
    		int track;
    		String trackId;
	    	
	    	String src;
	    	int cnt = list.length();
	    	
	    	for (int i=0; i<cnt; i++) {
	    		dic = list.getJSONObject(i);
	    		track = dic.getInt("track");
	    		
	    		//Invalid Track
	    		if (track < 0 || track > 3) {
	    			return GameSoundError.ILLEGAL_TRACK;
	    		}
		    	
				//track exists=remove
				trackId = "track" + track;
				// A track that is loaded again first has its old player stopped and released, so
				// each key owns at most one player.
				try {
					MediaPlayer tmpMp = _bgmTrack.get(trackId);
					if (tmpMp != null) {
						tmpMp.stop();
						tmpMp.reset();
						tmpMp.release();
						_bgmTrack.remove(trackId);
					}
				} catch(Exception e) {
				}
				
	    		src = dic.getString("src");
	    		
	    		String path = "";
	    		if (!src.startsWith("http")) {
	    			URL newURL = new URL(baseUrl, src);
	    			src = newURL.toString();
	    			path = newURL.getPath();
	    		}
	    		_sys.log(src);
	    		
	    		mp = new MediaPlayer();
	    		// Local audio is passed by file descriptor from the resolved path; the stream may
	    		// be closed once setDataSource has returned.
	    		if (!src.startsWith("http")) {
	        		FileInputStream fis = new FileInputStream(new File(path));
	        		try {
	        			mp.setDataSource(fis.getFD());
	        		} finally {
	        			fis.close();
	        		}
	    		} else {
	    			mp.setDataSource(src);
	    		}
	    		// prepare is synchronous, so a network source blocks the calling thread until it
	    		// is ready or fails.
	    		mp.prepare();
	    		if (mp != null) {
	    			_bgmTrack.put(trackId, mp);
	    		} else {
	    			return GameSoundError.INVALID_DATA;
	    		}
	    	}
    	} catch(Exception e) {
    		_sys.log(e.toString());
    		if (mp != null && !_bgmTrack.containsValue(mp)) {
    			mp.release();
    		}
    		return GameSoundError.INVALID_DATA;
    	}
    	return res;
    }

    //loadSE
    public int loadSE(JSONArray list, URL baseUrl) {
    	// Loads up to 12 sound effects and blocks until they finish. It returns 0 on success, 1 if
    	// any load reported an error, ILLEGAL_TRACK for a track outside 0 to 11, and INVALID_DATA
    	// on any exception.
    	int res = 0;
    	
		if (_seSoundPool == null) {
			// One pool with at most 12 simultaneous streams on the music stream, created lazily
			// and kept until releaseAllSE or onDestroy.
			_seSoundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
			
			_seSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					if (status == 0) {
						_sys.log("LoadComplete " + sampleId + "," + status);
					} else {
						_sys.log("LoadError " + sampleId + "," + status);
						_seLoadError++;
					}
					// Every completion, failed or not, lowers the pending count; failures also
					// raise the error count that loadSE checks.
					_seLoadCount--;
				}
			});
		}
		if (_seTrack == null) {
			_seTrack = new HashMap<String, Integer>();
		}
		
    	try {
	    	JSONObject dic;
    		int track;
    		String trackId;
	    	
	    	String src;
	    	int cnt = list.length();
	    	
			// The counters are reset for this batch before any load starts, so the callback counts
			// down from the number of entries.
			_seLoadCount = cnt;
			_seLoadError = 0;
			
	    	for (int i=0; i<cnt; i++) {
	    		dic = list.getJSONObject(i);
	    		track = dic.getInt("track");
	    		
	    		//Invalid Track
	    		if (track < 0 || track > 11) {
	    			return GameSoundError.ILLEGAL_TRACK;
	    		}
		    	
				//track exists=remove
	    		trackId = "track" + track;
				// Reloading a track unloads the previous sound first, so the pool does not keep
				// stale samples.
				try {
					Integer tmpSe = _seTrack.get(trackId);
					if (tmpSe != null) {
						int sound_id = tmpSe.intValue();
						_seSoundPool.unload(sound_id);
						_seTrack.remove(trackId);
					}
				} catch(Exception e) {
				}
				
	    		src = dic.getString("src");
	    		
	    		if (!src.startsWith("http")) {
	    			URL newURL = new URL(baseUrl, src);
	    			src = newURL.toString();
	    		}
	    		
	    		if (src.startsWith("file:")) {
	    			src = src.replaceAll("file://", "");
	    			src = src.replaceAll("file:", "");
	    		}
	    		int sound_id = _seSoundPool.load(src, 1);
	    		_seTrack.put(trackId, sound_id);
	    		
	    		// A new load resets the track to full volume and marks it as not yet played.
	    		_seVolume[track] = 1.0f;
	    		_seStreamId[track] = -1;
	    	}
	    	
	    	// Polls every 50 ms, at most 2000 times (about 100 s), and stops early on the first
	    	// error or once every load has completed.
	    	for (int i = 0; i < 2000; i++) {
	    		try { Thread.sleep(50); } catch(Exception e) {}
	    		if (_seLoadError > 0) {
	    			res = 1;
	    			break;
	    		}
	    		if (_seLoadCount <= 0) {
	    			break;
	    		}
	    	}
	    	
	    	if (res == 0) {
	    		if (_seLoadError > 0) {
	    			res = 1;
	    		}
	    	}
    	} catch(Exception e) {
    		_sys.log(e.toString());
    		return GameSoundError.INVALID_DATA;
    	}
    	
    	return res;
    }
    
    //gameSoundFunc
    public void gameSoundFunc(String method, JSONObject options) {
    	// Runs a BGM or SE command named by method for options.track. Volumes arrive as 0 to 100
    	// and map to 0 to 1, so 50 becomes 0.5. Any failure, such as a missing key or a map not
    	// created yet, is logged and ignored.
    	String trackId;
    	
		try {
			if (method.equals("playBGM")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				boolean loopFlg = options.getBoolean("loop");
				MediaPlayer tmpMp = _bgmTrack.get(trackId);
				if (tmpMp != null) {
					tmpMp.setLooping(loopFlg);
					tmpMp.start();
				}
			} else if (method.equals("stopBGM")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				MediaPlayer tmpMp = _bgmTrack.get(trackId);
				if (tmpMp != null) {
					if (tmpMp.isPlaying()) {
						tmpMp.pause();
					}
					// Stop is a pause plus a rewind, so the player stays prepared and playBGM can
					// start it again.
					tmpMp.seekTo(0);
				}
			} else if (method.equals("pauseBGM")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				MediaPlayer tmpMp = _bgmTrack.get(trackId);
				if (tmpMp != null) {
					if (tmpMp.isPlaying()) {
						tmpMp.pause();
					}
				}
			} else if (method.equals("setBGMVolume")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				float volume = options.getInt("volume") / 100.0f;
				MediaPlayer tmpMp = _bgmTrack.get(trackId);
				if (tmpMp != null) {
					tmpMp.setVolume(volume, volume);
				}
			} else if (method.equals("stopAllBGM")) {
				Set<String> keys = _bgmTrack.keySet();
		    	Iterator<String> it = keys.iterator();
		    	while (it.hasNext()) {
					try {
						String key = it.next();
						MediaPlayer tmpMp = _bgmTrack.get(key);
						if (tmpMp != null) {
							if (tmpMp.isPlaying()) {
								tmpMp.pause();
							}
							tmpMp.seekTo(0);
						}
					} catch(Exception e) {
					}
		    	}
				// Clears the resume flags so onResume will not restart tracks that were stopped on
				// purpose.
				for (int i = 0; i < 4; i++) {
			    	_bgmPaused[i] = false;
				}
			} else if (method.equals("releaseAllBGM")) {
				Set<String> keys = _bgmTrack.keySet();
		    	Iterator<String> it = keys.iterator();
		    	while (it.hasNext()) {
					try {
						String key = it.next();
						MediaPlayer tmpMp = _bgmTrack.get(key);
						if (tmpMp != null) {
							if (tmpMp.isPlaying()) {
								tmpMp.stop();
							}
							tmpMp.reset();
							tmpMp.release();
						}
					} catch(Exception e) {
						_sys.log(e.toString());
					}
		    	}
		    	// After releaseAll the map is empty, so BGM must be loaded again before any play.
		    	_bgmTrack.clear();
				for (int i = 0; i < 4; i++) {
			    	_bgmPaused[i] = false;
				}
			} else if (method.equals("playSE")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				Integer tmpSe = _seTrack.get(trackId);
				if (tmpSe != null) {
					// The stream id of this play is kept per track so stopSE and setSEVolume act
					// on its most recent sound.
					_seStreamId[track] = _seSoundPool.play(tmpSe, _seVolume[track], _seVolume[track], 0, 0, 1.0f);
				}
			} else if (method.equals("stopSE")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				Integer tmpSe = _seTrack.get(trackId);
				if (tmpSe != null) {
					_seSoundPool.stop(_seStreamId[track]);
				}
			} else if (method.equals("setSEVolume")) {
				int track = options.getInt("track");
				trackId = "track" + track;
				// The volume is stored for future plays and also applied to the track's current
				// stream.
				float volume = options.getInt("volume") / 100.0f;
				_seVolume[track] = volume;
				Integer tmpSe = _seTrack.get(trackId);
				if (tmpSe != null) {
					_seSoundPool.setVolume(_seStreamId[track], volume, volume);
				}
			} else if (method.equals("stopAllSE")) {
				int cnt = _seStreamId.length;
				for (int i=0; i<cnt; i++) {
					_seSoundPool.stop(_seStreamId[i]);
				}
			} else if (method.equals("releaseAllSE")) {
				int cnt = _seStreamId.length;
				for (int i=0; i<cnt; i++) {
					_seSoundPool.stop(_seStreamId[i]);
				}
				Set<String> keys = _seTrack.keySet();
		    	Iterator<String> it = keys.iterator();
		    	while (it.hasNext()) {
					try {
						String key = it.next();
						Integer tmpSe = _seTrack.get(key);
						if (tmpSe != null) {
							_seSoundPool.unload(tmpSe);
						}
					} catch(Exception e) {
					}
		    	}
		    	_seTrack.clear();
		    	// With the pool released, the next loadSE builds a new pool and listener.
		    	_seSoundPool.release();
		    	_seSoundPool = null;
			}
		} catch(Exception e) {
			_sys.log(e.toString());
			return;
		}
    }

    
    //AR -----
    public void showAR(String contents_id, String uid, double lat, double lon, WebActivity web) {
    	// Remembers the calling tab so onActivityResult can pass it the AR result.
    	_arWeb = web;
    	Intent intent = new Intent(_self, ARViewerActivity.class);
    	intent.putExtra("contentsId", contents_id);
    	intent.putExtra("uid", uid);
    	intent.putExtra("latitude", lat);
    	intent.putExtra("longitude", lon);
    	startActivityForResult(intent, REQUEST_CODE_AR);
    }
    
    public void receivedPopinfoId(String popinfoId){
    	// Forwards the id to the currently shown tab.
    	WebActivity web = (WebActivity)getCurrentActivity(); 
    	if(web != null){
    		web.receivedPopinfoId(popinfoId);
    	}
    }
    
    //Purchase 
    public void purchaseExec(String method, JSONObject options, int callbackId, WebActivity web){
    	// Billing calls are blocking IPC, so each request runs on its own thread and answers
    	// through web.sendResponse.
    	new PurchaseThread(method, options, callbackId, web).start();
    }
    
    /**
     * Codes sent to the page in the code field of purchase error callbacks.
     */
    private class PurchaseError{
    	public static final int UNKNOWN_ERROR = 0;
    	public static final int INVALID_ARGUMENT = 1;
    	public static final int BUSY = 2;
    	public static final int NOT_SUPPORTED = 3;
    	public static final int CANCELED = 4;//キャンセルされた場合
    	public static final int ALREADY_OWNED = 5;//既に購入済みの場合
    	public static final int NOT_OWNED = 6;
    }
    /**
     * Maps order id to purchase token; filled by purchases and restores, and emptied entry by
     * entry as finishPurchase consumes them.
     */
    HashMap<String, String> _purchaseTokenMap = new HashMap<String, String>();
	/**
	 * The tab that started the pending buy flow; onActivityResult replies to it and clears it.
	 */
	WebActivity _purchaseCallWeb = null;
    public class PurchaseThread extends Thread{
    	String method;
    	JSONObject options;
		int callbackId;
    	WebActivity web;
    	
    	public PurchaseThread(String method, JSONObject options, int callbackId, WebActivity web){
    		super();
    		this.method = method;
    		this.options = options;
    		this.callbackId = callbackId;
    		this.web = web;
    	}
    	  
    	@Override
    	public void run() {
    		// Every branch ends in a javascript callback string, and the JSON results are inserted
    		// into it as literals.
    		_sys.log(">>>>>"+method);
    		if(method.equals("getProducts")){
    			try{
					JSONArray productIds = options.getJSONArray("productIds");
					String productType = options.getString("productType");

					ArrayList<String> skuList = new ArrayList<String> ();
			        int len = productIds.length();
					for(int i = 0; i < len; i++){
						String productId = productIds.getString(i);
						skuList.add(productId);
					}
			        Bundle querySkus = new Bundle();
			        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					
			        // Asks for details of the listed ids with billing API version 3. A nonzero
			        // response is still reported as success with an empty array.
			        Bundle skuDetails = mService.getSkuDetails(3, MainActivity.this.getPackageName(), productType, querySkus);
					
			        int response = skuDetails.getInt("RESPONSE_CODE");
			        JSONArray output = new JSONArray();
			        if (response == 0) {
			            ArrayList<String> responseList
			               = skuDetails.getStringArrayList("DETAILS_LIST");
		
			            for (String thisResponse : responseList) {
			                JSONObject object = new JSONObject(thisResponse);
			                String productId = object.getString("productId");
			                String price = object.getString("price");
			                String name = object.getString("title");
			                String description = object.getString("description");
			                
			                _sys.log("productId " + productId + ", price " + price + ">>" + object.toString());
		
				    		JSONObject dic = new JSONObject();
				    		dic.put("productId", productId);
				    		dic.put("price", price);
				    		dic.put("name", name);
				    		dic.put("description", description);
				    		dic.put("os", "android");
				    		
			            	output.put(dic);
			            }
			        }
			        
    				String script = "javascript:applican.purchase._getProductsSuccess("+output.toString()+");";
    		        web.sendResponse(script);
    			} catch(Exception e) {
    				_sys.log(e.toString());
    				
    				String script = "javascript:applican.purchase._getProductsError({code:"+PurchaseError.UNKNOWN_ERROR+",message:'"+WebActivity.esc(e.toString())+"'});";
    		        web.sendResponse(script);
    			}
    		}else if(method.equals("makePurchase")){
    			try{
					String productId = options.getString("productId");
					String productType = options.getString("productType");

					// The payload is a fixed string. Response 0 opens the buy flow, whose result
					// arrives in onActivityResult under REQUEST_CODE_PURCHASE; 7 is reported as
					// ALREADY_OWNED; other codes become a readable message under UNKNOWN_ERROR.
					Bundle buyIntentBundle = mService.getBuyIntent(3, MainActivity.this.getPackageName(), productId, productType, "developerPayload");

					int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
					
					if (responseCode == 0) {

						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						_purchaseCallWeb = web;
						startIntentSenderForResult(pendingIntent.getIntentSender(),
								REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
					}else if(responseCode == 7){
	    				//already purchased
	    				String script = "javascript:applican.purchase._makePurchaseError({code:"+PurchaseError.ALREADY_OWNED+",message:'ALREADY_OWNED'});";
	    				web.sendResponse(script);
	    			}else{
	    				String message = "CODE:"+responseCode;
	    				if(responseCode == 3){
	    					message = "UNAVAILABLE";
	    				}else if(responseCode == 4){
	    					message = "ITEM_UNAVAILABLE";
	    				}else if(responseCode == 5){
	    					message = "DEVELOPER_ERROR";
	    				}else if(responseCode == 6){
	    					message = "ERROR";
	    				}else if(responseCode == 8){
	    					message = "ITEM_NOT_OWNED";
	    				}
	    				
	    				String script = "javascript:applican.purchase._makePurchaseError({code:"+PurchaseError.UNKNOWN_ERROR+",message:'"+message+"'});";
	    		        web.sendResponse(script);
	    			}
    			} catch(Exception e) {
    				_sys.log(e.toString());
    				
    				String script = "javascript:applican.purchase._makePurchaseError({code:"+PurchaseError.UNKNOWN_ERROR+",message:'"+WebActivity.esc(e.toString())+"'});";
    		        web.sendResponse(script);
    			}
    		}else if(method.equals("finishPurchase")){
    			try{
					String purchaseId = options.getString("purchaseId");
    				
    				// The token must have been stored by a purchase or restore in this process; a
    				// missing token surfaces as an error from the consume call.
    				String token = _purchaseTokenMap.get(purchaseId);
		
					int response = mService.consumePurchase(3, getPackageName(), token);
					
					// Response 0 consumes the purchase and forgets its token; 8 is reported as
					// NOT_OWNED.
					if (response == 0) {
		                _purchaseTokenMap.remove(purchaseId);
		                
		                String script = "javascript:applican.purchase._finishPurchaseSuccess('"+purchaseId+"');";
				        web.sendResponse(script);
		            } else if (response == 8) {
		            	String script = "javascript:applican.purchase._finishPurchaseError({code:"+PurchaseError.NOT_OWNED+",message:'NOT_OWNED'});";
				        web.sendResponse(script);
		            } else {
		            	String script = "javascript:applican.purchase._finishPurchaseError({code:"+PurchaseError.UNKNOWN_ERROR+",message:'CODE:"+response+"'});";
				        web.sendResponse(script);
		            }
    			} catch(Exception e) {
    				_sys.log(e.toString());
    				
    				String script = "javascript:applican.purchase._finishPurchaseError({code:"+PurchaseError.UNKNOWN_ERROR+",message:'"+WebActivity.esc(e.toString())+"'});";
    		        web.sendResponse(script);
    			}
    		}else if(method.equals("restorePurchase")){
    			try{
					String productType = options.getString("productType");

					// A null continuation token asks for the first page of owned items only.
					Bundle ownedItems = mService.getPurchases(3, MainActivity.this.getPackageName(), productType, null);
	
		            int response = ownedItems.getInt("RESPONSE_CODE");
		            
		            _sys.log("response>>" + response);

		            JSONArray output = new JSONArray();
		            if (response == 0) {
		               ArrayList<String> ownedSkus =
		                  ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		               ArrayList<String>  purchaseDataList =
		                  ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		               ArrayList<String>  signatureList =
		                  ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

		               // Each owned item is reported with isRestore true, and its token is stored
		               // so restored items can be consumed through finishPurchase.
		               for (int i = 0; i < ownedSkus.size(); ++i) {
		                  String purchaseData = "";
		                  if(purchaseDataList != null){
		                	  purchaseData = purchaseDataList.get(i);
		                  }
		                  String s = "";
		                  if(signatureList != null){
		                	  s = signatureList.get(i);
		                  }
		                  String productId = ownedSkus.get(i);
		                  
	                	  JSONObject jo = new JSONObject(purchaseData);

	                	  _sys.log(">>" + productId);
	                	  
	                	  String purchaseId = jo.getString("orderId");
	              		  String receipt = jo.getString("purchaseToken");
	              		
	              		  JSONObject result = new JSONObject();
	              		  result.put("productId", jo.getString("productId"));
	              		  result.put("isRestore", true);
	              		  result.put("purchaseId", purchaseId);
	              		  result.put("receipt", receipt);
	              		  result.put("os", "android");
	              		  
	                	  output.put(result);
		               	
		               	  //finishに必要
	              		  _purchaseTokenMap.put(purchaseId, receipt);
		                 
		               }
		            } 

    				String script = "javascript:applican.purchase._restorePurchaseSuccess("+output.toString()+");";
    		        web.sendResponse(script);
    			} catch(Exception e) {
    				_sys.log(e.toString());
    				
    				String script = "javascript:applican.purchase._makePurchaseError({code:"+PurchaseError.UNKNOWN_ERROR+",message:'"+WebActivity.esc(e.toString())+"'});";
    		        web.sendResponse(script);
    			}
    		}
    	}
    }
     
    /**
     * Values returned to the page by loadBGM and loadSE; 0 means success.
     */
    private class GameSoundError {
    	public static final int INVALID_DATA = 1;
    	public static final int ILLEGAL_TRACK = 2;
    	public static final int NOW_LOADING = 3;
    	public static final int UNKNOWN_ERROR = 4;
    }
    
	/**
	 * Decides what to install and installs it. It either unpacks a bundled zip, or runs the Auth,
	 * Info and Download requests against Conf.ZIP_URL and hands the transfer to DownloadTask.
	 * Every exit path clears _isDownload, either through stopProgress or directly.
	 */
	class DownloadDemoBackGround extends Thread {
		/**
		 * Client for the Auth-protected Info request; the zip itself is fetched with
		 * HttpURLConnection in DownloadTask.
		 */
		private DefaultHttpClient objHttp;
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Runs only while the activity is in the foreground; the synchronized test-and-set
			// makes sure a single thread gets past this point at a time.
			if(!_isMainActive) return;
			synchronized (MainActivity.this) {
				if(_isDownload) return;
				_isDownload = true;
			}
			
			_handler.post(new Runnable() {
				@Override
				public void run() {
					_downloadErrorBase.setVisibility(View.GONE);
				}
			});

			//Download demo project
			session_id = null;
			// The first-install flag is recomputed from the stored version, so a version cleared
			// by the update dialog makes this run a first install.
			_downloadDemoFirst = true;
			String tmp = null;
			
			try { 
				tmp = CommonLib.loadPreferences(_self, "contents_version");
				_sys.log("load version 3 : " + tmp);
				if (tmp != null && tmp.length() > 0) {
					_downloadDemoFirst = false;
				}
			}
			catch(Exception e) {
			}			
			
			// With auto-update off and content already installed, nothing is fetched and the flag
			// is simply cleared.
			if (Conf.AUTO_UPDATE || _downloadDemoFirst) {
				
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_progressBar.setProgress(0);
					}
				});
				
				String outputDir = _self.getFilesDir().toString() + "/contents/";
				
				// The overlay is shown only for a first install; update checks run silently until
				// a download actually starts.
				if (_downloadDemoFirst) {
					startProgress(getResources().getString(R.string.LabelNowgettingthedata));
				}
				
				String sReturn = null;
				String sUrl = Conf.ZIP_URL;
				
				boolean isLoadLocalFirst = false;
				// The bundled zip is installed when its LOCAL_VERSION has not been recorded as
				// installed yet.
				if (Conf.LOAD_LOCAL) {
					String tmp2 = CommonLib.loadPreferences(_self, "loaded_local");
					_sys.log("loaded_local "+tmp2+", "+Conf.LOCAL_VERSION);
					
					if (tmp2 == null || tmp2 == "" || !tmp2.equals(Conf.LOCAL_VERSION)) {
						isLoadLocalFirst = true;
					}
				}
				if (isLoadLocalFirst) {
					// The auth hash is the md5 of uuid + Unix seconds + APP_KEY. Parameters start
					// with "&" when ZIP_URL already has a query, otherwise with "?".
					int ut = (int)(System.currentTimeMillis() / 1000);
					String tmpWord = _sys.uuid + ut + Conf.APP_KEY;
					String tmpHash = CommonLib.md5(tmpWord);
					
					//Request SesId
					if (Conf.ZIP_URL.indexOf("?") > 0) {
						sUrl = sUrl + "&Mode=Auth&uuid=" + _sys.uuid + "&ut=" + ut + "&hash=" + tmpHash;
					} else {
						sUrl = sUrl + "?Mode=Auth&uuid=" + _sys.uuid + "&ut=" + ut + "&hash=" + tmpHash;
					}
					
					try {
						byte[] data = CommonLib.http2data(sUrl);
						session_id = new String(data);
					} catch (Exception e) {
						_sys.log(e.getMessage());
					}
					
					// A session id counts as valid only at 2 to 100 characters. Without one the
					// Info check is skipped and the bundled zip is used.
					if (session_id == null || session_id.length() < 2 || session_id.length() > 100) {
					} else {
						//Request Info
						sUrl = Conf.ZIP_URL;
						if (Conf.ZIP_URL.indexOf("?") > 0) {
							sUrl = sUrl + "&Mode=Info&uuid=" + _sys.uuid + "&sesid=" + session_id;
						} else {
							sUrl = sUrl + "?Mode=Info&uuid=" + _sys.uuid + "&sesid=" + session_id;
						}
						
						//open url
						try {
							objHttp = new DefaultHttpClient();
							// Removes the cookie policy parameter and sets 30-second connect and
							// read timeouts.
							objHttp.getParams().setParameter("http.protocol.cookie-policy", null);
							
							HttpParams params = objHttp.getParams();
							HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
							HttpConnectionParams.setSoTimeout(params, 30 * 1000);
							
							HttpGet objGet = new HttpGet(sUrl);
							
							// Basic credentials are scoped to the request's host and port and sent
							// only when basicId is set.
							String strUserId = Conf.basicId, strPassword = Conf.basicPw;
							if (strUserId.length() > 0) {
								URI uri = objGet.getURI();
								objHttp.getCredentialsProvider().setCredentials(
									new AuthScope(uri.getHost(), uri.getPort()),
									new UsernamePasswordCredentials(strUserId, strPassword)
								);
							}
							
							HttpResponse objResponse = objHttp.execute(objGet);
							_sys.log(">>>"+objResponse.getStatusLine().getStatusCode());
							
							//response code
							if(objResponse.getStatusLine().getStatusCode() < 400){
								InputStream objStream = objResponse.getEntity().getContent();
								InputStreamReader objReader = new InputStreamReader(objStream);
								BufferedReader objBuf = new BufferedReader(objReader);
								
								StringBuilder objJson = new StringBuilder();
								String sLine;
								while ((sLine = objBuf.readLine()) != null) {
									objJson.append(sLine);
								}
								sReturn = objJson.toString();
								
								objStream.close();
							}
						} catch (IOException e) {
							_sys.log(e.getMessage());
						}
						
						_sys.log(">>>1"+sReturn);
						// If the server reports a version other than LOCAL_VERSION, the bundled
						// zip is skipped and the normal download path below runs. An unreachable
						// server or unreadable JSON keeps the bundled zip.
						if (sReturn != null && sReturn.length() >= 5) {
							try {
								_sys.log(">>>2"+sReturn);
								JSONObject jsonObject = new JSONObject(sReturn);
								String tmpVersion = jsonObject.getString("Version");
								
								_sys.log(">>>>>" + tmpVersion + ", " + Conf.LOCAL_VERSION);
								if (tmpVersion.equals(Conf.LOCAL_VERSION)) {
								} else {
									isLoadLocalFirst = false;
								}
							} catch(Exception e) {
							}
						}
					}
				}
				
				if (isLoadLocalFirst) {
					InputStream objStream = null;
					
					try {
						AssetManager assetManager = getResources().getAssets();
						// If the asset cannot be opened, objStream stays null and the
						// ZipInputStream below fails; that exception is swallowed.
						objStream = assetManager.open("contents/web.zip");
						_sys.log(">>>available:"+objStream.available());
					} catch(Exception e) {
					}
					
					// Zipデータを処理するオブジェクトを作成
					ZipInputStream zin = null;
					try {
						zin = new ZipInputStream(objStream);
						ZipEntry zipEntry;
						String outputPath;
						
						// Zipデータからファイルを取り出す
						while ((zipEntry = zin.getNextEntry()) != null) {
							// 出力先のパスを指定
							outputPath = outputDir + zipEntry.getName();
							// Entry names are relative to contents/, so web/index.html lands where
							// downloadEnd looks. Entries resolving outside that folder are
							// skipped.
							if (!isWithinDir(outputDir, new File(outputPath))) {
								zin.closeEntry();
								continue;
							}
							
							// Zipデータからディレクトリを取り出す
							if (zipEntry.isDirectory()) {
								// ディレクトリを作成
								File dir = new File(outputPath);
								
								// A directory entry only creates its folder; files also create
								// their parent folders, because entries can arrive without a
								// separate directory entry.
								if (!dir.exists()) {
									dir.mkdirs();
								}
								// Streamを閉じる
								zin.closeEntry();
								// 後続の処理をスキップ
								continue;
							}
							
							// Zipデータからファイルを取り出す
							// ディレクトリ構成に合わせてディレクトリを作成する
							File file = new File(outputPath);
							File dir = file.getParentFile();
							
							if (!dir.exists()) {
								dir.mkdirs();
							}
							
							// Copies in 1 KB chunks, and the finally closes the output even if a
							// read fails.
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
							byte buffer[] = new byte[1024];
							int len = 0;
							
							try {
								while ((len = zin.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
							} finally {
								out.close();
							}
							
							// Streamを閉じる
							zin.closeEntry();
						}
						
					} catch (FileNotFoundException e) {
						_sys.log(e.getMessage());
					} catch (IOException e) {
						_sys.log(e.getMessage());
					} catch (Exception e) {
					} finally {
						try {
							zin.close();
						} catch (Exception e) { }
					}
					
					stopProgress();
					
					
					// Recording LOCAL_VERSION stops the next run from unpacking the bundle again;
					// downloadEnd still checks that index.html exists before saving it as the
					// content version.
					if (isLoadLocalFirst) {
						_version = Conf.LOCAL_VERSION;
						CommonLib.savePreferences(_self, "loaded_local", Conf.LOCAL_VERSION);
					}
					
					downloadEnd();
					return;
				}
				
				//Request SesId
				sUrl = Conf.ZIP_URL;
				// Normal path: Auth, then Info, then Download, all on the same session id.
				int ut = (int)(System.currentTimeMillis() / 1000);
				String tmpHash = CommonLib.md5(_sys.uuid + ut + Conf.APP_KEY);
				
				if (Conf.ZIP_URL.indexOf("?") > 0) {
					sUrl = sUrl + "&Mode=Auth&uuid=" + _sys.uuid + "&ut=" + ut + "&hash=" + tmpHash;
				} else {
					sUrl = sUrl + "?Mode=Auth&uuid=" + _sys.uuid + "&ut=" + ut + "&hash=" + tmpHash;
				}
				
				try {
					byte[] data = CommonLib.http2data(sUrl);
					session_id = new String(data);
				} catch (Exception e) {
					_sys.log(e.getMessage());
				}
				
				// Failures show the error dialog and retry panel only on a first install; a failed
				// update check stays silent.
				if (session_id == null || session_id.length() < 2 || session_id.length() > 100) {
					stopProgress();
					if (_downloadDemoFirst) {
						showError();
						showDownloadError();
					}
					return;
				}
				
				//Request Info
				sUrl = Conf.ZIP_URL;
				if (Conf.ZIP_URL.indexOf("?") > 0) {
					sUrl = sUrl + "&Mode=Info&uuid=" + _sys.uuid + "&sesid=" + session_id;
				} else {
					sUrl = sUrl + "?Mode=Info&uuid=" + _sys.uuid + "&sesid=" + session_id;
				}
				
				//open url
				try {
					objHttp = new DefaultHttpClient();
					objHttp.getParams().setParameter("http.protocol.cookie-policy", null);
					
					HttpParams params = objHttp.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
					HttpConnectionParams.setSoTimeout(params, 30 * 1000);
					
					HttpGet objGet = new HttpGet(sUrl);
					
					String strUserId = Conf.basicId, strPassword = Conf.basicPw;
					if (strUserId.length() > 0) {
						URI uri = objGet.getURI();
						objHttp.getCredentialsProvider().setCredentials(
							new AuthScope(uri.getHost(), uri.getPort()),
							new UsernamePasswordCredentials(strUserId, strPassword)
						);
					}
					
					HttpResponse objResponse = objHttp.execute(objGet);
					
					// If the cancel flag is set when the Info request returns, the run ends
					// without reading the body.
					if (_isHttpCancel) {
						stopProgress();
						return;
					}
					
					_sys.log(">>>"+objResponse.getStatusLine().getStatusCode());
					
					//response code
					if(objResponse.getStatusLine().getStatusCode() < 400){
						InputStream objStream = objResponse.getEntity().getContent();
						InputStreamReader objReader = new InputStreamReader(objStream);
						BufferedReader objBuf = new BufferedReader(objReader);
						
						StringBuilder objJson = new StringBuilder();
						String sLine;
						while ((sLine = objBuf.readLine()) != null) {
							objJson.append(sLine);
						}
						sReturn = objJson.toString();
						
						objStream.close();
					}
				} catch (IOException e) {
					_sys.log(e.getMessage());
				}
				
				_sys.log(">>>>>"+sReturn);
				
				// A missing body, or one shorter than 5 characters, counts as a failed Info
				// request.
				if (sReturn == null || sReturn.length() < 5) {
					stopProgress();
					if (_downloadDemoFirst) {
						showError();
						showDownloadError();
					}
					return;
				}
					
				try {
					_sys.log(sReturn);
					JSONObject jsonObject = new JSONObject(sReturn);
					
					_version = jsonObject.getString("Version");
					_zipFile = jsonObject.getString("ZIPFile");
					
					// With content installed, this run only compares versions and never downloads.
					// Both are parsed as integers: stored "3" and server "4" raise the update
					// dialog, and a value that is not a number leaves both at 0 and shows no
					// dialog.
					if (!_downloadDemoFirst) {
						String version = CommonLib.loadPreferences(_self, "contents_version");
						_sys.log("load version 4 : " + version);
						int currentVersion = 0;
						int newVersion = 0;
						
						try {
							currentVersion = Integer.parseInt(version);
							newVersion = Integer.parseInt(_version);
						} catch(Exception e) {}
						
						if (newVersion > currentVersion) {
							_handler.post(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_self);
									alertDialogBuilder.setTitle(getResources().getString(R.string.LabelInformation));
									alertDialogBuilder.setMessage(getResources().getString(R.string.LabelPleaseupdatethecontents));
									alertDialogBuilder.setPositiveButton(getResources().getString(R.string.LabelButtonYes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												//save
												CommonLib.savePreferences(_self, "contents_version", "");
												// Yes clears the stored version and starts a new
												// thread, which then runs as a first install.
												// stopProgress below has cleared _isDownload long
												// before the user can answer.
												_sys.log("DownloadDemoBackGround>> 0");
												DownloadDemoBackGround thread = new DownloadDemoBackGround();
												thread.start();
											}
										}
									).setNegativeButton(getResources().getString(R.string.LabelButtonCancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
											}
										}
									);
									alertDialogBuilder.show();
								}
							});
						}
						
						stopProgress();
						return;
					}
				} catch (Exception e) {
					// Info JSON without Version or ZIPFile shows the error dialog even during an
					// update check.
					stopProgress();
					showError();
					return;
				}
				
				if (_zipFile == null || _zipFile.length() < 1) {
					stopProgress();
					if (_downloadDemoFirst) {
						showError();
						showDownloadError();
					}
					return;
				}
				
				// From here a real download follows, so the overlay is shown even when this is an
				// update.
				startProgress(getResources().getString(R.string.LabelNowgettingthedata));
				
				sUrl = Conf.ZIP_URL;
				if (Conf.ZIP_URL.indexOf("?") > 0) {
					sUrl = sUrl + "&Mode=Download&uuid=" + _sys.uuid + "&sesid=" + session_id;
				} else {
					sUrl = sUrl + "?Mode=Download&uuid=" + _sys.uuid + "&sesid=" + session_id;
				}
				
				_isHttpCancel = false;
				
				try {
					// Any old zip is removed, and the contents folder is created, so DownloadTask
					// writes into a known state.
					File file = new File(_self.getFilesDir().toString() + "/contents/web.zip");
					CommonLib.deleteFile(file);
				} catch (Exception e) {
					_sys.log(e.getMessage());
				}
				
				try {
					File dir = new File(outputDir);
					if(!dir.exists()) {
						dir.mkdirs();
					}
				} catch (Exception e) {
					_sys.log(e.getMessage());
				}
				
				final String fUrl = sUrl;
				// The AsyncTask is created and executed from the UI thread through the handler.
				_handler.post(new Runnable() {
					@Override
					public void run() {
						DownloadTask task = new DownloadTask(fUrl);
						task.execute(0);
					}
				});
			} else {
				// Nothing was fetched, so the guard set at the start is released here.
				_isDownload = false;
			}
		}
		
		//ダウンロード後処理
		private void downloadEnd() {
			// Runs on the UI thread. Success is judged only by contents/web/index.html existing:
			// the version is saved, config is reloaded, every tab's web view is cleared, the tabs
			// are rebuilt, tab 0 loads its top page and the zip is deleted. Otherwise it shows the
			// error dialog and, on a first install, the retry panel.
			_handler.post(new Runnable() {
				@Override
				public void run() {					
					File file = new File(_self.getFilesDir().toString() + "/contents/web/index.html");
					if (file != null && file.exists()) {
						CommonLib.savePreferences(_self, "contents_version", _version);
						// loadConfig must come before initMain, because the new content may change
						// the tab count, position and mode.
						loadConfig();
						
						int numberOfTabs = _tabHost.getTabWidget().getChildCount();
						if(numberOfTabs > 0){
							for(int i = 0; i < numberOfTabs; i++){
								try{
									WebActivity web = getTabActivity(i);
									web.clearWebView();
								}catch(Exception e){}
							}
						}
						
						initMain();
						
						WebActivity web = getTabActivity(0);
						if(web != null){
							web.loadTop();
							_sys.log("WebActivity loadTop 2");
						}

						try {
							File dir = new File(_self.getFilesDir().toString() + "/contents/web.zip");
							CommonLib.deleteFile(dir);
						} catch (Exception e) {
							_sys.log(e.getMessage());
						}
					} else {
						showError();
						if (_downloadDemoFirst) {
							showDownloadError();
						}
					}
				}
			});
		}
		
		/**
		 * Goes through showErrorDialog, so several failures in a row still give only one dialog.
		 */
		private void showError() {
			showErrorDialog(getResources().getString(R.string.LabelError), getResources().getString(R.string.LabelUnabletogetthecontents));
		}
		
		private boolean _isHttpCancel = false;
		/**
		 * Fetches the zip in doInBackground. A HEAD request sizes the progress bar, a GET streams
		 * into web.zip.tmp, and a complete file is renamed to web.zip and unpacked over a freshly
		 * emptied contents/web. Installing, stopProgress and downloadEnd all run inside
		 * doInBackground's finally; onPostExecute does nothing.
		 */
		private class DownloadTask extends AsyncTask<Integer, Integer, Integer> {
			long callbackId;
			String source = "";
			String target = "";
			Integer downloadFileSize = 0;
			Integer downloadFileSizeCount = 0;
		 
			/**
			 * cancel(false) only sets the flag that the read loop checks after each chunk; it does
			 * not interrupt a blocked read.
			 */
			public boolean abort(){
				super.cancel(false);
				return true;
			}
			
			public DownloadTask(String url) {
				this.source = url;
				
				String outputDir = _self.getFilesDir().toString() + "/contents/";
				target = outputDir + "web.zip";
			}
			 
			@Override
			public void onPreExecute() {
			}
			 
			@Override
			public Integer doInBackground(Integer... ARGS) {
				File temporaryFile;
				File targetFile;
				
				FileOutputStream	fileOutputStream	= null;
				InputStream			inputStream			= null;
				HttpURLConnection	httpURLConnection	= null;
				
				boolean				enableUseFile		= true;
				boolean				downloadComplete	= false;
				boolean				downloadCancel		= false;
				
				//temporaryFile deletion
				temporaryFile = new File(target + ".tmp");
				// The temp file is opened in append mode later, so a leftover from an earlier
				// attempt is deleted first and a fresh empty file created.
				if (temporaryFile.exists()) {
					try {
						temporaryFile.delete();
					} catch (Exception e) { }
				}
				
				//about DL size
				downloadFileSize		= 0;
				downloadFileSizeCount	= 0;
				
				//tmp File
				temporaryFile = new File(target + ".tmp");
				try {
					temporaryFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// get a file refer
				try {
					String username = Conf.basicId;
					String password = Conf.basicPw;
					// Authenticator.setDefault is process-wide, so these credentials also answer
					// challenges for the HEAD and GET below.
					if (username != null && username.length() > 0) {
						Authenticator.setDefault(new Authenticator(){
							@Override
							protected PasswordAuthentication getPasswordAuthentication() {
								return new PasswordAuthentication(
									username,
									password.toCharArray());
							}
						});
					}
					
					//about target size for local
					httpURLConnection = (HttpURLConnection)new URL(source).openConnection();
					// The HEAD request only sets the bar maximum; it stays 0 unless the response
					// is 200.
					httpURLConnection.setRequestMethod("HEAD");
					httpURLConnection.connect();
					if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						downloadFileSize = httpURLConnection.getContentLength();
					} else {
					}
					
					// Posted because doInBackground runs off the UI thread; the size is read when
					// the Runnable runs.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							_progressBar.setMax(downloadFileSize);	
						}
					});
					
					try{
						httpURLConnection.disconnect();
					}catch(Exception e){}
					
					//download
					httpURLConnection = (HttpURLConnection)new URL(source).openConnection();
					httpURLConnection.setReadTimeout(20000);
					httpURLConnection.setConnectTimeout(20000);
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.connect();
					
					int responseCode = httpURLConnection.getResponseCode();
					// Both 200 and 206 are read as the body; any other code skips writing, so the
					// download counts as incomplete.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// open stream
						inputStream = httpURLConnection.getInputStream();
					} else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
						// open stream
						inputStream = httpURLConnection.getInputStream();
					} else {
						enableUseFile = false;
					}
					
					if (enableUseFile == true) {
						fileOutputStream = new FileOutputStream(temporaryFile, true);
						
						// download
						int sizeReadBytes;
						byte buffReadBytes[] = new byte[1024*4];
						sizeReadBytes = inputStream.read(buffReadBytes);
						
						while (sizeReadBytes != -1) {
							//Check Zip Header
							if (downloadFileSizeCount < 1) {
								// Only on the first chunk (count still 0), its first four bytes
								// are replaced by the fixed values the original comment calls the
								// Zip header before writing.
								buffReadBytes[0] = 0x50;
								buffReadBytes[1] = 0x4b;
								buffReadBytes[2] = 0x03;
								buffReadBytes[3] = 0x04;
							}
							fileOutputStream.write(buffReadBytes, 0, sizeReadBytes);
							
							downloadFileSizeCount += sizeReadBytes;
							// onProgressUpdate reads the running count field instead of the values
							// passed here.
							publishProgress(downloadFileSizeCount);
							
							if (isCancelled() == true) {
								downloadCancel = true;
								break;
							}
							
							sizeReadBytes = inputStream.read(buffReadBytes);
						};
						
						// Complete when the server sent no length (-1) or the byte count matches
						// it. A length of 1,048,576 needs exactly that many bytes; a connection
						// dropped early gives fewer, and the temp file is then discarded.
						downloadComplete = httpURLConnection.getContentLength() < 0 || downloadFileSizeCount == httpURLConnection.getContentLength();
					}
				} catch (MalformedURLException e) {
					_sys.log(e.toString());
				} catch (ProtocolException e) {
					_sys.log(e.toString());
				} catch (SocketException e) {
					_sys.log(e.toString());
				} catch (IOException e) {
					_sys.log(e.toString());
				} finally {
					try {
						fileOutputStream.close();
					} catch (Exception e) { }
					
					try {
						inputStream.close();
					} catch (Exception e) { }
					
					try {
						httpURLConnection.disconnect();
					} catch (Exception e) { }
					
					// downloadComplete only becomes true at the end of the try, so an exception
					// midway always takes the error branch.
					if (true == downloadComplete && !downloadCancel) {
						//always copy
						targetFile = new File(target);
						// Renaming always replaces web.zip with the new temp file, and the zip is
						// then opened by path.
						temporaryFile.renameTo(targetFile);
						
						//Zip
						FileInputStream objStream = null;
						
						try {
							objStream = new FileInputStream(_self.getFilesDir().toString() + "/contents/web.zip");
							_sys.log(">>>available:" + objStream.available());
						} catch(Exception e) {
							_sys.log(e.getMessage());
						}
						
						// Zipデータを処理するオブジェクトを作成
						ZipInputStream zin = null;
						try {
							zin = new ZipInputStream(objStream);
							
							// Old content is wiped before extraction, so files dropped from the
							// new zip do not linger; if extraction then fails, downloadEnd finds
							// no index.html and reports the error.
							if (zin != null) {
								try {
									try {
										CommonLib.deleteFile(new File(_self.getFilesDir().toString() + "/contents/web/"));
									} catch (Exception e) {
										_sys.log(e.getMessage());
									}
								} catch (Exception e) {
								}
							}
							
							ZipEntry zipEntry;
							String outputPath;
							String outputDir = _self.getFilesDir().toString() + "/contents/";
					
							// Zipデータからファイルを取り出す
							while ((zipEntry = zin.getNextEntry()) != null) {
								// 出力先のパスを指定
								outputPath = outputDir + zipEntry.getName();
								// Same guard as the bundled path: entries that resolve outside
								// contents/ are skipped.
								if (!isWithinDir(outputDir, new File(outputPath))) {
									zin.closeEntry();
									continue;
								}
								// Zipデータからディレクトリを取り出す
								if (zipEntry.isDirectory()) {
									// ディレクトリを作成
									File dir = new File(outputPath);
									if (!dir.exists()) {
										dir.mkdirs();
									}
									// Streamを閉じる
									zin.closeEntry();
									// 後続の処理をスキップ
									continue;
								}
								
								// Zipデータからファイルを取り出す
								// ディレクトリ構成に合わせてディレクトリを作成する
								File file = new File(outputPath);
								File dir = file.getParentFile();
								if (!dir.exists()) {
									dir.mkdirs();
								}
								BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
								byte[] buffer = new byte[1024];
								int len = 0;
								try {
									while ( (len = zin.read(buffer)) != -1) {
										out.write(buffer, 0, len);
									}
								} finally {
									out.close();
								}
								// Streamを閉じる
								zin.closeEntry();
							}
						} catch (FileNotFoundException e) {
							_sys.log(e.getMessage());
						} catch (IOException e) {
							_sys.log(e.getMessage());
						} finally {
							try {
								zin.close();
							} catch (Exception e) { }
						}
						
						stopProgress();
						downloadEnd();
					} else {
						//delete file
						try {
							temporaryFile.delete();
						} catch (Exception e) {
						}
						
						stopProgress();
						// A cancelled download shows nothing. Any other failure shows the dialog,
						// and shows the retry panel only when no content version is stored.
						if (!downloadCancel) {
							showError();
							String contents_version = CommonLib.loadPreferences(_self, "contents_version");
							if (contents_version == null || contents_version.length() < 1) {
								showDownloadError();
							}
						}
					}
				}
				return 0;
			}
			 
			@Override
			protected void onProgressUpdate(Integer... values) {
				// onProgressUpdate already runs on the UI thread, but the value is still posted
				// through the handler, and the long count is cast to int for the bar.
				long loaded = downloadFileSizeCount;
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_progressBar.setProgress((int)loaded);
					}
				});
			}
			 
			@Override
			public void onPostExecute(Integer result) {
			}
		}
	}
}
