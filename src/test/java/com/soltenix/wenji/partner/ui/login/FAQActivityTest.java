/*
 * Checks that the FAQ screen's list holds every entry of the FAQs string array, even entries as
 * questions and odd ones as answers, with each row holding only its own text view.
 */
package com.soltenix.wenji.partner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import org.junit.Test;

public class FAQActivityTest extends AppTestBase {

    @Test
    public void listsQuestionsAndAnswersInTurn() {
        FAQActivity faq = openFrom(FAQActivity.class, FAQActivity::startActivity);
        String[] faqs = faq.getResources().getStringArray(R.array.FAQs);
        ListView list = faq.findViewById(R.id.lv_faq);
        assertEquals(faqs.length, list.getAdapter().getCount());
        // Only laid-out children are walked, so at least four must be on screen for both row kinds
        // to be checked twice.
        assertTrue(list.getChildCount() >= 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Row 0 is a question, row 1 its answer, row 2 the next question; finding no view of
            // the other kind shows each row uses its own layout.
            int shown = i % 2 == 0 ? R.id.tv_q : R.id.tv_a;
            int other = i % 2 == 0 ? R.id.tv_a : R.id.tv_q;
            assertEquals(faqs[i], ((TextView) row.findViewById(shown)).getText().toString());
            assertNull(row.findViewById(other));
        }
    }
}
