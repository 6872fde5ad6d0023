/*
 * Field names for JSON payloads. Each constant's value is the exact key string, and it can differ
 * from the constant's name.
 */
package com.welbevan.comm.cnst;

public class JSONConstants {
    public static final String ID = "id";

    public static final String ERROR_LAMPS = "errorLamps";

    /**
     * Differs from CCUID only by a trailing letter, so the two keys are easy to mix up when
     * editing.
     */
    public static final String CCUIDS = "ccuids";

    public static final String CONCENT = "concent";

    public static final String IS_CONNECTED = "isConnected";

    public static final String STATUS = "status";

    public static final String NEW_CCUID = "newCcuid";

    public static final String CCUID = "ccuid";

    public static final String HOLDER_CODE = "holderCode";

    public static final String LANTERN_MODEL = "lanternModel";

    /**
     * The plain uid key; TERM_UID, CCUID and their NEW_ forms are separate keys with their own
     * values.
     */
    public static final String UID = "uid";

    public static final String IS_CONCENT = "isConcent";

    public static final String REPAIRER = "repairer";

    /**
     * REMARK reads and writes the key dispose, not remark; the key remark is REMARK1 further down.
     */
    public static final String REMARK = "dispose";

    public static final String FAULT_TYPE = "faultType";

    public static final String FAULT_TIME = "faultTime";

    public static final String TERM_UID = "termUid";

    public static final String NEW_TERM_UID = "newTermUid";

    public static final String NEW_METER_UID = "newMeterUid";

    public static final String CMD = "cmd";

    public static final String CURRENTAGE = "currentage";

    public static final String START = "start";

    /**
     * The _STR suffix keeps this key apart from CommonCnst.DIMMING, which is the integer command
     * code 2.
     */
    public static final String DIMMING_STR = "dimming";

    public static final String LOOPS = "loops";

    public static final String LOOP_NAME = "loopName";

    public static final String ROADS = "roads";

    public static final String ROAD_NAME = "roadName";

    public static final String ROAD_GRADE = "roadGrade";

    public static final String STREET_TYPES = "streetTypes";

    public static final String TYPE_NAME = "typeName";

    public static final String LIGHT_MODEL = "lightModel";

    public static final String STREET_TYPE = "streetType";

    public static final String PLAN_ID = "planId";

    public static final String PLAN_NAME = "planName";

    public static final String ROAD = "road";

    /**
     * Distinct from VOLTAGE below; voltageLA and voltage are separate keys.
     */
    public static final String VOLTAGE_LA = "voltageLA";

    public static final String LATITUDE = "latitude";

    public static final String CONCENT_NAME = "concentName";

    /**
     * ISGARRISON_TIME maps to the camel-cased isGarrisonTime. Values must match the JSON exactly,
     * whatever the constant names look like.
     */
    public static final String ISGARRISON = "isGarrison";

    public static final String ISGARRISON_TIME = "isGarrisonTime";

    /**
     * Unquoted here, unlike CommonCnst.CONCENT_NOT_EXIST, which wraps the same word in double
     * quotes.
     */
    public static final String CONCENT_NOT_EXIST = "concentNotExist";

    public static final String LONGITUDE = "longitude";

    public static final String ANNEX_MODEL = "annexModel";

    public static final String LAMP = "lamp";

    public static final String LANTERN = "lantern";

    /**
     * LANTERNS and LAMP_HOLDERS are plural keys beside the singular LANTERN and LAMP_HOLDER; use
     * the form whose string the JSON contains.
     */
    public static final String LANTERNS = "lanterns";

    public static final String LAMP_HOLDERS = "lampHolders";

    public static final String LAMP_HOLDER = "lampHolder";

    public static final String SERVER_ID = "serverId";

    public static final String POSITION = "position";

    public static final String LOOP_CODE = "loopCode";


    public static final String ALARM_NAME = "alarmName";

    public static final String ALARM_TIME = "alarmTime";

    public static final String SCENE_ID = "sceneId";

    public static final String SCENE_NAME = "sceneName";

    public static final String ERROR_CODE = "errorCode";

    public static final String FAULT_ID = "faultId";

    public static final String POLE_CODE = "poleCode";

    public static final String DESCN = "descn";

    public static final String LUMIN_TYPE = "luminType";

    public static final String POWER = "power";

    public static final String ALARM_ID = "alarmId";

    public static final String VOLTAGE = "voltage";

    public static final String POWER_FACTOR = "powerFactor";

    /**
     * Use this constant, not REMARK, when the key must be the word remark.
     */
    public static final String REMARK1 = "remark";

    /**
     * Private, so the class only holds constants.
     */
    private JSONConstants() {

    }
}
