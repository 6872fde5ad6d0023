/*
 * Application subclass that, at process start, builds the shared ConfigManager, stores the
 * application context in a static field, runs the initBugCrash hook and applies the saved app
 * locale; any exception there prints its trace and ends the process. Other code reaches the
 * context through getContext and the helper objects through lazy getters, each of which creates
 * its object on first call and returns the same instance afterwards.
 */
package com.welbevan.comm.activity;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.welbevan.comm.ConfigManager;
import com.welbevan.comm.utils.DynamicResource;
import com.welbevan.comm.utils.LanguageUtil;
import com.welbevan.comm.utils.LoginInfoManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class ApplicationEx extends Application {
    /**
     * Static so getContext works without an instance; it is null until onCreate has run.
     */
    protected static Context mContext;
    public static final String APP_CHANNEL = "DEBUG";
    public static final String APP_ID = "YOUR_APP_ID";
    private ConfigManager configManager;
    protected static ApplicationEx kevinApplication;
    private DynamicResource dynamicResource;
    private LoginInfoManager loginInfoManager;

    public ApplicationEx() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Runs first, so an IOException from ConfigManager, which getConfigManager rethrows as
            // a RuntimeException, reaches the catch below before anything else is set up.
            this.configManager = this.getConfigManager();
            mContext = getApplicationContext();
            initBugCrash();

            Locale locale = LanguageUtil.getAppLocale();
            LanguageUtil.changeAppLanguage(locale, false);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }

    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Empty hook that onCreate calls right after the context is stored; subclasses can override
     * it.
     */
    public void initBugCrash() {
    }

    /**
     * 返回进程名，如xxx.xxx.xxx
     *
     * @param pID 进程号
     * @return 进程名
     */
    private static String getProcessName(int pID) {
        String processName = null;
        BufferedReader reader = null;
        try {
            // Reads the first line of the process's cmdline file. String.trim strips trailing NUL
            // and space characters, and an empty line or any error gives null.
            reader = new BufferedReader(new FileReader("/proc/" + pID + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                processName = line.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 更新 app
     */
    public void update() {

    }

    public ConfigManager getConfigManager() {
        if (configManager == null) {
            try {
                configManager = new ConfigManager(this);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return configManager;
    }

    public DynamicResource getDynamicResource() {
        if (dynamicResource == null) {
            dynamicResource = new DynamicResource(this);
        }
        return dynamicResource;
    }

    public LoginInfoManager getLoginInfoManager() {
        if (loginInfoManager == null) {
            loginInfoManager = new LoginInfoManager(this);
        }
        return loginInfoManager;
    }
}
