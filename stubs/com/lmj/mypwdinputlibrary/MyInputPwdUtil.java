// Stand-in for the password-dialog helper of the password-dialog library: shows an InputPwdView
// in a plain android.app.Dialog, with the window animation set through its builder.
package com.lmj.mypwdinputlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class MyInputPwdUtil {

    /** Dialog settings; setAnimStyle takes a style resource of window animations. */
    public static class MyInputDialogBuilder {
        private int animStyle;

        public MyInputDialogBuilder setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }
    }

    private final MyInputDialogBuilder builder = new MyInputDialogBuilder();
    private final InputPwdView inputPwdView;
    private final Dialog dialog;

    public MyInputPwdUtil(Context context) {
        inputPwdView = new InputPwdView(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inputPwdView);
    }

    public MyInputDialogBuilder getMyInputDialogBuilder() {
        return builder;
    }

    public void setListener(InputPwdView.InputPwdListener listener) {
        inputPwdView.setListener(listener);
    }

    public void show() {
        Window window = dialog.getWindow();
        if (window != null && builder.animStyle != 0) {
            window.setWindowAnimations(builder.animStyle);
        }
        inputPwdView.getEditText().setText("");
        dialog.show();
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
