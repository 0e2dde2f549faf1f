// Stand-in for the ios_dialog module's AlertDialog (a private library no registry serves): a plain
// dialog built in code with a title, an optional message and up to two buttons. Only the buttons
// that were set are shown; a button click dismisses the dialog and then runs its listener.
package com.github.ios_dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTvTitle;
    private TextView mTvMsg;
    private Button mBtNeg;
    private Button mBtPos;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth((int) (270 * density));

        mTvTitle = new TextView(mContext);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setTextSize(18);
        mTvTitle.setVisibility(View.GONE);
        root.addView(mTvTitle);

        mTvMsg = new TextView(mContext);
        mTvMsg.setGravity(Gravity.CENTER);
        mTvMsg.setPadding(0, padding / 2, 0, 0);
        mTvMsg.setVisibility(View.GONE);
        root.addView(mTvMsg);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);
        mBtNeg = addButton(buttons);
        mBtPos = addButton(buttons);
        root.addView(buttons);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        return this;
    }

    private Button addButton(LinearLayout row) {
        Button button = new Button(mContext);
        button.setVisibility(View.GONE);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public AlertDialog setTitle(String title) {
        mTvTitle.setText(title);
        mTvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mTvMsg.setText(msg);
        mTvMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsgGravityStart(boolean start) {
        mTvMsg.setGravity(start ? Gravity.START : Gravity.CENTER);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mBtPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mBtNeg, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
