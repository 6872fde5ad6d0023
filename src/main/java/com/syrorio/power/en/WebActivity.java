/*
 * Shows the page named by the "LoadUrl" intent extra in a WebView with JavaScript and DOM storage
 * on and caching off, keeping link navigation inside the same view. Page scripts can reach the
 * activity under the name "htmlInterface". Leaving the screen depends on the SP_IS_FIRST_ENTER_APP
 * flag, which defaults to true: while it is true, both the hardware back key and the on-screen
 * back schedule a relaunch of the app and kill the process. Otherwise the on-screen back finishes
 * the activity, and the back key falls through to the default handling.
 */
package com.syrorio.power.en;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.utils.SPUtils;

public class WebActivity extends BaseActivity implements OnClickListener, Constants {

    private WebView webView;

    private ImageView back;

    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Null when the extra is absent, in which case loadUrl() loads nothing.
        loadUrl = this.getIntent().getStringExtra("LoadUrl");
        findViewById();
        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebViewSettings() {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        // Makes this activity reachable from page scripts under the name htmlInterface.
        webView.addJavascriptInterface(this, "htmlInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation loads in this same WebView, and returning true tells WebView the
                // URL has already been handled.
                view.loadUrl(url);
                return true;
            }


        });
    }

    // schedules a relaunch of the app one second ahead, then kills the current process
    private void userDoBack() {
        // The launch intent carries a REBOOT extra. FLAG_ONE_SHOT lets the pending intent fire
        // only once, and the RTC alarm is set on wall-clock time one second ahead so the relaunch
        // happens after the kill below.
        PackageManager pm = getBaseContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.putExtra("REBOOT", "reboot");
        PendingIntent restartIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) WebActivity.this
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // As the on-screen back: relaunch only before the privacy consent.
                if (isFirstEnterApp()) {
                    userDoBack();
                }
                break;
        }
        // After userDoBack the process is already gone, so this line matters only when the flag is
        // false; the default back handling then closes the activity.
        return super.onKeyDown(keyCode, event);
    }


    private void loadUrl(){
        if(loadUrl!=null){
            webView.loadUrl(loadUrl);
        }

    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView's resources are released while the
        // activity is still alive.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void findViewById() {
        webView = (WebView) this.findViewById(R.id.webview);
        back = (ImageView) this.findViewById(R.id.set_back);
        // Setup and loading happen here, inside findViewById, so the page starts loading before
        // initView attaches the back listener.
        initWebViewSettings();
        loadUrl();
    }


    public boolean isFirstEnterApp(){
        // Returns true when nothing has been stored yet; the cast assumes the stored value is a
        // Boolean.
        return (boolean) SPUtils.get(this, "SP_IS_FIRST_ENTER_APP", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_back:
                if(isFirstEnterApp()){
                    // Same relaunch-and-kill steps as userDoBack, taken only while the first-entry
                    // flag is still true.
                    PackageManager pm = getBaseContext().getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
                    intent.putExtra("REBOOT", "reboot");
                    PendingIntent restartIntent = PendingIntent.getActivity(
                            getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) WebActivity.this
                            .getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                            restartIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else {
                    this.finish();
                }
                break;
        }

    }

    @Override
    protected void initView() {
        back.setOnClickListener(this);

    }

}
