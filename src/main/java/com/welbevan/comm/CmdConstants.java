/*
 * Byte-level vocabulary of a framed communication protocol: frame start and end markers, command
 * codes, packet-header types for unicast, group and broadcast traffic, and integer status codes.
 * The class is abstract and holds only static constants, so it cannot be instantiated directly and
 * is used through its fields. Many codes share a value, for example 0x61, 0x67, 0x69, 0x6A and
 * 0x84. A command byte therefore has meaning only together with the header type or device it
 * travels with, and one switch statement can use only one constant per shared value as a case
 * label.
 */
package com.welbevan.comm;

/**
 * 通信指令一览
 */

public abstract class CmdConstants {
  /**
   * Marks the first byte of a frame, and POS_END marks the last. The same value 0x68 is also used
   * by CMD_QUERY_LOOP_CTRL_SCH and CMD_ALARM_SETTING.
   */
  public static final byte POS_BEGIN = (byte) 0x68;

  public static final byte POS_END = (byte) 0x16;

  /**
   * CMD_LAMP_STATE_SYNC has the same value, 0x60.
   */
  public static final byte CMD_SHAKE_HAND = (byte) 0x60;

  public static final byte CMD_TERM_ON = (byte) 0x61;

  public static final byte CMD_TERM_OFF = (byte) 0x62;

  public static final byte CMD_TERM_DIMMING = (byte) 0x63;

  public static final byte CMD_TERM_QUERY = (byte) 0x64;

  public static final byte CMD_TERM_VERSION = (byte) 0x65;

  public static final byte CMD_LOGIN = (byte) 0x66;

  /**
   * Codes above 0x7F need the (byte) cast because Java's byte is signed, so 0x88 is stored as
   * -120. Compare a received byte against this constant, not against the int literal 0x88.
   */
  public static final byte CMD_REBOOT = (byte) 0x88;

  public static final byte CMD_TERM_CONFIG = (byte) 0x20;

  public static final byte CMD_TERM_SEND_UID = (byte) 0x6E;

  public static final byte CMD_THROB = (byte) 0x67;

  /**
   * Same value as CMD_THROB (0x67), so a decoder cannot tell the two apart from this byte alone.
   */
  public static final byte CMD_TERM_CLEAR = (byte) 0x67;

  public static final byte CMD_TERM_ALARM_CONFIG = (byte) 0x6A;

  public static final byte CMD_TERM_ALARM_QUERY = (byte) 0x6B;

  public static final byte CMD_TERM_ALARM = (byte) 0x71;

  /**
   * The loop commands reuse 0x61 to 0x63, the values of CMD_TERM_ON, CMD_TERM_OFF and
   * CMD_TERM_DIMMING.
   */
  public static final byte CMD_LOOP_ON = (byte) 0x61;

  public static final byte CMD_LOOP_OFF = (byte) 0x62;

  public static final byte CMD_LOOP_QUERY = (byte) 0x63;

  public static final byte CMD_GET_TASK = (byte) 0x70;

  public static final byte CMD_SET_TASK = (byte) 0x6F;   //下发调度任务

  public static final byte CMD_QUERY_LOOP_CTRL_SCH = (byte) 0x68;

  public static final byte CMD_LIGHT_DAY_LAMP_DETECTION = (byte) 0x6C;

  /**
   * CMD_LOOP_CTRL, CMD_QUERY_SCHEDULE_STATE and CMD_TERM_ALARM_CONFIG all equal 0x6A.
   */
  public static final byte CMD_LOOP_CTRL = (byte) 0x6A;

  public static final byte CMD_QUERY_SCHEDULE_STATE = (byte) 0x6A;

  public static final byte CMD_SNAPSHOT = (byte) 0x69;

  public static final byte CMD_ALARM_SETTING = (byte) 0x68;

  public static final byte CMD_DEL_LOOP_CTRL_SCH = (byte) 0x69;  // 删除回路控制器定时调度

  public static final byte CMD_GET_ALARM = (byte) 0x69;          // 获取报警信息

