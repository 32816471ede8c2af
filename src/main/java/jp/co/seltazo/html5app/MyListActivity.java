/*
 * Shows a selectable list built from the list settings in the shared SystemController and returns
 * the chosen row's "value" string to the caller as an activity result. onCreate sets the title bar
 * from listTitle, then loadList wraps each entry of listData in a CellItem and hands them to
 * ListArrayAdapter. The adapter reads listType once to decide whether rows show a subtitle, a
 * value label and a picture. Tapping an enabled row calls onItemClick, which puts the value into
 * the result intent with RESULT_OK and closes the screen; the left button and the back key close
 * it without setting a result.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.DownloadTask;

import org.json.JSONObject;

/**
 * Implements OnItemClickListener itself so that loadList can register this activity as the list's
 * click handler.
 */
public class MyListActivity extends ListActivity implements AdapterView.OnItemClickListener {
	
    private RelativeLayout _baseLayout;
    private LinearLayout _rootLayout;
    
    /**
     * Kept so that the adapter's getView can reach this activity's getFilesDir when loading local
     * pictures.
     */
    private Activity _self;
    
    private Handler _handler = new Handler();
    
    private SystemController _sys;
    
    private int NAVI_H = 44;
    
    ListView _list;
    
    /**
     * Values that _sys.listType may hold; the adapter turns each into three flags: 5 to 8 add a
     * picture, the even values add a subtitle, and 3, 4, 7 and 8 add a value label.
     */
    private final int LIST_TYPE_TITLE = 1;
    private final int LIST_TYPE_SUBTITLE =2;
    private final int LIST_TYPE_VALUE =3;
    private final int LIST_TYPE_SUBTITLE_VALUE =4;
    private final int LIST_TYPE_PICTURE =5;
    private final int LIST_TYPE_PICTURE_SUBTITLE =6;
    private final int LIST_TYPE_PICTURE_VALUE =7;
    private final int LIST_TYPE_PICTURE_SUBTITLE_VALUE =8;
    
    /**
     * Row model for the adapter; getView reads only cellData, and isEnabled reads num and
     * isSeparator to decide whether the row can be tapped.
     */
    public class CellItem {
        // コンストラクタ
        public CellItem(JSONObject cellData, String code, String title, int num, boolean isSeparator) {
            this.cellData = cellData;
        	this.code = code;
            this.title = title;
            this.num = num;
            this.isSeparator = isSeparator;
        }
        // JSONデータ
        public JSONObject cellData;
        // 項目のコード番号
        public String code;
        // 項目のタイトル
        public String title;
        // 項目の個数
        public int num;
        // セパレータかどうか
        public boolean isSeparator;
        // 横線表示
        public boolean isCellLine = true;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the title feature is requested
        // after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list);
        _sys = SystemController.getInstance();
        _self = this;

