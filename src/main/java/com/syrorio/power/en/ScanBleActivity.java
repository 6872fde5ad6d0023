/*
 * Lists Bluetooth generators found by BluetoothLeService and lets the user add ones that are not
 * saved yet. onCreate loads the saved powers from DataHelper and binds to the service through the
 * application context. onServiceConnected takes the service's device list, refreshes the adapter
 * and starts scanning on a background thread. While the activity is resumed, a receiver for
 * "DEVICE.LIST" pulls the list again. Tapping a row's add area opens DeviceInputActivity for a
 * result, and on return the saved list is reloaded, so that row hides its add button and shows the
 * saved name.
 */
package com.syrorio.power.en;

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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class ScanBleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reassigned on every getView call rather than once.
     */
    private LayoutInflater layoutInflater;
    private DataHelper dataHelper;
    /**
     * The list the adapter reads; it is replaced as a whole by whatever the service returns, both
     * on connect and on each accepted broadcast.
     */
    private List<Power> mLeDevices = new ArrayList<>();
    public BluetoothLeService mBluetoothLeService;
    ListView listView;
    private ImageView back;
    /**
     * Devices already saved in DataHelper; rows are matched against it by bluetoothAddress to
     * choose the name, the icon and whether to show the add button.
     */
    private List<Power> powers = new ArrayList<>();
    private AppServiceCon appServiceCon;
    /**
     * Starts at 0, so the first broadcast always passes the time check.
     */
    private long time = 0;
    private int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibeacons);
        dataHelper = new DataHelper(this);
        powers = dataHelper.GetPowerList();
        findView();
        appServiceCon = new AppServiceCon();
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Bound on the application context so it can be unbound from that same context in
        // onDestroy; BIND_AUTO_CREATE creates the service if it is not running.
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
            // Paired with the registration in onResume; any exception is swallowed, such as the
            // IllegalArgumentException thrown when the receiver was never registered.
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void findView() {
        listView = (ListView) findViewById(R.id.ibeaconsView);
        // The adapter is attached before the service binds, so getCount is 0 until a device list
        // arrives.
        listView.setAdapter(new CatergorAdapter());
        back = (ImageView) findViewById(R.id.scan_back);
        back.setOnClickListener(this);
    }

    private void addListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads regardless of request or result code, so a device saved in DeviceInputActivity
        // shows its saved name and loses its add button.
        powers = dataHelper.GetPowerList();
        ((CatergorAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE.LIST");
        return intentFilter;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取广播的action
            String action = intent.getAction();
            // Updates are throttled to at most one every 2000 ms, using the time field. Before
            // onServiceConnected sets mBluetoothLeService, the list it shows then is enough.
            if ("DEVICE.LIST".equals(action) && mBluetoothLeService != null && System.currentTimeMillis() - time > 2000) {
                ArrayList<Power> list = mBluetoothLeService.getmLeDevices();
                mLeDevices = list;

                ((CatergorAdapter) listView.getAdapter()).notifyDataSetChanged();
                // For example, after a refresh at 10000 ms, broadcasts at 11500 and 12000 are
                // ignored and one at 12001 refreshes.
                time = System.currentTimeMillis();
            }

        }
    };


    public static class ViewHolder {
        TextView uuid;
        TextView distacne;
        TextView mac;
        Button addbtn;
        ImageView mapIcon;
        ImageView powerIcon;
        RelativeLayout add;
    }

    private class CatergorAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on every call, but for recycled rows it is replaced by the
            // one stored in the view's tag.
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(ScanBleActivity.this);
            Power power;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.scan_device_item, null);
                holder.uuid = (TextView) convertView.findViewById(R.id.device_uid);
                holder.mac = (TextView) convertView.findViewById(R.id.device_mac);
                holder.distacne = (TextView) convertView.findViewById(R.id.device_distance);
                holder.add = (RelativeLayout) convertView.findViewById(R.id.device_add_layout);
                holder.addbtn = (Button) convertView.findViewById(R.id.device_add_btn);
                holder.mapIcon = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.powerIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                // The adapter handles clicks on both views and finds the row through the position
                // tag instead of capturing it.
                holder.add.setOnClickListener(this);
                holder.addbtn.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // recycled rows must point at their current position
            holder.add.setTag(position);
            holder.addbtn.setTag(position);
            power = mLeDevices.get(position);
            // A distance of exactly 0.0 counts as unknown: the row shows "--" with white text and
            // the plain map icon, otherwise the formatted value in blue.
            if (power.distance == 0.0) {
                holder.distacne.setText(String.format(getString(R.string.disance_me), "--"));
                holder.mapIcon.setImageResource(R.drawable.map);
                holder.distacne.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.distacne.setText(String.format(getString(R.string.disance_me), NumberCoder.formatNumber(power.distance, "")));
                holder.mapIcon.setImageResource(R.drawable.map_con);
                holder.distacne.setTextColor(getResources().getColor(R.color.con_blue_color));

            }
            // The icon, name and add button are reset on every call, because a recycled row may
            // still show the previous row's saved state.
            holder.powerIcon.setImageResource(R.drawable.power_con2000i);
            holder.uuid.setText("" + power.name);
            holder.addbtn.setVisibility(View.VISIBLE);
            // Linear search by address where the first match wins: 3500i maps to its icon, both
            // 7000i types share one, and any other type falls back to 2000i. Unsaved devices
            // always keep the 2000i icon.
            for (Power saved : powers) {
                if (saved.bluetoothAddress.equals(power.bluetoothAddress)) {
                    holder.uuid.setText("" + saved.name);
                    holder.addbtn.setVisibility(View.GONE);
                    if (power.getPowerType() == PowerType.POWER_3500I) {
                        holder.powerIcon.setImageResource(R.drawable.power_con3500i);
                    } else if (power.getPowerType() == PowerType.POWER_7000I || power.getPowerType() == PowerType.POWER_7000I_2) {
                        holder.powerIcon.setImageResource(R.drawable.power_con7000i);
                    } else {
                        holder.powerIcon.setImageResource(R.drawable.power_con2000i);
                    }
                    break;
                }
            }

            holder.mac.setText("Mac:" + power.bluetoothAddress);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onClick(View view) {
            // Reads the position set in getView, so both the layout and the button open the same
            // device.
            int position = (int) view.getTag();
            Power power = mLeDevices.get(position);
            Intent intent = new Intent(ScanBleActivity.this, DeviceInputActivity.class);
            intent.putExtra("address", power.bluetoothAddress);
            // Request code 0 is not checked on return; any result leads to onActivityResult
            // reloading the saved list.
            startActivityForResult(intent, 0);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are swallowed, such as unbinding a connection the system no longer holds.
            getApplicationContext().unbindService(appServiceCon);
            appServiceCon = null;

        } catch (Exception ignored) {
        }
    }

    public class AppServiceCon implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The LocalBinder cast only succeeds when the service runs in this process and returns
            // that binder type.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            ArrayList<Power> list = mBluetoothLeService.getmLeDevices();
            mLeDevices = list;
            ((CatergorAdapter) listView.getAdapter()).notifyDataSetChanged();
            // Service initialisation and scanning run off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // On devices that Rom identifies as Oppo or Vivo, the service's closeBle is
                    // called before initialisation.
                    if (Rom.isOppo() || Rom.isVivo()) {
                        mBluetoothLeService.closeBle();
                    }
                    // When initialize succeeds, both the BLE scan and the SPP scan start;
                    // otherwise only the SPP scan runs.
                    if (mBluetoothLeService.initialize()) {
                        mBluetoothLeService.startScan();
                        mBluetoothLeService.getSppService().scan();
                    } else {
                        mBluetoothLeService.getSppService().scan();
                    }
                }
            });
            thread.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // A null service makes the receiver skip refreshes until the next connection.
            mBluetoothLeService = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; row clicks go to the adapter's own listener.
        switch (v.getId()) {
            case R.id.scan_back:
                finish();
                break;
            default:
                break;
        }
    }
}
