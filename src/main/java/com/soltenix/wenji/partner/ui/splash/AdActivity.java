/*
 * Shows the splash ad stored in App.mAdInfoBean, then moves on. configView loads the ad image and,
 * when linkUrl is set, opens that link on tap. It shows the skip label only when isAllowSkip is 1,
 * and it runs a countdown of stay seconds, or 3 seconds when stay is 0. A skip tap, the end of the
 * countdown or a missing ad all call gotoActivity, which opens home or login by login state,
 * cancels the timer and finishes.
 */
package com.soltenix.wenji.partner.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.util.SP;

public class AdActivity extends BaseActivity {
	private ImageView iv_ad;
	private TextView tv_skip;

	/**
	 * Created only once by beginCountDown; it is cancelled on skip and in onDestroy so that
	 * onFinish cannot route after that.
	 */
	private CountDownTimer mCountDownTimer = null;

	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, AdActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void loadIntentData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ad;
	}

	@Override
	public void initView() {
		iv_ad = (ImageView) findViewById(R.id.iv_ad);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
	}

	@Override
	public void configView() {
		if (App.mAdInfoBean != null) {
			Glide.with(getApplicationContext()).load(App.mAdInfoBean.imgUrl).asBitmap().into(iv_ad);

			if (!TextUtils.isEmpty(App.mAdInfoBean.linkUrl)) {//设置跳转
				iv_ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(App.mAdInfoBean.linkUrl);
						intent.setData(content_url);
						startActivity(intent);
					}
				});
			}

			if (App.mAdInfoBean.isAllowSkip == 1) {
				tv_skip.setVisibility(View.VISIBLE);
				tv_skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoActivity();
					}
				});
			}

			if (App.mAdInfoBean.stay != 0) {
				beginCountDown(App.mAdInfoBean.stay);
			} else {
				beginCountDown(3);
			}

		} else {
			gotoActivity();
		}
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
	 * One extra second is added to the total: stay 5 gives a 6000 ms timer with 1000 ms ticks, and
	 * each tick shows the remaining ms divided by 1000 and truncated, starting near 5.
	 */
	private void beginCountDown(int count) {
		if (mCountDownTimer == null) {
			mCountDownTimer = new CountDownTimer(count * 1000 + 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					tv_skip.setText(String.format(getString(R.string.Skip_N), (int) (millisUntilFinished / 1000)));
				}

				@Override
				public void onFinish() {
					gotoActivity();
				}
			};
		}
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	/**
	 * Cancelling matters when skip is tapped mid-countdown, because otherwise onFinish would start
	 * the next screen a second time.
	 */
	public void gotoActivity() {
		if (SP.checkHasLogin()) {
			HomeActivity.startActivity(this, false);
		} else {
			LoginActivity.startActivity(this);
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		finish();
	}
}
