/*
 * Maps the four real-time terminal control actions to their CmdConstants command bytes and back,
 * and gives each action a display label.
 */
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
    switch(this){
      case TURN_ON: return CmdConstants.CMD_TERM_ON;
      case TURN_OFF: return CmdConstants.CMD_TERM_OFF;
      case DIMMING: return CmdConstants.CMD_TERM_DIMMING;
      case QUERY: return CmdConstants.CMD_TERM_QUERY;
      default: return 0x00;
    }
  }
  /**
   * 命令字节转枚举类型
   * @param cmd 命令字节
   * @return 枚举类型
   */
  public static TermRealTimeControl termCmdToEnum(byte cmd){
    // Case labels work because the constants are compile-time byte values. Any byte outside 0x61
    // to 0x64 returns null, so callers must check. The loop bytes 0x61 to 0x63 decode to TURN_ON,
    // TURN_OFF and DIMMING.
    switch(cmd){
      case CmdConstants.CMD_TERM_ON: return TURN_ON;
      case CmdConstants.CMD_TERM_OFF: return TURN_OFF;
      case CmdConstants.CMD_TERM_DIMMING: return DIMMING;
      case CmdConstants.CMD_TERM_QUERY: return QUERY;
      default: return null;
    }
  }
  /**
   * 枚举类型转字符串
   * @return 字符串
   */
  public String getControlEnumString(){
    // Returns the Chinese display label. The empty-string default, like 0x00 in enumToCmd, is
    // reached by none of the four constants.
    switch(this){
      case TURN_ON: return "开灯";
      case TURN_OFF: return "关灯";
      case DIMMING: return "调光";
      case QUERY: return "查询";
      default: return "";
    }
  }
}
