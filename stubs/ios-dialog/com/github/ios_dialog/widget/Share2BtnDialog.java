// Stand-in for the ios_dialog module's Share2BtnDialog (a private library no registry serves): a
// plain dialog built in code with two share buttons (WeChat friend, Moments) and a cancel button,
// which the dialog needs because callers make it non-cancelable. Every button dismisses the dialog;
// the share buttons then run their listeners.
package com.github.ios_dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class Share2BtnDialog {

    private final Context mContext;
    private Dialog mDialog;
    private Button mBtn1;
    private Button mBtn2;

    public Share2BtnDialog(Context context) {
        mContext = context;
    }

    public Share2BtnDialog builder() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth((int) (270 * density));

        mBtn1 = addButton(root, "微信好友");
        mBtn2 = addButton(root, "微信朋友圈");
        Button cancel = addButton(root, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        return this;
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(mContext);
        button.setText(text);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public Share2BtnDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public Share2BtnDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public Share2BtnDialog setBtn1(View.OnClickListener listener) {
        setListener(mBtn1, listener);
        return this;
    }

    public Share2BtnDialog setBtn2(View.OnClickListener listener) {
        setListener(mBtn2, listener);
        return this;
    }

    private void setListener(Button button, final View.OnClickListener listener) {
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
