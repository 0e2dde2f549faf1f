/*
 * Tests the group screen a user reaches after a trainer takes a paid order. takenOrder sets up the
 * order through the server. openGroup starts the screen as the wait screen does and waits until
 * the trainer's nickname has loaded. The tests then check the WeChat region's countdown and
 * QR-code save, the QQ region's join link, and that a posted result moves the screen on to order
 * detail.
 */
package com.soltenix.wenji.partner.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.result.OrderDetailActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class GroupActivityTest extends AppTestBase {

    /** A new user's order of 2 games, paid as the app pays it and taken by a trainer. */
    private static String takenOrder(int region, int plusPersons) throws Exception {
        login();
        String id = paidOrder(5, region, 2, plusPersons, null);
        // Accepting gives the order a trainer, whose nickname, QQ group link and QR code the
        // screen shows.
        server.trainerAccepts(id);
        return id;
    }

    /** The group screen as the wait screen opens it, with the detail in. */
    private static GroupActivity openGroup(String orderId) {
        Activity from = open(Activity.class);
        // Earlier recorded starts are cleared so that getNextStartedActivity returns the
        // GroupActivity intent started just below.
        shadowOf(from).clearNextStartedActivities();
        GroupActivity.startActivity(from, orderId);
        GroupActivity group = open(GroupActivity.class, shadowOf(from).getNextStartedActivity());
        // The detail arrives asynchronously, and a non-empty nickname shows it has been applied.
        waitUntil(() -> text(group, R.id.tv_god_nickname).length() > 0);
        return group;
    }

    @Test
    @Config(shadows = ShadowImageDecoderFd.class)
    public void wechatRegionCountsDownAndSavesTheQrCode() throws Exception {
        String id = takenOrder(1, 0);
        // Moving the server's clock on by 210 seconds leaves the 90 seconds the timer check below
        // expects.
        server.advanceTime(210);
        GroupActivity group = openGroup(id);
        assertEquals(server.order(id).trainer.get("nickName").getAsString(), text(group, R.id.tv_god_nickname));
        assertEquals("请保存二维码，用微信扫码添加大神好友，开始游戏", text(group, R.id.tv_group_desc));
        // 90 seconds to go by the server, less the real seconds the screen took to open.
        assertTrue(text(group, R.id.tv_timer).matches("01:(30|[12]\\d)"));
        // After 90 seconds of idle main-looper time the countdown has run out and the timer shows
        // its ready text.
        idleFor(90_000);
        assertEquals("准备发车", text(group, R.id.tv_timer));

        // The permission is granted before the click so that the save to external storage goes
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(group.findViewById(R.id.tv_save_qrcode));
        waitForToast("二维码保存成功");
        // Exactly one file is in the Wenji folder, so one save writes one picture.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Wenji").list().length);
    }

    @Test
    public void qqRegionJoinsTheGroupAndAResultMovesOn() throws Exception {
        String id = takenOrder(2, 1);
        GroupActivity group = openGroup(id);
        assertEquals("请点击加入QQ群，并邀请你的好友一起加入", text(group, R.id.tv_group_desc));
        click(group.findViewById(R.id.tv_btn_goto_qq_group));
        Intent qq = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals(server.order(id).trainer.get("qqGroupUrl").getAsString(), qq.getDataString());

        // Once a result is posted, opening the group screen again makes it forward to
        // OrderDetailActivity with process node 3 and finish itself.
        server.trainerPostsResult(id, 1, 1, 0);
        group = openGroup(id);
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("ORDER_ID"));
        assertEquals(3, next.getIntExtra("PRECESS_NODE", 0));
        assertTrue(group.isFinishing());
    }
}
