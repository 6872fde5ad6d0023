// Stand-in for the six-digit password input view of the password-dialog library: an EditText
// (6 digits, hidden) plus "forgot" and "close" links, reporting to an InputPwdListener.
package com.lmj.mypwdinputlibrary;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputPwdView extends LinearLayout {

    /** Callbacks of the password view. */
    public interface InputPwdListener {
        void hide();

        void forgetPwd();

        void finishPwd(String pwd);
    }

    public static final int PWD_LENGTH = 6;
    /** Id of the password EditText. */
    public static final int INPUT_ID = 0x0C0DE301;
    /** Id of the "forgot" TextView (calls forgetPwd). */
    public static final int FORGET_ID = 0x0C0DE302;
    /** Id of the "close" TextView (calls hide). */
    public static final int CLOSE_ID = 0x0C0DE303;

    private final EditText input;
    private InputPwdListener listener;

    public InputPwdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(32, 32, 32, 32);

        TextView close = link(context, CLOSE_ID, "Close");
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.hide();
            }
        });

        input = new EditText(context);
        input.setId(INPUT_ID);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PWD_LENGTH)});
        input.setGravity(Gravity.CENTER);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PWD_LENGTH) {
                    String pwd = s.toString();
                    s.clear();
                    if (listener != null) {
                        listener.finishPwd(pwd);
                    }
                }
            }
        });

        TextView forget = link(context, FORGET_ID, "Forgot password?");
        forget.setOnClickListener(v -> {
            if (listener != null) {
                listener.forgetPwd();
            }
        });

        addView(close);
        addView(input);
        addView(forget);
    }

    /** A right-aligned tappable line of text. */
    private static TextView link(Context context, int id, String text) {
        TextView link = new TextView(context);
        link.setId(id);
        link.setText(text);
        link.setGravity(Gravity.END);
        link.setPadding(16, 16, 16, 16);
        return link;
    }

    public void setListener(InputPwdListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return input;
    }
}
