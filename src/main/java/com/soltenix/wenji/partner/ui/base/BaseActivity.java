/*
 * Base for the app's activities: onCreate runs a fixed sequence of hooks (window setup before
 * super.onCreate, then intent data, layout, title bar, views and view configuration) and registers
 * a logout receiver, so that logoutApp finishes the activities registered for it. Resume and pause
 * are reported to the Umeng analytics agent. Helpers cover icons on buttons and text views, a
 * dimmed help popup built from a HelpEnum, and hiding the soft keyboard.
 */
package com.soltenix.wenji.partner.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * All the BaseActivity will inherit from this BaseActivity.
 * Function:
 * 1. LogoutReceiver registered and auto finish activity
 * 2. Loading Intent Data. @see {@link #loadIntentData()}
 * 3. Init title bar. @see {@link #initTitleBar()}
 * 4. @see {@link #initView()} and {@link #configView()}
 * 5. Show Help Dialog. @see {@link #showHelpDialog(HelpEnum, float, boolean, boolean, View.OnClickListener)}
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate only after loadIntentData and setContentView, so both are still null
     * inside loadIntentData; initTitleBar, initView and configView can use them.
     */
    public LayoutInflater mInflater;
    public Context mContext;
    /**
     * Replaced by each showHelpDialog call.
     */
    public PopupWindow mPopupWindow;
    /**
     * Finishes this activity on the logout broadcast; registered in onCreate and unregistered in
     * onDestroy, so it is live for the activity's whole lifetime.
     */
    protected BroadcastReceiver mAppLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void registerAppLogoutReceiver() {
        // This action must match the one sent in logoutApp, or other activities will not be
        // finished.
        IntentFilter filter = new IntentFilter("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_APP_LOGOUT_ERR_OK");
        registerReceiver(mAppLogoutReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so subclasses can request window features before any content
        // is set.
        confingWindowFeature();

        super.onCreate(savedInstanceState);

        registerAppLogoutReceiver();

        loadIntentData();

        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        mInflater = getLayoutInflater();
        mContext = this;
        initTitleBar();
        initView();
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so analytics records each period this activity is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(mAppLogoutReceiver);
    }

    /**
     * Clears the default preferences, broadcasts logout so every registered activity finishes,
     * shows a "login has expired, please log in again" toast only when error is true, then opens
     * the login screen.
     */
    protected void logoutApp(boolean error) {
        // Delete the shared preferences
        SP.clearDefaultSp();
        // Inform the registered activities to finish themselves
        sendBroadcast(new Intent("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_APP_LOGOUT_ERR_OK"));
        if (error)
            ToastUtils.showToast("登录已失效，请重新登录");

        finish();
        LoginActivity.startActivity(this);
    }

    /**
     * Empty hook called before super.onCreate; override it to request window features.
     */
    protected void confingWindowFeature() {

    }

    /**
     * Hook for subclasses to init the title bar styles.
     */
    protected void initTitleBar() {

    }

    public abstract void loadIntentData();

    public abstract void initView();

    public abstract void configView();

    /**
     * Return 0 to skip setContentView.
     */
    protected abstract int getLayoutId();

    protected void setTitle(TextView tvTitle, int strId) {
        tvTitle.setText(getResources().getText(strId));
    }

    protected void setTitle(TextView tvTitle, String str) {
        tvTitle.setText(str);
    }

    protected void setLeftIcon(Button btLeft, @DrawableRes int iconId) {
        Drawable drawable = ContextCompat.getDrawable(this, iconId);
        // setCompoundDrawables draws nothing without bounds, so each icon helper first sizes the
        // drawable to its minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btLeft.setCompoundDrawables(drawable, null, null, null);
    }

    protected void setRightIcon(Button btRight, @DrawableRes int iconId) {
        Drawable drawable = ContextCompat.getDrawable(this, iconId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btRight.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * @param tvIconTab  TextView set drawable top
     * @param drawableId drawable resource id
     */
    protected void setTextViewTopDrawable(TextView tvIconTab, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvIconTab.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Inflates the centered or left-aligned layout, fills it from helpEnum's string resources and
     * shows it at 90% of screen width. A null listener makes the confirm text just dismiss the
     * popup; a given listener replaces that, so it must dismiss the popup itself.
     */
    public void showHelpDialog(HelpEnum helpEnum, float height, boolean showClose, boolean center, View.OnClickListener listener) {
        View helpDialog;
        if (center) {
            helpDialog = mInflater.inflate(R.layout.pop_help_center, null);
        } else {
            helpDialog = mInflater.inflate(R.layout.pop_help, null);
        }
        ImageButton ib_pop_close = (ImageButton) helpDialog.findViewById(R.id.ib_pop_close);
        if (!showClose) {
            ib_pop_close.setVisibility(View.GONE);
        } else {
            ib_pop_close.setVisibility(View.VISIBLE);
        }
        TextView tv_pop_title = (TextView) helpDialog.findViewById(R.id.tv_pop_title);
        tv_pop_title.setText(helpEnum.title);
        TextView tv_pop_content = (TextView) helpDialog.findViewById(R.id.tv_pop_content);
        if (center) {
            tv_pop_content.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            tv_pop_content.setGravity(Gravity.START);
        }
        tv_pop_content.setText(helpEnum.content);
        TextView tv_pop_iknow = (TextView) helpDialog.findViewById(R.id.tv_pop_iknow);
        tv_pop_iknow.setText(helpEnum.confirm);

        // Style the pop window; a height in [0, 1] is a fraction of the screen height
        if (height < 0 || height > 1) {
            mPopupWindow = new PopupWindow(helpDialog, (int) (0.9 * App.getInstance().widthPixels), (int) height);
        } else {
            mPopupWindow = new PopupWindow(helpDialog, (int) (0.9 * App.getInstance().widthPixels), (int) (App.getInstance().heightPixels * height));
        }
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // The window is dimmed here, and only the dismiss listener below restores it to 1. That
        // covers the close button, an outside touch and the back key alike.
        backgroundAlpha(0.4f);
        mPopupWindow.showAtLocation((View) helpDialog.findViewById(R.id.cl_pop_root), Gravity.CENTER, 0, 0);

        // Add listeners for pop window
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        };
        ib_pop_close.setOnClickListener(onClickListener);
        if (listener != null) {
            tv_pop_iknow.setOnClickListener(listener);
        } else {
            tv_pop_iknow.setOnClickListener(onClickListener);
        }
    }

    // Set background alpha to let background darker relatively
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window, so 0.4 makes everything behind the popup
        // partly see-through.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Hide keyboard
     * @param anchorView For example, you want to hide this keyboard on the searchView in fragment
     */
    public void HideKeyboard(View anchorView) {
        // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED in place; anchorView must be
        // attached to the window holding focus, or its token will not match.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(anchorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
