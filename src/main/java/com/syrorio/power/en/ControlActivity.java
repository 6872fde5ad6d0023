/*
 * Shows a generator's live readings and connection state from a bound Bluetooth LE service, and
 * sends it on/off and speed-step commands. onCreate binds the service and builds a two-page
 * ViewPager whose layouts depend on the PowerType. onResume registers a receiver whose connect,
 * disconnect and data-refresh broadcasts flow into refreshStatus and refreshData, which rewrite
 * the page views; refreshData rebuilds the pager when the incoming data carries a different
 * PowerType, so viewList follows powerType. Button taps go through confirmation dialogs into the
 * onOff and switchSpeed AsyncTasks, which wait for the service to be idle, send a command and
 * report the outcome in a toast. A screenshot can also be shared through a chooser, with the image
 * resolved to a MediaStore URI.
 */
package com.syrorio.power.en;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ControlActivity extends BaseActivity implements OnClickListener,
		Constants {
	/**
	 * Supplies the saved device list; onResume and the connect broadcast match its
	 * bluetoothAddress values against the service's device address to find the name shown in the
	 * title.
	 */
	private DataHelper dataHelper;
	private TextView status_txt;
	private ImageView statusImg;
	/**
	 * Opens the speed-step popup; refreshStatus shows it on disconnect, and refreshData hides it
	 * for DW7K and shows it for other types when live data arrives.
	 */
	private ImageView swtichImg;
	private TextView refresh_time_txt;
	private TextView refresh_date_txt;
	private ImageView shareImg;
	/**
	 * Its image follows the data: turn when there is no refresh time, otherwise turn_on or
	 * turn_off by isOpenSuccess.
	 */
	private ImageView onOffBtn;
	private TextView title;
	/**
	 * Rebuilt on each switch-icon tap by initmPopupWindowView, and set back to null when a touch
	 * on its content dismisses it, so every use checks it for null first.
	 */
	private PopupWindow popupwindow;

	private RelativeLayout refresh_date_layout;

	private PermissionHelper mPermissionHelper;

	public BluetoothLeService mBluetoothLeService;
	/**
	 * Radios inside the popup; they stay null until the first popup is built, which refreshRad
	 * checks through tog1.
	 */
	private RadioButton tog1;
	private RadioButton tog2;
	private RadioButton tog3;

	private List<Power> powers = new ArrayList<Power>();

	/**
	 * Starting type that decides which page layouts the first initViewPager inflates; refreshData
	 * replaces it with the type carried by each PowerData.
	 */
	private PowerType powerType = PowerType.POWER_3000I;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		dataHelper = new DataHelper(this);
		// findViewById must run before initView, which wires listeners on the views it found, and
		// initView must run before initViewPager, which checks the first entry of the dots list
		// that initView creates.
		findViewById();
		initView();
		initViewPager();
		// Starts with an empty PowerData and UN_CON so every field shows the placeholder until the
		// service reports; if that empty data carries another type, refreshData rebuilds the
		// pager.
		refreshData(new PowerData());
		refreshStatus(ConnStatus.UN_CON, "");
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// The binding is made on the application context, so the service is shared beyond this
		// activity; onDestroy unbinds it there. mBluetoothLeService stays null until
		// onServiceConnected runs, which is why onResume, onClick and the receiver check it.
		getApplicationContext().bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds on the application context, matching the bindService call in onCreate.
		getApplicationContext().unbindService(mServiceConnection);
	}

	protected void onPause() {
		super.onPause();
		// Pairs with the registerReceiver in onResume, so broadcasts are handled only between
		// onResume and onPause.
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUpgradeInfo();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		List<Power> powers = dataHelper.GetPowerList();
		// Re-syncs the screen with the service on return: the saved device whose address equals
		// the service's current address supplies the title name and current data; with no match
		// nothing is refreshed.
		if (mBluetoothLeService != null && StringUtils.isNotBlank(mBluetoothLeService.mBluetoothDeviceAddress)) {
			for (Power power : powers) {
				if (power.bluetoothAddress.equals(mBluetoothLeService.mBluetoothDeviceAddress)) {
					refreshStatus(mBluetoothLeService.getStatus(), power.name);
					refreshData(mBluetoothLeService.getPowerData());
					break;
				}
			}
		} else if (mBluetoothLeService != null) {
			refreshStatus(mBluetoothLeService.getStatus(), "");
		}
	}

	private void loadUpgradeInfo() {
		if (refresh_date_txt == null) {
			return;
		}
	}

	/**
	 * 更新当前连接状态
	 */
	public void refreshStatus(ConnStatus conStatus, String name) {
		// DIS_CON and UN_CON both restore the home title, show the switch icon and blank every
		// reading through an empty PowerData; they differ only in the status text. Any other
		// status leaves the screen unchanged.
		if (conStatus == ConnStatus.DIS_CON) {
			title.setText(getString(R.string.home));
			status_txt.setText(getString(R.string.status_dis_con_start_con));
			statusImg.setImageResource(R.drawable.status_alarm);
			swtichImg.setVisibility(View.VISIBLE);
			refreshData(new PowerData());
		} else if (conStatus == ConnStatus.CON) {
			title.setText(name);
			// The connect time comes from the device clock when this runs, not from the data, so
			// each CON broadcast restamps it.
			status_txt.setText(getString(R.string.status_con) + "       " + CalendarUtils.formatTimeNoSecond(new Date()));
			statusImg.setImageResource(R.drawable.status_ok);
		} else if (conStatus == ConnStatus.UN_CON) {
			title.setText(getString(R.string.home));
			status_txt.setText(getString(R.string.status_dis_con));
			statusImg.setImageResource(R.drawable.status_alarm);
			swtichImg.setVisibility(View.VISIBLE);
			refreshData(new PowerData());
		}
	}

	/**
	 * The only place that sets mBluetoothLeService; initialize is called on the main thread right
	 * after the binder is unwrapped, before the receiver or a click handler can see the new
	 * reference.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			mBluetoothLeService.initialize();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Broadcasts that arrive before the service is bound are skipped; onResume and later
	 * broadcasts catch up.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (mBluetoothLeService == null) {
				return;
			}
			// The connect broadcast updates the title only when the connected address belongs to a
			// saved device; otherwise nothing changes.
			if ("DEVICE.ACTION_GATT_CONNECTED".equals(action)) {
				for (Power power : dataHelper.GetPowerList()) {
					if (power.bluetoothAddress.equals(mBluetoothLeService.mBluetoothDeviceAddress)) {
						ConnStatus conStatus = mBluetoothLeService.getStatus();
						refreshStatus(conStatus, power.name);
						break;
					}
				}
			}
			if ("DEVICE.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// The name is ignored by refreshStatus for the disconnected statuses, so an empty
				// one is passed.
				ConnStatus conStatus = mBluetoothLeService.getStatus();
				refreshStatus(conStatus, "");
			}
			if ("DEVICE.DATA_REFRESH".equals(action)) {
				// Readings are taken from the service, not from the intent's extras.
				PowerData pd = mBluetoothLeService.getPowerData();
				refreshData(pd);
			}
		}
	};

	/**
	 * Lists the three actions the receiver tests; an action added here without a branch in
	 * onReceive would be delivered but do nothing.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DEVICE.ACTION_GATT_CONNECTED");
		intentFilter.addAction("DEVICE.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("DEVICE.DATA_REFRESH");

		return intentFilter;
	}

	protected void findViewById() {

		title = (TextView) findViewById(R.id.control_title);
		refresh_time_txt = (TextView) findViewById(R.id.control_time);
		refresh_date_txt = (TextView) findViewById(R.id.control_date);
		refresh_date_layout = (RelativeLayout) findViewById(R.id.control_date_layout);
		shareImg = (ImageView) findViewById(R.id.share_img);
		// The share button starts hidden; initView still sets its click handler.
		shareImg.setVisibility(View.GONE);
		status_txt = (TextView) findViewById(R.id.control_status_txt);

		onOffBtn = (ImageView) findViewById(R.id.control_on_off_btn);
		statusImg = (ImageView) findViewById(R.id.control_status_img);
		swtichImg = (ImageView) findViewById(R.id.control_switch_img);
	}

	protected void initView() {
		onOffBtn.setOnClickListener(this);
		swtichImg.setOnClickListener(this);

		// Indicator radios for the pager, indexed by page position; initViewPager hides the third
		// for single-channel types.
		dots = new ArrayList<RadioButton>();
		dots.add((RadioButton) findViewById(R.id.control_rad1));
		dots.add((RadioButton) findViewById(R.id.control_rad2));
		dots.add((RadioButton) findViewById(R.id.control_rad3));
		shareImg.setOnClickListener(this);
	}

	public Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		Uri uri = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				uri = Uri.withAppendedPath(baseUri, "" + id);
			}
			cursor.close();
		}
		if (uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return uri;
	}

	private void share() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		// ScreenShot.shoot supplies the image file path; the scan broadcast asks the media scanner
		// to index it, and getImageContentUri turns the path into the content URI put in
		// EXTRA_STREAM.
		String imagePath = ScreenShot.shoot(this);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse(imagePath)));
		File file = new File(imagePath);
		shareIntent.putExtra(Intent.EXTRA_STREAM, getImageContentUri(this, file));
		// The chooser is built by hand with ACTION_CHOOSER and EXTRA_INTENT, so it carries no
		// title.
		Intent chooserIntent = new Intent();
		chooserIntent.setAction(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
		startActivity(chooserIntent);
	}

	/**
	 * Tests for the media documents provider authority, which selects the _ID lookup in
	 * getRealPathFromUriAboveApi19.
	 */
	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	/**
	 * Returns the _data column of the first matching row, or null when the cursor is null or empty
	 * or the query throws; the finally block closes the cursor on every path, including the early
	 * return.
	 */
	private static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	/**
	 * Maps a picked URI to a file path: document URIs are resolved by provider, other content URIs
	 * by their _data column, and file URIs by their path. Any other scheme, or a document URI from
	 * neither the media nor the downloads provider, returns null.
	 */
	@SuppressLint("NewApi")
	private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
		String filePath = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 如果是document类型的 uri,则通过document id来进行处理
			String documentId = DocumentsContract.getDocumentId(uri);
			if (isMediaDocument(uri)) { // MediaProvider
				// 使用':'分割
				String id = documentId.split(":")[1];

				// For a media document id such as image:42 the split gives 42, which is matched
				// against _ID in the external images table.
				String selection = MediaStore.Images.Media._ID + "=?";
				String[] selectionArgs = { id };
				filePath = getDataColumn(context,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						selection, selectionArgs);
			} else if (isDownloadsDocument(uri)) { // DownloadsProvider
				// A downloads document id is parsed as a number and appended to the public
				// downloads URI; a non-numeric id makes Long.valueOf throw NumberFormatException,
				// which is not caught here.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(documentId));
				filePath = getDataColumn(context, contentUri, null, null);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// 如果是 content 类型的 Uri
			filePath = getDataColumn(context, uri, null, null);
		} else if ("file".equals(uri.getScheme())) {
			// 如果是 file 类型的 Uri,直接获取图片对应的路径
			filePath = uri.getPath();
		}
		return filePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful result for request code 133. The picked URI is passed on
		// unchanged as the share stream, and the chooser starts only if some activity resolves the
		// send intent.
		if (resultCode == RESULT_OK && requestCode == 133) {
			if (data != null) {

				getRealPathFromUriAboveApi19(this, data.getData());
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM, data.getData());
				share.setType("image/jpeg");
				Intent chooser = Intent.createChooser(share,
						"Share screen shot");
				if (share.resolveActivity(getPackageManager()) != null) {
					startActivity(chooser);
				}
			} else {
				Toast.makeText(this, "图片损坏，请重新选择", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private View view1, view2;
	private int currentItem;
	private ViewPager mViewPager;
	private ArrayList<RadioButton> dots;
	private final List<View> viewList = new ArrayList<>();
	private int oldPosition = 0;

	protected void switchLanguage(String lang) {

	}

	public void refreshData(PowerData pd) {
		// When pd's type differs, the old pages are removed, viewList is cleared and initViewPager
		// inflates the layouts for the new type, so view1 and view2 below come from the pages
		// built for that type.
		if (this.powerType != pd.getPowerType()) {
			this.powerType = pd.getPowerType();
			mViewPager.removeAllViews();
			viewList.clear();
			initViewPager();
		}
		view1 = viewList.get(0);
		view2 = viewList.get(1);

		TextView oilTxt = (TextView) view1.findViewById(R.id.control_oil);
		TextView lastTimeTxt = (TextView) view1
				.findViewById(R.id.control_last_time);
		TextView hzTxt = (TextView) view1.findViewById(R.id.control_hz);

		TextView rpmTxt = (TextView) view2.findViewById(R.id.control_rpm);
		TextView currentTimeTxt = (TextView) view2
				.findViewById(R.id.control_current_time);
		TextView historyTimeTxt = (TextView) view2
				.findViewById(R.id.control_history_time);
		TextView elePowerTxt = (TextView) view2
				.findViewById(R.id.control_ele_pre);

		TextView nextFixTimeTxt = (TextView) view2
				.findViewById(R.id.control_next_fix_time);

		TextView battTxt = (TextView) view2.findViewById(R.id.batt_text);

		// A null refresh time means no reading has arrived: every field shows -- in its format
		// string, the date row is hidden and the on/off button shows the neutral image.
		if (pd.getRefreshTime() == null) {
			refresh_time_txt.setText("");
			refresh_date_layout.setVisibility(View.GONE);
			refresh_date_txt.setText("");
			oilTxt.setText(String.format(getString(R.string.data_per), "--"));
			lastTimeTxt.setText(String.format(getString(R.string.data_time),
					"--"));
			hzTxt.setText(String.format(getString(R.string.data_hz), "--"));
			currentTimeTxt.setText(String
					.format(getString(R.string.data_time), "--"));
			historyTimeTxt.setText(String.format(
					getString(R.string.data_time), "--"));
			nextFixTimeTxt.setText(String.format(
					getString(R.string.data_baoyang), "--"));
			elePowerTxt.setText(String.format(
					getString(R.string.data_power_pre), "--"));
			rpmTxt.setText(String.format(getString(R.string.data_rpm), "--"));
			onOffBtn.setImageResource(R.drawable.turn);
			// Single-channel layouts hold one set of power, volt and current fields; the 7000I_2
			// and DW7K page holds two sets, suffixed 1 and 2. Other types get none of these fields
			// reset here.
			if (powerType == PowerType.POWER_3500I
					|| powerType == PowerType.POWER_2000I
					|| powerType == PowerType.POWER_3000I) {
				TextView powerTxt = (TextView) view1
						.findViewById(R.id.control_power);
				TextView voTxt = (TextView) view1.findViewById(R.id.control_vo);
				TextView cuTxt = (TextView) view1.findViewById(R.id.control_cu);
				powerTxt.setText(String.format(getString(R.string.data_power),
						"--"));
				voTxt.setText(String.format(getString(R.string.data_vo), "--"));
				cuTxt.setText(String.format(getString(R.string.data_cu), "--"));
			} else if (powerType == PowerType.POWER_7000I_2 || powerType == PowerType.DW7K) {
				TextView power1Txt = (TextView) view1
						.findViewById(R.id.control_power1);
				TextView vo1Txt = (TextView) view1
						.findViewById(R.id.control_vo1);
				TextView cu1Txt = (TextView) view1
						.findViewById(R.id.control_cu1);
				TextView power2Txt = (TextView) view1
						.findViewById(R.id.control_power2);
				TextView vo2Txt = (TextView) view1
						.findViewById(R.id.control_vo2);
				TextView cu2Txt = (TextView) view1
						.findViewById(R.id.control_cu2);
				power1Txt.setText(String.format(
						getString(R.string.data_power), "--"));
				vo1Txt.setText(String.format(getString(R.string.data_vo), "--"));
				cu1Txt.setText(String.format(getString(R.string.data_cu), "--"));
				power2Txt.setText(String.format(
						getString(R.string.data_power), "--"));
				vo2Txt.setText(String.format(getString(R.string.data_vo), "--"));
				cu2Txt.setText(String.format(getString(R.string.data_cu), "--"));
			}
		} else {
			refresh_date_layout.setVisibility(View.VISIBLE);
			refresh_time_txt.setText(CalendarUtils.formatTime(pd
					.getRefreshTime()));
			refresh_date_txt.setText(CalendarUtils.formatDate(pd
					.getRefreshTime()));
			// With data, each value goes through NumberCoder into its format string; rpm and the
			// dual-channel power values use formatNumber with 0 and an empty string, history and
			// service times use formatTimeNumber with the same arguments.
			oilTxt.setText(String.format(getString(R.string.data_per),
					NumberCoder.formatNumber(pd.getOil())));
			if(powerType==PowerType.DW7K){
				lastTimeTxt.setText(String.format(getString(R.string.data_time),
						NumberCoder.formatTimeNumber(pd.getRunTime())));
			}else{
				lastTimeTxt.setText(String.format(getString(R.string.data_time),
						NumberCoder.formatTimeNumber(pd.getRunTime())));
			}
			rpmTxt.setText(String.format(getString(R.string.data_rpm),
					NumberCoder.formatNumber(pd.getRpm(), 0, "")));
			if(powerType==PowerType.DW7K){
				currentTimeTxt.setText(String
						.format(getString(R.string.data_time), NumberCoder.formatTimeNumber(pd.getCurrentTime())));
			}else{
				currentTimeTxt.setText(String
						.format(getString(R.string.data_time), NumberCoder.formatTimeNumber(pd.getCurrentTime())));
			}
			if(powerType==PowerType.DW7K){
				historyTimeTxt.setText(String.format(
						getString(R.string.data_time), NumberCoder.formatTimeNumber(pd.getHistoryTime(), 0, "")));
			}else{
				historyTimeTxt.setText(String.format(
						getString(R.string.data_time), NumberCoder.formatTimeNumber(pd.getHistoryTime(), 0, "")));
			}
			hzTxt.setText(String.format(getString(R.string.data_hz),
					NumberCoder.formatNumber(pd.getHz())));
			nextFixTimeTxt.setText(String.format(
					getString(R.string.data_baoyang), NumberCoder.formatTimeNumber(pd.getNextBaoyangtime(), 0, "")));
			// For DW7K the ele power field uses the data_vo format and the step switch icon is
			// hidden; other types use data_power_pre and show the icon.
			if(powerType==PowerType.DW7K){
				elePowerTxt.setText(String.format(
						getString(R.string.data_vo), NumberCoder.formatNumber(pd.getElePower())));
				swtichImg.setVisibility(View.GONE);
			}else{
				elePowerTxt.setText(String.format(
						getString(R.string.data_power_pre), NumberCoder.formatNumber(pd.getElePower())));
				swtichImg.setVisibility(View.VISIBLE);
			}
			// The image follows isOpenSuccess, the same flag the on/off handler reads to choose
			// the command.
			if (pd.isOpenSuccess()) {
				onOffBtn.setImageResource(R.drawable.turn_on);
			} else {
				onOffBtn.setImageResource(R.drawable.turn_off);
			}


			// Unlike the placeholder branch, POWER_7000I is included here with the single-channel
			// fields; POWER_15000I matches neither branch, so its power fields are not written.
			if (powerType == PowerType.POWER_3500I
					|| powerType == PowerType.POWER_2000I
					|| powerType == PowerType.POWER_3000I
					|| powerType == PowerType.POWER_7000I) {
				TextView powerTxt = (TextView) view1
						.findViewById(R.id.control_power);
				TextView voTxt = (TextView) view1.findViewById(R.id.control_vo);
				TextView cuTxt = (TextView) view1.findViewById(R.id.control_cu);
				powerTxt.setText(String.format(getString(R.string.data_power),
						NumberCoder.formatNumber(pd.getPower1())));
				voTxt.setText(String.format(getString(R.string.data_vo),
						NumberCoder.formatNumber(pd.getVo1())));
				cuTxt.setText(String.format(getString(R.string.data_cu),
						NumberCoder.formatNumber(pd.getCu1())));
			} else if (powerType == PowerType.POWER_7000I_2 || powerType == PowerType.DW7K) {
				TextView power1Txt = (TextView) view1
						.findViewById(R.id.control_power1);
				TextView vo1Txt = (TextView) view1
						.findViewById(R.id.control_vo1);
				TextView cu1Txt = (TextView) view1
						.findViewById(R.id.control_cu1);
				TextView power2Txt = (TextView) view1
						.findViewById(R.id.control_power2);
				TextView vo2Txt = (TextView) view1
						.findViewById(R.id.control_vo2);
				TextView cu2Txt = (TextView) view1
						.findViewById(R.id.control_cu2);
				//dw7k
				if(powerType == PowerType.DW7K ){
					// DW7K formats both channel powers with data_power2, the other dual type with
					// data_power.
					power1Txt.setText(String.format(
							getString(R.string.data_power2),
							NumberCoder.formatNumber(pd.getPower1(), 0, "")));
					power2Txt.setText(String.format(
							getString(R.string.data_power2),
							NumberCoder.formatNumber(pd.getPower2(), 0, "")));
				}else{
					power1Txt.setText(String.format(
							getString(R.string.data_power),
							NumberCoder.formatNumber(pd.getPower1(), 0, "")));
					power2Txt.setText(String.format(
							getString(R.string.data_power),
							NumberCoder.formatNumber(pd.getPower2(), 0, "")));
				}
				vo1Txt.setText(String.format(getString(R.string.data_vo),
						NumberCoder.formatNumber(pd.getVo1())));
				cu1Txt.setText(String.format(getString(R.string.data_cu),
						NumberCoder.formatNumber(pd.getCu1())));

				vo2Txt.setText(String.format(getString(R.string.data_vo),
						NumberCoder.formatNumber(pd.getVo2())));
				cu2Txt.setText(String.format(getString(R.string.data_cu),
						NumberCoder.formatNumber(pd.getCu2())));

			}
		}
	}

	/**
	 * Checks the radio matching eco_drive 1, 2 or 3; any other value leaves the radios as they
	 * are. Nothing happens when pd has no refresh time or the popup has not been built yet, since
	 * tog1 is then null.
	 */
	private void refreshRad(PowerData pd) {
		boolean flag = pd != null && pd.getRefreshTime() != null;
		if (flag & tog1 != null) {
			if (pd.getEco_drive() == 1) {
				tog1.setChecked(true);
			}
			if (pd.getEco_drive() == 2) {
				tog2.setChecked(true);
			}
			if (pd.getEco_drive() == 3) {
				tog3.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_switch_img:
			// A second tap on the icon closes the popup. Otherwise a new popup is built each time,
			// so the radios reflect the latest eco_drive value, which needs the bound service.
			if (mBluetoothLeService == null) {
				DisplayToast(getString(R.string.status_disconnected));
				return;
			}
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;
		case R.id.control_tog1:
			switchBtnClick(1);
			break;
		case R.id.control_tog2:
			switchBtnClick(2);
			break;
		case R.id.control_tog3:
			switchBtnClick(3);
			break;
		case R.id.share_img:
			share();
			break;
		case R.id.control_on_off_btn:
			// The command needs a bound service, a non-blank device address and a CON status; any
			// missing condition shows the disconnected toast.
			if (mBluetoothLeService == null
					|| !StringUtils.isNotBlank(mBluetoothLeService
							.getmBluetoothDeviceAddress())
					|| mBluetoothLeService.getStatus() != ConnStatus.CON) {
				DisplayToast(getString(R.string.status_disconnected));
				return;
			}
			Vibrator vibrator;
			vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern 100,100,100,100 with repeat -1: wait 100 ms, vibrate 100 ms, pause 100 ms,
			// vibrate 100 ms, played once.
			vibrator.vibrate(new long[] { 100, 100, 100, 100 }, -1);
			// flag is read when the button is tapped, not when OK is pressed; true means the unit
			// reports open, so the dialog asks to turn it off and onOff receives true.
			boolean flag = mBluetoothLeService.getPowerData().isOpenSuccess();
			showAlertDialog(
					getString(R.string.dialog_title_information),
					flag ? getString(R.string.dialog_off_power) : getString(R.string.dialog_on_power),
					getString(R.string.dialog_ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Only the address is checked again on OK, not the CON status.
								if (StringUtils
										.isNotBlank(mBluetoothLeService
												.getmBluetoothDeviceAddress())) {
									showProgressDialog(flag ? getString(R.string.close_power_ing) : getString(R.string.open_power_ing));
									onOff onOff = new onOff();
									onOff.execute(flag);
								} else {
									DisplayToast(getString(R.string.status_disconnected));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, getString(R.string.dialog_cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * step is the speed step, 1 to 3, matching the three radios. The connection is checked again
	 * inside the OK handler, because it may have dropped while the dialog was open.
	 */
	public void switchBtnClick(int step) {
		showAlertDialog(
				getString(R.string.dialog_title_information),
				getString(R.string.step_change_ask),
				getString(R.string.dialog_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
							}
							if (StringUtils
									.isNotBlank(mBluetoothLeService
											.getmBluetoothDeviceAddress())
									&& mBluetoothLeService.getStatus() == ConnStatus.CON) {
								showProgressDialog("....");
								switchSpeed switchSpeed = new switchSpeed();
								switchSpeed.execute(step);
							} else {
								DisplayToast(getString(R.string.status_disconnected));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getString(R.string.dialog_cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	}

	/**
	 * Inflates a fresh popup on each call and rebinds tog1 to tog3 to its radios, so their clicks
	 * reach onClick as control_tog1 to control_tog3. The 250 by 280 size given to the constructor
	 * is replaced by wrap-content right after. The last line reads the service's data, so
	 * mBluetoothLeService must be set, which onClick checks before calling this.
	 */
	public void initmPopupWindowView() {

		View customView = getLayoutInflater().inflate(R.layout.swtich_layout,
				null, false);
		popupwindow = new PopupWindow(customView, 250, 280, true);
		popupwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// A touch that reaches the content view dismisses the popup and clears the field;
		// returning false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ((popupwindow != null) && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		tog1 = (RadioButton) customView.findViewById(R.id.control_tog1);
		tog2 = (RadioButton) customView.findViewById(R.id.control_tog2);
		tog3 = (RadioButton) customView.findViewById(R.id.control_tog3);
		tog1.setOnClickListener(this);
		tog2.setOnClickListener(this);
		tog3.setOnClickListener(this);

		refreshRad(mBluetoothLeService.getPowerData());
	}


	/**
	 * Inflates two pages for the current powerType into viewList: page one varies with the model's
	 * channel layout, page two is shared except for DW7K. A type outside the seven handled leaves
	 * viewList empty. Each call sets a new adapter and page listener on the same ViewPager and
	 * checks the first dot, so after a rebuild the indicator starts at page one.
	 */
	private void initViewPager() {
		if (powerType == PowerType.POWER_3500I
				|| powerType == PowerType.POWER_2000I
				|| powerType == PowerType.POWER_3000I
				|| powerType == PowerType.POWER_7000I) {
			LayoutInflater inflater = LayoutInflater.from(this);
			view1 = inflater.inflate(R.layout.contrl_view_page1, null);
			view2 = inflater.inflate(R.layout.contrl_view_page2, null);
			viewList.add(view1);
			viewList.add(view2);
			// Single-channel types hide the third indicator dot.
			findViewById(R.id.control_rad3).setVisibility(View.GONE);
		} else if (powerType == PowerType.POWER_7000I_2) {
			LayoutInflater inflater = LayoutInflater.from(this);
			view1 = inflater.inflate(R.layout.contrl_view_page1_7500, null);
			view2 = inflater.inflate(R.layout.contrl_view_page2, null);
			viewList.add(view1);
			viewList.add(view2);
		} else if (powerType == PowerType.DW7K){
			LayoutInflater inflater = LayoutInflater.from(this);
			view1 = inflater.inflate(R.layout.contrl_view_page1_7500, null);
			view2 = inflater.inflate(R.layout.contrl_view_page2_dw7k, null);
			viewList.add(view1);
			viewList.add(view2);
		}else if (powerType == PowerType.POWER_15000I) {
			LayoutInflater inflater = LayoutInflater.from(this);
			view1 = inflater.inflate(R.layout.contrl_view_page1_15000, null);
			view2 = inflater.inflate(R.layout.contrl_view_page2, null);
			viewList.add(view1);
			viewList.add(view2);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		dots.get(0).setChecked(true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checks the dot at the new position, so the page count must stay within the three
				// dots.
				dots.get(position).setChecked(true);
				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Serves the views in viewList directly: instantiateItem adds a view and returns it as the
	 * page key, so isViewFromObject compares by identity, and destroyItem removes that same view.
	 * A page that scrolls away and back is the same object, with its text intact.
	 */
	@SuppressWarnings("deprecation")
	private class ViewPagerAdapter extends PagerAdapter {

		public ViewPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Runs the power command off the main thread. It polls isBusy every 10 ms for up to 700 tries,
	 * about 7 seconds, then sends the bytes of $d followed by 0x01 when flag is true or 0x00 when
	 * false. After a successful send it polls every 100 ms: up to 50 times, about 5 seconds, for
	 * isCloseSuccess when flag is true, or up to 100 times, about 10 seconds, for isOpenSuccess
	 * otherwise. A timeout still returns the send result; onPostExecute picks the message.
	 */
	class onOff extends AsyncTask<Object, Integer, ExecuteResult> {
		@Override
		protected ExecuteResult doInBackground(Object... params) {
			boolean flag = (boolean) params[0];
			try {
				int count = 0;
				// 等待处理中的完成
				while (count < 700 && mBluetoothLeService.isBusy()) {
					Thread.sleep(10);
					count++;
				}
				EncodeByte frame = new EncodeByte();
				frame.putBytes("$d".getBytes("UTF-8"));
				if (flag) {
					frame.putByte((byte) 0x01);
				} else {
					frame.putByte((byte) 0x00);
				}
				ExecuteResult executeResult = mBluetoothLeService
						.control(frame.getBytes());
				// Stores flag in the result so onPostExecute knows which direction was requested.
				executeResult.setData(flag);
				if (executeResult.isSuccess()) {
					count = 0;
					if (flag) {
						while (count < 50) {
							Thread.sleep(100);
							if (mBluetoothLeService.getPowerData() != null
									&& mBluetoothLeService.getPowerData()
											.isCloseSuccess()) {
								break;
							}
							count++;
						}
					} else {
						while (count < 100) {
							Thread.sleep(100);
							if (mBluetoothLeService.getPowerData() != null
									&& mBluetoothLeService.getPowerData()
											.isOpenSuccess()) {
								break;
							}
							count++;
						}
					}
				}
				return executeResult;
			} catch (Exception e) {
			}
			// Any exception, including an interrupted sleep or a failing control call, yields a
			// failure result carrying flag.
			return new ExecuteResult(CmdConstants.STATUS_FAILURE, flag);
		}

		@Override
		protected void onPostExecute(ExecuteResult result) {
			// The progress dialog is closed on every path. After a successful send, success is
			// reported only if the service's data shows the expected state, isCloseSuccess when
			// close is true and isOpenSuccess otherwise; a failed send shows the status text from
			// the result.
			closeProgressDialog();
			if (result.isSuccess()) {
				boolean close = (boolean) result.getData();
				if (result.isSuccess()
						&& mBluetoothLeService.getPowerData() != null) {
					if (close && mBluetoothLeService.getPowerData().isCloseSuccess()) {
						DisplayToast(getString(R.string.close_power_success));
					} else if (!close && mBluetoothLeService.getPowerData().isOpenSuccess()) {
						DisplayToast(getString(R.string.open_power_success));
					} else {
						DisplayToast(close ? getString(R.string.close_power_fault)
								: getString(R.string.open_power_fault));
					}
				} else {
					DisplayToast(close ? getString(R.string.close_power_fault)
							: getString(R.string.open_power_fault));
				}

			} else {
				DisplayToast(result.getOperateStatus(ControlActivity.this));
			}
			super.onPostExecute(result);

		}
	}

	/**
	 * Polls isBusy every 100 ms for up to 60 tries, about 6 seconds, then sends $e, $f or $g for
	 * step 1, 2 or 3 and tags the result with step. Any other step, or any exception, returns a
	 * failure result carrying step.
	 */
	class switchSpeed extends AsyncTask<Object, Integer, ExecuteResult> {
		@Override
		protected ExecuteResult doInBackground(Object... params) {
			int step = (int) params[0];
			try {
				int count = 0;
				// 等待处理中的完成
				while (count < 60 && mBluetoothLeService.isBusy()) {
					Thread.sleep(100);
					count++;
				}
				if (step == 1) {
					ExecuteResult result = mBluetoothLeService
							.control("$e".getBytes("UTF-8"));
					result.setData(step);
					return result;
				} else if (step == 2) {
					ExecuteResult result = mBluetoothLeService
							.control("$f".getBytes("UTF-8"));
					result.setData(step);
					return result;
				} else if (step == 3) {
					ExecuteResult result = mBluetoothLeService
							.control("$g".getBytes("UTF-8"));
					result.setData(step);
					return result;
				}
			} catch (Exception e) {
			}
			return new ExecuteResult(CmdConstants.STATUS_FAILURE, step);
		}

		@Override
		protected void onPostExecute(ExecuteResult result) {
			// Closes the progress dialog, then shows a fixed success toast or the result's status
			// text; the new step is not compared with the service's data.
			closeProgressDialog();
			if (result.isSuccess()) {
				DisplayToast("切换成功!");
			} else {
				DisplayToast(result.getOperateStatus(ControlActivity.this));
			}
			super.onPostExecute(result);
		}
	}
}