        Button bt = (Button) findViewById(R.id.btn_left);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
				// can tell a cancel from a pick.
				finish();
			}
		});
        
        TextView txtTitle = (TextView) findViewById(R.id.txt_title_bar);
		// The title is read from the shared controller only here, at creation time.
		txtTitle.setText(_sys.listTitle);
        
        loadList();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only ACTION_DOWN of the back key is consumed, so the matching ACTION_UP never reaches
    	// the default handler; as with the left button, no result is set.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
			finish();
            	return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * リスト項目が選択された時のレスポンスメソッド。
     * 選択された項目の値を結果として返し、画面を閉じる。
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Item is clicked.
		ListView listView = (ListView) parent;
		CellItem item = (CellItem) listView
				.getItemAtPosition(position);
		
		// Stays empty when cellData is null or has no "value" string, because getString throws and
		// the catch keeps this default.
		String value = "";
        try {
        	 value = item.cellData.getString("value");
        } catch (Exception e) {
        }
        
        // The caller reads the pick from the "value" extra, together with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("value", value);
        setResult(RESULT_OK, intent);
        finish();
	}
    
    /**
     * SystemControllerのリスト情報をListArrayAdapterに渡す。
     * 本処理で、各セルの状態が実際に描画される。
     */
    private void loadList() {
    	try{
    		// Without list data, ten blank placeholder rows are shown; their null cellData makes
    		// every text lookup in getView fall back to an empty string, and num 0 keeps them
    		// disabled.
    		if (_sys.listData == null) {			
    			List<CellItem> simpleItems = new ArrayList<CellItem>();
    			for(int i=0;i<10;i++){
    				CellItem item = new CellItem(null,"","",0,false);
    				simpleItems.add(item);
    			}
    			ListArrayAdapter myAdapter = new ListArrayAdapter(getApplicationContext(), simpleItems);
				setListAdapter(myAdapter);
				
				getListView().setScrollingCacheEnabled(false);
				getListView().setOnItemClickListener(this);
    		} else {
    			List<CellItem> simpleItems = new ArrayList<CellItem>();    			
	    		for(int i=0;i<_sys.listData.length();i++){
	    			JSONObject item = _sys.listData.getJSONObject(i);
	    			// num 1 makes the row enabled in isEnabled; code and title stay null because
	    			// getView draws from the JSON object.
	    			CellItem it = new CellItem(item,null,null,1,false);
	    			simpleItems.add(it);
	    		}
	
	    		ListArrayAdapter myAdapter = new ListArrayAdapter(getApplicationContext(), simpleItems);
				setListAdapter(myAdapter);

				getListView().setScrollingCacheEnabled(false);
				getListView().setOnItemClickListener(this);
    		}
		} catch (Exception e) {
			// Any failure, such as an entry that is not a JSON object, is only logged, and the
			// list is then left without an adapter or click listener.
			Log.d("[Error]",e.toString());
		}
    }

    
    /**
     * ArrayAdapterを継承した描画用クラス。
     *
     */
    public class ListArrayAdapter extends ArrayAdapter<CellItem>{
        // コンストラクタ
        public ListArrayAdapter(Context context, List<CellItem> list) {
        	// Passes -1 as the resource id because getView is overridden and inflates my_list_cell
        	// itself.
        	super(context, -1, list);
        	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	items = list;
        	isPic = false;
        	isSub = false;
        	isVal = false;
        	// The flags are fixed here from listType when the adapter is built. For example, type
        	// 6 sets isPic and isSub but not isVal, and a type outside 1 to 8 leaves all three
        	// false, giving a title-only row.
        	if (_sys.listType == LIST_TYPE_PICTURE || _sys.listType == LIST_TYPE_PICTURE_SUBTITLE || _sys.listType == LIST_TYPE_PICTURE_VALUE || _sys.listType == LIST_TYPE_PICTURE_SUBTITLE_VALUE ) {
        		isPic = true;
        	}
        	if (_sys.listType == LIST_TYPE_SUBTITLE || _sys.listType == LIST_TYPE_SUBTITLE_VALUE || _sys.listType == LIST_TYPE_PICTURE_SUBTITLE || _sys.listType == LIST_TYPE_PICTURE_SUBTITLE_VALUE) {
        		isSub = true;
        	}
        	if (_sys.listType == LIST_TYPE_VALUE || _sys.listType == LIST_TYPE_SUBTITLE_VALUE || _sys.listType == LIST_TYPE_PICTURE_VALUE || _sys.listType == LIST_TYPE_PICTURE_SUBTITLE_VALUE) {
        		isVal = true;
        	}
        }
        // アダプターに渡されたリストを保持しておくようのフィールド
        private List<CellItem> items;
        
        // 画像を表示するか否か
        boolean isPic = false;
        
        boolean isSub = false;
        
        boolean isVal = false;

        // LayoutInflater
        private LayoutInflater mInflater;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           CellItem item = items.get(position);
           View cellView;
        	// Recycled rows keep the visibility and image of their previous position, so every
        	// branch below sets each view's visibility again.
        	if (convertView == null) {
        		cellView = mInflater.inflate(R.layout.my_list_cell, null);
            } else {
            	cellView = convertView;
            }
        	String sttl = "";
        	// Subtitle mode uses the paired title and subtitle views and hides the single-line
        	// cell_title_1; the other mode does the reverse.
        	if (isSub) {
        		TextView txt1 = (TextView)cellView.findViewById(R.id.cell_title_1);
	        	         	
	        	txt1.setVisibility(View.GONE);
	        	TextView txtTitle = (TextView)cellView.findViewById(R.id.cell_title);
	        	txtTitle.setVisibility(View.VISIBLE);
	        	try {
	        		// sttl is reset before each lookup so that a failed getString shows an empty
	        		// string, not the text of the previous field.
	        		sttl = "";
	        		sttl = item.cellData.getString("title");
	        	} catch (Exception e) {
	            }
	            txtTitle.setText(sttl);
	            
	            TextView txtSubTitle = (TextView)cellView.findViewById(R.id.cell_subtitle);
	        	txtSubTitle.setVisibility(View.VISIBLE);
	        	try {
	        		sttl = "";
	        		sttl = item.cellData.getString("subtitle");
	        	} catch (Exception e) {
	            }
	            txtSubTitle.setText(sttl);
        	} else {
        		TextView txt1 = (TextView)cellView.findViewById(R.id.cell_title_1);
	        	txt1.setVisibility(View.VISIBLE);
	        	try {
	        		sttl = "";
	        		sttl = item.cellData.getString("title");
	        	} catch (Exception e) {
	            }
	            txt1.setText(sttl);
	            
	            TextView txtTitle = (TextView)cellView.findViewById(R.id.cell_title);
	        	txtTitle.setVisibility(View.GONE);
	        	TextView txtSubTitle = (TextView)cellView.findViewById(R.id.cell_subtitle);
	        	txtSubTitle.setVisibility(View.GONE);
        	}
        	
        	if (isVal) {
        		TextView txt1 = (TextView)cellView.findViewById(R.id.cell_valuetitle);
	        	txt1.setVisibility(View.VISIBLE);
	        	try {
	        		sttl = "";
	        		sttl = item.cellData.getString("valuetitle");
	        	} catch (Exception e) {
	            }
	            txt1.setText(sttl);
        	} else {
	        	TextView txt1 = (TextView)cellView.findViewById(R.id.cell_valuetitle);
	        	txt1.setVisibility(View.GONE);
        	}

        	if (isPic) {
	        	// 画像がある場合は非同期で取得
	        	ImageView imgView = (ImageView)cellView.findViewById(R.id.cell_image);
	        	ProgressBar wBar = (ProgressBar)cellView.findViewById(R.id.cell_wait_bar);
	        	LinearLayout cBase = (LinearLayout)cellView.findViewById(R.id.cell_base);
	        	FrameLayout iBase = (FrameLayout)cellView.findViewById(R.id.cell_image_base);
	        	// Both sides are halved with integer division in the branch below, so for example
	        	// 121 by 90 becomes 60 by 45.
	        	int w = _sys.v2r(_sys.listImgW);
	        	int h = _sys.v2r(_sys.listImgH);
	        	if (_sys.DH < _sys.DW) {
	        		// 横持ちの場合は半分のサイズ
	        		w = w/2;
	        		h = h/2;
	        	}
	        	// ベースビューの変更
	        	cBase.updateViewLayout(iBase, new LinearLayout.LayoutParams(w,h));
	        	
	        	// Both the frame and the image inside it are resized. updateViewLayout requires
	        	// iBase to be a direct child of cBase and imgView to be a direct child of iBase,
	        	// or it throws.
	        	iBase.updateViewLayout(imgView, new FrameLayout.LayoutParams(w,h));
	        	
	        	// The spinner is shown and the image blanked first so that a recycled row does not
	        	// show the previous row's picture while the new one loads.
	        	wBar.setVisibility(View.VISIBLE);
	        	imgView.setVisibility(View.GONE);
	        	imgView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.clear_color));
	        	
	            try {
	            	String url = item.cellData.getString("picture");
	            	// URLなのかどうかの判断
	        		if (url.startsWith("http://") || url.startsWith("https://")) {
	        			// Remote pictures go to DownloadTask together with the image view and the
	        			// spinner; the URL is stored as the view's tag before the task starts.
	        			imgView.setTag(url);
		            	DownloadTask task = new DownloadTask(imgView, wBar);
		    			task.execute(url);
	        		} else {
	        			// Any other value is a path under the app's files directory at
	        			// contents/web: "img/a.png" becomes <filesDir>/contents/web/img/a.png,
	        			// decoded synchronously on the UI thread.
	        			wBar.setVisibility(View.GONE);
	        			try {
			    			File file = new File(_self.getFilesDir().toString() + "/contents/web/" + url);
			    			FileInputStream filein = new FileInputStream(file);
			    			Bitmap image = BitmapFactory.decodeStream(filein);
			    			filein.close();
			    			imgView.setImageBitmap(image);
			    			imgView.setVisibility(View.VISIBLE);
			    		}
			    		catch (Exception e) {
			    			// For a missing file only the message is logged; the spinner is
			    			// already gone and the image view stays hidden.
			    			_sys.log(e.getMessage());
			    		}
	        		}
	            } catch (Exception e) {
	            	// Reached when cellData is null or has no "picture" string; the image box
	            	// still becomes visible below, but empty.
	            	wBar.setVisibility(View.GONE);
	            }
	            
	            FrameLayout iBase2 = (FrameLayout)cellView.findViewById(R.id.cell_image_base);
	            iBase2.setVisibility(View.VISIBLE);
        	} else {
        		FrameLayout iBase2 = (FrameLayout)cellView.findViewById(R.id.cell_image_base);
	            iBase2.setVisibility(View.GONE);
        	}
            return cellView;
        }
        
        @Override
        public boolean isEnabled(int position) {
          CellItem item = getItem(position);
          // Separators and rows with num below 1 cannot be clicked, so placeholder rows (num 0)
          // ignore taps while data rows (num 1) reach onItemClick.
          return !item.isSeparator && (item.num >= 1);
        }
    }
}
