/*
 * Shows the password layout after initializing PreferenceUtil. Its findViewById and initView
 * overrides have empty bodies, so the six EditText fields are never bound and the screen shows
 * only the layout.
 */
package com.syrorio.power;

import android.os.Bundle;
import android.widget.EditText;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.utils.PreferenceUtil;
import com.syrorio.power.en.R;

public class PassActivity extends BaseActivity  implements Constants{

	private EditText pass1;
	private EditText pass2;
	private EditText pass3;
	private EditText pass4;
	private EditText pass5;
	private EditText pass6;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_pass);
			
			PreferenceUtil.init(this);
			findViewById();
			initView();
		}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}
}
