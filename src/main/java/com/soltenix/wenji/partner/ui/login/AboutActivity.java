/*
 * Shows the About screen: a scrollable about text, the app version filled into a format string, a
 * link that opens UserProtocolActivity, and a title bar whose back button finishes the activity.
 * The BaseActivity hooks supply the layout and set up the views. loadIntentData and configView are
 * empty because the screen takes no extras and needs no further setup.
 */
package com.soltenix.wenji.partner.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private Button bt_left_titlebar;
    private TextView tv_title_titlebar;

    /**
     * Launches this screen with no extras, which is why loadIntentData has nothing to read.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void loadIntentData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        TextView tv_about_us = (TextView) findViewById(R.id.tv_about_us);
        // Lets the about text scroll inside the TextView's own bounds when it is longer than the
        // view.
        tv_about_us.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.tv_user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProtocolActivity.startActivity(AboutActivity.this);
            }
        });
        ((TextView) findViewById(R.id.tv_version_name)).setText(String.format(getString(R.string.VersionName),
                App.getVersionName()));
    }

    @Override
    public void configView() {
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.AboutUs));
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
