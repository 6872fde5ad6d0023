package com.welbevan.comm;

/**
 * 实时控制枚举类
 */

public enum TermRealTimeControl{
  TURN_ON,TURN_OFF,DIMMING,QUERY;

  /**
   * 枚举类型转命令字节
   * @return 1字节
   */
  public byte enumToCmd(){
    // Every constant has a case here, so the default branch is never reached.
    switch(this){
      case TURN_ON: return 0x61;
      case TURN_OFF: return 0x62;
      case DIMMING: return 0x63;
      case QUERY: return 0x64;
      default: return 0x00;
    }
  }
  /**
   * 命令字节转枚举类型
   * @param cmd 命令字节
   * @return 枚举类型
   */
  public static TermRealTimeControl termCmdToEnum(byte cmd){
    switch(cmd){
      case 0x61: return TURN_ON;
      case 0x62: return TURN_OFF;
      case 0x63: return DIMMING;
      case 0x64: return QUERY;
      default: return null;
    }
  }
  /**
   * 枚举类型转字符串
   * @return 字符串
   */
  public String getControlEnumString(){
    switch(this){
      case TURN_ON: return "开灯";
      case TURN_OFF: return "关灯";
      case DIMMING: return "调光";
      case QUERY: return "查询";
      default: return "";
    }
  }
}
