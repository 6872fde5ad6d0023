/*
 * Shows the about screen, whose rows open a web page in a browser, the settings screen, an in-app
 * help page or a PIN-protected tool screen. The tool row and its divider stay hidden until the
 * persisted "DEBUG" preference is 1. onTouchEvent sets that flag after enough downward swipes and
 * calls updateDebug to reveal the row. PreferenceUtil.init runs first so later preference reads
 * work, and findViewById must fill the view fields before initView and updateDebug use them. The
 * PIN dialog is built once in onCreate, and its listener decides whether ToolActivity opens.
 */
package com.syrorio.power;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.utils.PreferenceUtil;
import com.syrorio.power.en.R;
import com.syrorio.power.en.WebActivity;
import com.lmj.mypwdinputlibrary.InputPwdView;
import com.lmj.mypwdinputlibrary.MyInputPwdUtil;

/**
 * 关于我们
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, Constants {
	private LinearLayout about_help,about_set,about_phone,about_tool;
    private  RelativeLayout  toolLineLayout;
	private TextView version_txt, about_www;
	/**
	 * Coordinates of the current touch: the DOWN position is kept until the matching UP arrives,
	 * when the two are compared.
	 */
	float x1 =0,x2=0,y1=0,y2=0;
	/**
	 * Counts downward swipes. onResume resets it, so the swipes must all happen in one visit to
	 * the screen.
	 */
	private int times=0;
	private  MyInputPwdUtil myInputPwdUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		PreferenceUtil.init(this);
		findViewById();
		initView();
		updateDebug();

		myInputPwdUtil=new MyInputPwdUtil(AboutActivity.this);
		myInputPwdUtil.getMyInputDialogBuilder().setAnimStyle(R.style.dialog_anim);
		myInputPwdUtil.setListener(new InputPwdView.InputPwdListener() {
			@Override
			public void hide() {
				myInputPwdUtil.hide();
			}

			@Override
			public void forgetPwd() {
              Toast.makeText(AboutActivity.this,"请联系管理员",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void finishPwd(String pwd) {
				// The entered PIN is compared with the "tool_password" preference, or with a
				// built-in default when none is stored. Only a match opens ToolActivity; any other
				// input shows a toast and keeps the dialog's result unused.
				if (pwd.equals(PreferenceUtil.getString("tool_password", "067577"))) {
					Intent intent=new Intent(AboutActivity.this, ToolActivity.class);
					startActivity(intent);
				}else {
					Toast.makeText(AboutActivity.this,"密码错误",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void show() {
		myInputPwdUtil.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count=event.getPointerCount();
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if(event.getAction()==MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// The upward test runs first, so it decides mixed gestures. A drag from y=500 to y=300
			// matches it and is not counted. A drag from y=100 to y=300 gives 200 > 150 and
			// increments times.
			if(y1 - y2 > 100) {
			} else if(y2 - y1 > 150) {
				// three downward swipes unlock calibration mode
				times++;
				// The flag is written only when the count equals exactly 3; a fourth or later
				// swipe passes 3 and writes nothing more.
				if (times==3) {
					PreferenceUtil.commitInt("DEBUG",1);
					DisPlay("校准模式开启");
					updateDebug();
				}
			} else if(x1 - x2 > 100) {

			} else if(x2 - x1 > 100) {

			}
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	protected void findViewById() {
		about_www = (TextView) findViewById(R.id.about_www);
		about_phone=(LinearLayout) findViewById(R.id.about_phone);
		about_set=(LinearLayout) findViewById(R.id.about_set);
		about_tool = (LinearLayout) findViewById(R.id.tool_layout);
        toolLineLayout=(RelativeLayout)findViewById(R.id.tool_layout_line);
		about_help=(LinearLayout) findViewById(R.id.about_help);
		version_txt = (TextView) findViewById(R.id.about_txt_version);
	}

	/**
	 * This method only ever shows the tool row and its divider and never hides them, so once DEBUG
	 * is 1 they stay visible on every later visit.
	 */
	public void updateDebug() {
		if(PreferenceUtil.getInt("DEBUG",0)==1){
			about_tool.setVisibility(View.VISIBLE);
            toolLineLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initView() {
		about_www.setOnClickListener(this);
		about_phone.setOnClickListener(this);
		about_set.setOnClickListener(this);
		about_help.setOnClickListener(this);
		// Taps on version_txt and about_phone reach the default branch of onClick, which does
		// nothing.
		version_txt.setOnClickListener(this);
		about_tool.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	     case R.id.about_www:
		     opeenWww();
		 break;
	    case R.id.about_set:
			opeenSet();
		break;
			case R.id.tool_layout:
				openTool();
				break;
		case R.id.about_help:
			opeenHelp();
		break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		times=0;
	}
	private void opeenWww() {
		// startActivity throws when no app can handle the view intent. The catch prints the trace
		// and leaves the user on this screen.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.genset-maker.example");
			intent.setData(content_url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	private  void openTool(){
		show();
	}
	private void opeenSet(){
		Intent intent = new Intent(AboutActivity.this, SettingActivity.class);
		startActivity(intent);
	}
	private void opeenHelp(){
		Intent intent = new Intent(AboutActivity.this, WebActivity.class);
		intent.putExtra("LoadUrl",   "http://www.genset-maker.example");
		startActivity(intent);
	}

}
