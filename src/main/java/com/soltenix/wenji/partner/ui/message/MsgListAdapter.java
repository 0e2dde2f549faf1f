/*
 * Binds each message to one item_msg row and picks the visible views from the message type. Type 1
 * shows the image, the content and the link row, and type 2 shows the image and the content. Type
 * 3 shows the content and the link row, and type 4 shows only the content. Any other type hides
 * all four views. The time text is always set from createTime.
 */
package com.soltenix.wenji.partner.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.view.recycler_view.ListBaseAdapter;
import com.soltenix.wenji.partner.view.recycler_view.SuperViewHolder;

class MsgListAdapter extends ListBaseAdapter<MsgListBean.DataBean.ListBean> {

    MsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // The position indexes the same data list that MessageListActivity reads on item click.
        MsgListBean.DataBean.ListBean listBean = getDataList().get(position);

        ((TextView) holder.getView(R.id.tv_msg_time))
                .setText(FormatUtils.Time.formatSecond2Date(listBean.createTime));

        ImageView iv_msg_pic = (ImageView) holder.getView(R.id.iv_msg_pic);
        TextView tv_msg_content = (TextView) holder.getView(R.id.tv_msg_content);
        View view_msg_divider = holder.getView(R.id.view_msg_divider);
        TextView tv_msg_link = (TextView) holder.getView(R.id.tv_msg_link);

        // Each branch sets the visibility of all four views because row holders are reused. A row
        // reused from another type would otherwise keep that type's views shown or hidden.
        switch (listBean.type) {
            case 1:
                iv_msg_pic.setVisibility(View.VISIBLE);
                tv_msg_content.setVisibility(View.VISIBLE);
                view_msg_divider.setVisibility(View.VISIBLE);
                tv_msg_link.setVisibility(View.VISIBLE);
                // The image URL is the IMAGE base joined directly to imgUrl, with no separator
                // added.
                Glide.with(mContext)
                        .load(PartnerConfig.OSS_RES_URL.IMAGE + listBean.imgUrl)
                        .dontAnimate()
                        .into(iv_msg_pic);
                tv_msg_content.setText(listBean.content);
                break;

            case 2:
                iv_msg_pic.setVisibility(View.VISIBLE);
                tv_msg_content.setVisibility(View.VISIBLE);
                view_msg_divider.setVisibility(View.GONE);
                tv_msg_link.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load(PartnerConfig.OSS_RES_URL.IMAGE + listBean.imgUrl)
                        .dontAnimate()
                        .into((ImageView) holder.getView(R.id.iv_msg_pic));
                tv_msg_content.setText(listBean.content);
                break;

            case 3:
                iv_msg_pic.setVisibility(View.GONE);
                tv_msg_content.setVisibility(View.VISIBLE);
                view_msg_divider.setVisibility(View.VISIBLE);
                tv_msg_link.setVisibility(View.VISIBLE);
                tv_msg_content.setText(listBean.content);
                break;

            case 4:
                iv_msg_pic.setVisibility(View.GONE);
                tv_msg_content.setVisibility(View.VISIBLE);
                view_msg_divider.setVisibility(View.GONE);
                tv_msg_link.setVisibility(View.GONE);
                tv_msg_content.setText(listBean.content);
                break;

            default:
                // For an unknown type only the time text stays visible, and no image is loaded.
                iv_msg_pic.setVisibility(View.GONE);
                tv_msg_content.setVisibility(View.GONE);
                view_msg_divider.setVisibility(View.GONE);
                tv_msg_link.setVisibility(View.GONE);
                break;
        }

    }

}
