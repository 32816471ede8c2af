package jp.co.seltazo.html5app;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.common.Conf;

public class VersionActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version);

		// バージョン表記
		TextView txtVersion = (TextView) findViewById(R.id.version_text);
		txtVersion.setText(Conf.APPLICAN_VER);
		
		// 著作権表記
		TextView txtCopyright = (TextView) findViewById(R.id.copyright_text);
		AssetManager as = this.getResources().getAssets() ;
		BufferedReader br = null ;
	    StringBuilder sb = new StringBuilder();
		try {
			// The inner try/finally closes the reader even when reading fails; if the asset cannot
			// be opened, br is still null and nothing is closed.
			try {
				InputStream is = as.open( "text/copyright.txt" );
				// Uses the platform default charset, and each line gets a newline appended, so the
				// text ends with one extra line break.
				br = new BufferedReader( new InputStreamReader( is ) ) ;
	        	String str = "";
	        	while( ( str = br.readLine() ) != null ){
	            	sb.append( str + "\n" ) ;
	        	}
			}	finally	{
	        	// 読み込んだファイルを閉じる
	            if( br != null ) {
	            	br.close();
	            }
			}
		}	catch( IOException e ) {
			// ファイルの読み込みに失敗
			Log.i ("[Error]", e.getMessage());
		}
		// After an IOException the screen shows whatever lines were read before the failure, or
		// nothing.
		txtCopyright.setText(sb.toString());
	}
}
