package com.welbevan.comm.vo;

import com.welbevan.comm.meta.AlarmType;

import java.util.Date;

/**
 * One alarm a generator reported, and when it was seen.
 */
public class Alarm {

	private String address;
	private AlarmType alarmType;
	private Date alarmTime;

	public Alarm(String address, AlarmType alarmType, Date alarmTime) {
		// The Date is kept as passed, not copied, so later changes to the caller's Date show here.
		this.address = address;
		this.alarmType = alarmType;
		this.alarmTime = alarmTime;
	}

	public AlarmType getAlarmType() {
		return alarmType;
	}

	public Date getAlarmTime() {
		return alarmTime;
	}
}
