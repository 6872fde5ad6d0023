/*
 * Runs the app's main screen as a TabActivity with four tabs, each hosting its own activity,
 * switched from a RadioGroup. On creation it may show a non-cancelable privacy dialog, picks a UI
 * language from a saved choice or the system locale, inflates the layout, builds the tabs, and
 * then asks for location and storage permissions if Bluetooth is on. A shared-preferences flag
 * under SP_IS_FIRST_ENTER_APP decides whether the dialog appears. Accepting clears the flag;
 * declining or opening the policy page leaves it set. A granted fine-location permission leads to
 * a prompt to turn on GPS.
 */
package com.syrorio.power.en;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevan.comm.Constants;
import com.welbevan.comm.utils.PreferenceUtil;
import com.welbevan.comm.utils.SPUtils;
import com.welbevan.comm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends TabActivity implements Constants {
    public final static String TAG = "HomeActivity";
    /**
     * Request code for the system location settings screen opened from the GPS prompt in
     * onPermissionGranted.
     */
    private final static int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Request code for the second permission request in checkPermissions;
     * onRequestPermissionsResult runs the follow-up for each granted entry.
     */
    private final static int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private TabHost mTabHost;
    private RadioGroup mTabButtonGroup;
    /**
     * Each tag is both the tab's tag and its indicator text, and the RadioGroup listener selects
     * tabs by these tags.
     */
    public final static String TAB_ALARM = "TAB_ALARM";
    public final static String TAB_CONTROL = "TAB_CONTROL";
    public final static String TAB_ABOUT = "TAB_ABOUT";
    public final static String TAB_DEVICE = "TAB_DEVICE";
    private RadioButton alarmRadioButton, controlRadioButton, aboutRadioButton, deviceRadioButton;

    private AlertDialog dialog;
    private boolean showDialog = true;
    public static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    /**
     * SDK level captured when the instance is built; onCreate uses it to choose between
     * getLocales() and the older locale field.
     */
    public int currentapiVersion = Build.VERSION.SDK_INT;

    /**
     * Passes true as the default, so when no value has been stored yet, onCreate shows the privacy
     * dialog.
     */
    public boolean isFirstEnterApp() {
        return (boolean) SPUtils.get(HomeActivity.this, SP_IS_FIRST_ENTER_APP, true);
    }

    /**
     * Stores the same value that enterApp writes directly when the user accepts.
     */
    public void saveFirstEnterApp() {
        SPUtils.put(HomeActivity.this, SP_IS_FIRST_ENTER_APP, false);
    }
    /**
     * Builds the privacy dialog from R.layout.dlg_privacy; its only ways out are the cancel and
     * agree views and the policy link, each of which also writes the first-enter flag.
     */
    private void startDialog(){
        dialog = new AlertDialog.Builder(HomeActivity.this).create();
        // The custom content is set on the window after show(), because AlertDialog installs its
        // own layout when first shown and would replace content set earlier.
        dialog.show();
        // Back presses and outside taps do not dismiss the dialog; only the views wired below
        // close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if(window!=null){
            window.setContentView(R.layout.dlg_privacy);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width spans the screen; assigning flags replaces any existing window flags with
            // FLAG_DIM_BEHIND alone, and a dimAmount of 0.5 darkens the screen behind to half.
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            TextView textView = window.findViewById(R.id.tv_1);
            TextView cancel = window.findViewById(R.id.tv_cancel);
            TextView agree = window.findViewById(R.id.tv_agree);
            // Declining ends the process through startFinish, while agreeing only closes the
            // dialog and lets the already-running onCreate setup stand.
            cancel.setOnClickListener((view)->{
                startFinish();
            });
            agree.setOnClickListener((view)->{
                enterApp();
            });

            String privacyContent = "感谢您选择使用示例智能发电机APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; 2. 约定我们的限制责任、免责条款; 3.其他以颜色或加粗进行标识的重要条款。如您对以上协议有任何疑问，可通过电话+86-00-00000000与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
            textView.setText(privacyContent);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(privacyContent);
            // indexOf finds the opening bracket in the constant text, so the result is never -1
            // here.
            int startIndex = privacyContent.indexOf("《");//《隐私政策》链接的起始位置
            // The span runs from startIndex to startIndex+6, covering exactly the six characters
            // from the opening to the closing bracket of the policy title.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent  intentWebBrowser = new Intent(HomeActivity.this, WebActivity.class);
                    intentWebBrowser.putExtra("LoadUrl", "https://www.privacy-page.example/home/note.html");
                    startActivity(intentWebBrowser);
                    // Opening the policy page closes the dialog but stores true, so the dialog is
                    // shown again on the next creation of this activity.
                    dialog.cancel();
                    SPUtils.put(HomeActivity.this, SP_IS_FIRST_ENTER_APP, true);
                } @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the default link underline while keeping the rest of the link
                    // styling.
                    ds.setUnderlineText(false);
                }
            }, startIndex, startIndex+6 , 0);

            // Without LinkMovementMethod, the TextView would not deliver taps to the
            // ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(sb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Storing false stops onCreate from showing the dialog on later launches.
     */
    private void enterApp() {
        dialog.cancel();
        SPUtils.put(HomeActivity.this, SP_IS_FIRST_ENTER_APP, false);
    }

    /**
     * Stores true before killing the process, so the dialog comes back on the next launch.
     */
    private void startFinish() {
        SPUtils.put(HomeActivity.this, SP_IS_FIRST_ENTER_APP, true);
        dialog.cancel();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 检查 GPS 是否打开
      */
    private boolean checkGPSIsOpen() {
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With no location service available, GPS is reported as off.
        if (service == null)
            return false;
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Acts only on fine location; every other permission falls through to an empty default case.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On Android 6.0 and later with GPS off, shows a non-cancelable prompt whose
                // cancel button finishes this activity and whose positive button opens the
                // location settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_title_information)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.dialog_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.systen_set,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // 转入GPS设置页面
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent,
                                                    REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false).show();
                }
                break;
            default:

        }
    }

    private void checkPermissions() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter or Bluetooth turned off, no permission is requested at all.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        // The result of this request arrives in onRequestPermissionsResult under 0x84, where
        // results are indexed in this array's order: location, write storage, read storage.
        requestPermissions(permissions,0x84);
        List<String> unauthorizedPms = new ArrayList<>();
        // Permissions already held get their follow-up at once; the rest are collected for a
        // second request under REQUEST_CODE_PERMISSION_LOCATION.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                unauthorizedPms.add(permission);
            }
        }

        if (!unauthorizedPms.isEmpty()) {
            ActivityCompat.requestPermissions(this, unauthorizedPms.toArray(new String[unauthorizedPms.size()]), REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0x84 asks for all three permissions and warns when location or storage is refused;
        // REQUEST_CODE_PERMISSION_LOCATION runs the follow-up of each permission granted.
        switch (requestCode){
            case 0x84:
                // Index 0 is location and index 1 is write storage, following the order of the
                // array in checkPermissions.
                boolean isLocationGranted=false;
                boolean isWriteExternal=false;
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    isLocationGranted=true;
                }
                if(grantResults.length>1&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    isWriteExternal=true;
                }
                // The toast appears unless both of the first two results are granted; for example,
                // results of granted, denied and granted still show it.
                if (grantResults.length <= 0||!isLocationGranted||!isWriteExternal) {
                    Toast.makeText(this,"请设置必要权限",Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_PERMISSION_LOCATION:
                // Pairs each result with permissions[i], so only permissions granted in this
                // response reach onPermissionGranted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[i]);
                    }
                }
                break;
            default:
                break;
        }
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断是否需要弹出"隐私政策"提示对话框
        if (isFirstEnterApp()){
            startDialog();
        }
        PreferenceUtil.init(this);
        // Takes the first configured locale on API 24 and later, and the single locale field
        // before that.
        Locale locale = (currentapiVersion >= android.os.Build.VERSION_CODES.N) ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Builds a key such as "zh_CN" or "en_GB" from the language and the country.
        country = locale.getLanguage() + "_" + country;

        // A non-blank saved "lan" value takes precedence; otherwise the system locale picks which
        // default is passed to getString, and a locale that matches none of the branches, such as
        // "fr_FR", leaves the configuration as it is.
        if (StringUtils.isNotBlank(PreferenceUtil.getString("lan", ""))) {
            switchLanguage(PreferenceUtil.getString("lan", "中文"));
        } else if (country.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            // Only an exact "zh_CN" match reaches this branch; "zh_TW" matches none of the
            // branches.
            switchLanguage(PreferenceUtil.getString("lan", "中文"));
        } else if(country.startsWith(Locale.ENGLISH.toString())) {
            // A prefix match, so any "en" locale such as "en_US" or "en_GB" reaches this branch.
            switchLanguage(PreferenceUtil.getString("lan", "English"));
        }else if(country.startsWith(Locale.JAPANESE.toString())) {
            switchLanguage(PreferenceUtil.getString("lan", "日本の"));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The view lookups must follow setContentView and come before initView, which sets a
        // listener on mTabButtonGroup.
        findViewById();
        initView();
        checkPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards touches to whichever tab activity is currently shown by the local activity
        // manager.
        return getLocalActivityManager().getCurrentActivity().onTouchEvent(event);
    }

    /**
     * Finds the language's position in R.array.lan_list and sets the locale from that position; a
     * name not in the list keeps position 0.
     */
    protected void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        String[] langs = getResources().getStringArray(R.array.lan_list);
        int selectId = 0;
        for (int i = 0; i < langs.length; i++) {
            if (langs[i].equals(language)) {
                selectId = i;
                break;
            }
        }
        // Position 0 maps to Chinese, 1 to Japanese and 2 to English, so an unmatched name ends up
        // as Chinese.
        if (selectId == 0) {
            config.locale = Locale.CHINESE;
        } else if (selectId == 1) {
            config.locale = Locale.JAPANESE;
        } else if (selectId == 2) {
            config.locale = Locale.ENGLISH;
        }
        // Applies the locale to this activity's resources so that strings loaded afterwards use
        // it.
        resources.updateConfiguration(config, dm);
    }

    /**
     * A private no-argument helper, distinct from Activity.findViewById(int), that fills the
     * RadioGroup and button fields from the inflated layout.
     */
    private void findViewById() {
        mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
        alarmRadioButton = (RadioButton) findViewById(R.id.home_alarm);
        controlRadioButton = (RadioButton) findViewById(R.id.home_control);
        deviceRadioButton = (RadioButton) findViewById(R.id.home_settting);
        aboutRadioButton = (RadioButton) findViewById(R.id.home_help);
    }

    private void initView() {
        mTabHost = getTabHost();
        Intent controlIntent = new Intent(HomeActivity.this,
                ControlActivity.class);

        Intent alarmIntent = new Intent(HomeActivity.this,
                AlarmActivity.class);

        Intent deviceIntent = new Intent(HomeActivity.this,
                DeviceActivity.class);


        Intent aboutIntent = new Intent(HomeActivity.this,
                AboutActivity.class);

        // Tab contents follow the tags: TAB_CONTROL shows ControlActivity and TAB_ALARM shows
        // AlarmActivity.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_CONTROL).setIndicator(TAB_CONTROL).setContent(controlIntent));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ALARM).setIndicator(TAB_ALARM).setContent(alarmIntent));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_DEVICE).setIndicator(TAB_DEVICE).setContent(deviceIntent));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ABOUT).setIndicator(TAB_ABOUT).setContent(aboutIntent));
        // The control tab is shown first, whichever radio button the layout marks as checked.
        mTabHost.setCurrentTabByTag(TAB_CONTROL);
        // 通过监听RadioGroup的点击事件，实现界面的主动切换
        mTabButtonGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Buttons map to tags as follows: home_control shows the control tab,
                        // home_alarm the alarm tab, home_settting the device tab, and home_help
                        // the about tab.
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
                            default:
                                break;
                        }
                    }
                });
    }

}
