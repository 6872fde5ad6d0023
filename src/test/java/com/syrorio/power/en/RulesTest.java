/*
 * Checks rules of the communication library against fixed inputs: the command-byte round trip of
 * both control enums, the default ad's JSON form, which reply frames the service's decoder
 * applies, how iBeacon records are parsed, when a generator counts as running, and when the alarm
 * list sees a change. Only the decode test binds the service, through TestHost.bindService; the
 * rest build their own objects, with the Robolectric runner supplying the Android classes.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.ad.AdInfo;
import com.welbevan.comm.meta.AlarmType;
import com.welbevan.comm.monitor.TermRealTimeControl;
import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.utils.IBeaconsUtils;
import com.welbevan.comm.vo.Alarm;
import com.welbevan.comm.vo.PowerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: reply decoding, beacon parsing, running state and alarms. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void eachControlEncodesToTheByteThatDecodesBackToIt() {
		for (com.welbevan.comm.TermRealTimeControl control : com.welbevan.comm.TermRealTimeControl.values()) {
			// assertSame needs termCmdToEnum to hand back the very constant, so within each enum
			// no two constants may share a command byte.
			assertSame(control, com.welbevan.comm.TermRealTimeControl.termCmdToEnum(control.enumToCmd()));
		}
		for (TermRealTimeControl control : TermRealTimeControl.values()) {
			assertSame(control, TermRealTimeControl.termCmdToEnum(control.enumToCmd()));
		}
	}

	@Test
	public void theDefaultAdWritesItselfAsJson() {
		// The numeric -1 comes out as the string id, and the empty and null arguments both come
		// out as empty strings.
		assertEquals("{\"id\":\"-1\",\"url\":\"\",\"code\":\"\"}", new AdInfo("", null, -1).toString());
	}

	@Test
	public void splitReadsAndCommandRepliesLeaveTheReadingsAlone() {
		BluetoothLeService service = TestHost.bindService();
		PowerData before = service.getPowerData();
		// The 13-byte frame of kind 2 below updates the readings; these four all-zero frames
		// differ from it in length or kind, and the test expects them to leave the data equal and
		// the refresh time null.
		service.serviceUtils.decodeByte(new byte[13], 1);
		service.serviceUtils.decodeByte(new byte[12], 2);
		service.serviceUtils.decodeByte(new byte[9], 3);
		service.serviceUtils.decodeByte(new byte[14], 0);
		assertEquals(before, service.getPowerData());
		assertNull(service.getPowerData().getRefreshTime());

		// rpm 0x0bb8 = 3000 little endian, oil 40 × 64, battery 12 × 64, step 2, alarm bits, code 8
		service.serviceUtils.decodeByte(new byte[] {(byte) 0xb8, 0x0b, 0x00, 0x0a, 0x00, 0x03, 2, (byte) 0x82, 0x21, 8, 0, 0, 0}, 2);
		// Oil bytes 00 0a read little endian give 0x0a00 = 2560, and 2560 / 64 = 40; battery bytes
		// 00 03 give 0x0300 = 768, and 768 / 64 = 12.
		PowerData pd = service.getPowerData();
		assertEquals(3000, pd.getRpm());
		assertEquals(40f, pd.getOil(), 0f);
		assertEquals(12f, pd.getElePower(), 0f);
		assertEquals(8, pd.getCustomerCode());
		List<AlarmType> types = new ArrayList<>();
		// The first alarm code 0x82 has bits 1 and 7 set, giving alarm1 and alarm7; the second,
		// 0x21, has bits 0 and 5, which the expected list maps to alarm8 and alarm13.
		for (Alarm alarm : pd.alarms) {
			types.add(alarm.getAlarmType());
		}
		// Bit 0 of the first code and bits 6, 7 of the second are not alarms.
		assertEquals(Arrays.asList(AlarmType.alarm1, AlarmType.alarm7, AlarmType.alarm8, AlarmType.alarm13), types);
	}

	@Test
	public void onlyIBeaconRecordsAreTakenAsBeacons() {
		// A flags record followed by a name record; it lacks the 0x02 0x15 start of the beacon
		// frame below, so no beacon is made.
		byte[] other = {0x02, 0x01, 0x06, 0x05, 0x09, 'G', 'E', 'N', '1'};
		assertNull(IBeaconsUtils.fromScanData(TestHost.device(TestHost.ADDRESS), -60, other));
		byte[] beacon = new byte[25];
		beacon[0] = 0x02;
		beacon[1] = 0x15;
		beacon[18] = 1;
		beacon[20] = 2;
		beacon[22] = (byte) -59;
		// Bytes 18 and 19 are 1 and 0, read high byte first as 256. The rssi -79 lies 20 dB under
		// the -59 in byte 22, and the expected distance 10 equals 10^(20/20).
		assertEquals(256, IBeaconsUtils.fromScanData(TestHost.device(TestHost.ADDRESS), -79, beacon).major);
		assertEquals(10d, IBeaconsUtils.fromScanData(TestHost.device(TestHost.ADDRESS), -79, beacon).distance, 1e-9);
	}

	@Test
	public void dw7kRunsByFrequencyAndIsServicedEvery200HoursOthersRunBySpeed() {
		PowerData dw7k = new PowerData();
		// Code 32 is judged by frequency: even at 3000 rpm, 34.9 Hz does not count as running but
		// 35 Hz does.
		dw7k.setCustomerCode(32);
		dw7k.setRpm(3000);
		dw7k.setHz(34.9f);
		assertFalse(dw7k.isOpenSuccess());
		dw7k.setHz(35f);
		assertTrue(dw7k.isOpenSuccess());
		// 400 hours is a whole number of 200-hour intervals, and a full 200 hours to the next
		// service is expected.
		dw7k.setHistoryTime(400);
		assertEquals(200f, dw7k.getNextBaoyangtime(), 0f);

		PowerData inverter = new PowerData();
		inverter.setCustomerCode(4);
		inverter.setHz(50f);
		// Code 4 is judged by speed: at 50 Hz, 999 rpm still counts as stopped and 1000 rpm as
		// running.
		inverter.setRpm(999);
		assertTrue(inverter.isCloseSuccess());
		inverter.setRpm(1000);
		assertTrue(inverter.isOpenSuccess());
	}

	@Test
	public void theAlarmListRedrawsOnlyWhenTheSetOfAlarmTypesChanges() {
		// get() only constructs the activity, without onCreate; equalsList needs no views.
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).get();
		Date now = new Date();
		List<Alarm> shown = Arrays.asList(new Alarm("", AlarmType.alarm2, now), new Alarm("", AlarmType.alarm1, now),
				new Alarm("", AlarmType.alarm1, now));
		// The same types in another order, with one date changed, count as equal; the second case
		// keeps the set {alarm1, alarm2} but changes the counts, and the third drops one alarm, so
		// types are compared with their counts and dates are ignored.
		assertTrue(screen.equalsList(shown, Arrays.asList(new Alarm("", AlarmType.alarm1, new Date(0)),
				new Alarm("", AlarmType.alarm2, now), new Alarm("", AlarmType.alarm1, now))));
		assertFalse(screen.equalsList(shown, Arrays.asList(new Alarm("", AlarmType.alarm1, now),
				new Alarm("", AlarmType.alarm2, now), new Alarm("", AlarmType.alarm2, now))));
		assertFalse(screen.equalsList(shown, shown.subList(0, 2)));
	}
}
