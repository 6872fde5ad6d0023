/*
 * Lets the user enter calibration readings (two voltages, two currents, battery voltage, oil and a
 * count) and sends them to the device through the bound BluetoothLeService. onCreate binds the
 * service on the application context, and once it connects, the fields are prefilled from the
 * service's last PowerData; onDestroy unbinds it. Save checks that every field is non-blank and
 * that a device address is known, then starts the onOff task. That task waits for the service to
 * go idle, packs a "$m"-prefixed frame, sends it and reports the result in a toast after closing
 * the progress dialog.
 */
package com.syrorio.power.en;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.UnsupportedEncodingException;

public class ToolActivity extends BaseActivity implements OnClickListener{
	
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; savePower checks
	 * it before starting the task.
	 */
	public BluetoothLeService mBluetoothLeService;
	
	/**
	 * Kept so that onPostExecute can hand the activity to getOperateStatus.
	 */
	private BaseActivity context;
	
	private EditText vo1;
	private EditText vo2;
	private EditText baVo;
	
	private EditText cu1;
	
	private EditText cu2;
	
	private EditText oil;
	
	
	private EditText times;
	
	private Button save;
	
	private ImageView back;
	
	private int tms = 0;
	
	private boolean flag = false;
	
	private DataHelper dataHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		dataHelper = new DataHelper(this);
		context = this;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// Bound on the application context, so the unbind in onDestroy must use the same context.
		this.getApplicationContext().bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
		findViewById();
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(mServiceConnection);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.initialize();
			// Fields are prefilled only while connected, and only when the PowerData has a refresh
			// time, meaning it has received data at least once.
			if (mBluetoothLeService.getStatus() == ConnStatus.CON) {
				PowerData pd = mBluetoothLeService.getPowerData();
				if(pd.getRefreshTime()!=null){
					vo1.setText(pd.getVo1() + "");
					vo2.setText(pd.getVo2() + "");
					cu1.setText(pd.getCu1() + "");
					cu2.setText(pd.getCu2() + "");
					baVo.setText(pd.getElePower() + "");
					oil.setText(pd.getOil() + "");
					vo1.setText(pd.getVo1() + "");
				}
			} else {
				DisplayToast(getString(R.string.status_disconnected));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;

		}
	};
	@Override
	protected void findViewById() {
		vo1 = (EditText) this.findViewById(R.id.tool_vo1);
		vo2 = (EditText) this.findViewById(R.id.tool_vo2);
		baVo = (EditText) this.findViewById(R.id.tool_battery_vo);
		cu1 = (EditText) this.findViewById(R.id.tool_cu1);
		cu2 = (EditText) this.findViewById(R.id.tool_cu2);
		oil = (EditText) this.findViewById(R.id.tool_battery_oil);
		times = (EditText) this.findViewById(R.id.tool_times);
		save = (Button) this.findViewById(R.id.device_save);
		back = (ImageView) this.findViewById(R.id.device_input_back);
	}

	@Override
	protected void initView() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_save:
			try {
				savePower();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.device_input_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void savePower() throws UnsupportedEncodingException {
		// Checks run in field order and stop at the first blank one with a toast. Only blankness
		// is checked here; non-numeric text fails later in the background parse and ends as a
		// failure result.
		if (StringUtils.isBlank(vo1.getText().toString())) {
			DisplayToast("实际电压1不能为空");
			return;
		}
		if (StringUtils.isBlank(vo2.getText().toString())) {
			DisplayToast("实际电压2不能为空");
			return;
		}
		if (StringUtils.isBlank(cu1.getText().toString())) {
			DisplayToast("实际电流1不能为空");
			return;
		}
		if (StringUtils.isBlank(cu2.getText().toString())) {
			DisplayToast("实际电流2不能为空");
			return;
		}
		if (StringUtils.isBlank(baVo.getText().toString())) {
			DisplayToast("实际电池电压不能为空");
			return;
		}
		if (StringUtils.isBlank(oil.getText().toString())) {
			DisplayToast("剩余油量不能为空");
			return;
		}
		if (StringUtils.isBlank(times.getText().toString())) {
			DisplayToast("标定次数不能为空");
			return;
		}
		
		// Both a bound service and a non-blank device address are required; otherwise no task
		// starts and the disconnected message is shown.
		if(mBluetoothLeService != null && StringUtils.isNotBlank(mBluetoothLeService.getmBluetoothDeviceAddress())){
			showProgressDialog("正在校准...");
			new onOff().execute();
		}else{
			DisplayToast(getString(R.string.status_disconnected));
		}
	}
	
	class onOff extends AsyncTask<Object, Integer, ExecuteResult>{

		@Override
		protected ExecuteResult doInBackground(Object... conds) {
			try{
				// wait up to about 6 seconds for the service to become idle
				int cont = 0;
				// Each try sleeps 100 ms, for at most 60 tries; if the service is still busy after
				// the last one, the frame is sent anyway.
				while (cont < 60 && mBluetoothLeService.isBusy()) {
					Thread.sleep(100);
					cont++;
				}
			    
				EncodeByte encodeByte = new EncodeByte();
				encodeByte.putBytes("$m".getBytes("UTF-8"));
				
				// Voltages and currents are scaled by 16 and battery voltage and oil by 64,
				// truncated toward zero: "12.5" gives 200, and a battery reading of "3.7" gives
				// 236.8, so 236.
				int vo_1 = (int) (Float.parseFloat((vo1.getText().toString()))*16);	
				int vo_2 = (int) (Float.parseFloat((vo2.getText().toString()))*16);
				int ur_1 = (int) (Float.parseFloat((cu1.getText().toString()))*16);
				int ur_2 = (int) (Float.parseFloat((cu2.getText().toString()))*16);
				int baVo = (int) (Float.parseFloat((ToolActivity.this.baVo.getText().toString()))*64);
				int oil = (int) (Float.parseFloat((ToolActivity.this.oil.getText().toString()))*64);
				int times = Integer.parseInt(ToolActivity.this.times.getText().toString());
				
				// Each value is cut to 16 bits and has its byte order reversed. The frame order is
				// vo1, cu1, vo2, cu2, battery, oil, which differs from the parse order above.
				// Scaled values above 32767 wrap: 2048 × 16 = 32768 becomes -32768.
				encodeByte.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) vo_1)));
				encodeByte.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) ur_1)));
				encodeByte.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) vo_2)));
				encodeByte.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) ur_2)));
				encodeByte.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) baVo)));
				encodeByte.putBytes(NumberCoder.reverse(NumberCoder.shortToBytes((short) oil)));
				// Only the low 8 bits of the count are sent, so 300 goes out as 44.
				encodeByte.putByte((byte) times);
				return mBluetoothLeService.sendSppdata(encodeByte.getBytes());
			}catch(Exception e){
				// Any exception, such as a parse error, becomes a failure result, so onPostExecute
				// always gets a non-null result to report.
				return new ExecuteResult(CmdConstants.STATUS_FAILURE);
			}
		}
		
		@Override
		protected void onPostExecute(ExecuteResult executeResult) {
			// Closes the dialog opened in savePower before showing the status text.
			closeProgressDialog();
			DisplayToast(executeResult.getOperateStatus(context));
			super.onPostExecute(executeResult);
		}
	}
	
	
}
