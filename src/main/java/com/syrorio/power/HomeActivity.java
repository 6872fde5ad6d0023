/*
 * Hosts the app's four main screens as tabs and switches between them from a radio button bar.
 * Before the layout is built, onCreate picks a language: the saved "lan" preference if it is not
 * blank, otherwise one chosen from the system locale. switchLanguage turns that language name into
 * a locale through its index in R.array.lan_list and updates the resource configuration. Touch
 * events go on to whichever tab activity is current.
 */
package com.syrorio.power;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.welbevan.comm.Constants;
import com.welbevan.comm.utils.PreferenceUtil;
import com.welbevan.comm.utils.StringUtils;
import com.syrorio.power.en.R;

import java.util.Locale;

/**
 * 首页
 * 
 */

public class HomeActivity extends TabActivity implements Constants {

    public static final String TAG = HomeActivity.class.getSimpleName();

    private RadioGroup mTabButtonGroup;
    private RadioButton alarmRadioButton;
    private RadioButton controlRadioButton;
    private RadioButton deviceRadioButton;
    private RadioButton aboutRadioButton;
    public int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    private TabHost mTabHost;
    public static final String TAB_CONTROL = "TAB_CONTROL";
    public static final String TAB_ALARM = "TAB_ALARM";
    public static final String TAB_DEVICE = "TAB_DEVICE";
    public static final String TAB_ABOUT = "TAB_ABOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // PreferenceUtil must be initialized before the "lan" reads just below.
        PreferenceUtil.init(this);

        Locale locale;
        // On Android N and later, the configuration holds a locale list whose first entry is the
        // primary locale; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // For example, Chinese (China) gives "zh_CN" and US English gives "en_US".
        String lang = locale.getLanguage() + "_" + locale.getCountry();

        // A non-blank saved language name always wins over the system locale.
        if (StringUtils.isNotBlank(PreferenceUtil.getString("lan", ""))) {
            switchLanguage(PreferenceUtil.getString("lan", "中文"));
        } else if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            switchLanguage(PreferenceUtil.getString("lan", "中文"));
        } else if (lang.startsWith(Locale.ENGLISH.toString())) {
            switchLanguage(PreferenceUtil.getString("lan", "English"));
        } else if (lang.startsWith(Locale.JAPANESE.toString())) {
            switchLanguage(PreferenceUtil.getString("lan", "日本の"));
        }

        // The language is applied before setContentView so the layout inflates with the updated
        // configuration.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is handled by the activity in the current tab, and that activity's result is
        // returned.
        return getLocalActivityManager().getCurrentActivity().onTouchEvent(event);// 调用同时处理该acitvity的Touch事件
    }

    // 切换语言
    protected void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int postion = 0;
        String[] strs = getResources().getStringArray(R.array.lan_list);
        // The first entry that equals the name exactly sets the index.
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(language)) {
                postion = i;
                break;
            }
        }

        // Index 0, 1 and 2 map to Chinese, Japanese and English. A name missing from the list
        // leaves postion at 0, so it becomes Chinese. Index 3 or higher keeps the current locale,
        // but the configuration is still pushed.
        if (postion == 0) {
            config.locale = Locale.CHINESE;
        } else if (postion == 1) {
            config.locale = Locale.JAPANESE;
        } else if (postion == 2) {
            config.locale = Locale.ENGLISH;
        }
        // Updates the app's resources in place, so later string and layout lookups use the chosen
        // locale.
        resources.updateConfiguration(config, dm);

    }

    private void findViewById() {
        mTabButtonGroup = (RadioGroup) this.findViewById(R.id.home_radio_button_group);
        alarmRadioButton = (RadioButton) this.findViewById(R.id.home_alarm);
        controlRadioButton = (RadioButton) this.findViewById(R.id.home_control);
        deviceRadioButton = (RadioButton) this.findViewById(R.id.home_settting);
        aboutRadioButton = (RadioButton) this.findViewById(R.id.home_help);
    }

    private void initView() {
        // getTabHost depends on the layout that onCreate set beforehand.
        mTabHost = getTabHost();

        Intent i_control = new Intent(this, ControlActivity.class);
        Intent i_alarm = new Intent(this, AlarmActivity.class);
        Intent i_device = new Intent(this, DeviceActivity.class);
        Intent i_about = new Intent(this, AboutActivity.class);

        // Each tag passed to newTabSpec is what the radio listener uses to select the tab. Tabs
        // get indexes 0 to 3 in the order they are added.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_CONTROL).setIndicator(TAB_CONTROL)
                .setContent(i_control));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ALARM).setIndicator(TAB_ALARM)
                .setContent(i_alarm));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_DEVICE).setIndicator(TAB_ALARM)
                .setContent(i_device));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ABOUT).setIndicator(TAB_ABOUT)
                .setContent(i_about));

        // The control tab is shown at start, whatever the radio group's initial check is.
        mTabHost.setCurrentTabByTag(TAB_CONTROL);
        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // home_settting opens the device tab and home_help opens the about tab. Other ids
                // change nothing.
                switch (checkedId) {
                case R.id.home_control:
                    mTabHost.setCurrentTabByTag(TAB_CONTROL);
                    break;
                case R.id.home_alarm:
                    mTabHost.setCurrentTabByTag(TAB_ALARM);
                    break;
                case R.id.home_settting:
                    mTabHost.setCurrentTabByTag(TAB_DEVICE);
                    break;
                case R.id.home_help:
                    mTabHost.setCurrentTabByTag(TAB_ABOUT);
                    break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

}
