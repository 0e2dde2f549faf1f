/*
 * Binds each coupon bean from the adapter's data list to an item_coupon row, filling amount,
 * title, remark and expiry text. Used and expired coupons get disabled text views and a stamp
 * image. CouponActivity fills the list page by page and reads the same list when an item is
 * clicked.
 */
package com.soltenix.wenji.partner.ui.order;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.view.recycler_view.ListBaseAdapter;
import com.soltenix.wenji.partner.view.recycler_view.SuperViewHolder;

/*
 * 优惠券列表Adapter
 *
 */
class CouponListAdapter extends ListBaseAdapter<CouponListBean.DataBean.ListBean> {

    public CouponListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_coupon;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        CouponListBean.DataBean.ListBean listBean = getDataList().get(position);
        // Used is checked before expired, so a coupon that is both shows the used stamp.
        if (listBean.isUsed == 1) {
            holder.getView(R.id.tv_rmb_symbol).setEnabled(false);
            holder.getView(R.id.tv_coupon_money).setEnabled(false);
            holder.getView(R.id.tv_coupon_title).setEnabled(false);
            ((ImageView) holder.getView(R.id.iv_stamp_invalid)).setImageResource(R.mipmap.ic_stamp_used);
        } else if (listBean.isExpire == 1) {
            holder.getView(R.id.tv_rmb_symbol).setEnabled(false);
            holder.getView(R.id.tv_coupon_money).setEnabled(false);
            holder.getView(R.id.tv_coupon_title).setEnabled(false);
            ((ImageView) holder.getView(R.id.iv_stamp_invalid)).setImageResource(R.mipmap.ic_stamp_expire);
        } else {
            // Every branch sets all three enabled states and the stamp, because recycled holders
            // keep the previous item's state; resource 0 removes the stamp image.
            holder.getView(R.id.tv_rmb_symbol).setEnabled(true);
            holder.getView(R.id.tv_coupon_money).setEnabled(true);
            holder.getView(R.id.tv_coupon_title).setEnabled(true);
            ((ImageView) holder.getView(R.id.iv_stamp_invalid)).setImageResource(0);
        }

        ((TextView) holder.getView(R.id.tv_coupon_money)).setText(FormatUtils.Money.formatCent2YuanPriority0(listBean.value));
        ((TextView) holder.getView(R.id.tv_coupon_title)).setText(listBean.name);
        ((TextView) holder.getView(R.id.tv_coupon_desc)).setText(listBean.remark);
        // Without an expiry time the text is blanked, so a reused row does not keep another
        // coupon's date.
        if (listBean.expireTime != null) {
            ((TextView) holder.getView(R.id.tv_coupon_validaty)).setText(String.format(mContext.getString(R.string.ValidatyTo), FormatUtils.Time.formatSecond2Date(listBean.expireTime)));
        } else {
            ((TextView) holder.getView(R.id.tv_coupon_validaty)).setText("");
        }
    }

}
