/*
 * Lists the alarms of the connected power device, read from BluetoothLeService. The service is
 * bound in onCreate and unbound in onDestroy, while the broadcast receiver is registered only
 * between onResume and onPause. Each connected or data-refresh broadcast, and each resume once
 * bound, replaces list with a copy of the service's alarms. It does so when a device address is
 * set and the status is CON, and clears the list otherwise. refreshData then shows either the list
 * or the no-alarm layout, depending on whether list is empty.
 */
package com.syrorio.power.en;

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
import com.syrorio.power.en.adapter.AlarmAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 报警
 */
public class AlarmActivity extends BaseActivity
{
    private ListView alarmView;
    private LayoutInflater layoutInflater;
    /**
     * Alarms on screen, replaced with fresh copies or cleared on disconnect, then pushed to the
     * adapter by refreshData.
     */
    private List<Alarm> list = new ArrayList<Alarm>();
    /**
     * Set in onServiceConnected and reset to null on disconnect; both readers, onReceive and
     * onResume, check it for null first.
     */
    public BluetoothLeService mBluetoothLeService;
    private RelativeLayout noAlarmLayout;

    private DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dataHelper = new DataHelper(this);
        setContentView(R.layout.activity_alarm);
        findViewById();
        initView();
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Bound through the application context and unbound through it in onDestroy.
        // mBluetoothLeService stays null until onServiceConnected runs.
        getApplicationContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void findViewById()
    {
        alarmView = (ListView) findViewById(R.id.alarm_list);
        noAlarmLayout = (RelativeLayout) findViewById(R.id.no_alarm_layout);
    }

    @Override
    protected void initView()
    {
        alarmView.setAdapter(new AlarmAdapter(list, this));
        refreshData();
    }
    /**
     * A non-empty list is handed to the adapter and the ListView shown; an empty one hides the
     * ListView behind the no-alarm layout. Called from initView with the initial empty list, so
     * the screen starts on the empty view.
     */
    public void refreshData()
    {
        if (list.size() > 0)
        {
            alarmView.setVisibility(View.VISIBLE);
            ((AlarmAdapter) alarmView.getAdapter()).setList(list);
            ((AlarmAdapter) alarmView.getAdapter()).notifyDataSetChanged();
            noAlarmLayout.setVisibility(View.GONE);
        } else
        {
            ((AlarmAdapter) alarmView.getAdapter()).notifyDataSetChanged();
            alarmView.setVisibility(View.GONE);
            noAlarmLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 配置蓝牙服务链接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // The local binder hands over the service instance within the process, and initialize
            // runs on every new connection.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            mBluetoothLeService = null;
        }
    };

    /**
     * 监听蓝牙数据
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // Until the service is bound the screen keeps its list; a later broadcast catches up.
            if (mBluetoothLeService == null)
            {
                return;
            }

            // A connected broadcast alone is not taken as proof: the address and CON status are
            // checked again before the alarms are copied.
            if ("DEVICE.ACTION_GATT_CONNECTED".equals(action))
            {

                if (StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress) && mBluetoothLeService.getStatus() == ConnStatus.CON)
                {
                    // list is a copy of the service's alarms, so a later list.clear() leaves the
                    // service's data alone.
                    list = new ArrayList<Alarm>(mBluetoothLeService.getPowerData().alarms);
                    refreshData();
                } else
                {
                    list.clear();
                    refreshData();
                }
            }

            if ("DEVICE.ACTION_GATT_DISCONNECTED".equals(action))
            {
                list.clear();
                refreshData();
            }
            // Redraws only when equalsList reports a different set of alarm types from the one on
            // screen.
            if ("DEVICE.DATA_REFRESH".equals(action))
            {
                if (StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress) && mBluetoothLeService.getStatus() == ConnStatus.CON)
                {
                    List<Alarm> alarmList = mBluetoothLeService.getPowerData().alarms;
                    if (!equalsList(alarmList, list))
                    {
                        list = new ArrayList<Alarm>(alarmList);
                        refreshData();
                    }
                } else
                {
                    list.clear();
                    refreshData();
                }
            }
        }
    };

    /**
     * Compares two lists by alarm type only, ignoring order: each list's type ordinals are sorted
     * and compared element by element. Example: ordinals [2,0] and [0,2] both sort to [0,2] and
     * count as equal. Lists of different size are unequal at once, and two empty lists are equal.
     */
    public boolean equalsList(List<Alarm> list1, List<Alarm> list2)
    {
        if (list1.size() == list2.size())
        {
            int[] array1 = new int[list1.size()];
            int[] array2 = new int[list2.size()];
            for (int i = 0; i < list1.size(); i++)
            {
                array1[i] = list1.get(i).getAlarmType().ordinal();
            }
            for (int i = 0; i < list2.size(); i++)
            {
                array2[i] = list2.get(i).getAlarmType().ordinal();
            }
            Arrays.sort(array1);
            Arrays.sort(array2);
            for (int i = 0; i < array1.length; i++)
            {
                if (array1[i] != array2[i])
                {
                    return false;
                }
            }
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getApplicationContext().unbindService(mServiceConnection);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcasts are handled while paused.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Broadcasts sent while paused were missed, so an already bound service is read directly
        // here. If the binding has not completed yet, the list waits for the next broadcast.
        if (mBluetoothLeService != null)
        {
            if (StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress) && mBluetoothLeService.getStatus() == ConnStatus.CON)
            {
                list = new ArrayList<Alarm>(mBluetoothLeService.getPowerData().alarms);
                refreshData();
            } else
            {
                list.clear();
                refreshData();
            }
        }
    }

    /**
     * Listens for exactly the three actions that onReceive compares against.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE.ACTION_GATT_CONNECTED");
        intentFilter.addAction("DEVICE.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("DEVICE.DATA_REFRESH");
        return intentFilter;
    }

    private class CatergorAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return 0;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            DeviceActivity.ViewHolder viewHolder = new DeviceActivity.ViewHolder();
            layoutInflater = LayoutInflater.from(AlarmActivity.this);
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.alarm_item, null);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (DeviceActivity.ViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }
}
