/*
 * Draws a light gray anti-aliased outline rectangle inset 2 units from each edge of a w by h area,
 * mapping each coordinate through SystemController's v2r.
 */
package jp.selmelio.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import jp.co.seltazo.html5app.common.SystemController;

public class RectView extends View{
	int _w, _h;
	SystemController _sys;
	
	public RectView(Context context, int w, int h) {
		super(context);
		_w = w;
		_h = h;
		setFocusable(false);
		_sys = SystemController.getInstance();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffcccccc);
		
		// For w=100 and h=50, v2r receives 2, 2, 98 and 48.
		canvas.drawRect(_sys.v2r(2), _sys.v2r(2), _sys.v2r(_w -2), _sys.v2r(_h -2), paint);

	}

}
