/*
 * Handles Baidu push callbacks. On a successful bind it posts the new channel id to the server,
 * together with the saved session id. On any pushed message it vibrates for half a second and
 * plays a sound.
 */
package com.soltenix.wenji.partner.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.TipHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * Sends the push channel id to the server once bound, and alerts the user of a pushed message.
 */
public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // A non-zero errorCode means the bind failed, and nothing is sent to the server.
        if (errorCode != 0) {
            L.e("push bind failed, errorCode == " + errorCode);
            return;
        }
        // The sid header carries the saved session. SP.getString gives an empty string when no one
        // is logged in, and the request is still sent.
        OkHttpUtils.post().url(PartnerConfig.API.URL_BIND_PUSH_CHANNEL_ID)
                .headers(PartnerConfig.HEADER.COMMON_HEADER)
                .addHeader("sid", SP.getString("SID"))
                .addParams("channelId", channelId)
                .build()
                .execute(new GenericsCallback<BindPushChannelIdBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure and success are only logged; nothing is retried.
                        L.e("URL_BIND_PUSH_CHANNEL_ID 接口获取数据失败:\n" + e.toString());
                    }

                    @Override
                    public void onResponseMaybeThrowException(BindPushChannelIdBean response, int id) {
                        L.s("URL_BIND_PUSH_CHANNEL_ID --> " + response);
                    }
                });
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        L.s("push message == " + message);
        // Every message gets the same alert; its text and custom content only reach the log.
        TipHelper.Vibrate(500);
        TipHelper.playvoid();
    }
}
