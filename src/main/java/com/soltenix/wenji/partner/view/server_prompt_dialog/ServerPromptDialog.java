/*
 * Shows a modal prompt dialog whose close icon and acknowledgement text both dismiss it. Callers
 * must call build() before show(), because build() inflates the layout, looks up the views and
 * creates the Dialog that show() and both click listeners use.
 */
package com.soltenix.wenji.partner.view.server_prompt_dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenix.wenji.partner.R;

public class ServerPromptDialog {
    private Context mContext;

    private Dialog mDialog;
    private final int mWidthPixels;
    private RelativeLayout rl_root;
    private ImageView iv_close;
    private TextView tv_iknow;

    public ServerPromptDialog(Context context) {
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mWidthPixels = displayMetrics.widthPixels;
    }

    /**
     * Returns this so creation can be chained, e.g. new
     * ServerPromptDialog(context).build().show().
     */
    public ServerPromptDialog build() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_server_prompt, null);
        rl_root = (RelativeLayout) root.findViewById(R.id.rl_root);
        iv_close = (ImageView) root.findViewById(R.id.iv_close);
        tv_iknow = (TextView) root.findViewById(R.id.tv_iknow);
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        // The layout was inflated with no parent, so it is placed directly as the dialog window's
        // content view.
        mDialog.getWindow().setContentView(root);
        return this;
    }

    private void setLayout() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        tv_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Listeners are attached here rather than in build(), so the views found by build() must
     * already exist when show() runs.
     */
    public void show() {
        setLayout();
        mDialog.show();
    }
}
