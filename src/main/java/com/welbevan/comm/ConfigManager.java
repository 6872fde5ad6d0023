/*
 * Keeps application settings in a private properties file in internal storage. The file is loaded
 * at construction and written back only when saveConfig is called. serverUrl holds a
 * comma-separated list of base URLs, most recently set first, and every endpoint getter builds its
 * URL from the first entry plus "pda/" and a fixed path. User name and password fall back to
 * defaults when absent or blank, and getSocketServer extracts a domain or IPv4 host from the base
 * URL. Setters change only the in-memory Properties, so saveConfig must follow them for changes to
 * persist.
 */
package com.welbevan.comm;

import android.content.Context;

import com.welbevan.comm.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监控配置信息。
 */
public class ConfigManager {
    private static final String PROPERTY_FILE_NAME = "config.properties";
    private Context context;
    private Properties properties;
    private static final String USER_NAME = "USER_NAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String SERVER_URL = "serverUrl";

    /**
     * createFile runs first so that the openFileInput below finds a file on first launch instead
     * of throwing FileNotFoundException. Properties.load(InputStream) reads the bytes as
     * ISO-8859-1.
     */
    public ConfigManager(Context context) throws IOException {
        this.context = context;
        createFile();
        InputStream inputStream = context.openFileInput(PROPERTY_FILE_NAME);
        properties = new Properties();
        properties.load(inputStream);
        inputStream.close();

    }

    /**
     * Probes for the file by opening and closing it. Only when it is missing does it write a
     * one-line default with a serverUrl entry, so a fresh file has no user name or password.
     */
    private void createFile() throws IOException {
        try {
            context.openFileInput(PROPERTY_FILE_NAME).close();
        } catch (FileNotFoundException ex) {
            // The PrintWriter autoflushes each println, and MODE_PRIVATE restricts the file to
            // this app.
            PrintWriter out = new PrintWriter(context.openFileOutput(PROPERTY_FILE_NAME, context.MODE_PRIVATE), true);
            out.println("serverUrl=http://203.0.113.10/");
            out.close();
        }
    }

