/*
 * Checks the result screen for an order with a posted result: the counts and refund, copying the
 * order id and the helpdesk WeChat id, appealing until the appeal is judged, and confirming.
 * resultOrder logs in again on every call, so the order confirmed at the end is separate from the
 * appealed one. openResult starts the screen from a plain activity with the given node and waits
 * until the level text is filled.
 */
package com.soltenix.wenji.partner.ui.result;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.ImageBrowserActivity;

import org.junit.Test;

public class ResultActivityTest extends AppTestBase {

    /** A new user's order of 2 games at 黄金, paid as the app pays it; 1 won, 1 lost. */
    private static String resultOrder() throws Exception {
        login();
        String id = paidOrder(3, 1, 2, 0, null);
        server.trainerAccepts(id);
        server.trainerPostsResult(id, 1, 1, 0);
        return id;
    }

    private static ResultActivity openResult(String orderId, int node) {
        Activity from = open(Activity.class);
        // Clearing earlier intents makes the next started one the ResultActivity intent.
        shadowOf(from).clearNextStartedActivities();
        ResultActivity.startActivity(from, orderId, node);
        ResultActivity result = open(ResultActivity.class, shadowOf(from).getNextStartedActivity());
        waitUntil(() -> text(result, R.id.tv_order_level).length() > 0);
        return result;
    }

    @Test
    public void showsThePostedResultThenAppealsOrConfirms() throws Exception {
        String id = resultOrder();
        ResultActivity result = openResult(id, 3);
        assertEquals("比赛结果 1局 1局 0局", text(result, R.id.tv_result_title, R.id.tv_victory_count, R.id.tv_lose_count, R.id.tv_nothing_count));
        assertEquals("10.0", text(result, R.id.tv_return_money));
        click(result.findViewById(R.id.tv_wenji_server_wechat));
        assertEquals("helpdesk_wx01", clipboard(result));
        waitForToast("已复制客服微信号");
        click(result.findViewById(R.id.tv_order_id));
        assertEquals(id, clipboard(result));
        waitForToast("已复制订单号");

        // Appeal; the same button then copies the WeChat id.
        click(viewWithText(result.findViewById(R.id.tv_desc), "申诉退款"));
        waitForToast("已开始申诉");
        // Appealing moves the order to node 5 and shows the appealing area.
        assertEquals(5, server.order(id).processNode);
        waitUntil(() -> result.findViewById(R.id.tv_area_appealing).isShown());
        // The same tv_desc area now offers "联系客服", which copies the WeChat id.
        click(viewWithText(result.findViewById(R.id.tv_desc), "联系客服"));
        waitForToast("已复制客服微信号");
        server.judgeAppeal(id, 0, 2, 0, "evidence_3.png");
        ResultActivity settled = openResult(id, 6);
        // After judging, the title becomes "申诉结果" and the counts come from the judgment: 0 won, 2
        // lost.
        assertEquals("申诉结果 0局 2局 0局", text(settled, R.id.tv_result_title, R.id.tv_victory_count, R.id.tv_lose_count, R.id.tv_nothing_count));
        click(settled.findViewById(R.id.iv_pic_evidence));
        Intent browser = shadowOf(settled).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://img.service.example/wxapp/evidence_3.png", browser.getStringArrayExtra("URLS")[0]);

        // Confirm: a done order is not shown here.
        String other = resultOrder();
        ResultActivity confirming = openResult(other, 3);
        click(confirming.findViewById(R.id.tv_confirm));
        waitForToast("认同结果成功");
        // Confirming moves the order to node 4 and finishes the screen.
        assertEquals(4, server.order(other).processNode);
        waitUntil(confirming::isFinishing);
    }
}
