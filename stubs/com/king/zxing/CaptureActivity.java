// Stand-in for the ZXing capture (camera scan) screen of the older screens: the scanned text is
// typed into an EditText and OK returns it as extra "SCAN_RESULT" with RESULT_OK.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    /** Id of the EditText holding the scanned text. */
    public static final int INPUT_ID = 0x0C0DE201;
    /** Id of the OK button. */
    public static final int OK_ID = 0x0C0DE202;
    /** Name of the result extra. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setId(INPUT_ID);
        input.setSingleLine(true);
        input.setHint("QR code text");
        Button ok = new Button(this);
        ok.setId(OK_ID);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, input.getText().toString()));
            finish();
        });
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }
}
