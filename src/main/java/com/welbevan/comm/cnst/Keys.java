/*
 * The sender and the receiver of an extra must use the same constant, since each value is the
 * exact key string.
 */
package com.welbevan.comm.cnst;

/**
 * intent传递的键值
 */
public class Keys {

    /**
     * Several values here, such as poleCode, cmd, lamp and termUid, equal JSONConstants keys. The
     * two classes are independent, so changing one does not change the other.
     */
    public static final String POLE_CODE = "poleCode";

    public static final String CMD = "cmd";

    public static final String CHANGE_ALL = "changeAll";

    public static final String CHANGE_UID = "changeUid";

    public static final String WORK_ORDER = "workOrder";

    public static final String FAULT = "fault";

    public static final String SCENE_STATUS = "sceneStatus";

    public static final String LAMP = "lamp";

    public final static String IS_SINGLE = "isSingle";

    public final static String CONCENT = "concent";

    public final static String CLEAR = "clear";

    public final static String IS_TURN_OFF_TEST = "isTurnOffTest";

    public final static String TERM_UID = "termUid";

    public final static String TEST_RESULT = "testResult";

    public final static String IS_FIRST = "isFirst";

    public final static String LAMP_DATA = "lampData";

    public final static String LAMPS = "lamps";

    public final static String IS_MAX_POLE_NUM = "isMaxPoleNum";

    public final static String CURRENT_POLE_NUM = "currentPoleNum";

    public final static String LOOP_CTRL_UID = "loopCtrlUid";

    public final static String CURRENT_LAMP_NUM = "currentLampNum";

    public final static String IS_CONCENT_FAULT = "isConcentFault";

    public final static String DIMMING_VALUE = "dimmingValue";

    public static final String REMARK = "remark";

    /**
     * GCJ and GPS coordinates use separate keys, so a receiver reads the pair that matches the
     * coordinate system it expects.
     */
    public static final String GCJ_LATITUDE = "gcjLatitude";

    public static final String GCJ_LONGITUDE = "gcjLongitude";

    public static final String GPS_LATITUDE = "gpsLatitude";

    public static final String GPS_LONGITUDE = "gpsLongitude";

    /**
     * Private, so Keys is never instantiated.
     */
    private Keys() {

    }
}
