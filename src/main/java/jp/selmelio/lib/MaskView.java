/*
 * View subclass that draws nothing of its own; its only override changes touch handling.
 */
package jp.selmelio.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class MaskView extends View {
	public MaskView(Context context) {
		super(context);
	}
	// タッチイベントをすべて消費して下のビューへ通さない
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;

	}
}
