/*
 * Holds the app's settings as static fields, so every class reads and writes the same values
 * without making an instance. The final constants are fixed when the app is built. The other
 * fields start with the defaults written here and can change while the app runs. For example,
 * SystemController.initApplican overwrites the push, update, local-data, splash and measurement
 * settings from string resources. Nothing guards these fields, so code that reads them before that
 * step sees the defaults below.
 */
package jp.co.seltazo.html5app.common;

import org.json.JSONArray;

/**
 * アプリ設定値
 */
public class Conf {

	/**
	 * Constructor
	 */
	public Conf() {

	}

	/**
	 * A compile-time constant, so code that branches on it is settled at build time, and changing
	 * it needs a rebuild.
	 */
	public static final boolean IS_DEBUG_APP = false;
	public static final String DEBUG_DEFAULT_URL = "http://user.debug.example/";
	public static final String basicId = "";
	public static final String basicPw = "";
	// GCMを使用する場合は Senser IDを登録します。
	public static final String DEBUG_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Both menu arrays start as null, so readers must handle null until something assigns them.
	 */
	public static JSONArray slideMenuInfo;
	public static JSONArray slideMenuInfoOrg;

	// オプション設定用
	// アプリケーションバージョン
	public static String APPLICAN_VER = "1.5.1";
	/**
	 * A plain mutable static like the fields below it, so any class can change it at run time.
	 */
	public static double APPLICAN_VER_NUM = 1.005001;

	/**
	 * The debug session, URL and credential fields start empty, and debugProjects starts as null.
	 */
	public static String debugSesstion = "";
	public static String debugUrl = "";
	public static String debugId = "";
	public static String debugPw = "";
	public static JSONArray debugProjects = null;

	// アプリ起動モード。release or demo
	public static String APP_MODE = "demo";
	// ダウンロードするHTML等のZip
	public static String ZIP_URL = "";
	// デバイス登録用URL
	public static String REG_URL = "";
	// アプリ固有のキー
	public static String APP_KEY = "";
	// プッシュサービスの利用有無
	public static boolean REMOTE_PUSH = false;
	// ローカルデータを使うか
	public static boolean LOAD_LOCAL = false;
	// ローカルデータのバージョン
	public static String LOCAL_VERSION = "1";
	// ダウンロード更新する場合はtrue
	public static boolean AUTO_UPDATE = true;
	// ポップインフォの利用有無
	public static boolean POPINFO = true;
	// ポップインフォで使用するアプリケーションIDの登録
	public static String POPINFO_APPLICATION_ID = "";
	// ロードページ最低表示時間msec
	public static int LOADING_SPLASH_WAIT = 1000;

	// APPCOM計測利用有無。
	public static boolean APPC = true;
	// appcomキー
	public static String APPC_KEY = "";
	// アプリの種類
	public static String APPC_TYPE = "";

	// アプリランキング計測利用有無。
	public static boolean ARPL = true;
	// アプリランキングキー
	public static String ARPL_KEY = "";

	// ナビゲーションバー表示（trueで表示　falseで非表示）
	public static boolean IS_NAVI_BAR = true;
	// プルと dフレッシュ（trueで動作 falseで非動作）
	public static boolean IS_PULL_TO_REFRESH = true;
	// フルスクリーン
	public static boolean IS_FULL_SCREEN = false;
	// orientation portrait (縦画面で動作するか指定できます。両方trueの場合、端末本体の設定に従います。
	public static boolean IS_ORIENTATION_PORTRAIT = true;
	// orientation landscape (横画面で動作するか指定できます。両方trueの場合、端末本体の設定に従います。
	public static boolean IS_ORIENTATION_LANDSCAPE = false;
	// アプリがresumeした際にreloadするかを指定する
	public static boolean IS_RESUME_RELOAD = false;
	// keep screen on、端末が自動的にロックしないようにする。
	public static boolean IS_KEEP_SCREEN_ON = false;
	// WebViewにてハードウェアの戻るボタンが有効か否か（trueで有効 / falseで無効）
	public static boolean IS_WEBVIEW_BACK = true;

	// タブバーを表示するか否か（true：表示 / false：非表示）
	public static boolean isTabBar = false;
	// タブバーのタブ数
	public static int tabNum = 0;
	// 各タブのリンク先
	public static String[] tabUrl = new String[5];
	// デフォルトURL
	public static String tabDefaultUrl = null;
	// タブ押下時の再読み込みを行う・しない
	public static boolean[] tabReload = new boolean[5];
	// タブバーの位置（top: WEBVIEW上部 / bottom: WEBVIEW下部）
	public static String tabPosition = "bottom";
	// タブバーの縦幅
	public static int tabHeight = 50;
	// タブ押下時のページリロードを無条件に行う・しない
	public static boolean isTabTapReload = true;

	// スライドメニュー関連
	public static boolean isSlideMenu = false;
	public static String slideMenuPosition = "top";
	public static int slideMenuWidth = 80;
	public static int slideMenuHeight = 30;
	public static boolean isSlideMenuDefaultReset = false;

	// WebViewUA追加項目設定(UserAgentの後ろに追加文字列を設定することができます)
	public static String UA_ADD_PARAM = " APP_CLINET/WEBVIEW/APPLICAN";
	// WebViewユーザエージェント用全ユーザーエージェント
	public static String WEBVIEW_USER_AGENT = null;
	// WebViewユーザエージェント用デフォルトユーザーエージェント
	public static String WEBVIEW_USER_AGENT_ORG = null;

	// Hard wearバック操作の有効無効
	public static boolean isHardwareBack = true;

	// GCMを使う場合は Senser IDを登録します。
	public static String GCM_SENDER_ID = "";
}
