/*
 * Serializable device record. DataHelper persists only powerId, name, proximityUuid, customerCode
 * and bluetoothAddress, under the column names held in the constants; doubleModel, major, minor,
 * rssi, txPower, distance and con are not written by DataHelper.
 */
package com.welbevan.comm.vo;

import com.welbevan.comm.service.meta.PowerType;

import java.io.Serializable;

public class Power implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ID = "power_id";
    public static final String NAME = "name";
    public static final String PROXIMITY_UUID = "proximity_uuid";
    public static final String CUSTOMER_CODE = "CUSTOMER_CODE";
    public static final String BLUETOOTH_ADDRESS = "bluetooth_address";

    public int powerId;
    public String name;
    public String proximityUuid;
    public int customerCode = 0;
    public String bluetoothAddress;
    public boolean doubleModel=false;

    public int major;
    public int minor;
    public int rssi;
    public int txPower;
    public double distance;
    public boolean con;

    /**
     * Maps customerCode 1, 2, 4, 8 and 16 to a PowerType; any other value, including the field's
     * default 0, gives POWER_2000I. Unlike PowerData.getPowerType, 32 has no DW7K case here and
     * falls to POWER_2000I.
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
            default:
                powerType = PowerType.POWER_2000I;
                break;
        }
        return powerType;
    }

}
