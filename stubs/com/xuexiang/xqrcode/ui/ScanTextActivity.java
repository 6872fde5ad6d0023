// Stand-in for the XQRCode camera scan screen: the "scanned" text is typed into an EditText and
// OK returns it as extra "result_data" with RESULT_OK.
package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanTextActivity extends Activity {

    /** Id of the EditText holding the scanned text. */
    public static final int INPUT_ID = 0x0C0DE101;
    /** Id of the OK button. */
    public static final int OK_ID = 0x0C0DE102;
    /** Name of the result extra. */
    public static final String RESULT_DATA = "result_data";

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
            setResult(RESULT_OK, new Intent().putExtra(resultExtra(), input.getText().toString()));
            finish();
        });
        root.addView(input);
        root.addView(ok);
        setContentView(root);
    }

    /** Name of the extra that carries the scanned text. */
    protected String resultExtra() {
        return RESULT_DATA;
    }
}
