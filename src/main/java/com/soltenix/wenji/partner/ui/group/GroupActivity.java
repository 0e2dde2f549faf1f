/*
 * Shows the waiting screen for one order. On every start it fetches the order detail, then does
 * one of three things: forwards to OrderDetailActivity and closes, closes outright, or, at process
 * node 2, fills in the trainer card, a WeChat QR code or QQ group button, and a countdown. The
 * order id comes from the intent extra written by startActivity and is reused by each request and
 * each forward. One click listener routes the title-bar button, the QR save link and the QQ
 * button. Saving a QR code goes through a storage-permission request whose callback writes the
 * cached bitmap to a folder on external storage and to the system gallery. The countdown timer is
 * a single shared field, cancelled before each restart and on destroy.
 */
package com.soltenix.wenji.partner.ui.group;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ios_dialog.widget.AlertDialog;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.ui.result.OrderDetailActivity;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Request;

public class GroupActivity extends BaseActivity {

    /**
     * Only one timer exists at a time; startCountDownTimer and onDestroy cancel it before dropping
     * the reference, so an old timer cannot keep writing into the views.
     */
    private CountDownTimer mCountDownTimer;
    private ImageView iv_god_avatar;
    private TextView tv_god_nickname;
    private TextView tv_god_honor;
    private TextView tv_timer_desc;
    private TextView tv_timer;
    private TextView tv_group_desc;
    private LinearLayout ll_qq_area;
    private TextView tv_btn_goto_qq_group;
    private LinearLayout ll_wechat_area;
    private ImageView iv_wechat_qrcode;
    private TextView tv_save_qrcode;

    private TextView tv_title_titlebar;
    private Button bt_left_titlebar;
    /**
     * Read from the ORDER_ID extra; sent as the orderId query parameter and passed on to
     * OrderDetailActivity.
     */
    private String mOrderId;
    /**
     * Set only when the server reports game region 2; gotoQQGroup opens it as a URI.
     */
    private String mQQGroupUrl;

