/*
 * Offers three ways to add a power device: the Bluetooth scan screen, a QR scan, or manual entry
 * in DeviceInputActivity. A QR result comes back through onActivityResult under
 * SCANNIN_GREQUEST_CODE. Its text is normalised as a MAC address and, when valid, passed to
 * DeviceInputActivity as the address extra. Any other scan content only shows a toast asking for a
 * device code.
 */
package com.syrorio.power.en;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.monitor.StringCoder;
import com.welbevan.comm.vo.Power;
import com.xuexiang.xqrcode.XQRCode;

public class AddPowerActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Request code that ties the QR scan started in zCode to its result in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    private LinearLayout scan_ble_btn, zcode_btn, input_btn;

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_power);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById()
    {
        scan_ble_btn = (LinearLayout) findViewById(R.id.add_power_sacn_ble);
        back = (ImageView) findViewById(R.id.add_power_back);
        zcode_btn = (LinearLayout) findViewById(R.id.add_power_zcode);
        input_btn = (LinearLayout) findViewById(R.id.add_power_input);
    }

    @Override
    protected void initView()
    {
        scan_ble_btn.setOnClickListener(this);
        back.setOnClickListener(this);
        zcode_btn.setOnClickListener(this);
        input_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.add_power_sacn_ble:
                startBelScan();
                break;
            case R.id.add_power_back:
                finish();
                break;
            case R.id.add_power_zcode:
                zCode();
                break;
            case R.id.add_power_input:
                inputPower();
                break;
        }
    }

    private void startBelScan()
    {
        startActivity(new Intent(this, ScanBleActivity.class));
    }

    private void zCode()
    {
        //启动扫描二维码的Activity
        XQRCode.startScan(this, SCANNIN_GREQUEST_CODE);
    }

    private void inputPower()
    {
        startActivity(new Intent(this, DeviceInputActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and scans ending with anything other than RESULT_OK,
        // are ignored.
        if (requestCode == SCANNIN_GREQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // The scanner returns its text under result_data. It is formatted first so that
                // stringIsMac validates the normalised form.
                String mac = data.getExtras().getString("result_data");
                mac = StringCoder.fomartMac(mac);
                if (StringCoder.stringIsMac(mac))
                {
                    // The Power object only carries the address into the intent extra.
                    Power power = new Power();
                    power.bluetoothAddress = mac;
                    Intent intent = new Intent(AddPowerActivity.this, DeviceInputActivity.class);
                    intent.putExtra("address", power.bluetoothAddress);
                    startActivity(intent);
                } else
                {
                    DisplayToast(getString(R.string.please_scan_device_code));
                }
            }
        }
    }
}
