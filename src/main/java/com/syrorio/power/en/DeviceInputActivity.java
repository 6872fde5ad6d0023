/*
 * Form that adds a device from a name and a Bluetooth MAC address. When the screen is started with
 * an "address" extra, that address is filled in and locked. Otherwise a TextWatcher rewrites the
 * typed address as colon-separated pairs. savePower checks that both fields are filled in, checks
 * the MAC format with StringCoder, rejects an address already saved, stores the device through
 * DataHelper and closes the screen.
 */
package com.syrorio.power.en;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.monitor.StringCoder;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.StringUtils;
import com.welbevan.comm.vo.Power;

import java.util.Iterator;
import java.util.List;

public class DeviceInputActivity extends BaseActivity implements
		OnClickListener {


	private EditText name;
	
	private EditText address;

	private Button save;

	/**
	 * Set only when the address extra is present. savePower creates it if it is still null.
	 */
	private Power power;

	private DataHelper dataHelper;
	
	private BaseActivity context;

	private ImageView back;

	/**
	 * Set to true while afterTextChanged rewrites the field, so the nested callback caused by
	 * setText returns at once.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_input);
		dataHelper = new DataHelper(this);
		if (getIntent().getStringExtra("address") != null) {
			power = new Power();
			power.bluetoothAddress= getIntent().getStringExtra("address");
		}
		// Kept so the TextWatcher can show a toast through the activity.
		context=this;
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		name = (EditText) findViewById(R.id.device_name);
		address = (EditText) findViewById(R.id.device_address);
		save = (Button) findViewById(R.id.device_save);
		back = (ImageView) findViewById(R.id.device_input_back);
	}

	@Override
	protected void initView() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		if (power != null) {
			address.setText(power.bluetoothAddress);
			address.setEnabled(false);
		} else {
			address.setEnabled(true);
			address.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// reformat the input as colon-separated byte pairs; flag guards against re-entry from setText
					if (!flag) {
						flag = true;
						int one;
						String temp = address.getText().toString()
								.replaceAll(":", "");
						// More than 12 characters, with colons removed, are cut to 12 and a toast
						// is shown.
						if (temp.length() > 12) {
							context.DisplayToast(getString(R.string.mac_is_to_long));
							temp = temp.substring(0, 12);
						}
						StringBuffer temp1 = new StringBuffer();
						// Two characters or fewer are left exactly as typed.
						if (temp.length() > 2) {
							// Steps by two and adds a colon only when more characters follow. For
							// "AABBC": "AA:", then "BB:", then "C", giving "AA:BB:C". For six
							// characters the last pass at i = 6 appends an empty substring.
							for (int i = 0; i <= temp.length(); i++, i++) {
								one = (i + 2) > temp.length() ? temp.length()
										: (i + 2);
								temp1.append(temp.substring(i, one));
								if (temp.length() > (i + 2)) {
									temp1.append(":");
								}
							}
							address.setText(temp1.toString());
							// Moves the cursor to the end, because setText resets the selection.
							address.setSelection(temp1.toString().length());
						}
						flag = false;
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_input_back:
			this.finish();
			break;
		case R.id.device_save:
			savePower();
			break;

		default:
			break;
		}
	}

	public void savePower() {
		try {
			// Loaded first for the duplicate-address check below.
			List<Power> powers = dataHelper.GetPowerList();
			if (StringUtils.isBlank(name.getText().toString())) {
				DisplayToast(getString(R.string.name_is_not_null));
				return;
			} else if (StringUtils.isBlank(address.getText().toString())) {
				DisplayToast(getString(R.string.device_is_exits));
				return;
			} else {
				if(StringCoder.stringIsMac(address.getText().toString())){
					if (power == null) {
						power = new Power();
					}
					
					// The address is stored exactly as shown, colons included.
					power.bluetoothAddress = address.getText().toString();
					power.name = name.getText().toString();
					for (Power po : powers) {
						// String.equals is case-sensitive, so addresses that differ only in letter
						// case both pass this check.
						if (po.bluetoothAddress.equals(power.bluetoothAddress)) {
							DisplayToast(getString(R.string.device_is_exits));
							return;
						}
					}
					dataHelper.SavePower(power);
					DisplayToast(getString(R.string.add_sucess));
					this.finish();
					return;
				}else{
					 DisplayToast(getString(R.string.mac_format_error));
				}
			}
		} catch (Exception e) {
			// Any exception during checking or saving ends with the add-failed toast.
			DisplayToast(getString(R.string.add_fault));
			return;
		}

	}

}
