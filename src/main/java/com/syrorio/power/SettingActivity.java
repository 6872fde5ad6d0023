/*
 * Edits the stored settings: mode, minimum distance, query time and language. initData fills the
 * fields from preferences when the screen opens. Save asks for confirmation, then saveData writes
 * the fields back and shows a success or failure toast. Choosing a language stores it at once,
 * applies the matching locale through LanguageUtil and restarts the app.
 */
package com.syrorio.power;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.activity.comm.LanSelectDialog;
import com.welbevan.comm.utils.LanguageUtil;
import com.welbevan.comm.utils.PreferenceUtil;
import com.welbevan.comm.utils.StringUtils;
import com.syrorio.power.en.R;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener, Constants {

    private TextView lanTxt;
    private ImageView back;
    private EditText distance;
    private EditText query_time;
    private ToggleButton mode;
    private LinearLayout lan;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run before initView, whose initData reads preferences.
        PreferenceUtil.init(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        mode = (ToggleButton) findViewById(R.id.set_mode);
        distance = (EditText) findViewById(R.id.set_min_distance);
        query_time = (EditText) findViewById(R.id.set_query_time);
        lan = (LinearLayout) findViewById(R.id.set_lan);
        save = (Button) findViewById(R.id.set_save);
        lanTxt = (TextView) findViewById(R.id.lan_txt);
        back = (ImageView) findViewById(R.id.set_back);
    }

    @Override
    protected void initView() {
        save.setOnClickListener(this);
        lan.setOnClickListener(this);
        back.setOnClickListener(this);

        // The listeners are already attached, so if reading preferences fails the screen still
        // works with the layout's default field values.
        try {
            initData();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.set_back:
            finish();
            break;
        case R.id.set_lan:
            // The label now shown is passed as the current choice.
            String lan = lanTxt.getText().toString();
            new LanSelectDialog(
                this,
                getString(R.string.lan_select),
                lan,
                getResources().getStringArray(R.array.lan_list)) {

                @Override
                public void changeSelect(String lan, int postion) {
                    lanTxt.setText(lan);
                    // Stores the label text itself. HomeActivity.switchLanguage looks this name up
                    // in R.array.lan_list on its next start.
                    PreferenceUtil.commitString("lan", lanTxt.getText().toString());
                    // The position uses the same 0, 1, 2 to Chinese, Japanese, English mapping as
                    // HomeActivity.
                    switchLanguage(postion);
                }
            };
            break;
        // 保存
        case R.id.set_save:

            // Nothing is saved until the user confirms. Cancel does nothing.
            showAlertDialog(getString(R.string.dialog_title_information),
                getString(R.string.confirm_save),
                getString(R.string.dialog_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //保存数据
                            saveData();
                            DisplayToast(getString(R.string.add_sucess));
                        } catch (Exception e) {
                            DisplayToast(getString(R.string.add_fault));
                            e.printStackTrace();
                        }
                    }
                },
                getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            break;
        }
    }

    /**
     * A blank field leaves its stored value unchanged. An unparsable number ends the method early
     * with its exception, so values after it are not stored and the caller shows the failure. The
     * query time is never stored below 1; for example, "0" or "-5" both store 1.
     */
    public void saveData() {
        try {
            // The mode is written first, so it is stored even when a later field fails to parse.
            PreferenceUtil.commitBoolean("mode", mode.isChecked());
            String  str = distance.getText().toString();
            if (StringUtils.isNotBlank(str)) {
                PreferenceUtil.commitInt("distance", Integer.parseInt(str));
            }

            String tstr = query_time.getText().toString();
            if (StringUtils.isNotBlank(tstr)) {
                int t = Integer.parseInt(tstr);
                if(t<1){
                    PreferenceUtil.commitInt("time",1);
                }else{
                    PreferenceUtil.commitInt("time",Integer.parseInt(tstr)); 
                }
            }

            // The language label is stored last, only after both numbers have parsed.
            PreferenceUtil.commitString("lan", lanTxt.getText().toString());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Defaults when nothing is stored: mode on, distance 0, query time 1, language "中文". Numbers
     * are shown as plain text.
     */
    public void initData() {

        boolean m = PreferenceUtil.getBoolean("mode", true);
        mode.setChecked(m);

        int dis = PreferenceUtil.getInt("distance", 0);
        distance.setText(dis + "");

        int time = PreferenceUtil.getInt("time", 1);
        query_time.setText(time + "");

        lanTxt.setText(PreferenceUtil.getString("lan", "中文"));
    }

    // 切换语言
    protected void switchLanguage(int postion) {

        // Position 3 or higher changes no locale, but the app still restarts.
        if (postion == 0) {
            LanguageUtil.changeAppLanguage(Locale.CHINESE, true);
        } else if (postion == 1) {
            LanguageUtil.changeAppLanguage(Locale.JAPANESE, true);
        } else if (postion == 2) {
            LanguageUtil.changeAppLanguage(Locale.ENGLISH, true);
        }
        restartApplication();

    }

    /**
     * Unlike switchLanguage, this uses a locale that includes a country, en_US, before restarting.
     */
    private void appLanguageSwitchToEnglish() {
        LanguageUtil.changeAppLanguage(new Locale("en", "US"), true);
        restartApplication();
    }

    /**
     * Uses zh_CN, a locale with a country, before restarting.
     */
    private void appLanguageSwitchToChinese() {
        LanguageUtil.changeAppLanguage(new Locale("zh", "CN"), true);
        restartApplication();
    }

}
