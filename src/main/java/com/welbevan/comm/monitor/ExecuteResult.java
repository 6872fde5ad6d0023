/*
 * Carries the outcome of one command: a status code from CmdConstants, an untyped payload, a flag
 * telling the caller that more data remains to be pulled, a mode number and a two-byte data type.
 * getOperateStatus turns the status into a localized message through the given Activity's string
 * resources.
 */
package com.welbevan.comm.monitor;

import android.app.Activity;

import com.welbevan.comm.CmdConstants;
import com.syrorio.power.en.R;

import java.io.Serializable;

/**
 * 执行结果获取
 */
public class ExecuteResult implements Serializable {
	private static final long serialVersionUID = 8461463365701216085L;
	private boolean hasMoreData; // 是否还有需要拉的数据
	/**
	 * Defaults to STATUS_FAILURE; only STATUS_SUCCESS counts as success.
	 */
	private int status = CmdConstants.STATUS_FAILURE;  
	/**
	 * Because the class is Serializable, serializing it throws NotSerializableException when this
	 * payload is not serializable itself.
	 */
	private Object data;
	private int modeNum;
	/**
	 * Holds two zero bytes until a setter replaces the array.
	 */
	private byte[] dataType = new byte[2];
	
	public ExecuteResult() {
	}
	public ExecuteResult(int status) {
		this.status = status;
	}
	public ExecuteResult(int status,Object data) {
		this.status = status;
		this.data = data;
	}
	public boolean isHasMoreData() {
		return hasMoreData;
	}
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}
	/**
	 * Has the same effect as setData.
	 */
	public void setExecuteResult(Object data) {
		this.data = data;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/*
	 * 是否是成功
	 */
	public boolean isSuccess() {
		return (this.status == CmdConstants.STATUS_SUCCESS);
	}
	
	/*
	 * 获取操作结果string
	 */
	public String getOperateStatus(Activity context) {
		// Any status not listed here falls through to the failure text after the switch.
		switch (status) {
		case CmdConstants.STATUS_DISCONNECTED:
			return context.getString(R.string.status_disconnected);
		case CmdConstants.STATUS_FAILURE:
			return context.getString(R.string.status_failure);
		case CmdConstants.STATUS_SUCCESS:
			return context.getString(R.string.status_success);
		case CmdConstants.STATUS_BUSY:
			return context.getString(R.string.status_busy);
		case CmdConstants.STATUS_USED:
			return context.getString(R.string.status_used);
		case CmdConstants.STATUS_TIME_OUT:
			return context.getString(R.string.status_time_out);
		}
		return context.getString(R.string.status_failure);
	}
	
	public int getModeNum() {
		return modeNum;
	}
	public void setModeNum(int modeNum) {
		this.modeNum = modeNum;
	}
	public byte[] getDataType() {
		return dataType;
	}
	public void setDataType(byte[] dataType) {
		this.dataType = dataType;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	
}
