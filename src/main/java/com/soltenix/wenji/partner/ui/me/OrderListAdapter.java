/*
 * Binds each order row according to its processNode. A switch picks the status label and decides
 * whether the avatar, the trainer nickname, the amount and the game count show normally or in the
 * gray cancelled style. Region, level, person count and creation time are then filled for every
 * row. Colors and the game-count format string are resolved once in the constructor and reused on
 * every bind. Rows come from the data list held by ListBaseAdapter, and each config helper writes
 * only the views of the holder it is given.
 */
package com.soltenix.wenji.partner.ui.me;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.view.recycler_view.ListBaseAdapter;
import com.soltenix.wenji.partner.view.recycler_view.SuperViewHolder;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

class OrderListAdapter extends ListBaseAdapter<OrderListBean.DataBean.ListBean> {
    /**
     * The colors are resolved once from resources, so binding a row does not look them up again.
     */
    private final int mColorTextNormal;
    private final int mColorTextGray;
    private final int mColorTextAccent;
    private final int mColorTextLightBlue;
    /**
     * Format string from resources that configOrderData fills with gameNumber.
     */
    private final String mFormatterGameCount;

    OrderListAdapter(Context context) {
        super(context);
        mColorTextNormal = ContextCompat.getColor(context, R.color.colorTextNormal);
        mColorTextGray = ContextCompat.getColor(context, R.color.colorTextGray);
        mColorTextAccent = ContextCompat.getColor(context, R.color.colorAccent);
        mColorTextLightBlue = ContextCompat.getColor(context, R.color.colorTextLightBlue);
        mFormatterGameCount = context.getString(R.string.GameCount_N);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        OrderListBean.DataBean.ListBean listBean = getDataList().get(position);
        // processNode 1 and 2 mean in progress, 3 awaiting acceptance, 4 completed, 5 and 6 under
        // appeal, and 7 and 8 cancelled. Any other value matches no case, so the avatar, nickname,
        // amount and status keep whatever the recycled row showed last.
        switch (listBean.processNode) {
            case 1: {
                // 进行中
                configGodAvatar(holder, listBean, true);
                configGodNickname(holder, listBean, true);
                configOrderData(holder, listBean, true);
                configOrderStatus(holder, "进行中", true);
                break;
            }
            case 2: {
                // 进行中
                configGodAvatar(holder, listBean, true);
                configGodNickname(holder, listBean, true);
                configOrderData(holder, listBean, true);
                configOrderStatus(holder, "进行中", true);
                break;
            }
            case 3: {
                // 待认同
                configGodAvatar(holder, listBean, true);
                configGodNickname(holder, listBean, true);
                configOrderData(holder, listBean, true);
                // Only this status passes false, which makes the label light blue; every other
                // case gets gray.
                configOrderStatus(holder, "待认同", false);
                break;
            }
            case 4: {
                // 已完成
                configGodAvatar(holder, listBean, true);
                configGodNickname(holder, listBean, true);
                configOrderData(holder, listBean, true);
                configOrderStatus(holder, "已完成", true);
                break;
            }
            case 5:
            case 6: {
                // 申诉中
                configGodAvatar(holder, listBean, true);
                configGodNickname(holder, listBean, true);
                configOrderData(holder, listBean, true);
                configOrderStatus(holder, "申诉中", true);
                break;
            }
            case 7:
            case 8: {
                // 已取消
                configGodAvatar(holder, listBean, false);
                configGodNickname(holder, listBean, false);
                configOrderData(holder, listBean, false);
                configOrderStatus(holder, "已取消", true);
                break;
            }
        }
        // These two run for every row, whatever its processNode.
        configOrderDetail(holder, listBean);
        configOrderTime(holder, listBean);
    }

