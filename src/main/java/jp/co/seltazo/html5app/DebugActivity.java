/*
 * Runs a debug screen where a developer logs in, loads a project list from a server and returns
 * the chosen project's id and name to the calling activity as its result. onCreate builds a white
 * base layout with a hidden progress overlay, then shows the project list if static
 * Conf.debugProjects already has entries, or the login form otherwise. The login button starts
 * DebugLoginThread, which on success stores credentials and session data in Conf and starts
 * GetProjectsThread. That thread fills Conf.debugProjects and posts showProjects back to the UI
 * thread through _handler, so every view change happens on the UI thread.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.CommonLib;
import jp.selmelio.lib.DownloadTask;
import jp.selmelio.lib.ImageCache;
import jp.selmelio.lib.MaskView;
import jp.selmelio.lib.MyImageButton;

import org.json.JSONObject;

/**
 * マルチプロジェクトのデバッグ用アクティビティクラス。
 */
public class DebugActivity extends Activity {

	/**
	 * Created while the activity is constructed, so it is bound to the UI thread; worker threads
	 * post every view change through it.
	 */
	private Handler _handler = new Handler();
	private SystemController _sys;
	private boolean _isInit = false;
	private boolean isCreate = false;
	/**
	 * Height of the title bars, passed to _sys.createParam in the same base units as _sys.baseW
	 * and _sys.baseH.
	 */
	private int NAVI_H = 44;
	private Activity _self;
	
	//基準
	private LinearLayout _rootLayout;
	private RelativeLayout _baseLayout;
	
	/**
	 * Built once by the first showProjects call, then detached and reattached so its list view and
	 * listeners are kept.
	 */
	LinearLayout _debugProjectsLayout;
	EditText _textId;
	EditText _textPass;
	RelativeLayout _debugLoginLayout;
	ListView _projectList;
	/**
	 * Written from the trimmed form fields by the login button just before DebugLoginThread
	 * starts, which then reads them.
	 */
	private String _debugId;
	private String _debugPw;
	/**
	 * Set by the reload button and cleared by GetProjectsThread, which then logs in again before
	 * fetching the list.
	 */
	boolean isReload = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		_sys = SystemController.getInstance();
		_self = this;
		
		//全体の基準を決める
		_rootLayout = new LinearLayout(this);
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		_rootLayout.setBackgroundColor(Color.BLACK);
		_rootLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		setContentView(_rootLayout, new LinearLayout.LayoutParams(
				_sys.FP, _sys.FP));
		
		_baseLayout = new RelativeLayout(this);
		_baseLayout.setBackgroundColor(Color.WHITE);
		_rootLayout.addView(_baseLayout, new LinearLayout.LayoutParams(
				_sys.FP, _sys.FP));
		
		// runnerlayout
		_progressBase = new RelativeLayout(this);
		// The overlay is added before the login or project layout, so startProgress calls
		// bringToFront to lift it above whichever layout was added later.
		_baseLayout.addView(_progressBase, new LinearLayout.LayoutParams(
				_sys.FP, _sys.FP));
		
		//マスク
		MaskView _pMask = new MaskView(this);
		// Half-transparent black dims the screen under the progress label.
		_pMask.setBackgroundColor(Color.argb(128, 0, 0, 0));
		_progressBase.addView(_pMask, new LinearLayout.LayoutParams(_sys.FP,
				_sys.FP));
		
		//label
		_progressText = CommonLib.makeTextView(this, this.getResources()
				.getString(R.string.LabelDownloading), 20, Color.WHITE,
				Gravity.CENTER);
		_progressBase.addView(_progressText, new LinearLayout.LayoutParams(
				_sys.FP, _sys.FP));
		
		//最初は消しておく
		_progressBase.setVisibility(View.GONE);
		
