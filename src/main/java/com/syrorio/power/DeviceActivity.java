/*
 * Shows the saved power devices from DataHelper as a list, and marks each one with its connection
 * state and distance using the bound BluetoothLeService and its static connection map. onCreate
 * binds the service. onResume rebuilds the list through refreshList and registers a broadcast
 * receiver, and onPause unregisters it, so broadcast updates arrive only while the screen is in
 * front. The adapter draws rows from the shared `powers` field. Row buttons delete an entry, or
 * connect and disconnect it, with the connection made in an AsyncTask. The receiver recomputes the
 * state and distance fields on device-list, connect, disconnect and code-change broadcasts.
 */
package com.syrorio.power;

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
import com.syrorio.power.en.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity implements OnClickListener {

	private LayoutInflater layoutInflater;

	/**
	 * Shared list that the adapter reads by position. refreshList and initView replace the whole
	 * field, and the adapter always reads the field directly, so a notifyDataSetChanged afterwards
	 * shows the new list.
	 */
	private List<Power> powers = new ArrayList<Power>();

	private ImageView add;

	private ListView deviceView;

	private DataHelper dataHelper;

	private LinearLayout deviceLineLayout;

	private DeviceServiceCon appServiceCon;

	/**
	 * Stays null until onServiceConnected runs, which is why refreshList and the receiver both
	 * check it before any use.
	 */
	public BluetoothLeService mBluetoothLeService;

	/**
	 * Time in milliseconds when a DEVICE.LIST broadcast was last applied. It starts at 0, so the
	 * first such broadcast always passes the 3000 ms throttle.
	 */
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		dataHelper = new DataHelper(this);
		findViewById();
		initView();
		appServiceCon = new DeviceServiceCon();
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// Binds through the application context, and onDestroy unbinds through the same context.
		// The service may still be null during the first onResume, and refreshList then skips the
		// connection-state pass.
		getApplicationContext().bindService(gattServiceIntent, appServiceCon,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void findViewById() {
		add = (ImageView) findViewById(R.id.device_add);
		deviceView = (ListView) findViewById(R.id.device_list);
		deviceLineLayout = (LinearLayout) findViewById(R.id.device_add_linelayout);
		// The adapter is attached here, and initView then calls deviceView.getAdapter(), so
		// onCreate has to run findViewById before initView.
		deviceView.setAdapter(new CatergorAdapter());
		deviceLineLayout.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Any exception from unregistering is discarded, for example when the receiver was
			// never registered.
			this.unregisterReceiver(this.mGattUpdateReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取设备列表
		refreshList();
		// Registration in onResume pairs with unregistration in onPause.
		this.registerReceiver(this.mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The try block discards the exception thrown if the connection is not currently
			// bound.
			getApplicationContext().unbindService(appServiceCon);
			appServiceCon = null;
		} catch (Exception e) {
		}

	}

	public class DeviceServiceCon implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The cast assumes the service returns its LocalBinder, which holds only when it runs
			// in the same process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// When initialize() returns false, a scan is started on the service's SPP service
			// instead.
			if (!mBluetoothLeService.initialize()) {
				mBluetoothLeService.getSppService().scan();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	}

	/**
	 * Reloads the saved devices and then sets state per entry. An entry whose address matches the
	 * service's current device, while the status is CON, is marked connected and takes its
	 * distance from conMap. Any other entry is marked unconnected, and takes a conMap distance
	 * only if the service reports a connection and the entry is under 20000 ms old. When the
	 * service is still null, the loaded entries are left as DataHelper returned them.
	 */
	public void refreshList() {
		powers = dataHelper.GetPowerList();
		for (Power power : powers) {
			if (mBluetoothLeService != null) {
				if (power.bluetoothAddress
						.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService.getStatus()==ConnStatus.CON) {
					power.con = true;
					Conection conection = BluetoothLeService.conMap
							.get(power.bluetoothAddress);
					if (conection != null) {
						power.distance = conection.getDistance();
					}
				} else {
					Conection conection = BluetoothLeService.conMap
							.get(power.bluetoothAddress);
					if (mBluetoothLeService != null) {
						if (mBluetoothLeService.isConn() && conection != null) {
							// Freshness check. An entry timed 15000 ms ago updates the distance,
							// while one timed 25000 ms ago leaves the current value in place.
							if (System.currentTimeMillis() - conection.getTime() < 20000) {
								power.distance = conection.getDistance();
							}
						}
					}
					power.con = false;
				}
			}
		}
		((CatergorAdapter) deviceView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Builds the filter for the four actions that onReceive tests.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DEVICE.LIST");
		intentFilter.addAction("DEVICE.ACTION_GATT_CONNECTED");
		intentFilter.addAction("DEVICE.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("DEVICE.ACTION_CUSTOMER_CODE_CHANGE");
		return intentFilter;
	}

	private class CatergorAdapter extends BaseAdapter implements
			OnClickListener {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call, but when a row view is recycled it is replaced
			// by the one stored in that view's tag.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(DeviceActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.device_item, null);
				holder.distacne = (TextView) convertView
						.findViewById(R.id.device_distance);
				holder.name = (TextView) convertView
						.findViewById(R.id.device_name);
				holder.mac = (TextView) convertView
						.findViewById(R.id.device_mac);
				holder.powerIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.deleteBtn = (Button) convertView
						.findViewById(R.id.device_delete);
				holder.mapIcon = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.disBtn = (Button) convertView
						.findViewById(R.id.device_discon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Power beacon = powers.get(position);
			Conection conection = BluetoothLeService.conMap
					.get(beacon.bluetoothAddress);
			// The same 20000 ms freshness rule runs again while drawing a row, so a recent conMap
			// distance is shown even if refreshList did not apply it.
			if (conection != null) {
				if (System.currentTimeMillis() - conection.getTime() < 20000) {
					beacon.distance = conection.getDistance();
				}
			}
			// A distance of 0 means unknown. It shows "--" with the plain map icon in white, and
			// any other value is formatted by NumberCoder and shown in blue.
			if (beacon.distance == 0) {
				holder.distacne.setText(String.format(
						getString(R.string.disance_me), "--"));
				holder.mapIcon.setImageResource(R.drawable.map);
				holder.distacne.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				holder.mapIcon.setImageResource(R.drawable.map_con);
				holder.distacne.setTextColor(getResources().getColor(
						R.color.con_blue_color));
				holder.distacne.setText(String.format(
						getString(R.string.disance_me),
						NumberCoder.formatNumber(beacon.distance, "")));
			}

			holder.name.setText(beacon.name + "");
			holder.mac.setText("Mac:" + beacon.bluetoothAddress);
			// Both buttons hold the row position as an Integer tag, which the click handler uses
			// to find the Power. The tag is set on every bind because a recycled row can stand at
			// a different position.
			holder.deleteBtn.setOnClickListener(this);
			holder.deleteBtn.setTag(position);
			holder.disBtn.setOnClickListener(this);
			holder.disBtn.setTag(position);
			// The connected flag picks the button icon and text and one of three device icons:
			// 3500I, 7000I or 7000I_2, or the 2000i image for any other type.
			if (beacon.con) {
				Drawable buttonDrawable = getResources().getDrawable(
						R.drawable.discon);
				// setCompoundDrawables draws nothing unless the drawable already has bounds, so
				// the bounds are set from its minimum size.
				buttonDrawable.setBounds(0, 0,
						buttonDrawable.getMinimumWidth(),
						buttonDrawable.getMinimumHeight());
				holder.disBtn.setCompoundDrawables(buttonDrawable, null, null,
						null);
				if (beacon.getPowerType() == PowerType.POWER_3500I) {
					holder.powerIcon
							.setImageResource(R.drawable.power_con3500i);
				} else if (beacon.getPowerType() == PowerType.POWER_7000I
						|| beacon.getPowerType() == PowerType.POWER_7000I_2) {
					holder.powerIcon
							.setImageResource(R.drawable.power_con7000i);
				} else {
					holder.powerIcon
							.setImageResource(R.drawable.power_con2000i);
				}
				holder.disBtn.setText(getString(R.string.dis_device));
			} else {
				Drawable buttonDrawable = getResources().getDrawable(
						R.drawable.device_con);
				buttonDrawable.setBounds(0, 0,
						buttonDrawable.getMinimumWidth(),
						buttonDrawable.getMinimumHeight());
				holder.disBtn.setCompoundDrawables(buttonDrawable, null, null,
						null);
				holder.disBtn.setText(getString(R.string.con_device));
				if (beacon.getPowerType() == PowerType.POWER_3500I) {
					holder.powerIcon
							.setImageResource(R.drawable.power_uncon3500i);
				} else if (beacon.getPowerType() == PowerType.POWER_7000I
						|| beacon.getPowerType() == PowerType.POWER_7000I_2) {
					holder.powerIcon
							.setImageResource(R.drawable.power_uncon7000i);
				} else {
					holder.powerIcon
							.setImageResource(R.drawable.power_uncon2000i);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.device_delete:
				showAlertDialog(getString(R.string.dialog_title_information),
						getString(R.string.dialog_title_delete),
						getString(R.string.dialog_ok),
						new OnClickListener() {

							@Override
							public void onClick(View view) {
								try {
									// The position is read from the delete button's tag only when
									// the user confirms, and then looked up in the current
									// `powers`.
									int pos = (Integer) v.getTag();
									Power beacon = powers.get(pos);
									removeDevice(beacon);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}, getString(R.string.dialog_cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
							}

						});
				break;
			case R.id.device_discon:
				// The position is read and the Power captured before the dialog opens, so the
				// confirm handler works on that object and its `con` value.
				int postion = (Integer) v.getTag();
				final Power beacon = powers.get(postion);
				showAlertDialog(
						getString(R.string.dialog_title_information),
						beacon.con ? getString(R.string.dialog_dis_power)
								: getString(R.string.dialog_con_power),
						getString(R.string.dialog_ok),
						new OnClickListener() {

							@Override
							public void onClick(View view) {
								try {
									if (beacon.con) {
										mBluetoothLeService.disCon();
										DisplayToast(getString(R.string.con_is_dis));
									} else {
										// Only the connect path checks for a null service, before
										// the progress dialog opens.
										if (mBluetoothLeService == null) {
											DisplayToast(getString(R.string.con_power_fault));
											return;
										}
										showProgressDialog(getString(R.string.con_power_ing));
										// Passes the button's Integer position tag, which
										// doInBackground looks up in `powers` again.
										new connSpp().execute(v.getTag());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}, getString(R.string.dialog_cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
							}

						});

				break;

			default:
				break;
			}
		}

		/**
		 * Deletes by powerId converted to a String, and then refreshList reloads the list from
		 * storage.
		 */
		public void removeDevice(Power beacon) {
			// the currently connected device cannot be deleted
			if (mBluetoothLeService.mBluetoothDeviceAddress
					.equals(beacon.bluetoothAddress)) {
				DisplayToast(getString(R.string.delete_confirm));
			} else {
				dataHelper.DelPowerInfo(beacon.powerId + "");
				refreshList();
			}
		}

		/**
		 * Runs the blocking conn call off the UI thread. onPostExecute closes the progress dialog
		 * opened before execute and shows a toast for the result.
		 */
		class connSpp extends AsyncTask<Object, Integer, Boolean> {

			@Override
			protected Boolean doInBackground(Object... params) {
				int postion = (Integer) params[0];
				Power beacon = powers.get(postion);
				boolean flag = mBluetoothLeService.conn(beacon,
						beacon.bluetoothAddress, beacon.proximityUuid);
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				closeProgressDialog();
				if (result) {
					DisplayToast(getString(R.string.con_power_success));
				} else {
					DisplayToast(getString(R.string.con_power_fault));
				}
				super.onPostExecute(result);
			}

		}
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All broadcasts are ignored until the service is bound.
			if (mBluetoothLeService == null) {
				return;
			}
			final String action = intent.getAction();

			if ("DEVICE.LIST".equals(action)) {
				// throttle list updates to at most one every 3 seconds
				if (System.currentTimeMillis() - time > 3000) {

					List<Power> iBeacons = mBluetoothLeService.getmLeDevices();
					// Each distance is reset to 0 and then copied from the first scanned device
					// with the same address. A saved device missing from the scan keeps 0 and is
					// shown as "--". The connected flag here uses isConn(), not the CON status
					// that refreshList tests.
					for (Power power : powers) {
						power.distance = 0;
						if (power.bluetoothAddress
								.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService.isConn()) {
							power.con = true;
						} else {
							power.con = false;
						}
						for (Power ib : iBeacons) {
							if (power.bluetoothAddress
									.equals(ib.bluetoothAddress)) {
								power.distance = ib.distance;
								break;
							}
						}
					}
					((BaseAdapter) deviceView.getAdapter())
							.notifyDataSetChanged();
					// The time updates only when an update is applied. If one was applied at 10000
					// ms, a broadcast at 12500 is dropped and one at 13100 is applied.
					time = System.currentTimeMillis();
				}
			}
			// Both connect and disconnect broadcasts set the flags by the same address-and-isConn
			// rule, and then refreshList reloads the list and recomputes them.
			if ("DEVICE.ACTION_GATT_CONNECTED".equals(action)) {
				for (Power power : powers) {
					if (power.bluetoothAddress
							.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService.isConn()) {
						power.con = true;
					} else {
						power.con = false;
					}
				}
				// 获取设备列表
				refreshList();

			}
			if ("DEVICE.ACTION_GATT_DISCONNECTED".equals(action)) {
				for (Power power : powers) {
					if (power.bluetoothAddress
							.equals(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService.isConn()) {
						power.con = true;
					} else {
						power.con = false;
					}
				}
				// 获取设备列表
				refreshList();
			}
			if ("DEVICE.ACTION_CUSTOMER_CODE_CHANGE".equals(action)) {

				refreshList();

			}
		}
	};

	/**
	 * Caches one row's views in the row's tag, so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		TextView name;
		TextView mac;
		TextView distacne;
		ImageView powerIcon;
		Button deleteBtn;
		ImageView mapIcon;
		Button disBtn;
	}

	@Override
	protected void initView() {
		// Loads the list once at creation, and onResume reloads it each time the screen comes back
		// to the front.
		add.setOnClickListener(this);
		// 获取设备列表
		powers = dataHelper.GetPowerList();
		((BaseAdapter) deviceView.getAdapter()).notifyDataSetChanged();

	}

	/**
	 * The add icon and the add row both open AddPowerActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_add_linelayout:
			opeenAddPower();

			break;
		case R.id.device_add:
			opeenAddPower();

			break;

		default:
			break;
		}
	}

	private void opeenAddPower() {
		Intent intent = new Intent(DeviceActivity.this, AddPowerActivity.class);
		startActivity(intent);
	}

}