    /**
     * Rewrites the whole file from the current properties, since MODE_PRIVATE replaces existing
     * content. Open and write failures reach the caller, but a failure while closing is swallowed.
     */
    public void saveConfig() throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(PROPERTY_FILE_NAME, context.MODE_PRIVATE);
            properties.store(outputStream, "");
        } catch (IOException e) {
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The first element of the returned list is the server every URL getter uses.
     */
    public List<String> getServerUrls() {
        return getStrings(SERVER_URL);
    }

    public void setServerUrl(String serverUrl) {
        if (!serverUrl.endsWith("/")) {
            serverUrl += "/";
        }
        setString(SERVER_URL, serverUrl);
    }

    /**
     * Requires the key to be present, because getProperty returns null for a missing key and split
     * would then throw NullPointerException. Arrays.asList returns a fixed-size list, which is why
     * setString copies it before editing.
     */
    private List<String> getStrings(String key) {
        String str = properties.getProperty(key);
        List<String> list = Arrays.asList(str.split(","));
        return list;
    }

    /**
     * Moves the value to the front and drops any earlier copy, so each URL appears once. With
     * "a/,b/" stored and value "b/", the list becomes [b/, a/].
     */
    private void setString(String key, String value) {
        List<String> list = new LinkedList<String>(getStrings(key));
        if (list.contains(value)) {
            list.remove(value);
        }
        list.add(0, value);
        String str = "";
        for (int i = 0, size = list.size(); i < size; i++) {
            str += list.get(i);
            // This condition is always true inside the loop, so every entry, the last included,
            // gets a comma: [b/, a/] is stored as "b/,a/,". On reading, split drops the trailing
            // empty piece.
            if (i < size) {
                str += ",";
            }
        }
        properties.setProperty(key, str);
    }

    /**
     * Falls back to "user0" when the key is absent or blank.
     */
    public String getUserName() {
        try {
            String userName = properties.getProperty(USER_NAME);
            if (StringUtils.isNotBlank(userName)) {
                return userName;
            }

        } catch (Exception e) {
        }
        return "user0";
    }

    /**
     * Falls back to a fixed default when the key is absent or blank.
     */
    public String getPassword() {
        try {
            String password = properties.getProperty(PASSWORD);
            if (StringUtils.isNotBlank(password)) {
                return password;
            }
        } catch (Exception e) {
        }
        return "123456";
    }

    /**
     * Properties rejects a null key or value with NullPointerException. That exception is caught
     * here and only printed, so a null argument stops the update at that call.
     */
    public void setUserNameAndPassWord(String userName, String password) {
        try {
            properties.setProperty(USER_NAME, userName);
            properties.setProperty(PASSWORD, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first stored URL, which is the one most recently passed to setServerUrl once that
     * method has been called.
     */
    private String getPdaServerUrl() {
        return getServerUrls().get(0) + "pda/";
    }


    /**
     * Tries a domain match, then an IPv4 match, then a fixed fallback. [^//] is simply "not a
     * slash", and the lazy scan skips "http:" because a slash rather than a dot follows it. For
     * a.b.com it returns "a.b.com"; it stops at the first listed suffix, so x.com.cn gives
     * "x.com". A numeric host falls through to the second pattern, which returns the four dotted
     * numbers.
     */
    public String getSocketServer() {
        String str = getPdaServerUrl();
        try {
            Pattern p = Pattern.compile("[^//]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(str);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception e) {

        }
        try {
            Pattern p = Pattern
                    .compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");
            Matcher m = p.matcher(str);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception e) {

        }
        // Returned only when neither pattern matches.
        return "192.168.1.110";
    }

    /**
     * This getter and every one below append a fixed endpoint path to the "pda/" base, so all of
     * them follow the server last set with setServerUrl.
     */
    public String getVersionInfoUrl() {
        return getPdaServerUrl() + "getVersionInfo.do";
    }

    public String getLoginUrl() {
        return getPdaServerUrl() + "loginPda.do";
    }

    public String getDownloadUrl() {
        return getPdaServerUrl() + "getDatas.do";
    }

    public String getUploadUrl() {
        return getPdaServerUrl() + "uploadDatas.do";
    }

    public String getDonwloadConcentsUrl() {
        return getPdaServerUrl() + "getAllConcents.do";
    }

    public String getDonwloadAlarmssUrl() {
        return getPdaServerUrl() + "getAllAlarms.do";
    }

    public String concentDisarmArmed() {
        return getPdaServerUrl() + "concentDisarmArmed.do";
    }

    public String getDownloadLampsUrl() {
        return getPdaServerUrl() + "getLampsByCcuid.do";
    }

    public String getLampOperatorUrl() {
        return getPdaServerUrl() + "testLampOperator.do";
    }

    public String getWorkOrdersUrl() {
        return getPdaServerUrl() + "getWorkOrders.do";
    }

    public String getFaultsUrl() {
        return getPdaServerUrl() + "getFaults.do";
    }

    public String getChangeConcentUrl() {
        return getPdaServerUrl() + "changeConcent.do";
    }

    public String getOtherDisposeUrl() {
        return getPdaServerUrl() + "otherDispose.do";
    }

    public String getChangeMeterUrl() {
        return getPdaServerUrl() + "changeMeter.do";
    }

    public String getChangeLampUrl() {
        return getPdaServerUrl() + "changeLamp.do";
    }

    public String getChangeTermUrl() {
        return getPdaServerUrl() + "changeTerm.do";
    }

    public String getSimcardRechargeUrl() {
        return getPdaServerUrl() + "simcardRecharge.do";
    }

    public String getConcentSyncUrl() {
        return getPdaServerUrl() + "dataSync.do";
    }

    public String getConcentOperatorUrl(){
        return getPdaServerUrl() + "testConcentOperator.do";
    }
    public String getFixUrl(){
        return getPdaServerUrl() + "fixFault.do";
    }
    public String getFixLampFaultsUrl(){
        return getPdaServerUrl() + "fixLampFaults.do";
    }
    public String getClearLampDataUrl(){
        return getPdaServerUrl() + "clearLampData.do";
    }
    public String getReadMeterUrl(){
        return getPdaServerUrl() + "testMeterOperator.do";
    }
    public String getControlConcentUrl(){
        return getPdaServerUrl() + "controlConcent.do";
    }
    public String getControlLoopUrl(){
        return getPdaServerUrl() + "testLoopOperator.do";
    }
    public String getChangeLoopCtrlUrl(){
        return getPdaServerUrl() + "changeLoopController.do";
    }
    public String getCheckLoopCtrlUidUrl(){
        return getPdaServerUrl() + "checkLoopCtrlUidExist.do";
    }
    public String getEnabledSendUIDUrl(){return getPdaServerUrl() + "enabledSendUID.do";}
    public String getOperatorTestLampUrl() {
        return getPdaServerUrl() + "operatorTestLamp.do";
    }
    public String getScenesUrl(){
        return getPdaServerUrl() + "getScenes.do";
    }
    public String getSceneSwitchUrl(){
        return getPdaServerUrl() + "sceneSwitch.do";
    }
    public String getRelocationConcentUrl(){
        return getPdaServerUrl() + "relocationConcent.do";
    }

}
