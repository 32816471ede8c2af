/*
 * Shows the log strings held in the shared SystemController consoleArray as a scrolling list under
 * a navigation bar that is built in code, with no XML layout for the screen. The close button
 * finishes the activity. The delete button asks for confirmation, then clears the shared array and
 * rebuilds the list through updateConsoleList. Each view is placed with _sys.createParam using
 * values measured against _sys.baseW and _sys.baseH. Rows whose text contains "window.onerror" get
 * error colours.
 */
package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnevio.busters.R;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.MyImageButton;

public class ConsoleActivity extends Activity {

    /**
     * Holds the activity so the anonymous listeners can pass it to AlertDialog.Builder, because
     * inside those listeners "this" is the listener and a dialog needs an activity context.
     */
    private Activity _self;
    private SystemController _sys;

    //各パーツ
    private LinearLayout _rootLayout;
    /**
     * The log list. It sits below the navigation bar and is refilled with a new adapter on each
     * updateConsoleList call.
     */
    ListView _list;

    // 内部レイアウト
    private RelativeLayout _baseLayout;

    // 各サイズ
    private int NAVI_H = 44;            // ナビゲーションバーの高さ

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //TitleBarを非表示に
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The log entries come from this shared instance, so clearing them here also clears them
        // for the rest of the app.
        _sys = SystemController.getInstance();

        //自分のアクティビティを保存
        _self = this;

        // ベースパーツ
        _rootLayout = new LinearLayout(this);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setBackgroundColor(0xFF000000);
        _rootLayout.setGravity(Gravity.CENTER);
        setContentView(_rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        //内部パーツ
        _baseLayout = new RelativeLayout(this);
        _baseLayout.setBackgroundColor(0xFFFFFFFF);
        _rootLayout.addView(_baseLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // ナビゲーション
        View navi_bg = new View(this);
        navi_bg.setBackgroundColor( Color.rgb(52, 54, 63) );
        _baseLayout.addView(navi_bg, _sys.createParam(0.0f,
                        0.0f,
                        _sys.baseW,
                        NAVI_H)
        );
        ImageView navi_bg_img = new ImageView(this);
        navi_bg_img.setImageResource(R.drawable.debug_log_title);
        navi_bg_img.setScaleType(ScaleType.FIT_XY);
        // Centres the 320-wide title image: with baseW 360 it starts at (360-320)/2 = 20, and with
        // baseW 320 it starts at 0.
        _baseLayout.addView(navi_bg_img, _sys.createParam((_sys.baseW-320.0f)/2.0f,
                        0.0f,
                        320.0f,
                        NAVI_H)
        );

        // 閉じるボタン
        MyImageButton navi_close_btn = new MyImageButton(this);
        navi_close_btn.setImageResource(R.drawable.debug_close_btn_set);
        _baseLayout.addView(navi_close_btn, _sys.createParam(6,
                        6,
                        30,
                        30)
        );
        navi_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // ログ削除ボタン
        MyImageButton navi_delete_btn = new MyImageButton(this);
        navi_delete_btn.setImageResource(R.drawable.debug_delete_btn_set);
        // Mirrors the close button: the 30-wide button starts 36 from the right edge, leaving the
        // same 6 margin as on the left.
        _baseLayout.addView(navi_delete_btn, _sys.createParam(_sys.baseW - 6.0f - 30.0f,
                        6.0f,
                        30.0f,
                        30.0f)
        );
        navi_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ログクリア
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_self);
                alertDialogBuilder
                        .setTitle(getResources().getString(R.string.LabelConfirmation))
                        .setMessage(getResources().getString(R.string.LabelClearlog))
                        .setPositiveButton(getResources().getString(R.string.LabelButtonYes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // ログ削除
                                        _sys.consoleArray.clear();
                                        // The adapter holds its own copy of the entries, so the
                                        // list must be rebuilt to show the cleared state.
                                        updateConsoleList();
                                    }
                                }
                        )
                        .setNegativeButton(getResources().getString(R.string.LabelButtonCancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 何もしない
                                    }
                                }
                        );
                alertDialogBuilder.show();
            }
        });


        // リスト
        _list = new ListView(_self);
        // Starts the list right under the 44-high bar and gives it the remaining baseH - 44 of
        // height.
        _baseLayout.addView(_list, _sys.createParam(0.0f,
                NAVI_H,
                _sys.baseW,
                _sys.baseH - NAVI_H)
        );

        updateConsoleList();
    }

    /**
     * Copies every consoleArray string into a new CellItem list and sets a fresh adapter. A null
     * or empty array gives an empty list. Because the catch is outside the loop, an exception
     * keeps the entries copied before it and drops the rest.
     */
    private void updateConsoleList() {
        List<CellItem> items = new ArrayList<CellItem>();

        int i = 0;
        int cnt = 0;
        try {
            if( _sys.consoleArray != null ) {
                if( _sys.consoleArray.size() > 0 ) {
                    cnt = _sys.consoleArray.size();
                    for( i = 0; i < cnt; i++ ) {
                        CellItem item = new CellItem( _sys.consoleArray.get(i) );
                        items.add(item);
                    }
                }
            }
        } catch(Exception e) {
            //エラーは無視する
        }

        ListArrayAdapter adapter = new ListArrayAdapter(getApplicationContext(), items);
        _list.setAdapter(adapter);
    }

    public class ListArrayAdapter extends ArrayAdapter<CellItem> {
        private LayoutInflater mInflater;
        private List<CellItem> items;

        public ListArrayAdapter(Context context, List<CellItem> items) {
            // No layout resource is given here because getView inflates console_list_cell itself.
            super(context, -1, items);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellItem item = items.get(position);
            // Reuses a recycled row when the list supplies one and inflates a new row only when
            // none is given.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.console_list_cell, null);
            }
            TextView s_txt = (TextView) convertView.findViewById(R.id.cell_txt_log);
            s_txt.setText(item.log);
            // エラーログは色を変えて表示
            int el_pos = item.log.indexOf("window.onerror");
            // The marker can appear anywhere in the text, since any index of 0 or above counts.
            if( el_pos >= 0 ) {
                convertView.setBackgroundColor( Color.rgb(248, 242, 243) );
                s_txt.setTextColor( Color.rgb(229, 57, 82) );
            } else {
                // Both branches set both colours because a recycled row may still carry the error
                // colours from an earlier position.
                convertView.setBackgroundColor( Color.rgb(255, 255, 255) );
                s_txt.setTextColor( Color.rgb(52, 54, 63) );
            }

            return convertView;
        }
    }

    public class CellItem {
        public String log;
        public CellItem( String log ) {
            this.log = log;
        }
    }

}
