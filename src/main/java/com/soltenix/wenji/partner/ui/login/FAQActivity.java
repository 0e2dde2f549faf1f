/*
 * Lists frequently asked questions from the FAQs string array, alternating a question row with an
 * answer row. configView wraps the array in a list and hands it to FaqAdapter. The adapter's two
 * delegates split the positions by parity, so each row gets exactly one of the two item layouts.
 * The title bar shows the FAQ title and a back button that finishes the activity.
 */
package com.soltenix.wenji.partner.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.zhy.adapter.abslistview.MultiItemTypeAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.abslistview.base.ItemViewDelegate;

import java.util.Arrays;
import java.util.List;

public class FAQActivity extends BaseActivity {

    private ListView lv_faq;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, FAQActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void loadIntentData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initView() {
        lv_faq = (ListView) findViewById(R.id.lv_faq);
    }

    @Override
    public void configView() {
        // The array must alternate its entries: a question at index 0, its answer at 1, the next
        // question at 2, and so on. An odd-length array ends with a question that has no answer
        // row.
        String[] arrFAQs = getResources().getStringArray(R.array.FAQs);
        List<String> alFaq = Arrays.asList(arrFAQs);
        lv_faq.setAdapter(new FaqAdapter(this, alFaq));
    }

    @Override
    protected void initTitleBar() {
        TextView tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.FAQ));
        Button bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Registers the question delegate and the answer delegate. For each position the adapter uses
     * the delegate whose isForViewType returns true.
     */
    private class FaqAdapter extends MultiItemTypeAdapter<String> {
        FaqAdapter(Context context, List<String> datas) {
            super(context, datas);
            addItemViewDelegate(new FaqQuestionItemDelegate());
            addItemViewDelegate(new FaqAnswerItemDelegate());
        }
    }

    private class FaqQuestionItemDelegate implements ItemViewDelegate<String> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_faq_question;
        }

        @Override
        public boolean isForViewType(String item, int position) {
            // Even positions (0, 2, 4...) are questions. The item text itself plays no part in the
            // choice.
            return position % 2 == 0;
        }

        @Override
        public void convert(ViewHolder holder, String content, int position) {
            holder.setText(R.id.tv_q, content);
        }
    }

    private class FaqAnswerItemDelegate implements ItemViewDelegate<String> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_faq_answer;
        }

        @Override
        public boolean isForViewType(String item, int position) {
            // Odd positions (1, 3, 5...) are answers, the exact complement of the question
            // delegate's test.
            return position % 2 == 1;
        }

        @Override
        public void convert(ViewHolder holder, String content, int position) {
            holder.setText(R.id.tv_a, content);
        }
    }
}
