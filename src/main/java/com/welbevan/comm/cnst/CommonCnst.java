/*
 * Shared constants: UID lengths, lamp command codes 0 to 3, result and error strings, parameter
 * names and a wait interval. Several result strings contain literal double quotes, so SUCCESS is
 * nine characters long and matches only a quoted reply, while CONNECT_ERROR and FAULT_JSON carry
 * no quotes.
 */
package com.welbevan.comm.cnst;

public class CommonCnst {
    /**
     * Kept as strings, so a leading zero is preserved when compared against the start of a UID.
     */
    public static final String[] UID_PRES = {"00", "01", "02"};

    // 集中器UID长度
    public static final int CONCENT_UID_LENGTH = 12;

    // 灯具UID长度
    public static final int LAMP_UID_LENGTH = 10;

    // 调光
    public static final int DIMMING = 2;

    // 关灯
    public static final int TURN_OFF = 1;

    // 开灯
    public static final int TURN_ON = 0;

    // 查询
    public static final int QUERY = 3;

    // 备注最大长度
    public static final int REMARK_MAX_LENGTH = 32;

    /**
     * 失败
     */
    public static final String FAILURE = "\"failure\"";

    /**
     * 成功
     */
    public static final String SUCCESS = "\"success\"";

    /**
     * password=
     */
    public static final String PASSWORD = "password";

    /**
     * 登录用户名不存在或密码错误
     */
    public static final String PASSWORD_ERROR = "\"passwordError\"";

    /**
     * userName=
     */
    public static final String USER_NAME = "userName";

    /**
     * 登录用户名不存在或密码错误
     */
    public static final String USER_NAME_ERROR = "\"userNameError\"";

    /**
     * 连接服务器出错
     */
    public static final String CONNECT_ERROR = "connectError";

    /**
     * 登录项目校验出错
     */
    public static final String PROJECT_ERROR = "\"projectError\"";

    /**
     * 登录项目有效期校验出错
     */
    public static final String PROJECT_VALIDITY_ERROR = "\"projectValidityError\"";

    /**
     * project=
     */
    public static final String PROJECT = "project";


	/* json异常 */

    public static final String FAULT_JSON = "faultJson";

	/* 集中器不存在 */

    public static final String CONCENT_NOT_EXIST = "\"concentNotExist\"";

	/* 集中器已经存在 */

    public static final String EXIST = "\"exist\"";

    /**
     * 每次需要等待的毫秒数
     */
    public static final long WAIT_TIME = 2000;

    /**
     * Private, so the class serves only as a holder of static constants.
     */
    private CommonCnst() {

    }
}
