// Stand-in for the Bugly upgrade description: the public fields the older ControlActivity
// reads. No upgrade is ever published, so no instance is handed out.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String id;
    public String title;
    public String newFeature;
    public int versionCode;
    public String versionName;
    /** Publish time, epoch milliseconds. */
    public long publishTime;
    public String apkMd5;
    public String apkUrl;
    /** Package size in bytes. */
    public long fileSize;
    /** Pop-up interval in milliseconds. */
    public long popInterval;
    public int popTimes;
    /** 0 test, 1 release. */
    public int publishType;
    /** 1 suggested, 2 forced, 3 manual. */
    public int upgradeType;
}
