/*
 * Shows a promotional image in a dialog sized to 85% of the screen width, with a close button that
 * appears only once the image has loaded. build() inflates the layout, creates the Dialog and
 * fixes the root width. It must come before any other call, because every setter touches the views
 * or the Dialog it creates. setBackground starts an asynchronous Glide load whose callback sizes
 * the image view from the bitmap's aspect ratio, and show() can run before or after that callback
 * arrives.
 */
package com.soltenix.wenji.partner.view.common_event_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.soltenix.wenji.partner.R;

public class CommonEventDialog {

    private int mWidthPixels;
    private Context mContext;
    private Dialog mDialog;
    private LinearLayout ll_root;
    private ImageView iv_bg;
    private ImageView iv_close;
    private String mEventUrl;

    public CommonEventDialog(Context context) {
        mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidthPixels = dm.widthPixels;
    }

    public CommonEventDialog build() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_event, null);
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);

        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        // On a 1080 px wide screen the root becomes (int)(1080 * 0.85) = 918 px wide, and its
        // height follows its content.
        ll_root.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (mWidthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public CommonEventDialog setBackground(String imgUrl){
        // Loading through the application context ties the request to the application rather than
        // to the hosting screen. SIZE_ORIGINAL asks for the bitmap at its full decoded size, so
        // its real width and height are available in the callback.
        Glide.with(mContext.getApplicationContext())
                .load(imgUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // Scale the image to 85% of the screen width, keeping its aspect ratio
                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        // Multiplying before dividing keeps integer precision: a 750x1000 image on
                        // a 1080 px screen gives 1080 * 1000 / 750 = 1440, then height 1224 and
                        // width 918 after the 0.85 factor below.
                        int height = mWidthPixels * imageHeight / imageWidth;
                        ViewGroup.LayoutParams para;

                        // The existing layout params object is changed in place, and the bitmap is
                        // set only after the new size is stored.
                        para = iv_bg.getLayoutParams();
                        para.height = (int) (height * 0.85);
                        para.width = (int) (mWidthPixels * 0.85);
                        iv_bg.setImageBitmap(resource);
                        iv_close.setVisibility(View.VISIBLE);
                    }
                });

        return this;
    }


    /**
     * One flag drives both the back key and touches outside the dialog.
     */
    public CommonEventDialog setOutClickable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CommonEventDialog setOnImgClickListener(View.OnClickListener listener) {
        iv_bg.setOnClickListener(listener);
        return this;
    }

    /**
     * A null listener is allowed; the dialog dismisses after the listener runs either way.
     */
    public CommonEventDialog setOnCloseClickListener(final View.OnClickListener listener) {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                mDialog.dismiss();
            }
        });
        return this;
    }

    public CommonEventDialog setEventUrl(String eventUrl) {
        this.mEventUrl = eventUrl;
        return this;
    }

    private void setLayout() {

    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void show() {
        setLayout();
        // The isShowing check makes repeated show() calls harmless.
        if (!mDialog.isShowing())
            mDialog.show();
    }


}
