/*
 * Loads dialog configs from the server into the shared App.mAlEventDialogs list and shows the one
 * matching an id in a CommonEventDialog. showEventDialogById shows straight from the cached list,
 * or, when it is empty, requests the list first and shows from the success callback.
 * showActualDialog looks up the config, applies per-id show limits kept in SP, then sets the
 * background, the modal flag, the click handlers and the URL on a reused dialog. Request failures
 * are logged and toasted but never reach the callback, so no dialog appears in that case.
 */
package com.soltenix.wenji.partner.util;

import android.app.Activity;
import android.view.View;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.view.common_event_dialog.CommonEventDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

public class EventDialogUtils {

    /**
     * Rebuilt on every show from the config's action and the caller's listeners.
     */
    private View.OnClickListener mOnImgClickListener, mOnCloseClickListener;
    /**
     * Set as a side effect of checkEventDialogById and read for the rest of showActualDialog.
     */
    private EventDialogListBean.DataBean mDialogConfig;
    /**
     * Single dialog instance shared by every show from this helper object.
     */
    private CommonEventDialog mEventDialog;

    /**
     * Asynchronous GET; the cached list is replaced only after three checks pass (non-null body,
     * suc equal to "200", non-null data), and each failed check has its own toast code.
     */
    public void requestEventDialogList(final EventDialogCallback callback) {

        try {
            GetBuilder getBuilder = OkHttpUtils.get();
            getBuilder.url(PartnerConfig.API.URL_DIALOG_LIST);
            getBuilder.headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .build()
                    .execute(new GenericsCallback<EventDialogListBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_DIALOG_LIST 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x2201)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(EventDialogListBean response, int id) {
                            if (response == null) {
                                L.e("URL_DIALOG_LIST 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x2202)");
                                return;
                            }
                            // Putting the constant first means a null suc is treated as failure
                            // instead of throwing.
                            if (!"200".equals(response.suc)) {
                                L.e("URL_DIALOG_LIST 接口返回的 errCode == " + response.errCode);
                                ToastUtils.showToast("网络请求失败(0x2203)");
                                return;
                            }
                            if (response.data == null) {
                                L.e("URL_DIALOG_LIST 接口返回的 response.data == null");
                                ToastUtils.showToast("网络请求失败(0x2204)");
                                return;
                            } else {
                                // Clear then addAll replaces the contents in place, so anything
                                // holding the App list sees the new entries.
                                App.mAlEventDialogs.clear();
                                App.mAlEventDialogs.addAll(response.data);

                                //回调
                                if (callback != null)
                                    callback.requestSuc();
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached by exceptions thrown while building or dispatching the request; the callback
            // is not called.
            L.e("URL_DIALOG_LIST 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 根据id获取活动对话框
     *
     * @param context         show的上下文
     * @param dialogId        dialog的id
     * @param listener        点击事件
     * @param closeOnListener 点击关闭
     * @return 创建并显示的弹窗
     */
    public CommonEventDialog showEventDialogById(final Activity context,
                                                 final int dialogId,
                                                 final View.OnClickListener listener,
                                                 final View.OnClickListener closeOnListener) {
        // An empty cache triggers a network load and defers the show to its success callback.
        if (App.mAlEventDialogs == null || App.mAlEventDialogs.size() == 0) {
            EventDialogCallback callback = new EventDialogCallback() {
                @Override
                public void requestSuc() {
                    showActualDialog(context, dialogId, listener, closeOnListener);
                }
            };
            requestEventDialogList(callback);
        } else {
            showActualDialog(context, dialogId, listener, closeOnListener);
        }

        // Returns before any deferred load finishes, so on a first call this can be null or the
        // dialog from an earlier call.
        return mEventDialog;
    }

    // 最终显示弹窗的代码
    private void showActualDialog(Activity context, int dialogId,
                                  final View.OnClickListener listener, View.OnClickListener closeOnListener) {
        // Returns false when no config has this id, so nothing is shown.
        boolean isShowEventDialog = checkEventDialogById(dialogId);
        if (!isShowEventDialog) {
            return;
        }
        //非法
        if (mDialogConfig == null || mDialogConfig.isShow == 0) {
            return;
        }

        //验证
        switch (dialogId) {
            // Ids 2, 5 and 6 show at most once, tracked by a persisted flag. A config the server
            // hides returns above and does not use it up.
            case 2:
                boolean isShown = SP.getBoolean("HAS_SHOWN_DIALOG_FLLX", false);
                if (isShown) {
                    return;
                } else {
                    SP.saveBoolean("HAS_SHOWN_DIALOG_FLLX", true);
                }
                break;

            // Id 8 shows at most once per calendar day; the saved last-show time is compared by
            // year, month and day. For example, a stamp from 23:50 and a check at 00:10 the next
            // day differ in day, so it shows again.
            case 8:
                //获取上次展示的时间
                long stamp = SP.getLong("SHOWN_DIALOG_HOME_TODAY");
                if (checkToday(stamp)) {
                    return;
                } else {
                    // The time is saved before the dialog is built, so today's slot is used even
                    // if the show later fails.
                    SP.saveLong("SHOWN_DIALOG_HOME_TODAY", System.currentTimeMillis());
                }
                break;

            case 5:
                boolean isShown2 = SP.getBoolean("HAS_SHOWN_DIALOG_QXDD", false);
                if (isShown2) {
                    return;
                } else {
                    SP.saveBoolean("HAS_SHOWN_DIALOG_QXDD", true);
                }
                break;

            case 6:
                boolean isShown3 = SP.getBoolean("HAS_SHOWN_DIALOG_QXZF", false);
                if (isShown3) {
                    return;
                } else {
                    SP.saveBoolean("HAS_SHOWN_DIALOG_QXZF", true);
                }
                break;
        }

        // Built only once; the Activity passed on later calls is ignored after that.
        if (mEventDialog == null) {
            mEventDialog = new CommonEventDialog(context).build();
        }

        // Actions 1 and 2 both forward the click to the caller's listener and then dismiss; 0 and
        // any other value leave the image without a click handler.
        switch (mDialogConfig.action) {
            case 0:
                mOnImgClickListener = null;
                break;
            case 1:
                mOnImgClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        if (mEventDialog != null)
                            mEventDialog.dismiss();
                    }
                };
                break;
            case 2:
                mOnImgClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        if (mEventDialog != null)
                            mEventDialog.dismiss();
                    }
                };
                break;
            default:
                mOnImgClickListener = null;
                break;
        }
        mOnCloseClickListener = closeOnListener;

        // The background URL is the OSS image prefix plus bgImg; isModal equal to 1 disables
        // closing by an outside tap, and any other value enables it.
        mEventDialog.setBackground(PartnerConfig.OSS_RES_URL.IMAGE + mDialogConfig.bgImg)
                .setOutClickable(mDialogConfig.isModal != 1)
                .setOnImgClickListener(mOnImgClickListener)
                .setOnCloseClickListener(mOnCloseClickListener)
                .setEventUrl(mDialogConfig.url)
                .show();
    }

    // 判断是不是同一天
    private boolean checkToday(long lastTimeStamp) {
        // Calendar.getInstance uses the device's default time zone, so the day boundary follows
        // the device setting.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(lastTimeStamp));
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    // 根据id去找对应的dialog配置,找到就缓存,返回true
    private boolean checkEventDialogById(int dialogId) {
        // The first match wins, so when ids repeat only the earliest entry is used.
        for (EventDialogListBean.DataBean config : App.mAlEventDialogs) {
            if (config.id == dialogId) {
                mDialogConfig = config;
                return true;
            }
        }
        return false;
    }
}
