/*
 * Shared string constants for the language choice: a storage file name and its key.
 */
package com.welbevan.comm.utils;

public class LanguageSwitchConstant {

    /**
     * 语言切换文件名
     */
    public static final String LANGUA_SWITCH_FILE_NAME = "power_lan";

    /**
     * 语言切换保存键值
     */
    public static final String LANGUA_SWITCH_SELECTED_KEY = "lan";
}
