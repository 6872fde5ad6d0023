package com.welbevan.comm.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.welbevan.comm.monitor.ExecuteResult;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.IBeaconsUtils;
import com.welbevan.comm.utils.PreferenceUtil;
import com.welbevan.comm.utils.StringUtils;
import com.welbevan.comm.vo.Conection;
import com.welbevan.comm.vo.Power;
import com.welbevan.comm.vo.PowerData;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service shared by the screens: finds generators (BLE iBeacon scan and, through
 * SppService, classic discovery), links to one over SPP and keeps its latest readings.
 */
public class BluetoothLeService extends Service {
	/**
	 * The standard Serial Port Profile UUID, used for every SPP link.
	 */
	public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	/** Last distance reading of each scanned address. */
	public static Map<String, Conection> conMap = new ConcurrentHashMap<>();
	/** Address of the chosen generator, "" when none is chosen. */
	public volatile String mBluetoothDeviceAddress = "";
	/**
	 * getmLeDevices hands out this same list, which the scan callback changes under synchronized
	 * (mLeDevices).
	 */
	public ArrayList<Power> mLeDevices = new ArrayList<>();
	/** True while the link is a BLE one; SppService clears it once a classic link is up. */
	public volatile boolean ble = false;
	public ServiceUtils serviceUtils;
	private BluetoothAdapter mBluetoothAdapter;
	private SppService sppService;
	private DataHelper dataHelper;
	/** Readings of the linked generator; ServiceUtils replaces it on each decode. */
	volatile PowerData powerData = new PowerData();
	/** True while a link by distance is being made; advertisements heard meanwhile start none. */
	private volatile boolean linking;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtil.init(this);
		dataHelper = new DataHelper(this);
		serviceUtils = new ServiceUtils(this, dataHelper);
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
		sppService = new SppService(UUID.fromString(SPP_UUID), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** True when the device has a Bluetooth adapter that can scan BLE. */
	public boolean initialize() {
		// startScan and closeBle use the adapter without a null check, so call them only after
		// this returns true.
		return mBluetoothAdapter != null
				&& getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public SppService getSppService() {
		return sppService;
	}

	public ArrayList<Power> getmLeDevices() {
		return mLeDevices;
	}

	public String getmBluetoothDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	/** BLE scan: each advertisement that parses as an iBeacon joins the scanned list. */
	public void startScan() {
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	public void closeBle() {
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Power beacon = IBeaconsUtils.fromScanData(device, rssi, scanRecord);
			if (beacon == null) {
				return;
			}
			// Static and keyed by address, so each advertisement replaces that address's last
			// reading.
			conMap.put(beacon.bluetoothAddress, new Conection(beacon.distance, System.currentTimeMillis()));
			// Changed under its own lock, since the list is also handed out by getmLeDevices.
			synchronized (mLeDevices) {
				Power listed = null;
				for (Power power : mLeDevices) {
					if (power.bluetoothAddress.equals(beacon.bluetoothAddress)) {
						listed = power;
						break;
					}
				}
				if (listed == null) {
					mLeDevices.add(beacon);
				} else {
					listed.rssi = beacon.rssi;
					listed.distance = beacon.distance;
				}
			}
			autoConnByDistance(beacon);
			broadcastUpdate("DEVICE.LIST");
		}
	};

	/**
	 * With "mode" on and no generator chosen, a saved generator read within the saved "distance"
	 * (metres) is linked.
	 */
	private void autoConnByDistance(Power beacon) {
		// calculateDistance is always above 0, so with no "distance" saved the limit 0 stops every
		// link by distance.
		if (linking || !isAutoCon() || StringUtils.isNotBlank(mBluetoothDeviceAddress)
				|| beacon.distance > PreferenceUtil.getInt("distance", 0)) {
			return;
		}
		for (final Power power : dataHelper.GetPowerList()) {
			if (power.bluetoothAddress.equals(beacon.bluetoothAddress)) {
				// Set before the thread starts, so advertisements heard while it links are
				// skipped; finally clears it whether conn succeeds or throws.
				linking = true;
				// conn blocks, so it runs off the scan callback's thread.
				new Thread() {
					@Override
					public void run() {
						try {
							conn(power, power.bluetoothAddress, power.proximityUuid);
						} finally {
							linking = false;
						}
					}
				}.start();
				return;
			}
		}
	}

	/** Links to the generator over SPP; blocks until the link is up (true) or failed. */
	public boolean conn(Power power, String address, String uuid) {
		return sppService.connSppBule(address, "123456", this);
	}

	public void disCon() {
		sppService.disCon();
	}

	public boolean isConn() {
		return sppService.isConn();
	}

	public ConnStatus getStatus() {
		// No chosen address reads as UN_CON before the socket is asked; a chosen one is CON or
		// DIS_CON by the socket.
		if (StringUtils.isBlank(mBluetoothDeviceAddress)) {
			return ConnStatus.UN_CON;
		}
		return sppService.isConn() ? ConnStatus.CON : ConnStatus.DIS_CON;
	}

	public PowerData getPowerData() {
		return powerData;
	}

	/** A command is in flight. */
	public boolean isBusy() {
		return sppService.isLock();
	}

	/** Sends a command, then re-reads the values it changes. */
	public ExecuteResult control(byte[] data) {
		return new ExecuteResult(sppService.control(data));
	}

	public ExecuteResult sendSppdata(byte[] data) {
		return new ExecuteResult(sppService.sendData(data));
	}

	/** Setting "mode": link again by itself when the link drops. */
	public boolean isAutoCon() {
		// On when never set.
		return PreferenceUtil.getBoolean("mode", true);
	}

	/** Setting "time": seconds between two reads. */
	public int getReadInveral() {
		// 1 second when never set.
		return PreferenceUtil.getInt("time", 1);
	}

	public void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}
}
