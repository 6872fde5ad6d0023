/*
 * Shows the about screen, whose entries open an external website, the settings screen, and a help
 * page in WebActivity. It also hides a password-gated tool screen behind a gesture. Three long
 * downward swipes set the DEBUG preference to 1, and updateDebug then reveals the tool row.
 * Tapping that row opens a password dialog, and a correct entry starts ToolActivity.
 * PreferenceUtil is initialised before anything reads it, and the swipe count restarts each time
 * the screen resumes.
 */
package com.syrorio.power.en;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevan.comm.Constants;
import com.welbevan.comm.activity.BaseActivity;
import com.welbevan.comm.utils.PreferenceUtil;
import com.lmj.mypwdinputlibrary.InputPwdView;
import com.lmj.mypwdinputlibrary.MyInputPwdUtil;

public class AboutActivity
    extends BaseActivity
    implements View.OnClickListener ,Constants
{


    private LinearLayout about_phone, about_set, about_tool, about_help;
    private TextView about_www, version_txt,about_privacy;
    private RelativeLayout toolLineLayout;

    /**
     * Password dialog built once in onCreate; show() and the listener's hide() reuse this same
     * instance.
     */
    private MyInputPwdUtil myInputPwdUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        PreferenceUtil.init(this);
        // Views must be looked up before initView and updateDebug, which dereference them, and
        // PreferenceUtil.init above must run before updateDebug reads DEBUG.
        findViewById();
        initView();
        updateDebug();
        myInputPwdUtil = new MyInputPwdUtil(this);
        myInputPwdUtil.getMyInputDialogBuilder().setAnimStyle(R.style.dialog_anim);
        // finishPwd receives the complete entry, hide closes the dialog, and forgetPwd only shows
        // a contact-the-administrator toast.
        myInputPwdUtil.setListener(new InputPwdView.InputPwdListener()
        {
            @Override
            public void hide()
            {
                myInputPwdUtil.hide();
            }

            @Override
            public void forgetPwd()
            {
                Toast.makeText(AboutActivity.this, "请联系管理员", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void finishPwd(String pwd)
            {
                // Only the six-digit string of the "tool_password" setting opens ToolActivity; any
                // other input only shows an error toast and leaves the dialog open.
                if (pwd.equals(PreferenceUtil.getString("tool_password", "067577")))
                {
                    Intent intent = new Intent(AboutActivity.this, ToolActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(AboutActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void show()
    {
        myInputPwdUtil.show();
    }


    /**
     * Start and end coordinates of the current gesture, recorded on ACTION_DOWN and ACTION_UP and
     * compared in onTouchEvent.
     */
    float x1 = 0, x2 = 0;
    float y1 = 0, y2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // Vertical moves are tested before horizontal ones, so a diagonal drag counts as a
            // swipe down whenever its downward distance exceeds 150 px, whatever its sideways
            // distance. Example: down at y=200 and up at y=400 gives 200 > 150, one counted swipe.
            if (y1 - y2 > 100) {
                // 文字向上移动
            } else if (y2 - y1 > 150)
            {
                // 向下滑动三次开启校准模式
                times++;
                // Equality rather than >= fires only on the third swipe. Later swipes push times
                // past 3 and do nothing until onResume resets it.
                if (times == 3) {
                    PreferenceUtil.commitInt("DEBUG", 1);
                    DisPlay("校准模式开启");
                    updateDebug();
                }
            } else if (x1 - x2 > 100) {
                // 文字向左移动
            } else if (x2 - x1 > 100) {
                // 文字向右移动
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }


    @Override
    protected void findViewById()
    {
        about_www = (TextView) findViewById(R.id.about_www);
        about_phone = (LinearLayout) findViewById(R.id.about_phone);
        about_set = (LinearLayout) findViewById(R.id.about_set);
        about_tool = (LinearLayout) findViewById(R.id.tool_layout);
        toolLineLayout = (RelativeLayout) findViewById(R.id.tool_layout_line);
        about_help = (LinearLayout) findViewById(R.id.about_help);
        version_txt = (TextView) findViewById(R.id.about_txt_version);
        about_privacy = (TextView) findViewById(R.id.textView1);
    }

    /**
     * Only ever makes the tool row and its divider visible. With DEBUG at its default 0 nothing
     * changes, so the visibility set in the layout stands.
     */
    public void updateDebug(){
        int deug = PreferenceUtil.getInt("DEBUG",0);
        if (deug == 1){
            about_tool.setVisibility(View.VISIBLE);
            toolLineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downward swipes counted since the last resume.
     */
    private int times = 0;

    @Override
    protected void initView()
    {
        about_www.setOnClickListener(this);
        about_phone.setOnClickListener(this);
        about_set.setOnClickListener(this);
        about_help.setOnClickListener(this);
        version_txt.setOnClickListener(this);
        about_tool.setOnClickListener(this);
        about_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on about_phone and version_txt also arrive here but match no case, so they do
        // nothing.
        switch (v.getId())
        {
            case R.id.about_www:
                opeenWww();
                break;
            case R.id.about_set:
                opeenSet();
                break;
            case R.id.about_help:
                opeenHelp();
                break;
            case R.id.tool_layout:
                openTool();
                break;
            case R.id.textView1:
                openPrivacyUrl();
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarting the count means all three swipes must happen within one visit to the screen.
        times = 0;
    }

    private void opeenWww()
    {
        // Any failure to start the view intent, such as no app able to handle it, is printed and
        // swallowed.
        try
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://www.power-vendor.example");
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openTool(){
        show();
    }

    private void opeenSet()
    {
        startActivity(new Intent(this, SettingActivity.class));
    }

    private void opeenHelp()
    {
        // The help and privacy entries both pass the same page to WebActivity through the LoadUrl
        // extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("LoadUrl", "https://www.help-site.example/home/note.html");
        startActivity(intent);
    }

    private void openPrivacyUrl(){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("LoadUrl", "https://www.help-site.example/home/note.html");
        startActivity(intent);
    }
}
