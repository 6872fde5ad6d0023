// Stand-in for the XQRCode camera scanner: startScan opens ScanTextActivity, where the
// scanned text is typed instead of read by the camera.
package com.xuexiang.xqrcode;

import android.app.Activity;
import android.content.Intent;

import com.xuexiang.xqrcode.ui.ScanTextActivity;

public final class XQRCode {

    private XQRCode() {
    }

    /** Starts the scanner; the result comes back with extra "result_data" and RESULT_OK. */
    public static void startScan(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanTextActivity.class), requestCode);
    }
}
