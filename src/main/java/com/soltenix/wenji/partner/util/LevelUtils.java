/*
 * Requests the level price list and, on success, rebuilds two shared App caches: an id-to-name map
 * and a list of configs, keeping only entries with isShow equal to 1. Every failure path
 * (transport error, null body, suc other than "200", null data) logs, toasts its own code and
 * calls showNoNetworkDialog. Success calls gotoActivity and then requestSuc.
 */
package com.soltenix.wenji.partner.util;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.splash.LevelPricesBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.Call;

public class LevelUtils {

    /**
     * callBack is used without a null check on every response path, so callers must pass one.
     */
    public void requestLevelPricesInfo(final LevelCallback callBack) {

        try {
            GetBuilder getBuilder = OkHttpUtils.get();
            getBuilder.url(PartnerConfig.API.URL_LEVEL_PRICES);
            getBuilder.headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .build()
                    .execute(new GenericsCallback<LevelPricesBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_LEVEL_PRICES 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0101)");
                            callBack.showNoNetworkDialog();
                        }

                        @Override
                        public void onResponseMaybeThrowException(LevelPricesBean response, int id) {
                            if (response == null) {
                                L.e("URL_LEVEL_PRICES 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0102)");
                                callBack.showNoNetworkDialog();
                                return;
                            }
                            if (!"200".equals(response.suc)) {
                                L.e("URL_LEVEL_PRICES 接口返回的 errCode == " + response.errCode);
                                ToastUtils.showToast("网络请求失败(0x0103)");
                                callBack.showNoNetworkDialog();
                                return;
                            }
                            if (response.data == null) {
                                L.e("URL_LEVEL_PRICES 接口返回的 response.data == null");
                                ToastUtils.showToast("网络请求失败(0x0104)");
                                callBack.showNoNetworkDialog();
                                return;
                            } else {
                                // Both caches are cleared before filling, so they hold only the
                                // latest response; a response where every entry is hidden leaves
                                // them empty but still counts as success.
                                App.mSaLevel.clear();
                                App.mAlLevelPrices.clear();
                                // 筛选有效的条目
                                for (LevelPricesBean.DataBean config : response.data) {
                                    if (config.isShow == 1) {
                                        App.mSaLevel.put(config.id, config.name);
                                        App.mAlLevelPrices.add(config);
                                    }
                                }
                                // gotoActivity runs before requestSuc, so navigation starts before
                                // the success hook.
                                callBack.gotoActivity();
                                callBack.requestSuc();
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or dispatching the request land here, and no
            // callback hook is called.
            L.e("URL_LEVEL_PRICES 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }
}
