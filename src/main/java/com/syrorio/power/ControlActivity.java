/*
 * Shows a control screen for one Bluetooth device: it binds BluetoothLeService, shows the link
 * state and the latest PowerData on two swipeable pages, and sends on/off and setting commands to
 * the device. onCreate finds the views, builds the pages for the default PowerType and then binds
 * the service. onResume registers a broadcast receiver and redraws from the bound service, and
 * onPause unregisters it, so live updates arrive only while the screen is in front. Commands run
 * in AsyncTasks that first wait for the service to stop being busy and then report the outcome in
 * a toast. refreshData rebuilds the pages whenever the incoming PowerType differs from the one on
 * screen.
 */
package com.syrorio.power;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevan.comm.CmdConstants;
import com.welbevan.comm.Constants;
import com.welbevan.comm.ScreenShot;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.message.EncodeByte;
import com.welbevan.comm.monitor.ExecuteResult;
import com.welbevan.comm.monitor.NumberCoder;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.service.meta.PowerType;
import com.welbevan.comm.utils.CalendarUtils;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.PermissionHelper;
import com.welbevan.comm.utils.StringUtils;
import com.welbevan.comm.vo.Power;
import com.welbevan.comm.vo.PowerData;
import com.syrorio.power.en.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for its own icons and for the popup's radio buttons, and onClick
 * tells them apart by view id.
 */
