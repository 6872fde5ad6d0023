/*
 * Offers three ways to add a power device: a BLE scan screen, a QR code scan or manual entry. The
 * QR path starts CaptureActivity for a result. onActivityResult reformats the scanned text as a
 * MAC address. If the address is valid, it passes a new Power holding only that address to
 * DeviceInputActivity; otherwise a toast asks the user to scan a device code. The BLE and manual
 * buttons just open their screens without waiting for a result.
 */
package com.syrorio.power;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.monitor.StringCoder;
import com.welbevan.comm.vo.Power;
import com.syrorio.power.en.DeviceInputActivity;
import com.syrorio.power.en.R;
import com.king.zxing.CaptureActivity;

public class AddPowerActivity extends BaseActivity implements View.OnClickListener {

    private static final int SCANNIN_GREQUEST_CODE = 1;
    public static final String KEY_IS_QR_CODE = "key_code";
    /**
     * Extra keys read by the scanner screen: the title it shows and whether it keeps scanning
     * after the first result.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";
    public static final int REQUEST_CODE_SCAN = 0X01;
    private LinearLayout scan_ble_btn, zcode_btn, input_btn;
    private ImageView back;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_power);
        findViewById();
        initView();
    }

    protected void findViewById() {
        scan_ble_btn = (LinearLayout) findViewById(R.id.add_power_sacn_ble);
        back = (ImageView) findViewById(R.id.add_power_back);
        zcode_btn = (LinearLayout) findViewById(R.id.add_power_zcode);
        input_btn = (LinearLayout) findViewById(R.id.add_power_input);
    }

    protected void initView() {
        scan_ble_btn.setOnClickListener(this);
        back.setOnClickListener(this);
        zcode_btn.setOnClickListener(this);
        input_btn.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_power_back:
                finish();
                break;
            case R.id.add_power_zcode:
                zCode();
                break;
            case R.id.add_power_sacn_ble:
                startBelScan();
                break;
            case R.id.add_power_input:
                inputPower();
                break;
            default:
                break;
        }
    }

    private void startBelScan() {
        Intent bleIntent = new Intent(this, ScanBleActivity.class);
        startActivity(bleIntent);
    }

    private void zCode() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing CaptureActivity in the task and clears the
        // activities above it, instead of stacking a second scanner.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_TITLE, "scan");
        // A single scan is requested, so the scanner returns here after the first code it reads.
        intent.putExtra(KEY_IS_CONTINUOUS, false);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }



    private void inputPower() {
        Intent mIntent = new Intent(this, DeviceInputActivity.class);
        startActivity(mIntent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //二维码 扫描
            case REQUEST_CODE_SCAN:
                // A cancelled scan returns a result other than RESULT_OK and is ignored, with no
                // toast. data is only read inside this branch.
                if (resultCode == RESULT_OK) {
                    String mac = data.getStringExtra("SCAN_RESULT");
                    // The raw scan text goes through fomartMac first. Only the reformatted string
                    // is checked by stringIsMac and stored in the Power.
                    mac = StringCoder.fomartMac(mac);
                    if (StringCoder.stringIsMac(mac)) {
                        Power device  = new Power();
                        device.bluetoothAddress = mac;
                        Intent mIntent = new Intent(this, DeviceInputActivity.class);
                        Bundle b = new Bundle();
                        // DeviceInputActivity receives the device as a Serializable extra under
                        // the key "power". The manual-entry button starts the same screen without
                        // this extra.
                        b.putSerializable("power", device);
                        mIntent.putExtras(b);
                        startActivity(mIntent);
                    } else {
                        DisplayToast(this.getString(R.string.please_scan_device_code));
                    }
                }
                break;
            default:
                break;
        }
    }

}
