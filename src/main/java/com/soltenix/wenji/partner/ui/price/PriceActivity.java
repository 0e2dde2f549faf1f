/*
 * Shows a read-only list of level names and prices, read directly from the shared static list
 * App.mAlLevelPrices, under a titled bar. The screen loads and fetches nothing itself, so the rows
 * show whatever that list holds when the adapter is asked. The only action is the title bar's back
 * button, which closes the screen.
 */
package com.soltenix.wenji.partner.ui.price;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.splash.LevelPricesBean;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;

/**
 * 价格表
 */
public class PriceActivity extends BaseActivity
{
    private ListView lv_price;

    private TextView tv_title_titlebar;
    private Button   bt_left_titlebar;

    /**
     * Launch helper that adds no extras, which is why loadIntentData has nothing to read.
     */
    public static void startActivity(Activity activity)
    {
        Intent intent = new Intent(activity, PriceActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void loadIntentData()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_price;
    }

    @Override
    public void initView()
    {

        lv_price = (ListView) findViewById(R.id.lv_price);
    }

    @Override
    public void configView()
    {
        // The anonymous adapter keeps no copy of the data. Its count, items and row views are read
        // from App.mAlLevelPrices on every call, so each position must stay below that list's
        // current size.
        lv_price.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return App.mAlLevelPrices.size();
            }

            @Override
            public Object getItem(int position)
            {
                return App.mAlLevelPrices.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // The row id is simply the position, since the data carries no separate key.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                LevelPricesBean.DataBean data = App.mAlLevelPrices.get(position);

                PriceHolder holder;

                // Row views are recycled. The layout is inflated and its two text views looked up
                // only when no view is passed in, then cached in a PriceHolder set as the tag; a
                // reused row gets its holder back from that tag instead.
                if (convertView == null)
                {
                    holder = new PriceHolder();
                    convertView = mInflater.inflate(R.layout.item_price, null);
                    holder.tvLevelName = (TextView) convertView.findViewById(R.id.tv_game_level);
                    holder.tvLevelPrice = (TextView) convertView.findViewById(R.id.tv_game_price);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (PriceHolder) convertView.getTag();
                }

                holder.tvLevelName.setText(data.name);
                // The price goes through FormatUtils.Money.formatCent2Yuan1, and the result is
                // substituted into the R.string.nYuan format string.
                holder.tvLevelPrice.setText(String.format(getString(R.string.nYuan), FormatUtils.Money.formatCent2Yuan1(data.price)));

                return convertView;
            }

            // Per-row cache of the two text views, so recycled rows skip the repeated findViewById
            // lookups.
            class PriceHolder
            {
                TextView tvLevelName;
                TextView tvLevelPrice;
            }
        });
    }

    @Override
    protected void initTitleBar()
    {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.PriceDetail));

        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * A single listener attached to the back button. It switches on the view id, so only
     * bt_left_titlebar does anything, which is to finish this screen; any other id is ignored.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener()
    {
        @Override
        protected void onNoDoubleClick(View v)
        {
            switch (v.getId())
            {
                case R.id.bt_left_titlebar:
                    PriceActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };
}