    private void configGodAvatar(SuperViewHolder holder, OrderListBean.DataBean.ListBean listBean, boolean show) {
        if (show) {
            // Crops the trainer's avatar to a circle and shows the gray avatar both while it loads
            // and on error; listBean.trainer must not be null on this path.
            Glide.with(mContext)
                    .load(listBean.trainer.avatarUrl)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                    .placeholder(R.mipmap.pic_avatar_gray)
                    .error(R.mipmap.pic_avatar_gray)
                    .into((ImageView) holder.getView(R.id.iv_god_avatar));
        } else {
            // Loads the gray avatar itself with the same circle crop, so a recycled row never
            // keeps the previous trainer's picture.
            Glide.with(mContext)
                    .load(R.mipmap.pic_avatar_gray)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                    .placeholder(R.mipmap.pic_avatar_gray)
                    .error(R.mipmap.pic_avatar_gray)
                    .into((ImageView) holder.getView(R.id.iv_god_avatar));
        }
    }

    private void configGodNickname(SuperViewHolder holder, OrderListBean.DataBean.ListBean listBean, boolean show) {
        // The cancelled branch also sets the color back, because a recycled view may still hold
        // the gray or the normal color from another row.
        if (show) {
            ((TextView) holder.getView(R.id.tv_god_nickname)).setText(listBean.trainer.nickName);
            ((TextView) holder.getView(R.id.tv_god_nickname)).setTextColor(mColorTextNormal);
        } else {
            ((TextView) holder.getView(R.id.tv_god_nickname)).setText("订单已取消");
            ((TextView) holder.getView(R.id.tv_god_nickname)).setTextColor(mColorTextGray);
        }
    }

    private void configOrderDetail(SuperViewHolder holder, OrderListBean.DataBean.ListBean listBean) {
        // Only the values 1 and 2 set a region; any other value leaves whatever text this view
        // showed for its last row.
        if (listBean.gameRegion == 1) {
            ((TextView) holder.getView(R.id.tv_game_region)).setText(R.string.WechatRegion);
        } else if (listBean.gameRegion == 2) {
            ((TextView) holder.getView(R.id.tv_game_region)).setText(R.string.QQRegion);
        }
        ((TextView) holder.getView(R.id.tv_game_level)).setText(listBean.levelName);
        ((TextView) holder.getView(R.id.tv_game_person)).setText(String.format(mContext.getString(R.string.GamePerson_N), listBean.gamePersons));
    }

    private void configOrderTime(SuperViewHolder holder, OrderListBean.DataBean.ListBean listBean) {
        ((TextView) holder.getView(R.id.tv_order_create_time)).setText(FormatUtils.Time.formatSecond2Date(listBean.createTime));
    }

    /**
     * Text is set for every status and only the color depends on normalStyle; gameNumber 3, for
     * example, is written into the mFormatterGameCount format string.
     */
    private void configOrderData(SuperViewHolder holder, OrderListBean.DataBean.ListBean listBean, boolean normalStyle) {
        ((TextView) holder.getView(R.id.tv_money)).setText(FormatUtils.Money.formatCent2Yuan1(listBean.amount));
        ((TextView) holder.getView(R.id.tv_game_count)).setText(String.format(mFormatterGameCount, listBean.gameNumber));
        if (normalStyle) {
            // 强调色 ok
            ((TextView) holder.getView(R.id.tv_money)).setTextColor(mColorTextAccent);
            ((TextView) holder.getView(R.id.tv_yuan)).setTextColor(mColorTextAccent);
            ((TextView) holder.getView(R.id.tv_game_count)).setTextColor(mColorTextAccent);
        } else {
            // 灰色 cancel
            ((TextView) holder.getView(R.id.tv_money)).setTextColor(mColorTextGray);
            ((TextView) holder.getView(R.id.tv_yuan)).setTextColor(mColorTextGray);
            ((TextView) holder.getView(R.id.tv_game_count)).setTextColor(mColorTextGray);
        }
    }

    private void configOrderStatus(SuperViewHolder holder, String strStatus, boolean normalStyle) {
        ((TextView) holder.getView(R.id.tv_order_status)).setText(strStatus);
        // Here true means gray, which is the common case, and false gives light blue.
        if (normalStyle) {
            // 灰色
            ((TextView) holder.getView(R.id.tv_order_status)).setTextColor(mColorTextGray);
        } else {
            // 浅蓝色
            ((TextView) holder.getView(R.id.tv_order_status)).setTextColor(mColorTextLightBlue);
        }
    }

}
