/*
 * Holds one snapshot of a device's readings, filled through the long constructor or the setters,
 * with decodeAlarm rebuilding the alarms list from two alarm bytes. DataHelper stores the whole
 * object as Gson JSON and reads it back, so every non-transient field, alarms and refreshTime
 * included, travels in that JSON. customerCode picks the PowerType, and that type decides how
 * isOpenSuccess, isCloseSuccess and getNextBaoyangtime get their results: DW7K uses hz and
 * historyTime, every other type uses rpm and baoyangTime.
 */
package com.welbevan.comm.vo;

import com.welbevan.comm.meta.AlarmType;
import com.welbevan.comm.monitor.NumberCoder;
import com.welbevan.comm.service.meta.PowerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PowerData {

    /**
     * Column names of the powerData table in DataHelper: dataId is the row key, dId is always
     * written as 0 there, and jsonData holds this object serialized.
     */
    public static final String ID = "dataId";
    public static final String DID = "dId";
    public static final String DATA = "jsonData";

    /**
     * Not filled from the row's dataId column when DataHelper reads the JSON back; it holds only
     * what was serialized.
     */
    private int dataId;
    private float baoyangTime;
    private Date refreshTime;
    private String address = "";
    private float vo1;
    private float vo2;
    private float cu1;
    private float cu2;
    private float power1;
    private float power2;
    private int econ_switcher_status;
    private int reset_switcher_status;
    private int freqselect_switcher_status;
    private int alarmCode1;
    private int alarmCode2;
    private int customerCode;
    private int rpm;
    private int deviceCode;
    private float oil;
    private float runTime;
    private float currentTime;
    private float elePower;
    private float historyTime;
    private int eco_drive;
    private float hz;
    private String deviceNum;

    /**
     * Public and initialized so that decodeAlarm can clear and fill it without a null check; Gson
     * includes it in the stored JSON.
     */
    public List<Alarm> alarms = new ArrayList<>();

    /**
     * Gson uses this no-argument constructor when reading stored JSON, so address starts as "" and
     * alarms as an empty list before the JSON values are applied.
     */
    public PowerData() {

    }

    /**
     * Parameter order differs from field order, with historyTime before currentTime, so callers
     * must follow this order. dataId, baoyangTime, eco_drive, hz and deviceNum are not set here
     * and keep their defaults of 0 or null, and alarms stays empty until decodeAlarm runs.
     */
    public PowerData(String address, float vo1, float vo2, float cu1, float cu2, float power1, float power2,
                     int econ_switcher_status, int reset_switcher_status, int freqselect_switcher_status,
                     int alarmCode1, int alarmCode2, int customerCode, int rpm, int deviceCode, float oil,
                     float runTime, float historyTime, float currentTime, float elePower, Date refreshTime) {
        super();
        this.address = address;
        this.vo1 = vo1;
        this.vo2 = vo2;
        this.cu1 = cu1;
        this.cu2 = cu2;
        this.power1 = power1;
        this.power2 = power2;
        this.econ_switcher_status = econ_switcher_status;
        this.reset_switcher_status = reset_switcher_status;
        this.freqselect_switcher_status = freqselect_switcher_status;
        this.alarmCode1 = alarmCode1;
        this.alarmCode2 = alarmCode2;
        this.customerCode = customerCode;
        this.rpm = rpm;
        this.deviceCode = deviceCode;
        this.oil = oil;
        this.runTime = runTime;
        this.currentTime = currentTime;
        this.elePower = elePower;
        this.historyTime = historyTime;
        this.refreshTime = refreshTime;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getVo1() {
        return vo1;
    }

    public void setVo1(float vo1) {
        this.vo1 = vo1;
    }

    public float getVo2() {
        return vo2;
    }

    public void setVo2(float vo2) {
        this.vo2 = vo2;
    }

    public float getCu1() {
        return cu1;
    }

    public void setCu1(float cu1) {
        this.cu1 = cu1;
    }

    public float getCu2() {
        return cu2;
    }

    public void setCu2(float cu2) {
        this.cu2 = cu2;
    }

    public float getPower1() {
        return power1;
    }

    public void setPower1(float power1) {
        this.power1 = power1;
    }

    public float getPower2() {
        return power2;
    }

    public void setPower2(float power2) {
        this.power2 = power2;
    }

    public void setEcon_switcher_status(int econ_switcher_status) {
        this.econ_switcher_status = econ_switcher_status;
    }

    public int getReset_switcher_status() {
        return reset_switcher_status;
    }

    public void setReset_switcher_status(int reset_switcher_status) {
        this.reset_switcher_status = reset_switcher_status;
    }

    public int getFreqselect_switcher_status() {
        return freqselect_switcher_status;
    }

    public void setFreqselect_switcher_status(int freqselect_switcher_status) {
        this.freqselect_switcher_status = freqselect_switcher_status;
    }

    public int getAlarmCode1() {
        return alarmCode1;
    }

    public void setAlarmCode1(int alarmCode1) {
        this.alarmCode1 = alarmCode1;
    }

    public int getAlarmCode2() {
        return alarmCode2;
    }

    public void setAlarmCode2(int alarmCode2) {
        this.alarmCode2 = alarmCode2;
    }

    public int getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(int customerCode) {
        this.customerCode = customerCode;
    }

    public int getRpm() {
        return rpm;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public float getOil() {
        return oil;
    }

    public void setOil(float oil) {
        this.oil = oil;
    }

    public float getRunTime() {
        return runTime;
    }

    public void setRunTime(float runTime) {
        this.runTime = runTime;
    }

    public float getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(float historyTime) {
        this.historyTime = historyTime;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
    }

    public float getElePower() {
        return elePower;
    }

    public void setElePower(float elePower) {
        this.elePower = elePower;
    }

    public int getEco_drive() {
        return eco_drive;
    }

    public void setEco_drive(int eco_drive) {
        this.eco_drive = eco_drive;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public float getHz() {
        return hz;
    }

    public void setHz(float hz) {
        this.hz = hz;
    }

    /**
     * Maps 1, 2, 4, 8, 16 and 32 to a PowerType; any other value, including the default 0, gives
     * POWER_3500I. For example, customerCode 32 gives DW7K, while 3 matches no case and gives
     * POWER_3500I. This differs from Power.getPowerType, whose default is POWER_2000I and which
     * has no DW7K case.
     */
    public PowerType getPowerType() {
        PowerType powerType;
        switch (customerCode) {
            case 1:
                powerType = PowerType.POWER_2000I;
                break;
            case 2:
                powerType = PowerType.POWER_3000I;
                break;
            case 4:
                powerType = PowerType.POWER_3500I;
                break;
            case 8:
                powerType = PowerType.POWER_7000I_2;
                break;
            case 16:
                powerType = PowerType.POWER_7000I;
                break;
            case 32:
                powerType = PowerType.DW7K;
                break;
            default:
                powerType = PowerType.POWER_3500I;
                break;
        }
        return powerType;
    }

    /**
     * DW7K is judged by hz against 35 and every other type by rpm against 1000. For example, a
     * POWER_3000I at rpm 1000 counts as open, while a DW7K at hz 34.9 does not.
     */
    public boolean isOpenSuccess() {
        if (getPowerType() == PowerType.DW7K) {
            return hz >= 35f;
        } else {
            return rpm >= 1000;
        }
    }

    /**
     * The exact complement of isOpenSuccess for the same type and values, so rpm 999 or hz 34.9
     * counts as closed; a NaN hz makes both checks false for DW7K.
     */
    public boolean isCloseSuccess() {
        if (getPowerType() == PowerType.DW7K) {
            return hz < 35f;
        } else {
            return rpm < 1000;
        }
    }

    public float getBaoyangTime() {
        return baoyangTime;
    }

    public void setBaoyangTime(float baoyangTime) {
        this.baoyangTime = baoyangTime;
    }

    /**
     * Clears the list first, so it reflects only this call's codes. It reads the byte parameters,
     * not the alarmCode1 and alarmCode2 fields, and leaves those fields unchanged. Positions 1 to
     * 7 of alarmCode1 map to alarm1 through alarm7, and positions 0 to 5 of alarmCode2 map to
     * alarm8 through alarm13, added in that order. Each alarm is stamped with the time of this
     * call. Example: if position 2 of alarmCode1 and position 0 of alarmCode2 are reported set,
     * the list becomes alarm2 then alarm8.
     */
    public void decodeAlarm(String address, byte alarmCode1, byte alarmCode2) {
        alarms.clear();
        if (NumberCoder.specialBitIsOne(alarmCode1, 1)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm1, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode1, 2)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm2, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode1, 3)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm3, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode1, 4)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm4, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode1, 5)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm5, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode1, 6)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm6, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode1, 7)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm7, new Date());
            alarms.add(alarm);
        }
        // The second byte's positions start at 0, while the first byte's start at 1.
        if (NumberCoder.specialBitIsOne(alarmCode2, 0)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm8, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode2, 1)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm9, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode2, 2)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm10, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode2, 3)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm11, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode2, 4)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm12, new Date());
            alarms.add(alarm);
        }
        if (NumberCoder.specialBitIsOne(alarmCode2, 5)) {
            Alarm alarm = new Alarm(address, AlarmType.alarm13, new Date());
            alarms.add(alarm);
        }
    }

    /**
     * 获取下次保养时间
     * DW7K特殊
     */
    public float getNextBaoyangtime() {
        // For DW7K the value counts down within each 200-unit window of historyTime using float
        // remainder. For example, 450 gives 200 - 50 = 150, and an exact multiple such as 400
        // gives 200, not 0. Other types return the stored baoyangTime unchanged.
        if (getPowerType() == PowerType.DW7K) {
            return 200 - (historyTime % 200);
        } else {
            return baoyangTime;
        }
    }
}
