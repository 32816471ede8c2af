package jp.co.seltazo.html5app;

import android.app.Activity;

/**
 *
 * ARビューのActivityクラス
 *
 */
public class ARViewerActivity extends Activity {

    // ログ出力用
    private String TAG = ARViewerActivity.class.getPackage().getName();
}
