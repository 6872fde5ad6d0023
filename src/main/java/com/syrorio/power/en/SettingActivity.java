/*
 * Shows and edits the app settings kept through PreferenceUtil: a mode toggle, a minimum distance,
 * a query time and a language label. onCreate initialises PreferenceUtil before findViewById binds
 * the widgets and initView wires the clicks and fills the fields through initData, so preferences
 * are read only once both are ready. Saving writes only after the user confirms a dialog. Choosing
 * a language stores the label at once, switches the app locale by list position and restarts the
 * application.
 */
package com.syrorio.power.en;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.activity.comm.LanSelectDialog;
import com.welbevan.comm.utils.LanguageUtil;
import com.welbevan.comm.utils.PreferenceUtil;
import com.welbevan.comm.utils.StringUtils;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements
		OnClickListener, Constants {

	private ToggleButton mode;
	private EditText distance;
	private EditText query_time;
	
	private LinearLayout lan;
	
	private Button save;
	
	private TextView lanTxt;
	
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run before initView, because initView calls initData, which reads the stored
		// values.
		PreferenceUtil.init(this);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		mode = (ToggleButton) this.findViewById(R.id.set_mode);
		distance = (EditText) this.findViewById(R.id.set_min_distance);
		query_time = (EditText) this.findViewById(R.id.set_query_time);
		lan = (LinearLayout)findViewById(R.id.set_lan);
		save = (Button) this.findViewById(R.id.set_save);
		lanTxt = (TextView)findViewById(R.id.lan_txt);
		back = (ImageView)findViewById(R.id.set_back);

	}

	@Override
	protected void initView() {
		save.setOnClickListener(this);
		lan.setOnClickListener(this);
		back.setOnClickListener(this);
		// Any exception while loading stored values is dropped here, so the screen still opens
		// with whatever the fields already show.
		try {
			this.initData();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_save:
			// Nothing is written until OK is pressed, and the cancel listener does nothing; an
			// exception from saveData becomes a failure toast instead of a success toast.
			this.showAlertDialog(getString(R.string.dialog_title_information),
					getString(R.string.confirm_save),
					getString(R.string.dialog_ok),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								saveData();
								DisplayToast(getString(R.string.add_sucess));
							} catch (Exception e) {
								DisplayToast(getString(R.string.add_fault));
								e.printStackTrace();
							}
						}
					}, 
					getString(R.string.dialog_cancel), 
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			break;
		case R.id.set_lan:
			// The label now shown is handed to the dialog as the current choice.
			String currentLan = lanTxt.getText().toString();
		    new LanSelectDialog(this,
					getString(R.string.lan_select),currentLan,getResources().getStringArray(R.array.lan_list)) {
				@Override
				public void changeSelect(String str,int index) {
					lanTxt.setText(str);
					// The label is committed straight away, apart from the Save button, and index
					// is its position in lan_list, which switchLanguage then maps to a locale.
					PreferenceUtil.commitString("lan", lanTxt.getText().toString());
					switchLanguage(index);
				}
			};
			
			break;
		case R.id.set_back:
			this.finish();
			break;
		
		default:
			break;
		}

	}
	
	/**
	 * Mode is always written, while distance and time are written only when their text is
	 * non-blank, so a blank field keeps the stored value. Non-numeric text makes parseInt throw,
	 * and the rethrown exception reaches the dialog listener, possibly after mode is already
	 * committed. Time is clamped to at least 1: "0" or "-5" stores 1, "30" stores 30.
	 */
	public void saveData() {
		try {
			PreferenceUtil.commitBoolean("mode",
					mode.isChecked());
			if (StringUtils.isNotBlank(distance.getText().toString())) {
				PreferenceUtil.commitInt("distance",
						Integer.parseInt(distance.getText().toString()));
			}
			if (StringUtils.isNotBlank(query_time.getText().toString())) {
				if(Integer.parseInt(query_time.getText().toString())<1){
					PreferenceUtil.commitInt("time",1);
				}else{
					PreferenceUtil.commitInt("time",
							Integer.parseInt(query_time.getText().toString()));
				}
			}
			
			PreferenceUtil.commitString("lan", lanTxt.getText().toString());

		} catch (Exception e) {
			// The caller shows the failure.
			throw e;
		}
	}

	public void initData() {
		// Defaults when nothing is stored: mode on, distance 0, time 1.
		mode.setChecked(PreferenceUtil.getBoolean(
				"mode", true));
		distance.setText(PreferenceUtil.getInt(
				"distance", 0) + "");
		query_time.setText(PreferenceUtil.getInt(
				"time", 1) + "");
		lanTxt.setText(PreferenceUtil.getString("lan", "中文"));
	}
	
    protected void switchLanguage(int index){
    	// Indexes 0, 1 and 2 give Chinese, Japanese and English, in the order of lan_list; any
    	// other index leaves the locale unchanged but still restarts.
    	if(index==0){
    		LanguageUtil.changeAppLanguage(Locale.CHINESE, true);
    	}else if(index==1){
    		LanguageUtil.changeAppLanguage(Locale.JAPANESE, true);
    	}else if(index==2){
    		LanguageUtil.changeAppLanguage(Locale.ENGLISH, true);
    	}
        restartApplication();
    }
    private void appLanguageSwitchToEnglish(){
        // Sets the US English locale and restarts, like switchLanguage but with a fixed region.
        LanguageUtil.changeAppLanguage(new Locale("en", "US"), true);
        restartApplication();
    }

    private void appLanguageSwitchToChinese(){
        LanguageUtil.changeAppLanguage(new Locale("zh", "CN"), true);
        restartApplication();
    }
}
