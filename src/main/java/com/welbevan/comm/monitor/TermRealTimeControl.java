/*
 * Lists four light-control actions and converts each one to and from its CmdConstants command
 * byte. Each action also maps to a separate sensor code and to a Chinese label for display.
 */
package com.welbevan.comm.monitor;

import com.welbevan.comm.CmdConstants;

/**
 * 
 * 开关灯的状态 
 * 	 
 */
public enum TermRealTimeControl {
		TURN_ON,
		TURN_OFF,
		DIMMING,
		QUERY;
	 
		/**
		 * 将控制枚举类型转化为协议指定的二进制命令
		 * @return
		 */
		public byte enumToCmd() {
			switch (this) {
			case TURN_ON:
				return CmdConstants.CMD_TERM_ON;
			case TURN_OFF:
				return CmdConstants.CMD_TERM_OFF;
			case DIMMING:
				return CmdConstants.CMD_TERM_DIMMING;
			case QUERY:
				return CmdConstants.CMD_TERM_QUERY;
			}
			// All four constants are handled above, so no constant reaches this return.
			return 0;
		}
		/**
		 * 将控制枚举类型转化为智能传感器二进制标志协议 Sn
		 * @return
		 */
		public byte enumToSmartCmd() {
			switch (this) {
			case TURN_ON:
				// The three switching actions share 0x30; only QUERY returns 0x31.
				return 0x30;
			case TURN_OFF:
				return 0x30;
			case DIMMING:
				return 0x30;
			case QUERY:
				return 0x31;
			default:
				return 0;
			}
		}
		
		/**
		 * 根据字节指令获得相应的控制状态
		 * 	
		 * @param ctrl
		 */
		public static TermRealTimeControl termCmdToEnum(byte ctrl) {
			// Switching on a byte requires the CmdConstants values to be compile-time constants.
			// Any other byte yields null, so callers must check for it.
			switch (ctrl) {
			case CmdConstants.CMD_TERM_ON:
				return TURN_ON;
			case CmdConstants.CMD_TERM_OFF:
				return TURN_OFF;
			case CmdConstants.CMD_TERM_DIMMING:
				return DIMMING;
			case CmdConstants.CMD_TERM_QUERY:
				return QUERY;
			}
			return null;
		}
		// 用于界面展示
		public String getControlEnumString() {
			switch (this) {
			case TURN_ON:
				return "开灯";
			case TURN_OFF:
				return "关灯";
			case DIMMING:
				return "调光";
			case QUERY:
				return "查询";
			}
			return "";
		}
}