public class ControlActivity extends BaseActivity implements View.OnClickListener,
        Constants {

    private TextView title;

    private ImageView shareImg, onOffBtn, statusImg, swtichImg;

    private TextView status_txt;

    private RelativeLayout refresh_date_layout;

    private TextView refresh_date_txt, refresh_time_txt;

    private DataHelper dataHelper;

    private List<Power> powers = new ArrayList<>();

    /**
     * Sets which page layouts initViewPager inflates; refreshData compares each incoming PowerData
     * type with it and rebuilds the pages when they differ.
     */
    private PowerType powerType = PowerType.POWER_3000I;

    /**
     * A new instance is made every time the popup is opened, and the field is set to null when the
     * popup's content is touched, so the next click on the switch icon builds a fresh popup.
     */
    private PopupWindow popupwindow;

    private Vibrator vibrator;

    /**
     * These stay null until the popup is first built, which is why refreshRad checks tog1 before
     * using the three fields.
     */
    private RadioButton tog1, tog2, tog3;

    private ViewPager mViewPager;
    /**
     * Indicator buttons in page order; the page listener checks the button whose index equals the
     * selected page.
     */
    private ArrayList<RadioButton> dots;

    private View view1, view2, view3;
    private int currentItem;
    private int oldPosition = 0;
    /**
     * Holds the pager's pages; the adapter reads its size and its items, and refreshData reads
     * indexes 0 and 1.
     */
    private List<View> viewList = new ArrayList<View>();

    private PermissionHelper mPermissionHelper;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the click
     * handlers, onResume and the receiver check it before use.
     */
    public BluetoothLeService mBluetoothLeService;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        dataHelper = new DataHelper(this);
        // Must run before initView and the refresh calls, because they all use the view fields it
        // fills.
        findViewById();
        initView();
        // Runs after initView because it checks dots.get(0), and dots is created in initView.
        initViewPager();
        // Sends an empty PowerData through the normal display path, so the pages hold values
        // before any service data arrives.
        refreshData(new PowerData());
        // Starts in the not-connected state, showing the home title, the alarm icon and the switch
        // icon.
        refreshStatus(ConnStatus.UN_CON, "");
        // Starts the upgrade check; loadUpgradeInfo in onResume reads whatever result it has
        // stored.
        Beta.checkUpgrade();
        // Binds through the application context so the service connection is not tied to this
        // activity's window; onDestroy unbinds through the same context.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        getApplicationContext().bindService(gattServiceIntent,
                mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    protected void switchLanguage(String language) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is never registered twice; updates
        // that arrive while paused are picked up again in onResume.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds through the same application context used in onCreate, so the unbind call
        // matches the bind call.
        getApplicationContext().unbindService(mServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUpgradeInfo();
        // Registers before reading the service state below, so a change that happens after this
        // point still arrives as a broadcast.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        List<Power> powers = dataHelper.GetPowerList();
        // On the first resume after onCreate this is normally still null, because bindService
        // returns before onServiceConnected runs; the first screen update then comes from a GATT
        // broadcast.
        if (mBluetoothLeService != null) {
            if (StringUtils
                    .isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress)) {
                // Finds the saved device whose address equals the service's current address, to
                // use its name as the title; if none matches, the screen is left unchanged.
                for (Power power : powers) {
                    if (power.bluetoothAddress
                            .equals(mBluetoothLeService.mBluetoothDeviceAddress)) {
                        ConnStatus connStatus = mBluetoothLeService.getStatus();
                        refreshStatus(connStatus, power.name);
                        refreshData(mBluetoothLeService.getPowerData());
                        break;
                    }
                }
            } else {
                // With no device address there is no name to show, so only the status is
                // refreshed, with an empty name.
                ConnStatus connStatus = mBluetoothLeService.getStatus();
                refreshStatus(connStatus, "");
            }
        }
    }

    /**
     * Assembles a multi-line description of the pending upgrade from Beta. It does nothing when
     * the date view has not been found yet or when no upgrade info is available.
     */
    private void loadUpgradeInfo() {
        if (refresh_date_txt != null) {
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
            if (upgradeInfo != null) {
                StringBuilder info = new StringBuilder();
                info.append("id: ").append(upgradeInfo.id).append("\n");
                info.append("标题: ").append(upgradeInfo.title).append("\n");
                info.append("升级说明: ")
                        .append(upgradeInfo.newFeature)
                        .append("\n");
                info.append("versionCode: ")
                        .append(upgradeInfo.versionCode)
                        .append("\n");
                info.append("versionName: ")
                        .append(upgradeInfo.versionName)
                        .append("\n");
                info.append("发布时间: ")
                        .append(upgradeInfo.publishTime)
                        .append("\n");
                info.append("安装包Md5: ")
                        .append(upgradeInfo.apkMd5)
                        .append("\n");
                info.append("安装包下载地址: ")
                        .append(upgradeInfo.apkUrl)
                        .append("\n");
                info.append("安装包大小: ")
                        .append(upgradeInfo.fileSize)
                        .append("\n");
                info.append("弹窗间隔（ms）: ")
                        .append(upgradeInfo.popInterval)
                        .append("\n");
                info.append("弹窗次数: ")
                        .append(upgradeInfo.popTimes)
                        .append("\n");
                info.append("发布类型（0:测试 1:正式）: ")
                        .append(upgradeInfo.publishType)
                        .append("\n");
                info.append("弹窗类型（1:建议 2:强制 3:手工）: ")
                        .append(upgradeInfo.upgradeType);
            }
        }
    }


    /**
     * Updates the title, status text and status icon. DIS_CON and UN_CON both show the home title,
     * the alarm icon and the switch icon, and reset the pages with an empty PowerData; they differ
     * only in the status text. CON shows the device name and stamps the status with the current
     * time without seconds, and leaves the data pages as they are. A status other than these three
     * changes nothing.
     */
    public void refreshStatus(ConnStatus connStatus, String powerName) {

        if (connStatus == ConnStatus.DIS_CON) {
            title.setText(getString(R.string.home));
            status_txt.setText(getString(R.string.status_dis_con_start_con));
            statusImg.setImageResource(R.drawable.status_alarm);
            swtichImg.setVisibility(View.VISIBLE);
            refreshData(new PowerData());
        } else if (connStatus == ConnStatus.CON) {
            title.setText(powerName);
            // The spaces separate the label from the time, so a link made at 14:05 shows the
            // connected text followed by that time.
            status_txt.setText(getString(R.string.status_con) + "       "
                    + CalendarUtils.formatTimeNoSecond(new Date()));
            statusImg.setImageResource(R.drawable.status_ok);
        } else if (connStatus == ConnStatus.UN_CON) {
            title.setText(getString(R.string.home));
            status_txt.setText(getString(R.string.status_dis_con));
            statusImg.setImageResource(R.drawable.status_alarm);
            swtichImg.setVisibility(View.VISIBLE);
            refreshData(new PowerData());
        }
    }


    /**
     * These action strings must match the ones the service broadcasts, or the receiver never
     * fires. The method is static because the filter uses no activity state.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE.ACTION_GATT_CONNECTED");
        intentFilter.addAction("DEVICE.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("DEVICE.DATA_REFRESH");
        return intentFilter;
    }

    /**
     * Turns service broadcasts into screen updates on the main thread, and ignores them while the
     * service is not bound.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mBluetoothLeService == null) {
                return;
            }
            final String action = intent.getAction();

            // An intent carries only one action, so at most one of these three independent checks
            // runs for each broadcast.
            if ("DEVICE.ACTION_GATT_CONNECTED".equals(action)) {
                // Reads the saved device list again on each connect so the title uses the current
                // name for the connected address.
                List<Power> powers = dataHelper.GetPowerList();
                for (Power power : powers) {
                    if (power.bluetoothAddress
                            .equals(mBluetoothLeService.mBluetoothDeviceAddress)) {
                        ConnStatus connStatus = mBluetoothLeService.getStatus();
                        refreshStatus(connStatus, power.name);
                        break;
                    }
                }
            }
            if ("DEVICE.ACTION_GATT_DISCONNECTED".equals(action)) {
                ConnStatus connStatus = mBluetoothLeService.getStatus();
                // Passing an empty name is enough here, because the disconnected states set the
                // home title and reset the data.
                refreshStatus(connStatus, "");
            }
            if ("DEVICE.DATA_REFRESH".equals(action)) {
                refreshData(mBluetoothLeService.getPowerData());
            }
        }
    };

    @Override
    protected void findViewById() {
        title = (TextView) findViewById(R.id.control_title);
        refresh_time_txt = (TextView) findViewById(R.id.control_time);
        refresh_date_txt = (TextView) findViewById(R.id.control_date);

        refresh_date_layout = (RelativeLayout) findViewById(R.id.control_date_layout);
        shareImg = (ImageView) findViewById(R.id.share_img);
        status_txt = (TextView) findViewById(R.id.control_status_txt);
        onOffBtn = (ImageView) findViewById(R.id.control_on_off_btn);
        statusImg = (ImageView) findViewById(R.id.control_status_img);
        swtichImg = (ImageView) findViewById(R.id.control_switch_img);
    }

    @Override
    protected void initView() {
        onOffBtn.setOnClickListener(this);
        swtichImg.setOnClickListener(this);
        dots = new ArrayList<RadioButton>();
        dots.add((RadioButton) findViewById(R.id.control_rad1));
        dots.add((RadioButton) findViewById(R.id.control_rad2));
        dots.add((RadioButton) findViewById(R.id.control_rad3));
        shareImg.setOnClickListener(this);
    }

    /**
     * Saves a screenshot through ScreenShot.shoot, which returns its file path, and offers it as a
     * JPEG file Uri through a chooser. The chooser is started only when at least one app can
     * handle ACTION_SEND.
     */
    private void share() {
        String image = ScreenShot.shoot(ControlActivity.this);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri imageUri = Uri.fromFile(new File(image));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        Intent chooser = Intent.createChooser(shareIntent, "分享");
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        }
    }

    /**
     * Draws one PowerData onto the two pages. A null refresh time means there is no reading, and
     * every value field shows "--". Otherwise each field is formatted by NumberCoder into its
     * string resource. Which output fields exist depends on powerType, so the type check comes
     * first and rebuilds the pages when needed.
     */
    public void refreshData(PowerData data) {
        // Example: when the screen shows POWER_3000I and a DW7K reading arrives, the pager is
        // emptied and initViewPager inflates the 7500 first page and the dw7k second page before
        // any field is filled below.
        if (powerType != data.getPowerType()) {
            powerType = data.getPowerType();
            mViewPager.removeAllViews();
            viewList.clear();
            initViewPager();
        }

        // Each of the four type branches in initViewPager adds two pages, which are read here as
        // page 0 (outputs) and page 1 (times and rates).
        view1 = viewList.get(0);
        view2 = viewList.get(1);
        TextView oil_text = (TextView) view1.findViewById(R.id.control_oil);
        TextView time_txt = (TextView) view1
                .findViewById(R.id.control_last_time);
        TextView hz_txt = (TextView) view1.findViewById(R.id.control_hz);
        // view2 textviews
        TextView rpm_txt = (TextView) view2.findViewById(R.id.control_rpm);
        TextView current_time_txt = (TextView) view2
                .findViewById(R.id.control_current_time);
        TextView history_time_txt = (TextView) view2
                .findViewById(R.id.control_history_time);
        TextView power_pre_text = (TextView) view2
                .findViewById(R.id.control_ele_pre);
        TextView baoyang_text = (TextView) view2
                .findViewById(R.id.control_next_fix_time);
        TextView view = (TextView) view2.findViewById(R.id.batt_text);
        // With no refresh time the date row is hidden and every field gets "--" in its own format
        // string, so the units stay visible.
        if (data.getRefreshTime() == null) {
            refresh_time_txt.setText("");
            refresh_date_layout.setVisibility(View.GONE);
            refresh_date_txt.setText("");
            oil_text.setText(String.format(getString(R.string.data_per), "--"));
            time_txt.setText(String
                    .format(getString(R.string.data_time), "--"));
            hz_txt.setText(String.format(getString(R.string.data_hz), "--"));
            current_time_txt.setText(String.format(
                    getString(R.string.data_time), "--"));
            history_time_txt.setText(String.format(
                    getString(R.string.data_time), "--"));
            baoyang_text.setText(String.format(
                    getString(R.string.data_baoyang), "--"));
            power_pre_text.setText(String.format(
                    getString(R.string.data_power_pre), "--"));
            rpm_txt.setText(String
                    .format(getString(R.string.data_rpm), "--"));
            // The neutral turn icon shows that the on/off state is unknown.
            onOffBtn.setImageResource(R.drawable.turn);
            // Single-output types fill the unsuffixed power, voltage and current fields;
            // POWER_7000I_2 and DW7K fill two sets with the suffixes 1 and 2; POWER_15000I fills
            // none.
            if (powerType == PowerType.POWER_3500I
                    || powerType == PowerType.POWER_2000I
                    || powerType == PowerType.POWER_3000I) {
                TextView power_txt = (TextView) view1
                        .findViewById(R.id.control_power);
                TextView vo_txt = (TextView) view1
                        .findViewById(R.id.control_vo);
                TextView cu_txt = (TextView) view1
                        .findViewById(R.id.control_cu);
                power_txt.setText(String.format(
                        getString(R.string.data_power), "--"));
                vo_txt.setText(String.format(
                        getString(R.string.data_vo), "--"));
                cu_txt.setText(String.format(getString(R.string.data_cu),
                        "--"));
            } else if (powerType == PowerType.POWER_7000I_2
                    || powerType == PowerType.DW7K) {
                TextView power_txt1 = (TextView) view1
                        .findViewById(R.id.control_power1);
                TextView vo_txt1 = (TextView) view1
                        .findViewById(R.id.control_vo1);
                TextView cu_txt1 = (TextView) view1
                        .findViewById(R.id.control_cu1);

                TextView power_txt2 = (TextView) view1
                        .findViewById(R.id.control_power2);
                TextView vo_txt2 = (TextView) view1
                        .findViewById(R.id.control_vo2);
                TextView cu_txt2 = (TextView) view1
                        .findViewById(R.id.control_cu2);
                power_txt1.setText(String.format(
                        getString(R.string.data_power), "--"));
                vo_txt1.setText(String.format(
                        getString(R.string.data_vo), "--"));
                cu_txt1.setText(String.format(getString(R.string.data_cu),
                        "--"));
                power_txt2.setText(String.format(
                        getString(R.string.data_power), "--"));
                vo_txt2.setText(String.format(
                        getString(R.string.data_vo), "--"));
                cu_txt2.setText(String.format(getString(R.string.data_cu),
                        "--"));
            } else if (powerType == PowerType.POWER_15000I) {
            }
        } else {
            // A reading is present, so the date row is shown and stamped with the time and date of
            // the reading.
            refresh_date_layout.setVisibility(View.VISIBLE);
            refresh_time_txt
                    .setText(CalendarUtils.formatTime(data.getRefreshTime()));
            refresh_date_txt
                    .setText(CalendarUtils.formatDate(data.getRefreshTime()));

            oil_text.setText(String.format(getString(R.string.data_per),
                    NumberCoder.formatNumber(data.getOil())));
            time_txt.setText(String.format(getString(R.string.data_time), powerType == PowerType.DW7K ? NumberCoder.formatTimeNumber(data.getRunTime()) : NumberCoder.formatTimeNumber(data.getRunTime())));
            rpm_txt.setText(String.format(
                    getString(R.string.data_rpm),
                    NumberCoder.formatNumber(data.getRpm(), 0, "")));
            current_time_txt.setText(String.format(
                    getString(R.string.data_time),
                    powerType == PowerType.DW7K ? NumberCoder.formatTimeNumber(data.getCurrentTime()) : NumberCoder.formatTimeNumber(data.getCurrentTime())));
            history_time_txt.setText(String.format(
                    getString(R.string.data_time),
                    powerType == PowerType.DW7K ? NumberCoder.formatTimeNumber(data.getHistoryTime(), 0, "") : NumberCoder.formatTimeNumber(data.getHistoryTime(), 0, "")));
            hz_txt.setText(String.format(getString(R.string.data_hz),
                    NumberCoder.formatNumber(data.getHz())));
            baoyang_text.setText(String.format(
                    getString(R.string.data_baoyang), NumberCoder
                            .formatTimeNumber(data.getNextBaoyangtime(), 0, "")));

            // DW7K shows getElePower with the voltage format and hides the switch icon, so the
            // settings popup cannot be opened for it while data is shown; other types show it with
            // the power_pre format and show the icon again.
            if (powerType == PowerType.DW7K) {
                power_pre_text.setText(String.format(
                        getString(R.string.data_vo),
                        NumberCoder.formatNumber(data.getElePower())));
                swtichImg.setVisibility(View.GONE);
            } else {
                power_pre_text.setText(String.format(
                        getString(R.string.data_power_pre),
                        NumberCoder.formatNumber(data.getElePower())));
                swtichImg.setVisibility(View.VISIBLE);
            }

            // The icon follows only isOpenSuccess; any other state shows the off image.
            if (data.isOpenSuccess()) {
                onOffBtn.setImageResource(R.drawable.turn_on);
            } else {
                onOffBtn.setImageResource(R.drawable.turn_off);
            }

            // POWER_7000I is drawn with the single set of output fields, like the smaller types.
            if (powerType == PowerType.POWER_3500I
                    || powerType == PowerType.POWER_2000I
                    || powerType == PowerType.POWER_3000I
                    || powerType == PowerType.POWER_7000I) {
                TextView power_txt = (TextView) view1
                        .findViewById(R.id.control_power);
                TextView vo_txt = (TextView) view1
                        .findViewById(R.id.control_vo);
                TextView cu_txt = (TextView) view1
                        .findViewById(R.id.control_cu);
                power_txt.setText(String.format(
                        getString(R.string.data_power),
                        NumberCoder.formatNumber(data.getPower1())));
                vo_txt.setText(String.format(
                        getString(R.string.data_vo),
                        NumberCoder.formatNumber(data.getVo1())));
                cu_txt.setText(String.format(
                        getString(R.string.data_cu),
                        NumberCoder.formatNumber(data.getCu1())));
            } else if (powerType == PowerType.POWER_7000I_2
                    || powerType == PowerType.DW7K) {
                TextView power_txt1 = (TextView) view1
                        .findViewById(R.id.control_power1);
                TextView vo_txt1 = (TextView) view1
                        .findViewById(R.id.control_vo1);
                TextView cu_txt1 = (TextView) view1
                        .findViewById(R.id.control_cu1);

                TextView power_txt2 = (TextView) view1
                        .findViewById(R.id.control_power2);
                TextView vo_txt2 = (TextView) view1
                        .findViewById(R.id.control_vo2);
                TextView cu_txt2 = (TextView) view1
                        .findViewById(R.id.control_cu2);

                // DW7K uses the data_power2 format for both outputs, and the other two-output type
                // uses data_power; both use the three-argument formatNumber.
                if (powerType == PowerType.DW7K) {
                    power_txt1.setText(String.format(getString(R.string.data_power2), NumberCoder.formatNumber(data.getPower1(), 0, "")));
                    power_txt2.setText(String.format(getString(R.string.data_power2), NumberCoder.formatNumber(data.getPower2(), 0, "")));
                } else {
                    power_txt1.setText(String.format(getString(R.string.data_power), NumberCoder.formatNumber(data.getPower1(), 0, "")));
                    power_txt2.setText(String.format(getString(R.string.data_power), NumberCoder.formatNumber(data.getPower2(), 0, "")));
                }
                vo_txt1.setText(String.format(
                        getString(R.string.data_vo),
                        NumberCoder.formatNumber(data.getVo1())));
                cu_txt1.setText(String.format(
                        getString(R.string.data_cu),
                        NumberCoder.formatNumber(data.getCu1())));
                vo_txt2.setText(String.format(
                        getString(R.string.data_vo),
                        NumberCoder.formatNumber(data.getVo2())));
                cu_txt2.setText(String.format(
                        getString(R.string.data_cu),
                        NumberCoder.formatNumber(data.getCu2())));
            } else if (powerType == PowerType.POWER_15000I) {

            }
        }
    }

    /**
     * Checks the popup button that matches getEco_drive: 1 checks tog1, 2 checks tog2, 3 checks
     * tog3. Any other value leaves the buttons as the layout inflated them. Nothing happens
     * without data, without a refresh time, or before the popup has been built.
     */
    private void refreshRad(PowerData powerData) {
        if (powerData != null && powerData.getRefreshTime() != null
                && tog1 != null) {
            if (powerData.getEco_drive() == 1) {
                tog1.setChecked(true);
            }
            if (powerData.getEco_drive() == 2) {
                tog2.setChecked(true);
            }
            if (powerData.getEco_drive() == 3) {
                tog3.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_switch_img:
                if (mBluetoothLeService == null) {
                    DisplayToast(getString(R.string.status_disconnected));
                    return;
                }
                // Works as a toggle: if no popup is showing, a new one is built and dropped 5
                // pixels below the icon; if one is showing, it is dismissed.
                if (popupwindow == null || !popupwindow.isShowing()) {
                    initmPopupWindowView();
                    popupwindow.showAsDropDown(v, 0, 5);
                } else if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                break;
            case R.id.control_on_off_btn:
                // On/off needs a bound service, a known device address and a live connection; any
                // of these missing gives only the disconnected toast.
                if (mBluetoothLeService != null
                        && StringUtils.isNotBlank(mBluetoothLeService
                        .getmBluetoothDeviceAddress())
                        && mBluetoothLeService.getStatus() == ConnStatus.CON) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {100, 100, 100, 100};
                    // In vibrate(long[], int) the first value is a delay, so this waits 100 ms,
                    // vibrates 100 ms, pauses 100 ms and vibrates 100 ms once; -1 means no repeat.
                    vibrator.vibrate(pattern, -1);

                    // Taken from the state at click time: true means the device reports it is
                    // open, so the dialog asks to turn it off and the same flag is later passed to
                    // onOff.
                    final boolean off = mBluetoothLeService.getPowerData()
                            .isOpenSuccess();
                    String dialogTitle = getString(R.string.dialog_title_information);
                    String message = off ? getString(R.string.dialog_off_power)
                            : getString(R.string.dialog_on_power);
                    showAlertDialog(dialogTitle, message,
                            getString(R.string.dialog_ok),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Checks the address again on confirm, because the link
                                        // can drop while the dialog is open.
                                        if (StringUtils.isNotBlank(mBluetoothLeService.getmBluetoothDeviceAddress())) {
                                            String info = off ? getString(R.string.close_power_ing)
                                                    : getString(R.string.open_power_ing);
                                            showProgressDialog(info);
                                            new onOff().execute(off);
                                        } else {
                                            DisplayToast(getString(R.string.status_disconnected));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, getString(R.string.dialog_cancel),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }
                    );

                } else {
                    DisplayToast(getString(R.string.status_disconnected));
                }
                break;
            case R.id.share_img:
                share();
                break;
            // These three cases come from the popup's radio buttons, mapped to settings 1, 2 and
            // 3.
            case R.id.control_tog1:
                switchBtnClick(1);
                break;
            case R.id.control_tog2:
                switchBtnClick(2);
                break;
            case R.id.control_tog3:
                switchBtnClick(3);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before changing to setting step, then closes the popup and sends the
     * command only while still connected.
     */
    public void switchBtnClick(final int step) {
        showAlertDialog(getString(R.string.dialog_title_information),
                getString(R.string.step_change_ask),
                getString(R.string.dialog_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            // Dismisses the popup before the progress dialog appears, whether or
                            // not the command is then sent.
                            if (popupwindow != null && popupwindow.isShowing()) {

                                popupwindow.dismiss();
                            }
                            if (StringUtils.isNotBlank(mBluetoothLeService.getmBluetoothDeviceAddress()) && mBluetoothLeService.getStatus() == ConnStatus.CON) {
                                showProgressDialog("....");
                                new switchSpeed().execute(step);
                            } else {
                                DisplayToast(getString(R.string.status_disconnected));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, getString(R.string.dialog_cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }

    public void initmPopupWindowView() {

        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(R.layout.swtich_layout,
                null, false);
        // 创建PopupWindow实例,250,280分别是宽度和高度
        popupwindow = new PopupWindow(customView, 250, 280, true);
        // These calls replace the 250 by 280 size given to the constructor, so the popup wraps its
        // content.
        popupwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画效果 [R.style.AnimationFade 是自己事先定义好的]
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismissing and clearing the field means the next switch icon click builds a new
                // popup instead of reusing this one.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                // Returning false leaves the touch event unconsumed by this listener.
                return false;
            }
        });

        // The fields point at the newest popup's buttons after each rebuild, so refreshRad and
        // onClick act on the buttons now on screen.
        tog1 = (RadioButton) customView.findViewById(R.id.control_tog1);
        tog2 = (RadioButton) customView.findViewById(R.id.control_tog2);
        tog3 = (RadioButton) customView.findViewById(R.id.control_tog3);
        tog1.setOnClickListener(this);
        tog2.setOnClickListener(this);
        tog3.setOnClickListener(this);

        // Requires the service to be bound; the switch icon's click checks that before calling
        // this.
        refreshRad(mBluetoothLeService.getPowerData());

    }

    /**
     * Inflates two pages for the current powerType into viewList and attaches a new adapter.
     * POWER_7000I_2 and DW7K share the two-output first page, DW7K has its own second page, and
     * POWER_15000I has its own first page. A type outside these four branches adds no pages.
     */
    private void initViewPager() {
        // 显示的界面
        if (powerType == PowerType.POWER_3500I
                || powerType == PowerType.POWER_2000I
                || powerType == PowerType.POWER_3000I
                || powerType == PowerType.POWER_7000I) {
            LayoutInflater lf = LayoutInflater.from(this);
            view1 = lf.inflate(R.layout.contrl_view_page1, null);
            view2 = lf.inflate(R.layout.contrl_view_page2, null);
            viewList.add(view1);
            viewList.add(view2);
            // Only the four single-output types hide the third indicator, since they have two
            // pages.
            findViewById(R.id.control_rad3).setVisibility(View.GONE);
        } else if (powerType == PowerType.POWER_7000I_2) {
            LayoutInflater lf = LayoutInflater.from(this);
            view1 = lf.inflate(R.layout.contrl_view_page1_7500, null);
            view2 = lf.inflate(R.layout.contrl_view_page2, null);
            viewList.add(view1);
            viewList.add(view2);
        } else if (powerType == PowerType.DW7K) {
            LayoutInflater lf = LayoutInflater.from(this);
            view1 = lf.inflate(R.layout.contrl_view_page1_7500, null);
            view2 = lf.inflate(R.layout.contrl_view_page2_dw7k, null);
            viewList.add(view1);
            viewList.add(view2);
        } else if (powerType == PowerType.POWER_15000I) {
            LayoutInflater lf = LayoutInflater.from(this);
            view1 = lf.inflate(R.layout.contrl_view_page1_15000, null);
            view2 = lf.inflate(R.layout.contrl_view_page2, null);
            viewList.add(view1);
            viewList.add(view2);
        }

        // The pager is looked up again and given a new adapter on each rebuild, so the adapter
        // counts the freshly filled viewList.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter();
        mViewPager.setAdapter(adapter);
        dots.get(0).setChecked(true);
        // 页面变化时的监听器
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    public void onPageSelected(int position) {
                        // Checks the indicator whose index equals the new page, which relies on
                        // dots being in page order.
                        dots.get(position).setChecked(true);
                        oldPosition = position;
                        currentItem = position;
                    }

                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    /**
     * Sends the chosen setting off the main thread. It waits for the service to be idle, sends the
     * command, and stores the setting in the result. onPostExecute runs on the main thread to
     * close the progress dialog and show a toast.
     */
    class switchSpeed extends AsyncTask<Object, Integer, ExecuteResult> {


        @Override
        protected ExecuteResult doInBackground(Object... params) {
            int step = (Integer) params[0];
            ExecuteResult executeResult;
            try {
                // Polls up to 60 times at 100 ms, which is about 6 seconds; if the service is
                // still busy after that, the command is sent anyway.
                for (int i = 0; i < 60; i++) {
                    if (mBluetoothLeService.isBusy()) {
                        Thread.sleep(100);
                    } else {
                        break;
                    }
                }
                // Setting 1 sends "$e", 2 sends "$f" and 3 sends "$g"; the chosen setting is
                // stored in the result.
                if (step == 1) {
                    executeResult = mBluetoothLeService.control(
                            "$e".getBytes("UTF-8")
                    );
                    executeResult.setData(step);
                    return executeResult;
                } else if (step == 2) {
                    executeResult = mBluetoothLeService.control(
                            "$f".getBytes("UTF-8")
                    );
                    executeResult.setData(step);
                    return executeResult;
                } else if (step == 3) {
                    executeResult = mBluetoothLeService.control(
                            "$g".getBytes("UTF-8")
                    );
                    executeResult.setData(step);
                    return executeResult;
                }
            } catch (Exception e) {
            }

            // Reached when step is outside 1 to 3 or any exception is swallowed above; code 2 is
            // built here as the failure result, with step kept as its data.
            executeResult = new ExecuteResult(CmdConstants.STATUS_FAILURE, step);
            return executeResult;
        }

        protected void onPostExecute(ExecuteResult result) {

            closeProgressDialog();
            // Success shows a fixed message; failure asks the result for its status text.
            if (result.isSuccess()) {
                DisplayToast("切换成功!");

            } else {
                DisplayToast(result.getOperateStatus(ControlActivity.this));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the power command. The Boolean parameter is the on/off flag taken at click time, and
     * true means the device was reporting open.
     */
    class onOff extends AsyncTask<Object, Integer, ExecuteResult> {

        @Override
        protected ExecuteResult doInBackground(Object... params) {
            boolean onoff = (Boolean) params[0];
            ExecuteResult result;
            try {
                // Polls up to 700 times at 10 ms, which is about 7 seconds, for the service to
                // become idle, then goes on either way.
                for (int i = 0; i < 700; i++) {
                    if (mBluetoothLeService.isBusy()) {
                        Thread.sleep(10);
                    } else {
                        break;
                    }
                }
                // The command is the bytes of "$d" followed by one flag byte.
                EncodeByte encodeByte = new EncodeByte();
                encodeByte.putBytes("$d".getBytes("UTF-8"));
                // When the device was not reporting open, this sends flag 0 and waits up to 100 ×
                // 100 ms, or 10 seconds, for isOpenSuccess. The other branch sends flag 1 and
                // waits up to 50 × 100 ms, or 5 seconds, for isCloseSuccess. Each wait stops early
                // once the state is seen.
                if (!onoff) {
                    encodeByte.putByte((byte) 0);
                    result = mBluetoothLeService.control(encodeByte.getBytes());
                    result.setData(onoff);
                    // The wait only delays the result; if the state never appears, the returned
                    // result is still the one from control, and onPostExecute judges the outcome.
                    if (result.isSuccess()) {
                        for (int i = 0; i < 100; i++) {
                            Thread.sleep(100);
                            if (mBluetoothLeService.getPowerData() != null && mBluetoothLeService.getPowerData().isOpenSuccess()) {
                                break;
                            }
                        }
                    }
                } else {
                    encodeByte.putByte((byte) 1);
                    result = mBluetoothLeService.control(encodeByte.getBytes());
                    result.setData(onoff);
                    if (result.isSuccess()) {
                        for (int i = 0; i < 50; i++) {
                            Thread.sleep(100);
                            if (mBluetoothLeService.getPowerData() != null && mBluetoothLeService.getPowerData().isCloseSuccess()) {
                                break;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, becomes a failure result that
                // still carries the flag for onPostExecute.
                result = new ExecuteResult(CmdConstants.STATUS_FAILURE, onoff);
            }
            return result;


        }

        /**
         * Success depends on both the command result and the device's final state. Example: flag
         * true with isCloseSuccess shows the close success message; flag false with isOpenSuccess
         * shows the open success message; a sent command whose state did not change shows the
         * fault message for that direction.
         */
        protected void onPostExecute(ExecuteResult result) {
            closeProgressDialog();
            if (result.isSuccess()) {
                boolean onoff = (Boolean) result.getData();
                if (result.isSuccess() && mBluetoothLeService.getPowerData() != null) {
                    if (onoff && mBluetoothLeService.getPowerData().isCloseSuccess()) {
                        DisplayToast(getString(R.string.close_power_success));
                    } else if (!onoff && mBluetoothLeService.getPowerData().isOpenSuccess()) {
                        DisplayToast(getString(R.string.open_power_success));
                    } else {
                        DisplayToast(onoff ? getString(R.string.close_power_fault)
                                : getString(R.string.open_power_fault));
                    }
                } else {
                    DisplayToast(onoff ? getString(R.string.close_power_fault)
                            : getString(R.string.open_power_fault));
                }


            } else {
                DisplayToast(result.getOperateStatus(ControlActivity.this));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Uses the page views themselves as the pager's item keys, so isViewFromObject is an identity
     * test and each page is added or removed as the same instance held in viewList.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        public ViewPagerAdapter() {
        }

        public int getCount() {
            return viewList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page by its position in viewList, not by the object passed in; both
            // refer to the same view while the list is unchanged.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

    }

    /**
     * Receives the bound service and initializes it. The screen is not redrawn here, so it catches
     * up through broadcasts or the next onResume.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // Casting to LocalBinder works only for a service running in this app's process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            mBluetoothLeService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared when the service process goes away; the on/off and switch icon clicks, the
            // resume and the broadcast receiver check for null.
            mBluetoothLeService = null;
        }
    };

}