  /**
   * Header types follow a pattern. The low nibble selects the addressing mode (1 unicast, 2 group,
   * 3 broadcast), and the high nibble selects the variant (0x0_ plain, 0x1_ COMM, 0x3_ 485).
   */
  public static final byte CMD_UNICAST = 0x01;

  public static final byte CMD_UNICAST_485 = 0x31;

  public static final byte CMD_UNICAST_COMM = 0x11;        // 集中器自定义的单播包头

  public static final byte CMD_GRPCAST = 0x02;             //同时向多个设备发送同一条指令的包头

  public static final byte CMD_GRPCAST_485 = 0x32;

  public static final byte CMD_GRPCAST_COMM = 0x12;

  public static final byte CMD_BOARDCAST = 0x03;           // 广播指令包头

  public static final byte CMD_BOARDCAST_485 = 0x33;

  public static final byte CMD_BOARDCAST_COMM = 0x13;

  /**
   * CMD_AUTO_REPORT holds the same 0x04.
   */
  public static final byte CMD_REPORT = 0x04;              // 上报包头

  public static final byte CMD_TRANSPARENT_TRANSMISSION = 0x06;  // 透传包头

  public static final byte CMD_LOOP_STATE_NOTIFICATION = (byte) 0x8D;   //集中器主动发送数据

  public static final byte CMD_STATE_NOTIFICATION = (byte) 0x8C;   //集中器转发上报数据

  public static final byte CMD_SYNC_TIME = (byte) 0x82;         // 同步集中器时间

  public static final byte CMD_PARAM_GET = (byte) 0x84;        // 读取集中器参数

  public static final byte CMD_SET_SYS_PARAM = (byte) 0x83;

  public static final byte CMD_TA_PARAM_GET = (byte) 0xA0;        // 透传读取集中器地址通信模块参数

  public static final byte CMD_TA_PARAM_SET = (byte) 0x9F;        // 透传设置集中器地址通信模块参数

  /**
   * Same value as CMD_PARAM_GET, so either name stands for 0x84.
   */
  public static final byte CMD_GET_SYS_PARAM = (byte) 0x84;

  public static final byte CMD_RESET = (byte) 0x90;               // 复位

  public static final byte CMD_LOAD_LOOP = (byte) 0x9C;           // 搜灯

  public static final byte CMD_GET_MODBUS_METRE = (byte) 0x91;

  public static final byte CMD_SET_METRE_NO = (byte) 0x96;        // 设置表号

  public static final byte CMD_GET_METRE_DATA = (byte) 0x97;   //抄读表数据

  public static final byte CMD_READ_MODBUS_METRE = (byte) 0x92;

  public static final byte CMD_READ_METRE = (byte) 0x98;

  public static final byte CMD_START_CHK = (byte) 0x9D;  // 开始检测

  public static final byte CMD_STOP_CHK = (byte) 0x9E;   // 停止检测

  public static final byte CMD_NODE_STATE = (byte) 0x94;

  public static final byte CMD_TASK_FAULT = (byte) 0x95;


  public static final byte CMD_GET_COLLECTOR_DATA = (byte) 0x93;

  public static final byte CMD_BCAST_PART = (byte) 0x43;     //部分广播

  public static final byte CMD_BCAST_PART_42 = (byte) 0x42;     //部分广播

  public static final byte CMD_BCAST_ALL = (byte) 0x44;        //全体广播

  public static final byte CMD_DEL_NODE_INFO = (byte) 0x7B;    // 删除集中器或回路控制器中的拓扑信息

  public static final byte CMD_GET_NODE_INFO = (byte) 0x7A;    // 获取集中器或回路控制器中的拓扑信息

  public static final byte CMD_SYNC_NODE_INFO = (byte) 0x78;   // 同步拓扑信息

  public static final byte CMD_SYNC_FINISHED = (byte) 0x79;    // 通知集中器或者回路控制器同步完成

  /**
   * 0x13 is also CMD_BOARDCAST_COMM.
   */
  public static final byte CMD_AUTO_REPORT_UID = 0x13;

