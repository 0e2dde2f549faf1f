/*
 * Shows the user protocol screen, whose content comes entirely from the activity_user_protocol
 * layout, so loadIntentData, initView and configView are empty. Only the title bar is set up. It
 * shows the protocol title and a back button that finishes the activity and returns to the caller,
 * such as AboutActivity.
 */
package com.soltenix.wenji.partner.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;

public class UserProtocolActivity extends BaseActivity {

    private Button bt_left_titlebar;
    private TextView tv_title_titlebar;

    /**
     * Starts this screen with no extras. AboutActivity calls it from its user protocol link.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, UserProtocolActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void loadIntentData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_protocol;
    }

    @Override
    public void initView() {
    }

    @Override
    public void configView() {
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.WenjiPartnerUserProtocol));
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
