/*
 * Shows the saved power devices as a list, each row with distance, name, MAC address, a delete
 * button and a connect/disconnect button. The activity binds BluetoothLeService once in onCreate
 * and keeps the binder's service in mBluetoothLeService. Broadcasts from the service, received
 * only between onResume and onPause, update connection state and distance in the shared powers
 * list. The adapter then redraws from that list. Row buttons confirm through a dialog, then delete
 * the record through DataHelper or connect on a background task.
 */
package com.syrorio.power.en;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.monitor.NumberCoder;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.service.meta.PowerType;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.vo.Conection;
import com.welbevan.comm.vo.Power;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity implements OnClickListener {
	private ImageView add;
	private ListView deviceView;
	private LinearLayout deviceLineLayout;
	private LayoutInflater layoutInflater;
	public BluetoothLeService mBluetoothLeService;
	private DataHelper dataHelper;
	/**
	 * Shared by the adapter, the receiver and the click handlers. refreshList and initView replace
	 * it with a fresh list from DataHelper, which drops any con or distance values set earlier.
	 */
	private List<Power> powers=new ArrayList<Power>();
	private DeviceServiceCon appServiceCon;
	/**
	 * Time in milliseconds when the last DEVICE.LIST broadcast was applied. Starting at 0 lets the
	 * first broadcast through.
	 */
	private long time=0l;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		dataHelper=new DataHelper(DeviceActivity.this);
		// Must run before initView, which calls notifyDataSetChanged on the adapter that
		// findViewById attaches to deviceView.
		findViewById();
		initView();
		appServiceCon = new DeviceServiceCon();
		Intent intent=new Intent(this,BluetoothLeService.class);
		// Bound via the application context so the binding is not tied to this window; onDestroy
		// unbinds through the same context.
		this.getApplicationContext().bindService(intent, appServiceCon, Context.BIND_AUTO_CREATE);
		
	}
	
	@Override
	protected void findViewById() {
		add=(ImageView)findViewById(R.id.device_add);
		deviceView = (ListView)findViewById(R.id.device_list);
		deviceLineLayout=(LinearLayout)findViewById(R.id.device_add_linelayout);
		// The adapter reads the outer powers field, so replacing the list needs only
		// notifyDataSetChanged, not a new adapter.
		deviceView.setAdapter(new CatergorAdapter());
		deviceLineLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pairs with the registration in onResume. Any exception from unregistering is
			// swallowed.
			unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		  // Runs before the receiver is registered, so the list shows the stored devices even if
		  // no broadcast arrives.
		  refreshList();
		  registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unbinds through the application context, the same one used in onCreate. A failure
			// here is ignored.
			getApplicationContext().unbindService(appServiceCon);
			appServiceCon=null;
		} catch (Exception e) {
		}
	}
	
	
	public class DeviceServiceCon implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// When initialize() returns false, a scan is started through the service's SPP
			// service.
			if (!mBluetoothLeService.initialize()) {
				mBluetoothLeService.getSppService().scan();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}
	
	
	public void refreshList(){
		// If the service is not yet bound, the loop below changes nothing, and rows show the
		// stored values, with distance still refreshed per row in getView.
		powers=dataHelper.GetPowerList();
		for (Power power : powers) {
			if(mBluetoothLeService!=null){
				// A row counts as connected only when its address matches the service's current
				// device address and the status is ConnStatus.CON.
				if (power.bluetoothAddress.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService.getStatus()==ConnStatus.CON) {
					power.con=true;
					Conection conection = BluetoothLeService.conMap.get(power.bluetoothAddress);
					if(conection!=null){
						power.distance=conection.getDistance();
					}
				}else{
					Conection conection = BluetoothLeService.conMap.get(power.bluetoothAddress);
					if(mBluetoothLeService!=null&&mBluetoothLeService.isConn()){
						// Another device's distance is taken only from a conMap entry younger than
						// 20000 ms. An entry updated 15 s ago is used, while one updated 25 s ago
						// leaves the loaded distance.
						if(conection!=null&&System.currentTimeMillis()-conection.getTime()<20000){
							power.distance=conection.getDistance();
						}
					}
					power.con=false;
				}
			}
		}
		((CatergorAdapter)deviceView.getAdapter()).notifyDataSetChanged();
	}
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					// Broadcasts before the service is bound are skipped; onServiceConnected's
					// state reaches the list with the next one.
					if (mBluetoothLeService == null) {
						return;
					}
					if ("DEVICE.LIST".equals(action)) {
						// Limits list updates to one every 3000 ms. A broadcast 1 s after the last
						// applied one is ignored entirely.
						if(System.currentTimeMillis()-time>3000){
							List<Power> scanned=mBluetoothLeService.getmLeDevices();
							for (Power power : powers) {
								// Distance is reset so that a saved device missing from the
								// current scan shows "--" in getView.
								power.distance=0;
								if (power.bluetoothAddress.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService
										.isConn()) {
									power.con = true;
								}else {
									power.con = false;
								}
								// Matches saved devices to scanned ones by Bluetooth address and
								// copies the first match's distance.
								for (Power scannedPower : scanned) {
									if(power.bluetoothAddress.equals(scannedPower.bluetoothAddress)){
										power.distance=scannedPower.distance;
										break;	
									}
								}
								
							}
							((CatergorAdapter) deviceView.getAdapter()).notifyDataSetChanged();
							time=System.currentTimeMillis();
						}
						
					}
					
					if ("DEVICE.ACTION_GATT_CONNECTED".equals(action)) {
						for (Power power : powers) {
							if (power.bluetoothAddress.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService
									.isConn()) {
								power.con = true;
							}else {
								power.con = false;
							}
						}
						// refreshList reloads the list from DataHelper, replacing the flags just
						// set on the old list with its own checks.
						refreshList();
					}

					if ("DEVICE.ACTION_GATT_DISCONNECTED".equals(action)) {
						for (Power power : powers) {
							if (power.bluetoothAddress.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService
									.isConn()) {
								power.con = true;
							}else {
								power.con = false;
							}
						}
						refreshList();
					}

					if ("DEVICE.ACTION_CUSTOMER_CODE_CHANGE".equals(action)) {
						refreshList();
					}
				}
			};
			
	/**
	 * Lists the four custom actions the receiver handles. Other actions are not delivered to it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DEVICE.LIST");
		intentFilter.addAction("DEVICE.ACTION_GATT_CONNECTED");
		intentFilter.addAction("DEVICE.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("DEVICE.ACTION_CUSTOMER_CODE_CHANGE");
		return intentFilter;
	}
	
	@Override
	protected void initView() {
		add.setOnClickListener(this);
		// Loads the initial list; connection state is filled in later by refreshList and the
		// receiver.
		powers=dataHelper.GetPowerList();
		((CatergorAdapter)deviceView.getAdapter()).notifyDataSetChanged();
	}
	
	private class CatergorAdapter extends BaseAdapter implements OnClickListener{

		@Override
		public int getCount() {
			return powers.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is built each call, but it is replaced by the tagged one when a row
			// view is reused.
			ViewHolder holder=new ViewHolder();
			layoutInflater=LayoutInflater.from(DeviceActivity.this);
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.device_item, null);
				holder.distacne=(TextView)convertView.findViewById(R.id.device_distance);
				holder.name = (TextView)convertView.findViewById(R.id.device_name);
				holder.mac=(TextView)convertView.findViewById(R.id.device_mac);
				holder.powerIcon=(ImageView)convertView.findViewById(R.id.device_icon);
				holder.deleteBtn=(Button)convertView.findViewById(R.id.device_delete);
				holder.mapIcon=(ImageView)convertView.findViewById(R.id.imageView2);
				holder.disBtn=(Button)convertView.findViewById(R.id.device_discon);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			
			// Distance from a conMap entry younger than 20 s overrides the stored one and is
			// written back into the Power object.
			Power powerInfo = powers.get(position);
			Conection conection = BluetoothLeService.conMap.get(powerInfo.bluetoothAddress);
			if(conection!=null&&System.currentTimeMillis()-conection.getTime()<20000){
				powerInfo.distance=conection.getDistance();
			}
			// A distance of 0 means unknown: the row shows "--" with the plain map icon in white
			// text.
			if (powerInfo.distance==0) {
				holder.distacne
						.setText(String.format(getString(R.string.disance_me), "--"));
				holder.mapIcon.setImageResource(R.drawable.map);
				holder.distacne.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.mapIcon.setImageResource(R.drawable.map_con);
				holder.distacne.setTextColor(getResources().getColor(R.color.con_blue_color));
				holder.distacne.setText(String.format(getString(R.string.disance_me),NumberCoder.formatNumber(powerInfo.distance, "")));
			}
			holder.name.setText(""+powerInfo.name);
			holder.mac.setText("Mac:"+powerInfo.bluetoothAddress);
			holder.deleteBtn.setOnClickListener(this);
			// Each row's position is stored on both buttons so onClick can find its Power in
			// powers.
			holder.deleteBtn.setTag(position);
			holder.disBtn.setOnClickListener(this);
			holder.disBtn.setTag(position);
			// Connected rows show the disconnect label and connected icons. Other rows show the
			// connect label and unconnected icons. The icon follows PowerType, and any type other
			// than 3500I, 7000I or 7000I_2 gets the 2000i image.
			if(powerInfo.con){
				Drawable d = getResources().getDrawable(R.drawable.discon);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				holder.disBtn.setCompoundDrawables(d,null,null,null);
				if (powerInfo.getPowerType() == PowerType.POWER_3500I) {
					holder.powerIcon.setImageResource(R.drawable.power_con3500i);
					
				} else if (powerInfo.getPowerType() == PowerType.POWER_7000I
						|| powerInfo.getPowerType() == PowerType.POWER_7000I_2) {
					holder.powerIcon.setImageResource(R.drawable.power_con7000i);
				} else {
					holder.powerIcon.setImageResource(R.drawable.power_con2000i);
				}
				holder.disBtn.setText(getString(R.string.dis_device));
			}else {
				Drawable d = getResources().getDrawable(R.drawable.device_con);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				holder.disBtn.setCompoundDrawables(d,null,null,null);
				holder.disBtn.setText(getString(R.string.con_device));
				if (powerInfo.getPowerType() == PowerType.POWER_3500I) {
					holder.powerIcon
							.setImageResource(R.drawable.power_uncon3500i);
				} else if (powerInfo.getPowerType() == PowerType.POWER_7000I
						|| powerInfo.getPowerType() == PowerType.POWER_7000I_2) {
					holder.powerIcon.setImageResource(R.drawable.power_uncon7000i);
				} else {
					holder.powerIcon.setImageResource(R.drawable.power_uncon2000i);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.device_delete:
				showAlertDialog(getString(R.string.dialog_title_information), getString(R.string.dialog_title_delete), getString(R.string.dialog_ok),new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						try {
							// The position is read from the button's tag when OK is pressed, so it
							// indexes the list as it is at that moment.
							int position=(Integer)v.getTag();
							Power power = powers.get(position);
							removeDevice(power);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, getString(R.string.dialog_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
					}
				});
				
				break;
			case R.id.device_discon:
				final int position=(Integer)v.getTag();
				final Power power = powers.get(position);
				// The dialog message depends on whether the row is currently marked connected.
				showAlertDialog(getString(R.string.dialog_title_information), power.con?getString(R.string.dialog_dis_power):getString(R.string.dialog_con_power), getString(R.string.dialog_ok),new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						try {
							if(power.con){
								mBluetoothLeService.disCon();
								DisplayToast(getString(R.string.con_is_dis));
							}else {
								if (mBluetoothLeService == null) {
									DisplayToast(getString(R.string.con_power_fault));
									return;
								}
								showProgressDialog(getString(R.string.con_power_ing));
								// Passes the row position, not the Power, so the background task
								// looks the device up in powers itself.
								new connSpp().execute(v.getTag());
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getString(R.string.dialog_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
					}
				});
				
				break;

			default:
				break;
			}
		}
		
		
		/**
		 * Refuses to delete the device the service currently holds as its device address and shows
		 * a toast instead. Otherwise the record is removed by its powerId and the list is
		 * reloaded.
		 */
		public void removeDevice(Power power){
			if(mBluetoothLeService.mBluetoothDeviceAddress.equals(power.bluetoothAddress)){
				DisplayToast(getString(R.string.delete_confirm));
				return;
			}
			dataHelper.DelPowerInfo(power.powerId+"");
			refreshList();
		}
		/**
		 * 异步连接SPP
		 * 
		 */
		class connSpp extends AsyncTask<Object, Integer, Boolean> {

			@Override
			protected Boolean doInBackground(Object... params) {
				// Runs off the UI thread; the blocking conn call returns whether the connection
				// succeeded.
				int position=(Integer)params[0];
				Power power = powers.get(position);
				return mBluetoothLeService.conn(power, power.bluetoothAddress,power.proximityUuid);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread: closes the progress dialog opened before execute, then
				// reports success or failure.
				closeProgressDialog();
				if(result){
					DisplayToast(getString(R.string.con_power_success));
				}else {
					DisplayToast(getString(R.string.con_power_fault));
				}
				super.onPostExecute(result);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The add icon and the surrounding layout both open the add-device screen.
		switch (v.getId()) {
		case R.id.device_add:
			opeenAddPower();
			break;
		case R.id.device_add_linelayout:
			opeenAddPower();
			break;
		}
	}

	private void opeenAddPower() {
		Intent intent=new Intent(this,AddPowerActivity.class);
		startActivity(intent);
	} 
	
	/**
	 * Caches a row's child views on the row view's tag so reused rows skip findViewById.
	 */
	public static class ViewHolder{
		TextView distacne;
		TextView name;
		TextView mac;
		ImageView powerIcon;
		Button deleteBtn;
		ImageView mapIcon;
		Button disBtn;
	}

}
