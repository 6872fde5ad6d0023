package com.welbevan.comm.service;

import com.google.gson.Gson;
import com.welbevan.comm.monitor.DecodeByte;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.vo.Power;
import com.welbevan.comm.vo.PowerData;

import java.util.Date;

/**
 * Decodes the generator's replies to the $a, $b and $c queries into the service's PowerData.
 * Values are 16-bit little endian; volts, amps, Hz and hours are sent ×16, battery volts and oil
 * ×64.
 */
public class ServiceUtils {
	private final BluetoothLeService service;
	private final DataHelper dataHelper;
	private final Gson gson = new Gson();

	ServiceUtils(BluetoothLeService service, DataHelper dataHelper) {
		this.service = service;
		this.dataHelper = dataHelper;
	}

	/**
	 * readType 1, 2, 3 answer $a, $b, $c; 0 is a reply to a command and holds nothing to decode.
	 * A reply shorter than its layout is a split read and is left alone.
	 */
	public void decodeByte(byte[] data, int readType) {
		// Each decode makes a new snapshot, so a screen holding the last one sees what changed.
		PowerData pd = gson.fromJson(gson.toJson(service.getPowerData()), PowerData.class);
		DecodeByte decoder = new DecodeByte(data);
		String address = service.mBluetoothDeviceAddress;
		if (readType == 1 && decoder.hasLength(14)) {
			// e.g. a raw 3680 gives 230.0 V.
			pd.setVo1(decoder.getShort() / 16f);
			pd.setCu1(decoder.getShort() / 16f);
			pd.setVo2(decoder.getShort() / 16f);
			pd.setCu2(decoder.getShort() / 16f);
			pd.setPower1(decoder.getShort());
			pd.setPower2(decoder.getShort());
			pd.setHz(decoder.getShort() / 16f);
		} else if (readType == 2 && decoder.hasLength(13)) {
			pd.setRpm(decoder.getShort());
			// e.g. a raw 3200 gives 50.0.
			pd.setOil(decoder.getShort() / 64f);
			pd.setElePower(decoder.getShort() / 64f);
			// & 0xff reads single bytes as 0 to 255 rather than as signed.
			pd.setEco_drive(decoder.getByte() & 0xff);
			byte alarmCode1 = decoder.getByte();
			byte alarmCode2 = decoder.getByte();
			pd.setAlarmCode1(alarmCode1 & 0xff);
			pd.setAlarmCode2(alarmCode2 & 0xff);
			pd.setCustomerCode(decoder.getByte() & 0xff);
			pd.setEcon_switcher_status(decoder.getByte() & 0xff);
			pd.setReset_switcher_status(decoder.getByte() & 0xff);
			pd.setFreqselect_switcher_status(decoder.getByte() & 0xff);
			// decodeAlarm gets the raw signed bytes, the setters above the unsigned values.
			pd.decodeAlarm(address, alarmCode1, alarmCode2);
		} else if (readType == 3 && decoder.hasLength(10)) {
			pd.setRunTime(decoder.getShort() / 16f);
			pd.setCurrentTime(decoder.getShort() / 16f);
			pd.setHistoryTime(decoder.getShort() / 16f);
			pd.setBaoyangTime(decoder.getShort() / 16f);
			pd.setDeviceCode(decoder.getShort());
		} else {
			// Unknown readType or a short reply: the old snapshot stays, nothing is stored and
			// nothing is broadcast.
			return;
		}
		pd.setAddress(address);
		pd.setRefreshTime(new Date());
		// One reference swap on a volatile field, so a reader sees the old or the new snapshot
		// whole.
		service.powerData = pd;
		dataHelper.UpdatePowerData(pd);
		service.broadcastUpdate("DEVICE.DATA_REFRESH");
		// Only the $b reply carries the customer code; a change is saved to the matching Power and
		// announced.
		if (readType == 2) {
			for (Power power : dataHelper.GetPowerList()) {
				if (power.bluetoothAddress.equals(address) && power.customerCode != pd.getCustomerCode()) {
					power.customerCode = pd.getCustomerCode();
					dataHelper.UpdatePower(power);
					service.broadcastUpdate("DEVICE.ACTION_CUSTOMER_CODE_CHANGE");
				}
			}
		}
	}
}
