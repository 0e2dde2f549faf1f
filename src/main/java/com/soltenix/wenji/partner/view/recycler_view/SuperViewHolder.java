/*
 * Holds one RecyclerView row and caches each child view it finds by id, so adapter code can fill
 * rows through short helpers without repeating findViewById. The text helpers find their target
 * through getView and treat it as a TextView, so the ids passed to them must name TextViews in the
 * row's layout.
 */
package com.soltenix.wenji.partner.view.recycler_view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class SuperViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the child found under itemView; getView fills it lazily.
     */
    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * The cast is unchecked: T comes from the caller's assignment, so a wrong type surfaces as a
     * ClassCastException where the result is used. A null lookup is stored too, but because get
     * then returns null, the id is searched again on the next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        return (T) view;
    }

    public void fillData2Avatar(Context context, int avatayResId) {

    }

    public void fillData2Avatar(Context context, int avatayResId, String resource) {

    }

    public void fillData2Nickname(int nicknameResId, String nickname) {
        ((TextView) getView(nicknameResId)).setText(nickname);
    }

    public void fillData2Nickname(int nicknameResId) {

    }

    public void fillData2Money(int moneyResId, long price) {
    }

    /**
     * The type is wrapped in hash marks ahead of the text: type "news" and text "hi" give "#news#
     * hi", and the two-argument overload below writes only "#news# ".
     */
    public void fillData2Content(int contentResId, String type, String text) {

        ((TextView) getView(contentResId)).setText("#" + type + "# " + text);
    }

    public void fillData2Content(int contentResId, String type) {

        ((TextView) getView(contentResId)).setText("#" + type + "# ");
    }

    public void fillData2SolvedStatus(int textResId, long judgedTime, long solvedTime) {

    }

    /**
     * Appends a double-quote character, so "15" is shown as 15".
     */
    public void fillData2Duration(int durationResId, String duration) {
        ((TextView) getView(durationResId)).setText(duration + "\"");
    }

    public void filllData2UnsolveStatus(int statusResId, long timeStamp) {

    }

    public void fillData2TextView(int textResId, String text) {
        ((TextView) getView(textResId)).setText(text);
    }

    /**
     * color is passed straight to setTextColor, so it must be a resolved color value, not a
     * resource id.
     */
    public void setTextColor(@IdRes int textResId, int color) {
        ((TextView) getView(textResId)).setTextColor(color);
    }

    public void fillData2Intro(int sloveNumberResId, int sloveNumber, String introduction) {
        // The count text is written only when the introduction is empty; otherwise the view is
        // left untouched. For sloveNumber 3 the text starts with "3", followed by the fixed
        // suffix.
        if (TextUtils.isEmpty(introduction))
            ((TextView) getView(sloveNumberResId)).setText(sloveNumber + "个被采纳回答");
    }

    public void fillData2ResponseTime(int durationResId, long timeStamp) {

    }

    public void fillData2Title(int titleResId, String title) {
        ((TextView) getView(titleResId)).setText(title);
    }

    public void fillData2Time(int timeResId, long time) {

    }

    public void fillData2MessageContent(int messageContentResId, String content) {
        ((TextView) getView(messageContentResId)).setText(content);
    }

    public void fillStatus(int statusResId, String responseTime) {
        ((TextView) getView(statusResId)).setText(responseTime);
    }

    public void fillText(int textResId, String text) {
        ((TextView) getView(textResId)).setText(text);
    }

    public void fillTextWithColor(int textResId, String text, int color) {
        TextView tv = getView(textResId);
        // Unlike the other helpers, this one silently skips when the id finds no view.
        if (tv != null) {
            tv.setText(text);
            tv.setTextColor(color);
        }
    }

    /**
     * GONE removes the view from layout, so a hidden view takes no space.
     */
    public void setViewVisibility(int textResId, boolean isShow) {
        if (isShow) {
            getView(textResId).setVisibility(View.VISIBLE);
        } else {
            getView(textResId).setVisibility(View.GONE);
        }
    }
}
