/*
 * Launch screen that decides whether to offer an update, show an ad or go straight to home or
 * login. With a network, onCreate reads the local version code and sends the update and ad
 * requests together; without one, it shows a retry dialog. The ad reply only fills App.mAdInfoBean
 * and preloads its image, while the update reply drives checkVersion, which either shows an update
 * dialog or calls gotoActivity. gotoActivity keeps the screen up for a minimum time through
 * WaitHandler, then, through the LevelUtils callback, routes to AdActivity, home or login and
 * finishes.
 */
package com.soltenix.wenji.partner.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.github.ios_dialog.widget.AlertDialog;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.service.ApkDownloadService;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.util.EventDialogUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.LevelCallback;
import com.soltenix.wenji.partner.util.LevelUtils;
import com.soltenix.wenji.partner.util.NetworkUtils;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import rx.functions.Action1;

public class SplashActivity extends BaseActivity {
	/**
	 * Filled by getLocalAppVersionCode before the update request is sent, so checkVersion compares
	 * against a value that is already set.
	 */
	private int iLocalVersionCode;

	private AlertDialog mUpdateDialog;

	/**
	 * Set first in onCreate; gotoActivity measures the elapsed time from it to enforce the minimum
	 * splash time.
	 */
	private long mOpenActivityTime;

	private WaitHandler mWaitHandler = new WaitHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpenActivityTime = System.currentTimeMillis();

		MobclickAgent.enableEncrypt(true);

		loadVersionInfo();

		MobclickAgent.onEvent(mContext, "AA_AppOpen");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message, so a delayed gotoActivity cannot run after
		// the activity is destroyed.
		mWaitHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void loadIntentData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	public void initView() {

	}

	@Override
	public void configView() {

	}


