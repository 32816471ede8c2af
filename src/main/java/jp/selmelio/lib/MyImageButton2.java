/*
 * Shows one of two bitmaps read from files: the on image while the button is pressed or selected,
 * and the off image otherwise. The constructor and setButtonImage run the same steps, so
 * setButtonImage can swap both images on an existing button. Each call decodes both files, clears
 * the background and padding, installs a state list drawable and stretches it over the view.
 */
package jp.selmelio.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;

public class MyImageButton2 extends ImageButton {
	
	public MyImageButton2(Context context, String icon_path_off, String icon_path_on) {
		super(context);
		try {
			File srcFile = new File(icon_path_off);
			FileInputStream fis = new FileInputStream(srcFile);         
		     Bitmap icon_off = BitmapFactory.decodeStream(fis);
		     fis.close();
		     
		     File srcFile1 = new File(icon_path_on);                       
		     FileInputStream fis1 = new FileInputStream(srcFile1);       
		     Bitmap icon_on = BitmapFactory.decodeStream(fis1);
		     fis1.close();
		     
		     // Alpha 0 makes the background fully transparent, so only the drawable shows.
		     setBackgroundColor(Color.argb(0, 0, 0, 0));
			 setPadding(0,0,0,0);

		     // A StateListDrawable uses the first entry whose states all match, so order matters:
		     // pressed or selected gets icon_on from the first two entries, and the last entry,
		     // needing both states absent, covers the idle case.
		     StateListDrawable d = new StateListDrawable();
		     d.addState(new int[] {android.R.attr.state_selected},
		    		 new BitmapDrawable(context.getResources(), icon_on));
		     
		     d.addState(new int[] {android.R.attr.state_pressed},
		    		 new BitmapDrawable(context.getResources(), icon_on));
		     
		     
		     d.addState(new int[] {-android.R.attr.state_pressed, -android.R.attr.state_selected},
		    		 new BitmapDrawable(context.getResources(), icon_off));

		     setImageDrawable(d);
		     // FIT_XY stretches the bitmap to the button size without keeping its aspect ratio.
		     setScaleType(ScaleType.FIT_XY);
		}
		catch (Exception e) {
		}
	}
	

    public void setButtonImage(Context context, String icon_path_off, String icon_path_on) {	
	     // Any exception, such as an unreadable path, ends the method early, leaving the button's
	     // previous image in place.
	     try {
				File srcFile = new File(icon_path_off);
				FileInputStream fis = new FileInputStream(srcFile);         
			     Bitmap icon_off = BitmapFactory.decodeStream(fis);
			     fis.close();
			     
			     File srcFile1 = new File(icon_path_on);                       
			     FileInputStream fis1 = new FileInputStream(srcFile1);       
			     Bitmap icon_on = BitmapFactory.decodeStream(fis1);
			     fis1.close();
			     
			     setBackgroundColor(Color.argb(0, 0, 0, 0));
				 setPadding(0,0,0,0);

			     StateListDrawable d = new StateListDrawable();
			     d.addState(new int[] {android.R.attr.state_selected},
			    		 new BitmapDrawable(context.getResources(), icon_on));
			     
			     d.addState(new int[] {android.R.attr.state_pressed},
			    		 new BitmapDrawable(context.getResources(), icon_on));
			     
			     
			     d.addState(new int[] {-android.R.attr.state_pressed, -android.R.attr.state_selected},
			    		 new BitmapDrawable(context.getResources(), icon_off));

			     setImageDrawable(d);
			     setScaleType(ScaleType.FIT_XY);
			}
			catch (Exception e) {
			}

    }

}
