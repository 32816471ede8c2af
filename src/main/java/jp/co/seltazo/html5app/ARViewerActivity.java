package jp.co.seltazo.html5app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.belnevio.busters.R;

/**
 *
 * ARビューのActivityクラス
 *
 * The AR engine is not part of this app: layout ar_viewer holds a plain view where it would draw.
 * Capture saves the viewer as a PNG under the app's files and returns its filePath; back returns
 * no result.
 */
public class ARViewerActivity extends Activity {

    // ログ出力用
    private String TAG = ARViewerActivity.class.getPackage().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ar_viewer);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File file = new File(getFilesDir(), "ar_capture_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    setResult(RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                finish();
            }
        });
    }
}
