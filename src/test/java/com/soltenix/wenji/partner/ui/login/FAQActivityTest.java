package com.soltenix.wenji.partner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FAQActivityTest extends AppTestBase {

    @Test
    public void listsQuestionsAndAnswersInTurn() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FAQActivity.startActivity(from);
        FAQActivity faq = open(FAQActivity.class, shadowOf(from).getNextStartedActivity());
        String[] faqs = faq.getResources().getStringArray(R.array.FAQs);
        ListView list = faq.findViewById(R.id.lv_faq);
        assertEquals(faqs.length, list.getAdapter().getCount());
        assertTrue(list.getChildCount() >= 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int shown = i % 2 == 0 ? R.id.tv_q : R.id.tv_a;
            int other = i % 2 == 0 ? R.id.tv_a : R.id.tv_q;
            assertEquals(faqs[i], ((TextView) row.findViewById(shown)).getText().toString());
            assertNull(row.findViewById(other));
        }
    }
}
