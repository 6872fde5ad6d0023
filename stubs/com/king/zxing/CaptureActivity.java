// Stand-in for the ZXing capture (camera scan) screen of the older screens: the same typed-text
// screen as the XQRCode stand-in, returning the text as extra "SCAN_RESULT" with RESULT_OK.
package com.king.zxing;

import com.xuexiang.xqrcode.ui.ScanTextActivity;

public class CaptureActivity extends ScanTextActivity {

    /** Name of the result extra. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected String resultExtra() {
        return SCAN_RESULT;
    }
}
