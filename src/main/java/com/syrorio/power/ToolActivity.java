/*
 * Lets the user type measured voltages, currents, battery voltage, oil level and a count, and
 * sends them to the device as one calibration frame through the bound BluetoothLeService. onCreate
 * binds the service. When the bind completes, the connection callback stores the service and, if
 * the device is connected and has reported data, fills in the fields. The save button runs
 * savePower, which checks that every field is filled and that a device address is known, then
 * starts the onOff task. That task waits for the service to be idle, encodes the fields off the
 * main thread and sends them; onPostExecute closes the progress dialog and shows the outcome.
 */
package com.syrorio.power;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welbevan.comm.CmdConstants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.message.EncodeByte;
import com.welbevan.comm.monitor.ExecuteResult;
import com.welbevan.comm.monitor.NumberCoder;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.StringUtils;
import com.welbevan.comm.vo.PowerData;
import com.syrorio.power.en.R;

import java.io.UnsupportedEncodingException;

/**
 * Screen state is the seven input fields plus the service reference, which is null until the bind
 * completes and again after the service disconnects.
 */
public class ToolActivity extends BaseActivity implements View.OnClickListener {
	private BaseActivity context;
	public BluetoothLeService mBluetoothLeService;
	private DataHelper dataHelper;
	private int tms = 0;
	private boolean flag = false;
	// 电压1
	private EditText vo1;
	// 电压2
	private EditText vo2;
	// 电瓶电压
	private EditText baVo;
	// 电流1
	private EditText cu1;
	// 电流2
	private EditText cu2;
	// 机油油量
	private EditText oil;
	// 标定次数/标定指令次数
	private EditText times;
	// 保存
	private Button save;
	// 返回
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		dataHelper = new DataHelper(this);
		context = this;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// The bind goes through the application context, so the service binding is not tied to
		// this activity's lifecycle; onDestroy unbinds through the same context.
		getApplicationContext().bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		vo1 = (EditText)findViewById(R.id.tool_vo1);
		vo2 = (EditText)findViewById(R.id.tool_vo2);
		baVo = (EditText)findViewById(R.id.tool_battery_vo);
		cu1 = (EditText)findViewById(R.id.tool_cu1);
		cu2 = (EditText)findViewById(R.id.tool_cu2);
		oil = (EditText)findViewById(R.id.tool_battery_oil);
		times = (EditText)findViewById(R.id.tool_times);
		save = (Button)findViewById(R.id.device_save);
		back = (ImageView)findViewById(R.id.device_input_back);
	}
	@Override
	protected void initView() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(mServiceConnection);
	}
	/**
	 * The checked exception declared by savePower is only printed here; no message reaches the
	 * user.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_input_back: 
			finish();
			break;
		case R.id.device_save:
			try {
				savePower();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Checks the fields in the order shown and stops at the first blank one with a toast naming
	 * it, so only one missing field is reported per tap. Only blankness is checked: text that is
	 * not a number passes here and fails later in onOff, where it turns into a failure result.
	 */
	public void savePower() throws UnsupportedEncodingException {
		if (StringUtils.isBlank(vo1.getText().toString())) {
			DisplayToast("实际电压1不能为空");
			return ;
		} 
		if (StringUtils.isBlank(vo2.getText().toString())) {
			DisplayToast("实际电压2不能为空");
			return ;
		}
		if (StringUtils.isBlank(cu1.getText().toString())) {
			DisplayToast("实际电流1不能为空");
			return ;
		}
		if (StringUtils.isBlank(cu2.getText().toString())) {
			DisplayToast("实际电流2不能为空");
			return ;
		}
		if (StringUtils.isBlank(baVo.getText().toString())) {
			DisplayToast("实际电池电压不能为空");
			return ;
		}
		if (StringUtils.isBlank(oil.getText().toString())) {
			DisplayToast("剩余油量不能为空");
			return ;
		}
		if (StringUtils.isBlank(times.getText().toString())) {
			DisplayToast("标定次数不能为空");
			return ;
		}
		// The service is only assigned once the bind completes. A tap on save before that happens
		// is told the device is not connected.
		if (mBluetoothLeService == null) {
			DisplayToast(getString(R.string.status_disconnected));
			return ;
		}
		// A non-blank device address is taken as the sign of a connected device; the progress
		// dialog opened here is closed in onOff.onPostExecute.
		if (StringUtils.isNotBlank(mBluetoothLeService.getmBluetoothDeviceAddress())) {
			showProgressDialog("正在校准...");
			new onOff().execute();
		} else {
			DisplayToast(getString(R.string.status_disconnected));
		}
	}
	
	/** Code to manage Service lifecycle. */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

            // Runs once the bind succeeds. The fields are filled only when the status is CON and
            // the stored PowerData has a refresh time set; the battery voltage field takes
            // getElePower, and the count field is never filled in.
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                    mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                    mBluetoothLeService.initialize();
                    if (mBluetoothLeService.getStatus() == ConnStatus.CON) {
                    	PowerData powerData = mBluetoothLeService.getPowerData();
                		if (powerData.getRefreshTime() != null) {
                    		vo1.setText(powerData.getVo1() + "");
                    		vo2.setText(powerData.getVo2() + "");
                    		cu1.setText(powerData.getCu1() + "");
                    		cu2.setText(powerData.getCu2() + "");
                    		baVo.setText(powerData.getElePower() + "");
                    		oil.setText(powerData.getOil() + "");
                    		vo1.setText(powerData.getVo1() + "");
                		}
                	} else {
    					DisplayToast(getString(R.string.status_disconnected));
                	}
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                    // Clearing the reference makes a later save report the device as disconnected
                    // instead of calling a lost service.
                    mBluetoothLeService = null;
            }
    };
    
    /**
     * Sends one calibration frame. The input fields are read inside doInBackground, so the text
     * they hold when the task runs is what gets sent.
     */
    class onOff extends AsyncTask<Object, Integer, ExecuteResult> {
    	@Override
    	protected ExecuteResult doInBackground(Object... params) {
    		ExecuteResult result = null;
    		try {
    			// Polls the busy flag up to 60 times at 100 ms each, about 6 seconds in all; if
    			// the service is still busy after that, the loop ends and the frame is sent
    			// anyway.
    			for (int i = 0; i < 60; i++) {
    				if (!mBluetoothLeService.isBusy()) {
    					break;
    				} else {
    					Thread.sleep(100);
    				}
    			} 
    			
    			EncodeByte bt = new EncodeByte();
    			// The frame starts with the two bytes of "$m".
    			bt.putBytes("$m".getBytes("UTF-8"));
    			// Voltages and currents are sent as fixed-point values in sixteenths: 12.5 becomes
    			// 200, and the int cast cuts the fraction toward zero, so 12.53 (200.48) also
    			// becomes 200.
    			int vo1i = (int) (Float.parseFloat(vo1.getText().toString()) * 16);
    			int vo2i = (int) (Float.parseFloat(vo2.getText().toString()) * 16);
    			int cu1i = (int) (Float.parseFloat(cu1.getText().toString()) * 16);
    			int cu2i = (int) (Float.parseFloat(cu2.getText().toString()) * 16);
    			// Battery voltage and oil use 64ths instead: 13.2 gives 844.8, cut to 844.
    			int boVoi = (int) (Float.parseFloat(baVo.getText().toString()) * 64);
    			int oili = (int) (Float.parseFloat(oil.getText().toString()) * 64);
    			int times1 = Integer.parseInt(times.getText().toString());
    			// Fields go out in the order vo1, cu1, vo2, cu2, battery voltage, oil, which is
    			// not the order they are parsed in. The short cast keeps the low 16 bits, so a
    			// scaled value above 32767 wraps negative, and each value's bytes are reversed
    			// before being appended.
    			bt.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) vo1i)));
    			bt.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) cu1i)));
    			bt.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) vo2i)));
    			bt.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) cu2i)));
    			bt.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) boVoi)));
    			bt.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) oili)));
    			// Only the low 8 bits of the count are kept: 300 is sent as 44, and values from
    			// 128 to 255 become negative bytes.
    			bt.putByte((byte) times1);
    			// The service's own result is returned directly. The catch below turns bad number
    			// text, an interrupted sleep or any exception while encoding or sending into a
    			// failure status.
    			return mBluetoothLeService.sendSppdata(bt.getBytes());
			} catch (Exception e) {
				result = new ExecuteResult(CmdConstants.STATUS_FAILURE);
			}
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(ExecuteResult result) {
    		// Runs on the main thread: closes the dialog opened by savePower and toasts the status
    		// text the result gives for this activity.
    		closeProgressDialog();
    		DisplayToast(result.getOperateStatus(ToolActivity.this));
    		super.onPostExecute(result);
    	}
    }
}
