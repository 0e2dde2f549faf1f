/*
 * Checks the order detail screen across an order's process nodes: which panels and buttons it
 * shows, its money lines, and the actions for copying, confirming, appealing, sharing and viewing
 * evidence. Orders are built on the backend server through paidOrder, trainerAccepts,
 * trainerPostsResult, judgeAppeal and orderApi calls, then opened with openDetail and the node
 * number. shown turns the visible state into a single string, so each node's expected screen fits
 * on one line of the table. The tests reach nodes 1 (paid), 2 (taken), 3 (result posted), 4
 * (confirmed), 5 (appealing), 6 (appeal judged), 7 (cancelled) and 8 (unanswered).
 */
package com.soltenix.wenji.partner.ui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.ImageBrowserActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderDetailActivityTest extends AppTestBase {

    /** An order of 2 games at 黄金 (10 yuan each), paid as the app pays it. */
    private static String paidOrder(String couponId) throws Exception {
        return paidOrder(3, 1, 2, 0, couponId);
    }

    /** A paid order with one victory and one defeat posted. */
    private static String resultOrder() throws Exception {
        String id = paidOrder(null);
        server.trainerAccepts(id);
        // The posted result is one victory, one defeat and no void game.
        server.trainerPostsResult(id, 1, 1, 0);
        return id;
    }

    /** The detail screen as the order list opens it, with the detail in. */
    private static OrderDetailActivity openDetail(String orderId, int node) {
        Activity from = open(Activity.class);
        // Clearing earlier intents makes the next started activity the one this call starts.
        shadowOf(from).clearNextStartedActivities();
        OrderDetailActivity.startActivity(from, orderId, node);
        OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(from).getNextStartedActivity());
        // The detail comes from the server, and a non-empty level text shows it has been filled
        // in.
        waitUntil(() -> text(detail, R.id.tv_game_level).length() > 0);
        return detail;
    }

    /** The panels shown, the confirm button ("(off)" if disabled), the appeal button. */
    private static String shown(Activity detail) {
        // ids and names must stay in the same order, because names are picked by index.
        int[] ids = {R.id.ll_god, R.id.ll_order_result, R.id.ll_refund, R.id.ll_evidence, R.id.iv_stamp_appeal, R.id.ib_publish_welfare};
        String[] names = {"trainer", "result", "refund", "picture", "stamp", "welfare"};
        StringBuilder out = new StringBuilder("info");
        for (int i = 0; i < ids.length; i++) {
            out.append(detail.findViewById(ids[i]).isShown() ? " " + names[i] : "");
        }
        View confirm = detail.findViewById(R.id.tv_confirm);
        // The confirm label is added with "(off)" when the button is disabled, e.g. node 4 gives
        // "已认同结果(off)".
        out.append(confirm.isShown() ? " " + text(detail, R.id.tv_confirm) + (confirm.isEnabled() ? "" : "(off)") : "");
        // trim drops the trailing space when the title bar text is empty, so node 1 gives just
        // "info".
        return (out + " " + text(detail, R.id.bt_right_titlebar)).trim();
    }

    @Test
    public void confirmFinishesAndSharesTheWelfare() throws Exception {
        login();
        String id = resultOrder();
        // Collects the WeChat requests that the share sends.
        List<BaseReq> sent = recordWeChat(false);
        OrderDetailActivity detail = openDetail(id, 3);
        assertEquals("胜利1局 失败1局 无效0局", text(detail, R.id.tv_victory_count, R.id.tv_lose_count, R.id.tv_nothing_count));
        assertEquals("应退款：¥10.0 认同结果后可获得优惠券", text(detail, R.id.tv_refund_money, R.id.tv_has_quiz));
        click(detail.findViewById(R.id.tv_order_id));
        assertEquals(id, clipboard(detail));
        waitForToast("已复制订单号");

        click(detail.findViewById(R.id.tv_confirm));
        waitForToast("认同结果成功");
        // Confirming moves the order to node 4, and the button then reads "已认同结果".
        assertEquals(4, server.order(id).processNode);
        waitUntil(() -> "已认同结果".equals(text(detail, R.id.tv_confirm)));
        // The welfare offer (event dialog 3) opens by itself this once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Tapping the dialog's image brings up the share choices, and "微信好友" sends the coupon page
        // to a WeChat chat.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_bg));
        click(dialogViewWithText("微信好友"));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("送你一张上分优惠券", req.message.title);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The link carries a numeric t parameter, the order id and fromPage=app.
        assertTrue(url, url.matches("http://api\\.service\\.example/app/wxapp/getCoupon\\.html\\?t=\\d+&orderId=" + id + "&fromPage=app"));
        assertEquals(3, App.mCurtShareType);
    }

    @Test
    public void appealThenSettledAppealShowsPicture() throws Exception {
        login();
        String id = resultOrder();
        OrderDetailActivity detail = openDetail(id, 3);
        // At node 3 the right title bar is the appeal button, shown as "申诉退款" in the table below.
        click(detail.findViewById(R.id.bt_right_titlebar));
        waitForToast("已开始申诉");
        // Appealing moves the order to node 5 and shows the appeal stamp.
        assertEquals(5, server.order(id).processNode);
        waitUntil(() -> detail.findViewById(R.id.iv_stamp_appeal).isShown());
        // While the appeal runs, tapping this line copies the helpdesk WeChat id.
        click(detail.findViewById(R.id.tv_has_quiz));
        assertEquals("helpdesk_wx01", clipboard(detail));
        waitForToast("已复制客服微信号");

        // The judgment (0 won, 2 lost, 0 void) moves the order to node 6 with the named evidence
        // image.
        server.judgeAppeal(id, 0, 2, 0, "evidence_7.png");
        OrderDetailActivity settled = openDetail(id, 6);
        click(settled.findViewById(R.id.iv_pic_evidence));
        Intent browser = shadowOf(settled).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The image URL is the image host path followed by the file name given to judgeAppeal.
        assertEquals("http://img.service.example/wxapp/evidence_7.png", browser.getStringArrayExtra("URLS")[0]);
        click(settled.findViewById(R.id.tv_confirm));
        waitForToast("认同结果成功");
        // Confirming from node 6 also puts the order on node 4.
        assertEquals(4, server.order(id).processNode);
    }

    @Test
    public void eachOrderStateShowsItsPanelsAndMoney() throws Exception {
        String userId = login();
        String unanswered = paidOrder(null);
        // The clock moves on only after the first order, which the table expects at node 8; every
        // later order is created after this step.
        server.advanceTime(120);
        // Uses the user's 500-cent coupon, passed as a string id.
        String paid = paidOrder(String.valueOf(server.couponsOf(userId).stream().filter(c -> c.value == 500).findFirst().get().id));
        String taken = paidOrder(null);
        server.trainerAccepts(taken);
        String posted = resultOrder();
        String confirmed = resultOrder();
        // orderApi calls the order endpoints directly: finish leads to node 4, appeal to node 5
        // and cancel to node 7.
        orderApi("finish?orderId=" + confirmed);
        String appealed = resultOrder();
        orderApi("appeal?orderId=" + appealed);
        String judged = resultOrder();
        orderApi("appeal?orderId=" + judged);
        server.judgeAppeal(judged, 0, 2, 0, "evidence_1.png");
        String cancelled = paidOrder(null);
        orderApi("cancel?orderId=" + cancelled);

        String[][] cases = {
                {paid, "1: info"},
                {taken, "2: info trainer"},
                {posted, "3: info trainer result refund 认同结果 申诉退款"},
                {confirmed, "4: info trainer result welfare 已认同结果(off)"},
                {appealed, "5: info trainer result refund stamp 认同申诉结果(off)"},
                {judged, "6: info trainer result picture 认同申诉结果"},
                {cancelled, "7: info"},
                {unanswered, "8: info"},
        };
        for (String[] c : cases) {
            int node = server.order(c[0]).processNode;
            // The node is read from the server and passed to the screen, and the "node: " prefix
            // shows which case failed.
            assertEquals(c[1], node + ": " + shown(openDetail(c[0], node)));
        }
        // Money in yuan with one decimal.
        assertEquals("订单总额：¥20.0 -¥5.0 实付：¥15.0", text(openDetail(paid, 1), R.id.tv_total_money, R.id.tv_coupon_money, R.id.tv_actual_money));
    }
}
