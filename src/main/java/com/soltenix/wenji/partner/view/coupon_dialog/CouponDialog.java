/*
 * Shows a fixed coupon notice in a dialog whose close icon and acknowledge text both dismiss it.
 * build() inflates the layout and creates the Dialog, and it must precede show(), which attaches
 * the two click handlers through setLayout() before displaying.
 */
package com.soltenix.wenji.partner.view.coupon_dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenix.wenji.partner.R;

public class CouponDialog {

    private final int mWidthPixels;
    private Context mContext;
    private Dialog mDialog;
    private RelativeLayout rl_root;
    private ImageView iv_close;
    private TextView tv_iknow;

    public CouponDialog(Context context) {
        mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidthPixels = dm.widthPixels;
    }

    public CouponDialog build() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_coupon, null);

        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        tv_iknow = (TextView) view.findViewById(R.id.tv_iknow);

        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);

        return this;
    }

    /**
     * Runs on every show(); setOnClickListener replaces the previous handler, so repeated shows do
     * not stack listeners.
     */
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

    public void show() {
        setLayout();
        mDialog.show();
    }

}
