/*
 * A tab indicator view that inflates custom_tabwidget into itself and shows either one image
 * resource or a pair of bitmaps that switch with the tab's selected and pressed state. Each
 * constructor keeps the inflated layout and its ImageView in fields. setSize and setTabImage later
 * use those fields to resize or replace the image.
 */
package jp.co.belnevio.busters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomTabContentView extends FrameLayout {
	/**
	 * Position values; the three-argument constructor passes CENTER to the resource-based
	 * constructor.
	 */
	public static final int NONE = 0;
	public static final int CENTER = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	
    View _tabView;
    ImageView _tabImg;
	Context _self;
	
	public CustomTabContentView(Context context,String title, int resId) {
		this(context , title , resId , CENTER);
	}
	
    public CustomTabContentView(Context context, String title,Bitmap off,Bitmap on,int position) {
        super(context);
        
        _self = context;
        
        // Inflating with this as root attaches the layout to this FrameLayout and returns this
        // view, so findViewById below searches the inflated children.
        View tabView = ((LayoutInflater) context.getSystemService(
                                                                  Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_tabwidget, this);
        
        ImageView imageView = (ImageView)tabView.findViewById(R.id.imageview);
        
        // StateListDrawable uses the first entry whose states match, so selected or pressed shows
        // the on bitmap. The last entry matches only when the tab is neither pressed nor selected,
        // and it shows off.
        StateListDrawable stateDrawable = new StateListDrawable();
        
        stateDrawable.addState(
        					   new int[]{android.R.attr.state_selected}, 
        					   new BitmapDrawable(context.getResources() ,on));
        
        stateDrawable.addState(
        					   new int[]{android.R.attr.state_pressed}, 
        					   new BitmapDrawable(context.getResources() ,on));
        
        stateDrawable.addState(
        					   new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, 
        					   new BitmapDrawable(context.getResources() ,off));
        
        imageView.setImageDrawable(stateDrawable);
        
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        setPadding(0, 0, 0, 0);

        _tabView = tabView;
        _tabImg = imageView;
        
    }	

		
    
    public CustomTabContentView(Context context, String title, int resId,int position) {
        super(context);
        
        _self = context;
        
        View tabView = ((LayoutInflater) context.getSystemService(
                     			Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_tabwidget, this);
        
        ImageView imageView = (ImageView)tabView.findViewById(R.id.imageview);
        imageView.setImageResource(resId);
        
        
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        setPadding(0, 0, 0, 0);

        _tabView = tabView;
        _tabImg = imageView;
        
    }
    
    /**
     * Replaces the image's layout params with fixed pixel sizes; updateViewLayout throws
     * IllegalArgumentException unless the ImageView is a direct child of the customtablayout
     * LinearLayout.
     */
    public void setSize(int width,int height) {
        LinearLayout layout = (LinearLayout)_tabView.findViewById(R.id.customtablayout);
        layout.updateViewLayout(_tabImg, new LinearLayout.LayoutParams(width, height));
    }
    
    
    /**
     * Builds the same three-state drawable as the bitmap constructor on the existing ImageView;
     * context supplies the Resources used to create each BitmapDrawable.
     */
    public void setTabImage(Context context,Bitmap off,Bitmap on) {
        // The layout inflated when the view was built gets the new images.
        View tabView = _tabView;
        
        ImageView imageView = (ImageView)tabView.findViewById(R.id.imageview);
        
        StateListDrawable stateDrawable = new StateListDrawable();
        
        stateDrawable.addState(
        					   new int[]{android.R.attr.state_selected}, 
        					   new BitmapDrawable(context.getResources() ,on));
        
        stateDrawable.addState(
        					   new int[]{android.R.attr.state_pressed}, 
        					   new BitmapDrawable(context.getResources() ,on));
        
        stateDrawable.addState(
        					   new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, 
        					   new BitmapDrawable(context.getResources() ,off));
        
        imageView.setImageDrawable(stateDrawable);
        
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        setPadding(0, 0, 0, 0);

        // These are the same objects the fields already held, so the assignments change nothing.
        _tabView = tabView;
        _tabImg = imageView;
        
    }
}