		//形を作る.スクリーン固定
		_progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLargeInverse);
		// The spinner stays hidden; startProgress and stopProgress toggle only _progressBase, so
		// only the dimmed label shows.
		_progressBase.addView(_progressBar, _sys.createParam(140, 220, 40, 40));
		_progressBar.setVisibility(View.GONE);
		// Debug start
		if ( Conf.debugProjects!=null && Conf.debugProjects.length()>0) {
			// Projects kept in static Conf from an earlier login in this process skip the login
			// form.
			this.showProjects();
		}
		else {
			this.showDebugLogin();
		}
		
		isCreate = true;

	}
	
	/**
	 * Shows the login form, building it only on the first call; later calls, after a logout,
	 * reattach the same layout with its fields and typed text.
	 */
	private void showDebugLogin() {
		// Reattaching works because showProjects removes this layout from _baseLayout, so it has
		// no parent here.
		if (_debugLoginLayout!=null) {
			_baseLayout.addView(_debugLoginLayout, new LinearLayout.LayoutParams(
					_sys.FP, _sys.FP));
		}
		else{
			_debugLoginLayout = new RelativeLayout(this);
			_debugLoginLayout.setBackgroundColor( Color.rgb(77, 94, 199) );
			_baseLayout.addView(_debugLoginLayout, new LinearLayout.LayoutParams(
					_sys.FP, _sys.FP));
			
			View titleBg = new View(this);
			titleBg.setBackgroundColor(Color.rgb(52,54,63));
			_debugLoginLayout.addView(titleBg,
					_sys.createParam( 0,0,_sys.baseW,NAVI_H));
			
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.debug_title);
			imgView.setScaleType(ScaleType.FIT_XY);
			_debugLoginLayout.addView(imgView,
					_sys.createParam( (_sys.baseW-320)/2 ,0,320,NAVI_H));
			
			ImageView imgView2 = new ImageView(this);
			imgView2.setImageResource(R.drawable.debug_logo);
			imgView2.setScaleType(ScaleType.FIT_XY);
			_debugLoginLayout.addView(imgView2,
					_sys.createParam( 0 ,_sys.baseH-140,320,140));
			
			int formH = 276;
			int formW = 280;
			int fieldStartY = 69;
			int diffY = 64;
			
			float formY = fieldStartY;
			// Centres the form horizontally: with a base width of 320 the form starts at x 20.
			float formX = (_sys.baseW-formW)/2;
			// The form would end at formY 69 plus 276, that is 345; if the space above the logo
			// (baseH minus 140) is smaller, meaning baseH below 485, the form is lifted to y 46.
			if ( formH+formY>_sys.baseH-140 ) {
				formY = 46;
			}
			
			ImageView imgView3 = new ImageView(this);
			imgView3.setImageResource(R.drawable.debug_login_form);
			imgView3.setScaleType(ScaleType.FIT_XY);
			_debugLoginLayout.addView(imgView3,
					_sys.createParam( formX ,formY,formW,formH));
			
			int fontSize = 14;
			_textId = new EditText(_self);
			_textId.setTextColor(Color.DKGRAY);
			_textId.setTextSize(_sys.f(fontSize));
			_textId.setBackgroundColor(Color.TRANSPARENT);
			_textId.setPadding(0, 0, 0, 0);
			_textId.setMaxLines(1);
			_textId.setLines(1);
			_textId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			// Fields sit inside the form image: the id field at formY+69-1 and the password one
			// diffY (64) lower, so formY 69 places them at 137 and 201.
			_debugLoginLayout.addView( _textId,
					_sys.createParam((_sys.baseW - 230) / 2, formY+fieldStartY-1, 230,30));

			_textPass = new EditText(_self);
			_textPass.setTextColor(Color.DKGRAY);
			_textPass.setTextSize(_sys.f(fontSize));
			_textPass.setBackgroundColor(Color.TRANSPARENT);
			_textPass.setPadding(0, 0, 0, 0);
			_textPass.setMaxLines(1);
			_textPass.setLines(1);
			_textPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			_debugLoginLayout.addView(_textPass,
					_sys.createParam((_sys.baseW - 230) / 2, formY+fieldStartY+diffY-1, 230,30));
			
			String tmp;
			// Values saved by DebugLoginThread after an earlier successful login prefill the form.
			tmp = CommonLib.loadPreferences(_self, "debug_id");
			if ( tmp!=null && tmp.length() > 0 ) {
				_textId.setText(tmp);
			}
			
			tmp = _sys.loadPw("debug_pw");
			if ( tmp!=null && tmp.length() > 0 ) {
				_textPass.setText(tmp);
			}
			
			MyImageButton btn = new MyImageButton(this);
			btn.setImageResource(R.drawable.debug_login_btn_set);
			_debugLoginLayout.addView(btn,
					 _sys.createParam((_sys.baseW - 139) / 2, formY+formH-80,139,44));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_debugId = _textId.getText().toString().trim();
					_debugPw = _textPass.getText().toString().trim();
					// The id is checked first, so an empty id and password together show only the
					// id dialog.
					if ( _debugId.length()<1 ) {
						CommonLib.showDialog(_self, "", getResources().getString(R.string.LabelLoginIDrequired));
						return;
					}
					else if ( _debugPw.length()<1 ) {
						CommonLib.showDialog(_self, "", getResources().getString(R.string.LabelPasswordrequired));
						return;
					}
					
					// getCurrentFocus can return null when no view has focus; the empty catch
					// keeps that from stopping the login.
					try {
						//キーボード閉じる
						InputMethodManager mgr = (InputMethodManager) _self
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(_self.getCurrentFocus().getWindowToken(),
								0);
					} catch (Exception e) {
					}
					// The overlay stays up through the login and the list fetch; the threads hide
					// it on failure or after loading.
					startProgress( getResources().getString(R.string.LabelConnecting) );
					(new DebugLoginThread()).start();
				}
			});
			
		}
	}
	
	/**
	 * Removes the login form and shows the project list screen, building the title bar, buttons
	 * and list view only on the first call; later calls reattach the layout if it is detached and
	 * refill the list from Conf.debugProjects.
	 */
	private void showProjects() {
		_sys.log(">>>showProjects");
		_baseLayout.removeView(_debugLoginLayout);
		if (_debugProjectsLayout!=null) {
			// GetProjectsThread calls this again while the list is shown; adding a view that
			// already has a parent throws, hence the check.
			if (_debugProjectsLayout.getParent()==null) {
				_baseLayout.addView(_debugProjectsLayout, new LinearLayout.LayoutParams(
						_sys.FP, _sys.FP));
			}
			this.updateProjectList();
		}
		else{
			_debugProjectsLayout = new LinearLayout(this);
			_debugProjectsLayout.setOrientation(LinearLayout.VERTICAL);
			_debugProjectsLayout.setBackgroundColor( Color.WHITE );
			_baseLayout.addView(_debugProjectsLayout, new LinearLayout.LayoutParams(
					_sys.FP, _sys.FP));
			
			RelativeLayout titleLayout = new RelativeLayout(_self);
			View titleBase = new View(_self);
			titleBase.setBackgroundColor(Color.rgb(52, 54, 63));
			titleLayout.addView(titleBase,
					_sys.createParam( 0,0,_sys.baseW,NAVI_H));
			
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.debug_project_title);
			imgView.setScaleType(ScaleType.FIT_XY);
			titleLayout.addView(imgView,
					_sys.createParam( 0 ,0,_sys.baseW,NAVI_H));
			
			MyImageButton btn = new MyImageButton(this);
			btn.setImageResource(R.drawable.debug_logout_btn_set);
			titleLayout.addView(btn,
					 _sys.createParam(6, 6,30,30));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing session, URL and projects in Conf makes the next start of this
					// activity show the login form; the saved id and password remain and prefill
					// it.
					Conf.debugSesstion = "";
					Conf.debugUrl = "";
					Conf.debugProjects = null;
					_baseLayout.removeView(_debugProjectsLayout);
					showDebugLogin();
				}
			});
			
			MyImageButton btn1 = new MyImageButton(this);
			btn1.setImageResource(R.drawable.debug_reload_btn_set);
			titleLayout.addView(btn1,
					 _sys.createParam(_sys.baseW-30-6, 6,30,30));
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The flag makes GetProjectsThread log in again with Conf.debugId and
					// Conf.debugPw to get a fresh session before fetching.
					isReload = true;
					ImageCache.clearCache();
					(new GetProjectsThread()).start();
				}
			});
			
			_debugProjectsLayout.addView(titleLayout, 
					new LinearLayout.LayoutParams(_sys.FP, _sys.WC));

			_projectList = new ListView(_self);
			_debugProjectsLayout.addView(_projectList,
					new LinearLayout.LayoutParams(_sys.FP, _sys.FP));
			
			// divider
			_projectList.setDivider(new ColorDrawable(Color.LTGRAY));
			
			// divider 高さ
			_projectList.setDividerHeight(1);
			_projectList.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// The position indexes Conf.debugProjects directly, matching the order
						// updateProjectList used to build the rows.
						JSONObject obj = Conf.debugProjects.getJSONObject(position);
						String pjid = obj.getString("id");
						String name = obj.getString("name");
						_sys.log( pjid+","+name );

						Intent intent = new Intent();
						intent.putExtra("projectId", pjid);
						intent.putExtra("projectName", name);
						// The extras projectId and projectName go back to the activity that
						// started this one for a result.
						DebugActivity.this.setResult(RESULT_OK, intent);
						
						// アクティビティを終了
						DebugActivity.this.finish();
						
					} catch (Exception e) {
					}
				}
			});
			// Selection events are ignored; only clicks choose a project.
			_projectList.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			this.updateProjectList();
		}
	}
	
	/**
	 * Wraps each entry of Conf.debugProjects in a CellItem and sets a new adapter on _projectList,
	 * so it must run after the list view exists. A null or empty array gives an empty list; the
	 * loop stops at the first entry that is not a JSON object, dropping it and all later ones.
	 */
	private void updateProjectList() {
		_sys.log(">>>>>updateProjectList" );
		
		List<CellItem> items = new ArrayList<CellItem>();
		if (Conf.debugProjects!=null && Conf.debugProjects.length()>0) {
			int cnt = Conf.debugProjects.length();

			for (int i = 0; i < cnt; i++) {
				try {
					JSONObject dic = Conf.debugProjects.getJSONObject(i);
					CellItem item = new CellItem(dic);
					items.add(item);
				} catch (Exception e) {
					break;
				}
			}	
		}
		// The adapter's inflater comes from the application context passed here.
		ListArrayAdapter adapter = new ListArrayAdapter(getApplicationContext(), items);
		_projectList.setAdapter(adapter);

	}
	
	/**
	 * Builds each row itself from project_list_cell, so the resource id passed to the superclass
	 * is -1.
	 */
	public class ListArrayAdapter extends ArrayAdapter<CellItem> {
		private LayoutInflater mInflater;
		private List<CellItem> items;
		
		public ListArrayAdapter(Context context, List<CellItem> items) {
			super(context, -1, items);
			mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			this.items = items;
			_sys.log(">> items " + items.size() );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellItem item = this.items.get(position);
			_sys.log(">> getView " + position);
			if (convertView == null) {
				_sys.log(">> make project_list_cell");
				//セルとなるビューを作成
				convertView = mInflater.inflate(R.layout.project_list_cell, null);
			}

			try {
				TextView cell_txt_name = (TextView) convertView
						.findViewById(R.id.cell_txt_name);
				cell_txt_name.setText(item.cellData.optString("name"));
			} catch (Exception e) {
			}

			try {
				// 日付ストリングの区切りを / にする
				String tmp_update = item.cellData.getString("updated_at").substring(0,
						16);
				tmp_update = tmp_update.replaceAll("-", "/");

				TextView cell_txt_lastupdate = (TextView) convertView
						.findViewById(R.id.cell_txt_lastupdate);
				cell_txt_lastupdate.setText(DebugActivity.this.getResources().getString(R.string.LabelLastUpdate)
						+ " : " + tmp_update);
			} catch (Exception e) {
				TextView cell_txt_lastupdate = (TextView) convertView
						.findViewById(R.id.cell_txt_lastupdate);
				cell_txt_lastupdate.setText(DebugActivity.this.getResources().getString(R.string.LabelLastUpdate)
						+ " : ");
			}

			// アイコンの設定
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.cell_image);
			
			// A recycled row may still show the previous row's icon, so each call resets to the
			// dummy icon with the spinner visible.
			ProgressBar wait_bar = (ProgressBar) convertView
					.findViewById(R.id.cell_wait_bar);
			wait_bar.setVisibility(View.VISIBLE);
			imageView.setVisibility( View.GONE );
			imageView.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.debug_dummy_icon));
			
			try {
				//アイコン取得
				//ダウンロードを開始
				String imageUrl = item.cellData.optString("icon");
				if (imageUrl != null && imageUrl.length() > 0) {
					_sys.log("DownloadTask : " + imageUrl);
					imageView.setTag(imageUrl);
					// The download task receives both the image view and the spinner for this row.
					DownloadTask task = new DownloadTask(imageView, wait_bar);
					task.execute(imageUrl);
				}
				else {
					// Without an icon URL the spinner hides and the dummy icon stays visible.
					wait_bar.setVisibility(View.GONE);
					imageView.setVisibility( View.VISIBLE );
				}
			}
			catch(Exception e) {
			}
			return convertView;
		}
		/**
		 * Every row is enabled, so each one can be clicked.
		 */
		public boolean isEnabled(int position) {
			return true;
		}
	}
	
	/**
	 * Holds one project's JSON object for a list row.
	 */
	public class CellItem{
		public JSONObject cellData;
		public CellItem( JSONObject cellData ) {
			this.cellData = cellData;
		}
	}
	
	private ProgressDialog _progressDialog;
	private RelativeLayout _progressBase;
	private ProgressBar _progressBar;
	private TextView _progressText;
	
	/**
	 * Posts through _handler so worker threads can call it; null or empty text clears the label.
	 */
	private void startProgress( String text ) {
		final String final_text = text;
		_handler.post(new Runnable() {
			public void run() {
				_progressBase.bringToFront();
				if (final_text!=null && final_text.length()>0) {
					_progressText.setText(final_text);
				}
				else {
					_progressText.setText("");
				}
				_progressBase.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Posted like startProgress, so it runs after runnables posted earlier, such as an error
	 * dialog.
	 */
	private void stopProgress() {
		_handler.post(new Runnable() {
			public void run() {
				_progressBase.setVisibility(View.GONE);
			}
		});
	}
	
	// オプションメニューのメニューID
	private static final int MENU_ID_MENU1 = Menu.FIRST + 1;
	/**
	 * Adds one menu item that opens VersionActivity.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_MENU1, 0, "Version");
		
		return super.onCreateOptionsMenu(menu);
	}

	// オプションメニューのアイテムが選択された際に呼び出されます
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_MENU1:{
				Intent intent = new Intent(_self, VersionActivity.class);
				startActivity(intent);
			}
			break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sends _debugId, _debugPw and the device uuid to the login endpoint. On success it saves the
	 * id in preferences and the password through _sys.savePw, copies both plus the session id and
	 * base URL into Conf, calls _sys.sendDeviceToken and starts GetProjectsThread, which keeps the
	 * overlay up. On failure it shows the server's error message or the raw response and hides the
	 * overlay.
	 */
	class DebugLoginThread extends Thread {
		public void run() {
			//送信パラメタ作成
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uuid", _sys.uuid);
			map.put("id", _debugId);
			map.put("pswd", _debugPw);

			String sReturn = CommonLib.httpPostRequest(
					"https://user.devportal.example/developer/login", map, "UTF-8");

			// A null response is reported as a network error.
			if (sReturn == null) {
				_handler.post(new Runnable() {
					public void run() {
						CommonLib.showDialog(_self, "", getResources()
								.getString(R.string.LabelNetworkerror));
					}
				});
				stopProgress();
			} else {
				_sys.log(sReturn);
				JSONObject res = null;
				String status = "";
				// A response that is not JSON, or has no status, leaves status empty and falls
				// through to the raw-response dialog.
				try {
					res = new JSONObject(sReturn);
					status = res.getString("status");
				} catch (Exception e) {
				}
				if (status != null && status.equals("success")) {
					CommonLib.savePreferences(_self, "debug_id", _debugId);
					_sys.savePw("debug_pw", _debugPw);
					Conf.debugId = _debugId;
					Conf.debugPw = _debugPw;
					
					// A missing sessid or base_url leaves the previous Conf values, which the list
					// fetch then uses.
					try {
						Conf.debugSesstion = res.getString("sessid");
						Conf.debugUrl = res.getString("base_url");
					} catch (Exception e) {
					}
					
					_sys.sendDeviceToken();					
					(new GetProjectsThread()).start();
				} else {
					// An error status without error_message shows no dialog; the overlay is still
					// hidden below.
					if (status != null && status.equals("error")) {
						try {
							final String error = res.getString("error_message");
							_handler.post(new Runnable() {
								public void run() {
									CommonLib.showDialog(_self, "", error);
								}
							});
						} catch (Exception e) {
						}
					} else {
						final String error = sReturn;
						try {
							_handler.post(new Runnable() {
								public void run() {
									CommonLib
											.showDialog(_self, getResources()
													.getString(
															R.string.LabelError),
															error);
								}
							});
						} catch (Exception e) {
						}
					}
					stopProgress();
				}
			}
		}
	}
	
	/**
	 * Loads the project list, first logging in again when isReload is set, then stores the
	 * projects in Conf and posts showProjects. It runs on its own thread, so every view change
	 * goes through _handler or startProgress and stopProgress.
	 */
	class GetProjectsThread extends Thread {

		public void run() {
			// The overlay may already be up from the login button; showing it again only resets
			// the label.
			startProgress( getResources().getString(R.string.LabelConnecting) );
			
			if (isReload) {
				// Cleared at once, so one press of reload causes exactly one new login.
				isReload = false;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", _sys.uuid);
				map.put("id", Conf.debugId );
				map.put("pswd", Conf.debugPw );

				String sReturn = CommonLib.httpPostRequest(
						"https://user.devportal.example/developer/login", map, "UTF-8");
				
				if (sReturn == null) {
					_handler.post(new Runnable() {
						public void run() {
							stopProgress();
							CommonLib.showDialog(_self, "", getResources()
									.getString(R.string.LabelNetworkerror));
						}
					});
					// A failed re-login returns without showProjects, so the list keeps its
					// previous rows.
					return;
				}
				else  {
					_sys.log(sReturn);
					JSONObject res = null;
					String status = "";
					try {
						res = new JSONObject(sReturn);
						status = res.getString("status");
					} catch (Exception e) {
					}
					
					if (status != null && status.equals("success")) {

						try {
							Conf.debugSesstion = res.getString("sessid");
							Conf.debugUrl = res.getString("base_url");
						} catch (Exception e) {
						}
					}
					else {
						if (status != null && status.equals("error")) {
							try {
								final String error = res.getString("error_message");
								_handler.post(new Runnable() {
									public void run() {
										stopProgress();
										CommonLib.showDialog(_self, "", error);
									}
								});
							} catch (Exception e) {
								stopProgress();
							}
						} else {
							final String error = sReturn;
							try {
								_handler.post(new Runnable() {
									public void run() {
										stopProgress();
										CommonLib
												.showDialog(_self, getResources()
														.getString(
																R.string.LabelError),
																error);
									}
								});
							} catch (Exception e) {
							}
						}
						return;
					
					}
				}
				
			}
			
			// A base URL B and session S give B/S/project_list?uuid= followed by the device uuid.
			String url  = Conf.debugUrl+"/"+Conf.debugSesstion+"/project_list?uuid=" + _sys.uuid;
			byte[] sReturn = null;
			try {
				sReturn = CommonLib.http2data(url);
			} catch (Exception e) {
			}
			if (sReturn != null) {
				_sys.log(new String(sReturn));
			}
			if (sReturn == null) {
				_handler.post(new Runnable() {
					public void run() {
						CommonLib.showDialog(_self, "", getResources()
								.getString(R.string.LabelNetworkerror));
					}
				});
				stopProgress();
				
			} else {
				JSONObject res = null;
				String status = "";
				try {
					res = new JSONObject(new String(sReturn));
					status = res.getString("status");
				} catch (Exception e) {
				}
				
				// Only a success replaces Conf.debugProjects; on error the previous array stays
				// and is shown again below.
				if (status != null && status.equals("success")) {

					try {
						Conf.debugProjects = res.getJSONArray("projects");
					} catch (Exception e) {
					}
				}
				else {
					if (status != null && status.equals("error")) {
						try {
							final String error = res.getString("error_message");
							_handler.post(new Runnable() {
								public void run() {
									CommonLib.showDialog(_self, "", error);
								}
							});
						} catch (Exception e) {
						}
					} else {
						try {
							final String error =  new String(sReturn);
							_handler.post(new Runnable() {
								public void run() {
									CommonLib
											.showDialog(_self, getResources()
													.getString(
															R.string.LabelError),
													error);
								}
							});
						} catch (Exception e) {
						}
					}
					
				}
				// showProjects is posted for every non-null response, even after an error dialog,
				// so the screen always shows the current contents of Conf.debugProjects.
				stopProgress();
				// Projectを表示する
				_handler.post(new Runnable() {
					public void run() {
						showProjects();	
					}
				});
			
			}
		}
	}
}
