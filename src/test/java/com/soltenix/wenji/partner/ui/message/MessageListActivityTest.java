/*
 * Checks the message list against the server: four message types shown newest first with the right
 * lines and pictures, and link rows starting the detail with the user's id and nickname added to
 * the link. It also checks that a plain row starts nothing, and that paging goes in twenties, asks
 * for a failed page again, and ends with the footer's no-more text. openList notes how often page
 * 1 was asked for before opening, so it waits for a fresh load rather than an earlier one. row
 * scrolls a position into view before reading it, since the recycler holds only laid-out rows.
 */
package com.soltenix.wenji.partner.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageListActivityTest extends AppTestBase {

    private static final String PAGE_1 = "/help/training/message/list/20/1";
    private static final String PAGE_2 = "/help/training/message/list/20/2";

    private MessageListActivity openList() {
        // A built and set-up plain activity acts as the caller whose started intent is then
        // opened.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageListActivity.startActivity(from);
        int pages = server.requestCount(PAGE_1);
        MessageListActivity list = open(MessageListActivity.class, shadowOf(from).getNextStartedActivity());
        // More than one child is needed because the footer alone counts as one.
        waitUntil(() -> server.requestCount(PAGE_1) > pages && rows(list).getChildCount() > 1);
        return list;
    }

    private static RecyclerView rows(MessageListActivity list) {
        return list.findViewById(R.id.lrv_msg_list);
    }

    /** The row at the position, scrolled into view. */
    private static View row(MessageListActivity list, int position) {
        rows(list).scrollToPosition(position);
        idleFor(100);
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row's texts after its time line. */
    private static List<String> rowTexts(MessageListActivity list, int position) {
        List<String> texts = texts(row(list, position));
        // Drops the first text, the time line, so the checks do not depend on when messages were
        // sent.
        return texts.subList(1, texts.size());
    }

    @Test
    public void rowsShowTheirTypeAndLinkRowsOpenTheDetailForTheUser() throws Exception {
        String userId = login();
        String link = "http://api.service.example/app/wxapp/activity.html";
        // Sent in type order, so types 1 to 4 come back at positions 3 to 0; the last argument
        // comes back as the detail's SKIP_HOME.
        server.sendMessage(userId, 1, "周末活动", "活动简介", "msg_1.png", link, 1);
        server.sendMessage(userId, 2, "新皮肤上线", "", "msg_2.png", "", 0);
        server.sendMessage(userId, 3, "领券啦", "券的简介", "", link + "?from=msg", 0);
        server.sendMessage(userId, 4, "大神已接单", "", "", "", 0);
        MessageListActivity list = openList();

        // Newest first; only the link types show the "查看详情" line, only the picture types a picture.
        assertEquals(Arrays.asList("大神已接单"), rowTexts(list, 0));
        assertEquals(Arrays.asList("领券啦", "查看详情"), rowTexts(list, 1));
        assertEquals(Arrays.asList("新皮肤上线"), rowTexts(list, 2));
        assertEquals(Arrays.asList("周末活动", "查看详情"), rowTexts(list, 3));
        // Row 2, type 2 with a picture, shows iv_msg_pic, while row 1, type 3 without one, hides
        // it.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_msg_pic).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_msg_pic).getVisibility());

        // peek leaves the queue alone, so getting the same intent after the tap shows the plain
        // row started nothing.
        Intent before = shadowOf(list).peekNextStartedActivity();
        click(row(list, 0));
        assertSame(before, shadowOf(list).peekNextStartedActivity());

        // The nickname is URL-encoded as UTF-8 before it is added to the link.
        String user = "userID=" + userId + "&nickname=" + URLEncoder.encode(server.user(userId).nickname, "UTF-8");
        click(row(list, 1));
        Intent detail = nextStarted(list);
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A link that already has a query gets the user fields after &, and one without a query
        // gets them after ?.
        assertEquals(link + "?from=msg&" + user, detail.getStringExtra("LINK_URL"));
        assertEquals("领券啦", detail.getStringExtra("MSG_CONTENT"));
        assertEquals("券的简介", detail.getStringExtra("MSG_INTRO"));
        assertEquals(0, detail.getIntExtra("SKIP_HOME", -1));

        click(row(list, 3));
        detail = nextStarted(list);
        assertEquals(link + "?" + user, detail.getStringExtra("LINK_URL"));
        assertEquals(1, detail.getIntExtra("SKIP_HOME", -1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenNoMore() {
        String userId = login();
        // 25 messages: page 1 holds 20 and page 2 the other 5.
        for (int i = 1; i <= 25; i++) {
            server.sendMessage(userId, 4, "消息" + i, "", "", "", 0);
        }
        // The page-2 count is taken before opening, so later checks are relative to it.
        int pages = server.requestCount(PAGE_2);
        MessageListActivity list = openList();
        RecyclerView rows = rows(list);
        assertEquals(20 + 1, rows.getAdapter().getItemCount());

        // A page that fails to load is asked for again on the next scroll.
        withBackendDown(() -> {
            scrollToEnd(rows);
            waitForToast("网络请求失败(0x1601)");
        });
        scrollToEnd(rows);
        waitUntil(() -> rows.getAdapter().getItemCount() == 25 + 1);
        // Only one page-2 request reached the server once it was back up.
        assertEquals(pages + 1, server.requestCount(PAGE_2));

        scrollToEnd(rows);
        // Further scrolls past the short last page ask for nothing more: page 2 stays at one
        // request and page 3 is never asked for.
        scrollToEnd(rows);
        assertTrue(texts(rows).containsAll(Arrays.asList("消息1", "没有更多了")));
        assertEquals(pages + 1, server.requestCount(PAGE_2));
        assertEquals(0, server.requestCount("/help/training/message/list/20/3"));
    }

    /** The user scrolls to the footer below the last row. */
    private static void scrollToEnd(RecyclerView rows) {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idleFor(100);
    }
}
