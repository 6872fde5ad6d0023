/*
 * Builds and shows, from its own constructor, a translucent untitled dialog that lists items, with
 * the selected one passed to the adapter. A tap passes the chosen string and its index to the
 * subclass's changeSelect and then closes the dialog.
 */
package com.welbevan.comm.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorio.power.en.R;
import com.syrorio.power.en.adapter.LanSelectAdapter;

public abstract class LanSelectDialog {

    public LanSelectDialog(final Activity activity, String title,
                           final String selected, final String[] items) {

        final Dialog dialog = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lan_select_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        ListView lv = (ListView) dialog
                .findViewById(R.id.select_list_view);
        tv_title.setText(title);
        LanSelectAdapter adapter = new LanSelectAdapter(activity, items,
                selected);
        lv.setAdapter(adapter);
        lv.setFocusable(true);
        lv.setFocusableInTouchMode(true);

        // items[position] relies on the list rows mapping one to one onto the items array given to
        // the adapter.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                changeSelect(items[position], position);
                dialog.dismiss();
            }
        });

        // Dims the activity behind to half strength; FLAG_DIM_BEHIND is what lets dimAmount take
        // effect.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(p);
        // Cancelling with the back key closes the dialog without calling changeSelect.
        dialog.setCancelable(true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();// 显示对话框
    }

    public abstract void changeSelect(String slect, int position);

}