  public static final byte CMD_DEL_LOOP_INFO = 0x77;

  public static final byte CMD_GET_LOOP_INFO = 0x76;

  /**
   * 0x71 is also CMD_TERM_ALARM.
   */
  public static final byte CMD_CLEAR_TASK    = 0x71;   //清除计划任务

  public static final byte CMD_SET_TASK_MODE = 0x6E;  //下发调度任务模式

  public static final byte CMD_CLR_TASK_MODE = 0x6D;  //清除计划任务模式

  public static final byte CMD_CFG_FILE      = 0x6B;

  public static final byte CMD_HTTP_UPGRADE     = (byte) 0xCC;  // 以HTTP方式获取升级包

  public static final byte CMD_CONCENT_UPGRADE  = (byte) 0xCD;  // 集中器升级

  public static final byte CMD_ALARM = (byte)0x89; // 报警消息

  public static final byte CMD_REPORT_ALARM = (byte)0x9B; // 上报报警消息

  public static final byte CMD_PHONE_SETTING = (byte)0x80;

  public static final byte CMD_TASK_SWITCH = (byte)0x8B; //调度开关

  public static final byte CMD_GET_VERSION = (byte)0x85;//获取软件版本

  public static final byte CMD_GET_CENTIGRADE = (byte)0x81;//温度值
  public static final byte CMD_SET_CONNECT_PARAM = (byte)0x8A;


  public static final byte CMD_UPLOAD_XML = (byte)0xCF;// 集中器发送升级的XML
  public static final byte CMD_MONITOR = (byte)0x87;

  public static final byte CMD_COMM_FAULT = (byte)0xCB;// 通信故障

  public static final byte CMD_LAMP_STATE_SYNC = 0x60; //单灯状态同步

  public static final byte CMD_DEBUG_SWITCH = 0x7F; //开启上传服务端调试信息的开关

  public static final byte CMD_MULTI_LOOP_CTRL = 0x7E; //强制回路控制

  public static final byte CMD_CLR_LOOP_TASK = 0x7D; //清除回路调度任务

  /**
   * Shares 0x74 with CMD_GET_LOOP_TASK.
   */
  public static final byte CMD_QUERY_EXECUTION_TIME = 0x74;// 查询任务执行时间

  public static final byte CMD_GET_LOOP_TASK = 0x74;//获取回路调度任务

  public static final byte CMD_SYNC_LOOP_INFO = 0x75;

  public static final byte CMD_SET_LOOP_TASK   = 0x72;

  public static final byte CMD_SET_LOOP_GPS_TASK = 0x73;

  //485集控相关指令
  public static final byte CMD_GET_LOOP_TASK_485   = (byte)0xA1;//获取485场景轮询调度

  public static final byte CMD_CLEAR_LOOP_TASK_485 = (byte)0xA2;//清除485场景轮询调度

  public static final byte CMD_FORCE_IDLE = (byte)0x86;

  /**
   * 0x65 is also CMD_TERM_VERSION.
   */
  public static final byte CMD_ACK = (byte) 0x65;

  public static final byte CMD_AUTO_REPORT = 0x04;

  public static final byte CMD_STATE_NOTIFICATION_NO_LOG = (byte) 0x8F;

  public static final byte CMD_TOGGLE_REMOTE_CTRL = 0x52;

  public static final byte CMD_TOGGLE_REMOTE_LOG = 0x51;

  // 状态码
  public static final int STATUS_DISCONNECTED = 0;

  /**
   * Status codes 1 to 3 are bytes and the others are ints. Every value fits in a byte, and a byte
   * status compares correctly with any of them because it widens to int.
   */
  public static final byte STATUS_SUCCESS = 1;

  public static final byte STATUS_FAILURE = 2;

  public static final byte STATUS_BUSY = 3;

  public static final int STATUS_USED = 4;

  public static final int STATUS_MONITOR_BUSY = 5;

  public static final int STATUS_TIME_OUT = 6;

  public static final int SYSTEM_SYSTEM_ERROR = 7;

  public static final int SYSTEM_UPDATE = 8;
}
