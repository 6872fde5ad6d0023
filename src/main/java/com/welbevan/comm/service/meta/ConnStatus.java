package com.welbevan.comm.service.meta;

/**
 * 链接状态
 * UN_CON  未链接
 * CON 已链接
 * DIS_CON 断开连接
 */

public enum ConnStatus {
    /**
     * Connection state of the device link.
     */
    UN_CON,
    CON,
    DIS_CON
}
