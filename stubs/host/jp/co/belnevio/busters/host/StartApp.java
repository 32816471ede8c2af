/*
 * The start command (README): starts the stand-in servers, launches the app's launcher activity in
 * Robolectric until its contents are shown, prints what the screen holds and saves a screenshot
 * to target/start-screen.png.
 */
package jp.co.belnevio.busters.host;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import jp.co.belnevio.busters.MainActivity;
import jp.co.seltazo.html5app.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = AppHost.contentServer();
        BillingStandIn.bind(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntil(() -> {
            String url = AppHost.loadedUrl(AppHost.tab(main, 0));
            return url != null && url.endsWith("/contents/web/index.html") || ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 60000);
        AppHost.runUntil(() -> !server.registeredTokens.isEmpty(), 10000);

        int tabs = main.getTabHost().getTabWidget().getTabCount();
        System.out.println("== Screen of " + main.getString(jp.co.belnevio.busters.R.string.app_name) + ": " + tabs + " tab(s)");
        for (int i = 0; i < tabs; i++) {
            main.tabSelect(i);
            AppHost.runUntil(() -> true, 1000);
            WebActivity web = AppHost.tab(main, 0 + i);
            System.out.println("tab " + i + ": " + AppHost.loadedUrl(web));
        }
        main.tabSelect(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        System.out.println("device token registered: " + server.registeredTokens);

        // Each layer the app's root layout holds now; the splash, removed at its animation's end,
        // is one no longer.
        ViewGroup root = main.findViewById(jp.co.belnevio.busters.R.id.root_layout);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < root.getChildCount(); i++) {
            View layer = root.getChildAt(i);
            if (layer.getVisibility() == View.VISIBLE) {
                canvas.save();
                canvas.translate(layer.getLeft(), layer.getTop());
                layer.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }
}
