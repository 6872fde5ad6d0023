/*
 * Lists the alarms of the connected device, or shows a placeholder when there are none. It binds
 * BluetoothLeService and, while resumed, listens for connect, disconnect and data-refresh
 * broadcasts. On each of these, list gets a fresh copy of the service's alarms when a device
 * address is set and the status is CON, or is cleared otherwise. refreshData then switches between
 * the list and the placeholder. On data refresh the copy is replaced only when equalsList finds
 * different alarm types, so an unchanged list is not redrawn. Both the receiver and onResume do
 * nothing with the service while mBluetoothLeService is still null.
 */
package com.syrorio.power;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.StringUtils;
import com.welbevan.comm.vo.Alarm;
import com.syrorio.power.adapter.AlarmAdapter;
import com.syrorio.power.en.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmActivity extends BaseActivity {
    //报警列表
    private ListView alarmView;
    private DataHelper dataHelper;
    /**
     * Starts empty and is replaced by new copies of the service's list, which is why refreshData
     * passes the current object to the adapter with setList.
     */
    private List<Alarm> list = new ArrayList<>();
    private RelativeLayout noAlarmLayout;
    public BluetoothLeService mBluetoothLeService;
    private LayoutInflater layoutInflater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = new DataHelper(this);
        setContentView(R.layout.activity_alarm);
        findViewById();
        initView();
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Bound through the application context, so the binding is not tied to this activity;
        // onDestroy unbinds through it. mBluetoothLeService stays null until onServiceConnected
        // runs.
        getApplicationContext().bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    protected void findViewById() {
        alarmView = (ListView) findViewById(R.id.alarm_list);
        noAlarmLayout=(RelativeLayout)findViewById(R.id.no_alarm_layout);
    }

    protected void initView() {
        alarmView.setAdapter(new AlarmAdapter(list,AlarmActivity.this));
        refreshData();
    }


    /**
     * In the non-empty case the adapter is given the current list object, since list may have been
     * reassigned, before it is notified. The empty case only notifies the adapter and shows the
     * no-alarm layout, without calling setList.
     */
    public void refreshData() {
        if (list.size() > 0) {
            alarmView.setVisibility(View.VISIBLE);
            ((AlarmAdapter) alarmView.getAdapter()).setList(list);
            ((AlarmAdapter) alarmView.getAdapter()).notifyDataSetChanged();
            noAlarmLayout.setVisibility(View.GONE);
        } else {
            ((AlarmAdapter) alarmView.getAdapter()).notifyDataSetChanged();
            alarmView.setVisibility(View.GONE);
            noAlarmLayout.setVisibility(View.VISIBLE);
        }

    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // This is the only place mBluetoothLeService becomes non-null. The first onResume
            // usually runs before binding completes, so the screen stays on the placeholder until
            // a broadcast or a later onResume fills it.
            mBluetoothLeService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    // Updates the alarm list on connect, disconnect and data refresh events from the service.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the service is bound are dropped, and list keeps its
            // previous contents.
            if (mBluetoothLeService == null) {
                return;
            }
            final String action = intent.getAction();
            // A connected event shows alarms only when the service also reports an address and CON
            // status. A connected broadcast without them clears the list.
            if ("DEVICE.ACTION_GATT_CONNECTED".equals(action)) {
                if (StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress)&&
                        mBluetoothLeService.getStatus()== ConnStatus.CON){
                    // A copy of the service's alarm list, so a later list.clear() leaves the
                    // service's own list alone.
                    list=new ArrayList<Alarm>(mBluetoothLeService.getPowerData().alarms);
                    refreshData();
                }else {
                    list.clear();
                    refreshData();
                }
            }

            if ("DEVICE.ACTION_GATT_DISCONNECTED".equals(action)) {
                list.clear();
                refreshData();
            }

            if ("DEVICE.DATA_REFRESH".equals(action)) {
                if (StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress)&&
                        mBluetoothLeService.getStatus()==ConnStatus.CON){
                    // The service's list is read without copying, only for the comparison. A copy
                    // is taken only when the contents differ.
                    List<Alarm> listAlarms=mBluetoothLeService.getPowerData().alarms;
                    // Types are compared and order is ignored. For example, [A, B] equals [B, A],
                    // but [A, A] differs from [A, B].
                    if (!equalsList(listAlarms,list)){
                        list=new ArrayList<Alarm>(listAlarms);
                        refreshData();
                    }
                }else {
                    list.clear();
                    refreshData();
                }
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered in onResume and unregistered here, so the pair stays balanced
        // and no updates reach the list while the screen is paused.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the screen was paused are not delivered afterwards, so after
        // registering, the list is resynced straight from the service.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        if (mBluetoothLeService != null) {
            if (StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress)&&mBluetoothLeService.getStatus()==ConnStatus.CON){
                list=new ArrayList<Alarm>(mBluetoothLeService.getPowerData().alarms);
                refreshData();
            }else {
                list.clear();
                refreshData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds through the application context, the same context that made the binding in
        // onCreate.
        getApplicationContext().unbindService(mServiceConnection);
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE.ACTION_GATT_CONNECTED");
        intentFilter.addAction("DEVICE.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("DEVICE.DATA_REFRESH");
        return intentFilter;
    }

    private class CatergorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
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
            ScanBleActivity.ViewHolder holder = new ScanBleActivity.ViewHolder();
            layoutInflater = LayoutInflater.from(AlarmActivity.this);
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.alarm_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ScanBleActivity.ViewHolder) convertView.getTag();
            }
            return convertView;

        }

    }

    // Compares two alarm lists by their sorted alarm types, ignoring order.
    public boolean equalsList(List<Alarm> alarms1,List<Alarm> alarms2){
        // Lists of different sizes are unequal at once. Same-size lists are compared by their
        // sorted type ordinals; for example, ordinals [3, 1] and [1, 3] both sort to [1, 3], so
        // the lists count as equal.
        if (alarms1.size()==alarms2.size()){
            int a1[]=new int[alarms1.size()];
            int a2[]=new int[alarms2.size()];
            for (int i=0;i<alarms1.size();i++){
                a1[i]=alarms1.get(i).getAlarmType().ordinal();
            }
            for (int i=0;i<alarms2.size();i++){
                a2[i]=alarms2.get(i).getAlarmType().ordinal();
            }
            Arrays.sort(a1);
            Arrays.sort(a2);
            for (int i=0;i<a1.length;i++){
                if (a1[i]!=a2[i])return false;
            }
            return true;
        }
        return false;
    }
}
