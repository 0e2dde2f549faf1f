/*
 * Shows a bottom-anchored sheet with a scrolling LoopView of string options, a cancel button and
 * an optional confirm button, all configured through chained calls. The constructor only records
 * the screen width. build() inflates the layout, wires cancel to dismiss and creates the Dialog,
 * so it must run before any setter, show() or getSelectedIndex(), because they all use views that
 * build() assigns. setBtOk only records that the confirm button is wanted, and show() applies that
 * through setLayout() just before displaying.
 */
package com.soltenix.wenji.partner.view.bottom_list_dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.github.ios_dialog.loopview.LoopView;
import com.soltenix.wenji.partner.R;

import java.util.List;

public class LevelPickerDialog {

    /**
     * Screen width in pixels, read once at construction; build() uses it as the sheet's minimum
     * width so the content spans the display.
     */
    private final int mWidthPixels;
    private Context mContext;
    private Dialog mDialog;
    private boolean bShowBtOk;

    private Button bt_cancel;
    private Button bt_ok;
    private LoopView lov_level;

    public LevelPickerDialog(Context context) {
        mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidthPixels = dm.widthPixels;
    }

    public LevelPickerDialog build() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_level_picker, null);
        view.setMinimumWidth(mWidthPixels);

        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        bt_ok = (Button) view.findViewById(R.id.bt_ok);

        lov_level = (LoopView) view.findViewById(R.id.lov_level);

        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.START | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With START|BOTTOM gravity, x and y act as pixel offsets from the start and bottom
            // edges of the screen.
            lp.x = -1;
            lp.y = -2;
            dialogWindow.setAttributes(lp);
        }
        return this;
    }

    public LevelPickerDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public LevelPickerDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }


    /**
     * A null or empty text falls back to a default label. The listener is called unconditionally
     * before the dialog dismisses, so it must not be null.
     */
    public LevelPickerDialog setBtOk(String text, final View.OnClickListener listener) {
        bShowBtOk = true;
        if (TextUtils.isEmpty(text))
            bt_ok.setText("确定");
        else
            bt_ok.setText(text);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public LevelPickerDialog setData(List<String> data) {

        lov_level.setItems(data);
        lov_level.setNotLoop();
        return this;
    }

    /**
     * Indexes refer to positions in the list last passed to setData, so call that first.
     */
    public LevelPickerDialog setIndex(int index) {
        lov_level.setCurrentPosition(index);
        return this;
    }

    /**
     * Only makes the confirm button visible; if setBtOk was never called, the visibility from the
     * layout is left as it is.
     */
    private void setLayout() {

        if (bShowBtOk) {
            bt_ok.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        setLayout();
        mDialog.show();
    }

    public int getSelectedIndex() {
        return lov_level.getSelectedItem();
    }
}
