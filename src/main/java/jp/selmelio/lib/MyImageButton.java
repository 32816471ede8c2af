/*
 * ImageButton preset for bare images: center-cropped content, a fully transparent background and
 * zero padding.
 */
package jp.selmelio.lib;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.ImageView;

public class MyImageButton extends ImageButton {
	
	public MyImageButton(Context c){
		super(c);
		this.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.setBackgroundColor(Color.argb(0, 0, 0, 0));
		this.setPadding(0, 0, 0, 0);
	}
	
}
