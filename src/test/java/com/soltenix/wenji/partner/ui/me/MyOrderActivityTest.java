/*
 * Checks the order list against the server: pages of twenty, newest first, and a row that starts
 * the order detail with its id and node. It also checks that a failed page is asked for again on
 * the next scroll, that the footer shows the no-more text once the last page is in, and that the
 * empty view reloads on tap. rows keeps only laid-out children that have an order status view,
 * which leaves the footer out. scrollToEnd jumps to the last adapter position and idles so the
 * list can ask for the next page.
 */
package com.soltenix.wenji.partner.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.result.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MyOrderActivityTest extends AppTestBase {

    /** An order of one game at 钻石 (19.9 yuan), paid as the app pays it. */
    private static String paidOrder() throws Exception {
        return paidOrder(5, 1, 1, 0, null);
    }

    /** The order list as the user page opens it. */
    private static MyOrderActivity openList() {
        Activity from = open(Activity.class);
        shadowOf(from).clearNextStartedActivities();
        MyOrderActivity.startActivity(from);
        MyOrderActivity list = open(MyOrderActivity.class, shadowOf(from).getNextStartedActivity());
        // Waits for either rows or the empty view, since a user with no orders never gets rows.
        waitUntil(() -> rows(list).size() > 0 || list.findViewById(R.id.view_common_empty).isShown());
        return list;
    }

    private static RecyclerView recycler(Activity list) {
        return (RecyclerView) list.findViewById(R.id.lrv_order_list);
    }

    /** The order rows laid out, top first (the footer left out). */
    private static List<View> rows(Activity list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler(list).getChildCount(); i++) {
            View row = recycler(list).getChildAt(i);
            if (row.findViewById(R.id.tv_order_status) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void scrollToEnd(Activity list) {
        RecyclerView rv = recycler(list);
        // The last adapter position is the footer; bringing it into view is what asks for the next
        // page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idleFor(100);
    }

    @Test
    public void pagesOfTwentyThenNoMoreAndRowOpensDetail() throws Exception {
        login();
        String newest = null;
        for (int i = 0; i < 21; i++) {
            newest = paidOrder();
        }
        MyOrderActivity list = openList();
        assertEquals(21, recycler(list).getAdapter().getItemCount());   // 20 rows and the footer
        // Dates are cut from the row texts so the check holds whenever it runs; the first row is
        // the order placed last.
        assertEquals("[微信区, 钻石, 1人, 19.9, 元, 1局, 进行中]", texts(rows(list).get(0)).toString().replaceAll(", \\d{4}-[^,]*", ""));
        click(rows(list).get(0));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra("ORDER_ID"));
        // PRECESS_NODE is 1 for this paid order that is still in progress.
        assertEquals(1, detail.getIntExtra("PRECESS_NODE", 0));

        // A page that fails to load is asked for again on the next scroll.
        withBackendDown(() -> {
            scrollToEnd(list);
            waitForToast("网络请求失败(0x1401)");
        });
        scrollToEnd(list);
        waitUntil(() -> recycler(list).getAdapter().getItemCount() == 22);
        // Only one request for page 2 reached the server once it was back, bringing the list to 21
        // orders plus the footer.
        assertEquals(1, server.requestCount("/help/training/order/list/20/2"));
        scrollToEnd(list);
        // The stand-in's footer takes room once it has text.
        scrollToEnd(list);
        waitUntil(() -> texts(recycler(list)).contains("没有更多了"));
        // Page 2 came back with one order, fewer than 20, so page 3 is never asked for.
        assertEquals(0, server.requestCount("/help/training/order/list/20/3"));
    }

    @Test
    public void emptyViewReloadsWhenTapped() throws Exception {
        login();
        MyOrderActivity list = openList();
        // The order is placed after the list already shows empty, so only the tap on the empty
        // view can bring it in.
        paidOrder();
        click(viewWithText(list.findViewById(R.id.view_common_empty), "暂无数据，点击刷新"));
        waitUntil(() -> rows(list).size() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.view_common_empty).getVisibility());
    }
}