    /**
     * countdown is in seconds and is scaled to milliseconds, ticking once a second: 90 gives a
     * 90000 ms timer that refreshes the label about once per second and then shows the finished
     * text and clears the description. Any earlier timer is cancelled first, because this runs
     * after every order-detail response and onStart refetches each time the screen returns.
     */
    private void startCountDownTimer(long countdown) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_timer.setText(FormatUtils.Time.formatMillis2MinuteSecond(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                tv_timer_desc.setText("");
                tv_timer.setText("准备发车");
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The extra key written here must match the one loadIntentData reads.
     */
    public static void startActivity(Activity activity, String orderId) {
        Intent starter = new Intent(activity, GroupActivity.class);
        starter.putExtra("ORDER_ID", orderId);
        activity.startActivity(starter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in every onStart rather than once means the process node is checked again
        // whenever the user comes back, so an order that has moved on forwards away at once.
        requestOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from calling back into views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void loadIntentData() {
        mOrderId = getIntent().getStringExtra("ORDER_ID");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    public void initView() {
        iv_god_avatar = (ImageView) findViewById(R.id.iv_god_avatar);
        tv_god_nickname = (TextView) findViewById(R.id.tv_god_nickname);
        tv_god_honor = (TextView) findViewById(R.id.tv_god_honor);
        tv_timer_desc = (TextView) findViewById(R.id.tv_timer_desc);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_group_desc = (TextView) findViewById(R.id.tv_group_desc);
        ll_qq_area = (LinearLayout) findViewById(R.id.ll_qq_area);
        tv_btn_goto_qq_group = (TextView) findViewById(R.id.tv_btn_goto_qq_group);
        // Both clickable views share one listener, which dispatches on view id.
        tv_btn_goto_qq_group.setOnClickListener(mNoDoubleClickListener);
        ll_wechat_area = (LinearLayout) findViewById(R.id.ll_wechat_area);
        iv_wechat_qrcode = (ImageView) findViewById(R.id.iv_wechat_qrcode);
        tv_save_qrcode = (TextView) findViewById(R.id.tv_save_qrcode);
        tv_save_qrcode.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void configView() {

    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, R.string.wenji_partner);

        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_me);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * Dispatches by view id. The save and QQ cases log an analytics event after the action runs,
     * whether or not the action succeeded.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.bt_left_titlebar:
                    MeActivity.startActivity(GroupActivity.this);
                    break;
                case R.id.tv_save_qrcode:
                    saveWechatQrcode();
                    MobclickAgent.onEvent(mContext, "CJ_SaveWxQrcode");
                    break;
                case R.id.tv_btn_goto_qq_group:
                    gotoQQGroup();
                    MobclickAgent.onEvent(mContext, "CK_ClickEnterQqGroup");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the snapshot taken in saveWechatQrcode until the permission callback, which runs later
     * and does not receive the bitmap as an argument.
     */
    private Bitmap mBitmap;

    private void saveWechatQrcode() {
        //允许画图缓冲
        iv_wechat_qrcode.setDrawingCacheEnabled(true);
        //调用下面这个方法才会生成bitmap
        iv_wechat_qrcode.buildDrawingCache();
        mBitmap = iv_wechat_qrcode.getDrawingCache();
        // If no bitmap could be built, no permission is requested and only a console message is
        // printed.
        if (mBitmap != null) {
            // Request code 100 ties this request to the check in onSucceed. The rationale listener
            // is handed the paused request when one is to be explained.
            AndPermission
                    .with(GroupActivity.this)
                    .requestCode(100)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(mRationaleListener)
                    .callback(mAndPermissionListener)
                    .send();
        } else {
            System.out.println("没有要保存的图片");
        }
    }

    private PermissionListener mAndPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Only request 100 writes the image; success for any other request code does nothing.
            if (requestCode == 100) {
                saveImageToGallery(GroupActivity.this, mBitmap);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            ToastUtils.showToast("保存图片失败(没有权限)");
            // Besides the toast, when the denial is marked as permanent the library's default
            // settings dialog is shown for the same request code.
            if (AndPermission.hasAlwaysDeniedPermission(GroupActivity.this, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(GroupActivity.this, requestCode).show();

            }
        }
    };

    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // The positive button resumes the paused permission request. The negative button shows
            // the failure toast itself and cancels the request.
            new AlertDialog(GroupActivity.this).builder()
                    .setTitle("友好提醒")
                    .setMsg("您已经拒绝过写入手机存储的权限，请授予此权限方可保存图片")
                    .setPositiveButton("授予", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToast("保存图片失败(没有权限)");
                            rationale.cancel();
                        }
                    })
                    .show();
        }
    };

    /**
     * 保存图片到手机相册
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Wenji");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // The Chinese prefix and the underscores are not pattern letters, so SimpleDateFormat
        // copies them verbatim and appends a two-digit month, day, hour, minute and second. Two
        // saves within the same second produce the same name, and the second write replaces the
        // first file.
        SimpleDateFormat sdf = new SimpleDateFormat("微信陪练__MMddHHmmss", Locale.CHINA);
        String fileName = sdf.format(new Date()) + ".png";

        File file = new File(appDir, fileName);
        // On a write failure the user is told, and the gallery steps below are skipped.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            ToastUtils.showToast("二维码保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("二维码保存失败");
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // Adds a copy to the system media store. A FileNotFoundException is only printed, and
            // the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    private void gotoQQGroup() {
        // If no installed app handles the URI, startActivity throws, and the user is told to
        // install QQ.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mQQGroupUrl));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("请安装最新版本的手机QQ");
        }
    }

    /**
     * Sends the saved session id as the sid header. The response passes through nested checks, and
     * each failure logs and shows its own numbered toast so the failing check can be told apart.
     * The errCode WA_ERROR_CODE_100002, compared without case, calls logoutApp(true) instead of
     * showing a toast.
     */
    private void requestOrderDetail() {
        try {
            OkHttpUtils.get()
                    .url(PartnerConfig.API.URL_ORDER_DETAIL)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<OrderDetailBean>(new JsonGenericsSerializator()) {

                        @Override
                        public void onBefore(Request request, int id) {
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_ORDER_DETAIL 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0901)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(OrderDetailBean response, int id) {
                            if (response == null) {
                                L.e("URL_ORDER_DETAIL 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0902)");
                            } else {
                                // suc is a string, so success means the exact text 200, not a
                                // number.
                                if (!"200".equals(response.suc)) {
                                    L.e("URL_ORDER_DETAIL 接口返回的 errCode == " + response.errCode);
                                    if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                        logoutApp(true);
                                    } else {
                                        ToastUtils.showToast("网络请求失败(0x0903)");
                                    }
                                } else {
                                    if (response.data == null) {
                                        L.e("URL_ORDER_DETAIL 接口返回的 response.data == null");
                                        ToastUtils.showToast("网络请求失败(0x0904)");
                                    } else {
                                        if (response.data.training == null) {
                                            L.e("URL_ORDER_DETAIL 接口返回的 response.data.training == null");
                                            ToastUtils.showToast("网络请求失败(0x0905)");
                                        } else {
                                            // Nodes 3, 5 and 6 hand the order to
                                            // OrderDetailActivity with that node and close this
                                            // screen. Node 2 stays here, and any other node just
                                            // closes. The trainer card below is filled in on every
                                            // branch, including those that already called finish.
                                            if (response.data.training.processNode == 3) {
                                                OrderDetailActivity.startActivity(GroupActivity.this, mOrderId, 3);
                                                finish();
                                            } else if (response.data.training.processNode == 5) {
                                                OrderDetailActivity.startActivity(GroupActivity.this, mOrderId, 5);
                                                finish();
                                            } else if (response.data.training.processNode == 6) {
                                                OrderDetailActivity.startActivity(GroupActivity.this, mOrderId, 6);
                                                finish();
                                            } else {
                                                if (response.data.training.processNode == 2) {
                                                    // Region 1 shows the WeChat area, loading the
                                                    // trainer's QR image path appended to the QR base
                                                    // URL. Region 2 shows the QQ area and keeps the
                                                    // group URL. Any other region leaves both areas as
                                                    // the layout set them, though the countdown still
                                                    // starts.
                                                    if (response.data.training.gameRegion == 1) {
                                                        ll_qq_area.setVisibility(View.GONE);
                                                        ll_wechat_area.setVisibility(View.VISIBLE);
                                                        Glide.with(getApplicationContext())
                                                                .load(PartnerConfig.OSS_RES_URL.QRCODE + response.data.training.trainer.qrCodeImg)
                                                                .into(iv_wechat_qrcode);
                                                        // gamePersons 1 picks the single-person text; any
                                                        // other count, including 0, picks the group text.
                                                        if (response.data.training.gamePersons == 1) {
                                                            tv_group_desc.setText(R.string.GroupPageWX_1);
                                                        } else {
                                                            tv_group_desc.setText(R.string.GroupPageWX_N);
                                                        }
                                                    } else if (response.data.training.gameRegion == 2) {
                                                        ll_wechat_area.setVisibility(View.GONE);
                                                        ll_qq_area.setVisibility(View.VISIBLE);
                                                        mQQGroupUrl = response.data.training.trainer.qqGroupUrl;
                                                        if (response.data.training.gamePersons == 1) {
                                                            tv_group_desc.setText(R.string.GroupPageQQ_1);
                                                        } else {
                                                            tv_group_desc.setText(R.string.GroupPageQQ_N);
                                                        }
                                                    }
                                                    startCountDownTimer(response.data.training.countdown);
                                                } else {
                                                    finish();
                                                }
                                            }
                                            // The avatar is cropped to a circle, with the
                                            // anonymous icon shown while loading and on failure.
                                            Glide.with(getApplicationContext())
                                                    .load(response.data.training.trainer.avatarUrl)
                                                    .bitmapTransform(new CropCircleTransformation(Glide.get(getApplicationContext()).getBitmapPool()))
                                                    .placeholder(R.mipmap.ic_avator_anonymous)
                                                    .error(R.mipmap.ic_avator_anonymous)
                                                    .into(iv_god_avatar);
                                            tv_god_nickname.setText(response.data.training.trainer.nickName);
                                            // GodHonor is a format string filled with the level
                                            // name and then the star count.
                                            tv_god_honor.setText(String.format(getString(R.string.GodHonor),
                                                    response.data.training.trainer.pvpLevel.name,
                                                    response.data.training.trainer.pvpLevelStar));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown out of the request chain itself are logged and printed without a
            // toast, unlike the failures reported through the callback.
            L.e("URL_ORDER_DETAIL 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

}