	/**
	 * 加载版本及广告信息
	 */
	private void loadVersionInfo() {
		// 判断网络
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// Nothing else runs until the user taps retry, which calls loadVersionInfo again.
			showNoNetworkDialog();
		} else {
			// 获得本地VersionCode
			getLocalAppVersionCode();
			// 请求网络数据
			requestUpdateInfo();
			// Both requests run independently and routing waits only on the update reply, so the
			// ad is used only if its reply has arrived by then.
			requestAdInfo();
		}
	}

	/**
	 * 无网络dialog
	 */
	private void showNoNetworkDialog() {
		// This dialog is also shown for every update-request failure; retry repeats the network
		// check and both requests.
		new AlertDialog(this).builder().setCancelable(false).setTitle("网络连接异常")
						.setPositiveButton("重试", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadVersionInfo();
							}
						}).show();
	}

	/**
	 * 获得Version Code
	 */
	private void getLocalAppVersionCode() {
		iLocalVersionCode = App.getVersionCode();
	}

	/**
	 * 版本升级接口
	 */
	private void requestUpdateInfo() {
		try {
			OkHttpUtils
							.get()
							.url(PartnerConfig.API.URL_UPDATE_APP).headers(PartnerConfig.HEADER.COMMON_HEADER).build()
							.execute(new GenericsCallback<UpdateAppBean>(new JsonGenericsSerializator()) {
								@Override
								public void onError(Call call, Exception e, int id) {
									L.e("URL_UPDATE_APP 接口获取数据失败:\n" + e.toString());
									ToastUtils.showToast("网络请求失败(0x0001)");
									showNoNetworkDialog();
								}

								@Override
								public void onResponseMaybeThrowException(UpdateAppBean response, int id) {
									// Each check has its own toast code (0x0002 null body, 0x0003
									// suc not "200", 0x0004 no data) and ends at the retry dialog,
									// so routing needs a complete update reply.
									if (response == null) {
										L.e("URL_UPDATE_APP 接口返回的 response == null");
										ToastUtils.showToast("网络请求失败(0x0002)");
										showNoNetworkDialog();
									} else if (!"200".equals(response.suc)) {
										L.e("URL_UPDATE_APP 接口返回的 errCode == " + response.errCode);
										ToastUtils.showToast("网络请求失败(0x0003)");
										showNoNetworkDialog();
									} else if (response.data == null) {
										L.e("URL_UPDATE_APP 接口返回的 response.data == null");
										ToastUtils.showToast("网络请求失败(0x0004)");
										showNoNetworkDialog();
									} else {
										checkVersion(response);
									}
								}
							});
		} catch (Exception e) {
			// Exceptions while building or sending the request are only logged; no dialog or
			// routing follows.
			L.e("URL_UPDATE_APP 接口获取数据失败:\n");
			e.printStackTrace();
		}
	}

	/**
	 * 校验版本信息
	 *
	 * @param response 服务器返回数据
	 */
	private void checkVersion(final UpdateAppBean response) {
		final String desc							= response.data.desc;
		final String downloadUrl			= response.data.downloadUrl;
		int 				versionCode 				= response.data.versionCode;
		int 				compatibilityCode 	= response.data.compatibilityCode;
		int 				isForceUpdate			  = response.data.isForce;

		// With a local code of 10, compatibilityCode 11 forces an update whatever isForce is, and
		// versionCode 12 with isForce 1 also forces one. versionCode 12 with isForce 0 offers the
		// optional dialog, while versionCode 12 with any other isForce value, or versionCode 10 or
		// lower, goes straight to gotoActivity.
		if ((compatibilityCode > iLocalVersionCode)
						|| (versionCode > iLocalVersionCode && isForceUpdate == 1)) {
			// 兼容性versionCode大于本地code,或者[最新的]版本versionCode=大于本地code且强制更新
			// 强制更新
			mUpdateDialog = new AlertDialog(this).builder().setCancelable(false)
							.setTitle("发现新版本")
							.setMsg(desc)
							.setPositiveButton("更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The forced dialog has no other button and cannot be
									// cancelled, so starting this download is the only action it
									// offers.
									downloadApk(downloadUrl);
									MobclickAgent.onEvent(SplashActivity.this, "BA_ClickAppUpdate");
								}
							});
			if (mUpdateDialog != null) {
				mUpdateDialog.show();
			}
		}
		// [最新的]版本versionCode=大于本地code且不强制更新
		else if (versionCode > iLocalVersionCode && isForceUpdate == 0) {
			// Same dialog as the forced one, plus a postpone button that continues to gotoActivity
			// without updating.
			mUpdateDialog = new AlertDialog(this).builder().setCancelable(false)
							.setTitle("发现新版本")
							.setMsg(desc)
							.setMsgGravityStart(true)
							.setPositiveButton("更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									downloadApk(response.data.downloadUrl);
									MobclickAgent.onEvent(SplashActivity.this, "BA_ClickAppUpdate");
								}
							})
							.setNegativeButton("下次再说", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gotoActivity();
								}
							});
			if (mUpdateDialog != null) {
				mUpdateDialog.show();
			}
		}
		// 最新版本号小于本地版本号,或者相等
		else {
			gotoActivity();
		}
	}


	/**
	 * 启动页面
	 */
	private void gotoActivity() {
		// If SPLASH_WAIT_MILLIS were 2000 and 500 ms had passed, the message would fire after 1500
		// ms and WaitHandler would call this again, which then takes the else branch.
		long doRequestTime = System.currentTimeMillis() - mOpenActivityTime;

		if (doRequestTime < PartnerConfig.GAME_CONSTANT.SPLASH_WAIT_MILLIS) {
			mWaitHandler.sendEmptyMessageDelayed(PartnerConfig.GAME_CONSTANT.MSG_TAG_WAIT, PartnerConfig.GAME_CONSTANT.SPLASH_WAIT_MILLIS - doRequestTime);
		} else {
			final LevelUtils levelUtils = new LevelUtils();
			// Routing continues only from this callback's gotoActivity; its showNoNetworkDialog
			// leads back to the full retry.
			levelUtils.requestLevelPricesInfo(new LevelCallback() {
				@Override
				public void showNoNetworkDialog() {
					SplashActivity.this.showNoNetworkDialog();
				}

				@Override
				public void gotoActivity() {
					final EventDialogUtils eventDialogUtils = new EventDialogUtils();
					eventDialogUtils.requestEventDialogList(null);
					// The ad screen opens only for a stored ad whose hasAd is nonzero and whose
					// imgUrl is nonempty; otherwise the login state picks home or login.
					if (App.mAdInfoBean != null && App.mAdInfoBean.hasAd != 0 && !TextUtils.isEmpty(App.mAdInfoBean.imgUrl)) {
						AdActivity.startActivity(SplashActivity.this);
					} else {
						if (SP.checkHasLogin()) {
							HomeActivity.startActivity(SplashActivity.this, false);
						} else {
							LoginActivity.startActivity(SplashActivity.this);
						}
					}
					// Finishing removes the splash from the back stack, so pressing back on the
					// next screen does not return here.
					SplashActivity.this.finish();
				}
			});
		}
	}

	/**
	 * 根据downloadUrl下载apk
	 */
	private void downloadApk(final String downloadUrl) {
		// The storage permission is requested first; only when it is granted is ApkDownloadService
		// started, with the URL under the extra key downloadurl.
		RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean granted) {
				if (granted) {
					Intent intent = new Intent(SplashActivity.this, ApkDownloadService.class);
					intent.putExtra("downloadurl", downloadUrl);
					ToastUtils.showToast("正在下载中");
					startService(intent);
				} else {
					ToastUtils.showToast("SD卡下载权限被拒绝");
				}
			}
		});
	}


	@Override
	protected void confingWindowFeature() {
		// 全透状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * A static class with a weak reference, so a pending delayed message does not keep a finished
	 * activity alive.
	 */
	private static class WaitHandler extends Handler {
		private final WeakReference<SplashActivity>	mActivityWeakRef;
		private SplashActivity											mActivity;

		public WaitHandler(SplashActivity context) {
			mActivityWeakRef = new WeakReference<SplashActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {

			// The message content is ignored; any message reruns gotoActivity if the activity is
			// still reachable.
			if (mActivityWeakRef.get() != null) {

				mActivity = mActivityWeakRef.get();

				mActivity.gotoActivity();
			}
		}
	}

	/**
	 * Failures here are only logged, since the ad is optional and routing does not wait for this
	 * reply.
	 */
	private void requestAdInfo() {
		try {
			OkHttpUtils
							.get()
							.url(PartnerConfig.API.URL_AD_INFO).headers(PartnerConfig.HEADER.COMMON_HEADER).build()
							.execute(new GenericsCallback<AdInfoBean>(new JsonGenericsSerializator()) {
								@Override
								public void onError(Call call, Exception e, int id) {
									L.e("URL_AD_INFO 接口获取数据失败:\n" + e.toString());
								}

								@Override
								public void onResponseMaybeThrowException(AdInfoBean response, int id) {
									if (response == null) {
										L.e("URL_AD_INFO 接口返回的 response == null");
									} else if (!"200".equals(response.suc)) {
										L.e("URL_AD_INFO 接口返回的 errCode == " + response.errCode);
									} else if (response.data == null) {
										L.e("URL_AD_INFO 接口返回的 response.data == null");
									} else {
										// Stored app-wide for AdActivity; preload fetches the
										// image into Glide's cache so the ad can appear without
										// waiting on the download.
										App.mAdInfoBean = response.data;
										if (!TextUtils.isEmpty(response.data.imgUrl)) {
											Glide.with(getApplicationContext()).load(response.data.imgUrl).preload();
										}
									}
								}
							});
		} catch (Exception e) {
			L.e("URL_AD_INFO 接口获取数据失败:\n");
			e.printStackTrace();
		}
	}
}
