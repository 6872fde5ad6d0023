/*
 * Shows the activity_pass layout after setting up PreferenceUtil, then calls the base class's view
 * hooks, which do nothing in this class.
 */
package com.syrorio.power.en;

import android.os.Bundle;
import android.widget.EditText;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.utils.PreferenceUtil;

public class PassActivity extends BaseActivity implements Constants {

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
        // Both hooks are overridden with empty bodies here, so none of the six EditText fields is
        // assigned.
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
