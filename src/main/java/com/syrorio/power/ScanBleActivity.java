/*
 * Lists Bluetooth devices found by a bound BluetoothLeService and marks the ones already saved
 * through DataHelper. Tapping a row opens DeviceInputActivity to add that device. onCreate binds
 * the service, and onServiceConnected copies the service's device list and starts scanning on a
 * worker thread. The service's "DEVICE.LIST" broadcasts refresh the list while the screen is
 * resumed. Each row is compared by Bluetooth address with the saved devices, which are reloaded
 * whenever DeviceInputActivity returns.
 */
package com.syrorio.power;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.monitor.NumberCoder;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.PowerType;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.Rom;
import com.welbevan.comm.vo.Power;
import com.syrorio.power.en.DeviceInputActivity;
import com.syrorio.power.en.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class ScanBleActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    private LayoutInflater layoutInflater;
    private ImageView back;
    /**
     * Replaced by a copy of the service's device list whenever the service connects or broadcasts
     * "DEVICE.LIST". The adapter counts and reads rows from whatever list this field holds.
     */
    private List<Power> mLeDevices = new ArrayList<Power>();
    /**
     * Saved devices. getView searches them to show a saved name and hide the add button for
     * devices already stored.
     */
    private List<Power> powers = new ArrayList<Power>();
    private DataHelper dataHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibeacons);
        dataHelper = new DataHelper(this);
        // Loaded before the adapter is set, so the first rows can already be matched against saved
        // devices.
        powers = dataHelper.GetPowerList();
        findView();
        // The connection object is created before binding because bindService and the later
        // unbindService both take it.
        appServiceCon = new AppServiceCon();
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        getApplicationContext().bindService(gattServiceIntent, appServiceCon, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws, so a failed registration in
            // onResume is tolerated here.
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered only while resumed, so the list refreshes only while the screen is
            // visible.
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void findView() {
        listView = (ListView) findViewById(R.id.ibeaconsView);
        // The adapter starts with the empty mLeDevices list, so no rows appear until the service
        // connects.
        listView.setAdapter(new CatergorAdapter());
        back = (ImageView) findViewById(R.id.scan_back);
        back.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code. It reloads the saved devices so a device just added shows its
        // saved name and loses its add button.
        powers = dataHelper.GetPowerList();
        ((CatergorAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    private void addListener() {
    }

    protected void onDestroy() {
        super.onDestroy();

        try {
            // bound through the application context, so unbind through it too
            getApplicationContext().unbindService(appServiceCon);
            // Cleared so the connection object is not kept after unbinding.
            appServiceCon = null;
        } catch (Exception e) {

        }
    }

    public class AppServiceCon implements ServiceConnection {
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only with the service's in-process LocalBinder.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            List<Power> iBeacons = mBluetoothLeService.getmLeDevices();

            // The snapshot is taken before the worker thread clears the service's list, so devices
            // the service already held stay shown until the next refresh.
            mLeDevices = new ArrayList<Power>(iBeacons);
            ((CatergorAdapter) listView.getAdapter()).notifyDataSetChanged();
            // Bluetooth setup and scanning run off the main thread.
            new Thread(new Runnable() {
                public void run() {
                    // 初始化设备，成功表示蓝牙设备可用
                    if (Rom.isOppo() || Rom.isVivo()) {
                        mBluetoothLeService.closeBle();
                    }

                    // If initialize succeeds, both the BLE scan and the SPP scan start. Otherwise
                    // only the SPP scan runs. Both paths first clear the service's device list.
                    if (mBluetoothLeService.initialize()) {
                        // 扫描
                        mBluetoothLeService.mLeDevices.clear();
                        mBluetoothLeService.startScan();
                        mBluetoothLeService.getSppService().scan();
                    } else {
                        // 扫描
                        mBluetoothLeService.mLeDevices.clear();
                        mBluetoothLeService.getSppService().scan();
                    }
                }
            }).start();

        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Broadcasts are ignored from now on, because the receiver checks this field.
            mBluetoothLeService = null;
        }
    }

    private ScanBleActivity.AppServiceCon appServiceCon;
    public BluetoothLeService mBluetoothLeService;
    /**
     * Time of the last list refresh. Starting at 0 lets the first broadcast refresh at once.
     */
    private long time = 0;
    private int currentapiVersion = Build.VERSION.SDK_INT;
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the service connects, or after it disconnects, are
            // dropped.
            if (mBluetoothLeService == null) {
                return;
            }
            final String action = intent.getAction();
            // 有新设备
            if ("DEVICE.LIST".equals(action)) {
                // At most one refresh every two seconds. After a refresh at time t, broadcasts at
                // t+0.5 s and t+1 s are dropped and one at t+2.5 s refreshes. Dropped broadcasts
                // are not replayed, so the list waits for the next one.
                if (System.currentTimeMillis() - time > 2000) {
                    List<Power> iBeacons = mBluetoothLeService.getmLeDevices();
                    mLeDevices = new ArrayList<Power>(iBeacons);

                    ((CatergorAdapter) listView.getAdapter()).notifyDataSetChanged();
                    time = System.currentTimeMillis();
                }

            }

        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE.LIST");
        return intentFilter;
    }

    /**
     * Row views are looked up once per inflated row and kept in the row's tag.
     */
    public static class ViewHolder {
        TextView uuid;
        TextView distacne;
        TextView mac;
        Button addbtn;
        RelativeLayout add;
        ImageView mapIcon;
        ImageView powerIcon;
    }

    private class CatergorAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // The row count follows whichever snapshot mLeDevices currently holds.
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on every call, but it is replaced by the stored one when a
            // row is reused.
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(ScanBleActivity.this);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.scan_device_item, null);
                holder.uuid = (TextView) convertView.findViewById(R.id.device_uid);
                holder.mac = (TextView) convertView.findViewById(R.id.device_mac);
                holder.distacne = (TextView) convertView.findViewById(R.id.device_distance);
                holder.add = (RelativeLayout) convertView.findViewById(R.id.device_add_layout);
                holder.addbtn = (Button) convertView.findViewById(R.id.device_add_btn);
                holder.mapIcon = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.powerIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                // Click listeners are attached only when a row is inflated. The position tags
                // below are refreshed on every call because a reused row can show a different
                // position.
                holder.add.setOnClickListener(this);
                holder.addbtn.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.add.setTag(position);
            holder.addbtn.setTag(position);

            Power beacon = mLeDevices.get(position);

            // A distance of 0 shows "--" in white with the plain map icon. Any other value is
            // formatted by NumberCoder and shown in blue with the map_con icon.
            if (beacon.distance == 0) {
                holder.distacne.setText(String.format(getString(R.string.disance_me), "--"));
                holder.mapIcon.setImageResource(R.drawable.map);
                holder.distacne.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.distacne.setText(String.format(getString(R.string.disance_me),
                        NumberCoder.formatNumber(beacon.distance, "")));
                holder.mapIcon.setImageResource(R.drawable.map_con);
                holder.distacne.setTextColor(getResources().getColor(R.color.con_blue_color));
            }

            // These defaults are reset on every call because a reused row may still show a saved
            // device's name, icon or hidden button.
            holder.powerIcon.setImageResource(R.drawable.power_con2000i);
            holder.uuid.setText("" + beacon.name);
            holder.addbtn.setVisibility(View.VISIBLE);

            // Only the first saved device with the same address counts. The icon comes from the
            // scanned device's power type: 3500I gives the 3500i icon, 7000I or 7000I_2 gives the
            // 7000i icon, and anything else gives the 2000i icon.
            for (Power power : powers) {
                if (power.bluetoothAddress.equals(beacon.bluetoothAddress)) {
                    holder.uuid.setText("" + power.name);
                    holder.addbtn.setVisibility(View.GONE);
                    if (beacon.getPowerType() == PowerType.POWER_3500I) {
                        holder.powerIcon.setImageResource(R.drawable.power_con3500i);
                    } else if (beacon.getPowerType() == PowerType.POWER_7000I
                            || beacon.getPowerType() == PowerType.POWER_7000I_2) {
                        holder.powerIcon.setImageResource(R.drawable.power_con7000i);
                    } else {
                        holder.powerIcon.setImageResource(R.drawable.power_con2000i);
                    }
                    break;
                }
            }

            holder.mac.setText("Mac:" + beacon.bluetoothAddress);

            return convertView;
        }

        @Override
        public void onClick(View v) {

            // Both the add layout and the add button carry the row position as their tag, so both
            // lead here.
            int pos = (Integer) v.getTag();
            Power power = mLeDevices.get(pos);

            Intent mIntent = new Intent(ScanBleActivity.this, DeviceInputActivity.class);
            mIntent.putExtra("address", power.bluetoothAddress);
            // When this returns, onActivityResult reloads the saved devices.
            startActivityForResult(mIntent, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled. It closes the screen.
        switch (v.getId()) {
        case R.id.scan_back:
            finish();
            break;
        }
    }

}
