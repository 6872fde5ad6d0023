/*
 * Gates entry to the home screen behind a one-time privacy consent dialog, using the boolean
 * preference SP_IS_FIRST_ENTER_APP read and written through SPUtils. onCreate reads the flag,
 * which defaults to true when absent: if it is true, a non-cancelable dialog is shown, otherwise
 * the activity goes straight to HomeActivity. Agreeing writes false and opens home. Declining
 * writes true and kills the process. Tapping the policy link opens WebActivity and writes true, so
 * the dialog appears again on the next launch.
 */
package com.syrorio.power.en;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.utils.SPUtils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener, Constants {

    /**
     * Set only in startDialog, so enterApp, startFinish and the link span all rely on startDialog
     * having run before they cancel it.
     */
    private AlertDialog dialog;
    public static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    private void startDialog() {
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would otherwise cover dlg_privacy.
        dialog.show();
        //如果设置Cancelable为true,按返回键可以取消AlertDialog
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dlg_privacy);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Plain assignment replaces every existing window flag with FLAG_DIM_BEHIND alone,
            // rather than adding it to them.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;//模拟Dialog背景半透明
            window.setAttributes(lp);

            TextView tv_message = window.findViewById(R.id.tv_1);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            tv_cancel.setOnClickListener(v -> {
                startFinish();
            });
            tv_agree.setOnClickListener(v -> {
                enterApp();
            });
            String message="感谢您选择使用'示例企业'开发的智能发电机APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; 2. 约定我们的限制责任、免责条款; 3.其他以颜色或加粗进行标识的重要条款。如您对以上协议有任何疑问，可通过电话+86-00-00000000与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
            tv_message.setText(message);
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(message);
            String clickText = "《隐私政策》";
            // start and end bound the first occurrence of the link text, for example a 6-character
            // link found at index k spans k to k+6.
            int start = message.indexOf(clickText);
            int end = start + clickText.length();
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(PrivacyActivity.this, WebActivity.class);
                    intent.putExtra("LoadUrl", "https://www.vendor.example/note.html");
                    startActivity(intent);
                    dialog.cancel();
                    // Writing true here means viewing the policy does not count as consent, so the
                    // next launch shows the dialog again.
                    SPUtils.put(PrivacyActivity.this,SP_IS_FIRST_ENTER_APP,true);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // super applies the link colour and underline first, so only the underline is
                    // removed and the colour is kept.
                    ds.setUnderlineText(false);//去掉下划线
                }
            }, start, end, 0);
            //使用setMovementMethod()方法启动点击事件
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            tv_message.setText(style, TextView.BufferType.SPANNABLE);//必须设置否则没效果

        }
    }

    private void enterApp() {
        // false is persisted before navigating, so the next onCreate takes the branch that skips
        // the dialog.
        SPUtils.put(PrivacyActivity.this,SP_IS_FIRST_ENTER_APP,false);
        dialog.cancel();
        StartHome();
    }

    private void StartHome() {
        Intent intent = new Intent();
        intent.setClass(PrivacyActivity.this, HomeActivity.class);
        // After starting HomeActivity, finish removes this activity so Back from home does not
        // return to the consent screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startFinish() {
        SPUtils.put(PrivacyActivity.this,SP_IS_FIRST_ENTER_APP,true);
        dialog.cancel();
        // Ends the whole app process at once; the preference was set to true first, so the dialog
        // reappears on the next start.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isFirstEnterApp() {
        // The cast relies on SPUtils.get returning a Boolean for a Boolean default, and the
        // default of true means a fresh install shows the dialog.
        return (boolean) SPUtils.get(PrivacyActivity.this, SP_IS_FIRST_ENTER_APP, true);
    }

    public void saveFirstEnterApp() {
        SPUtils.put(PrivacyActivity.this, SP_IS_FIRST_ENTER_APP, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // This branch is the only entry point to startDialog, so the dialog field is null on the
        // path that goes straight to StartHome.
        if (isFirstEnterApp()) {
            startDialog();
        } else {
            StartHome();
        }
    }

    /**
     * These BaseActivity hooks are left empty because all view wiring happens inside startDialog.
     */
    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }

}
