/*
 * Binds a cellphone number through a two-step SMS flow and reports the outcome to the caller as an
 * activity result. Typing a valid number enables the obtain-code button. Tapping it posts a code
 * request and starts a countdown that keeps the button disabled. Entering a four-digit code
 * enables confirm, which posts the number and the code. The two text watchers, the countdown and
 * the network callbacks share mCellphoneCache, mCellphone and mVerificationCode, and any edit to
 * the number resets the code field and the countdown.
 */
package com.soltenix.wenji.partner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.util.EventDialogUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.ParamStringUtils;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.view.common_event_dialog.CommonEventDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class BindActivity extends BaseActivity {

    /**
     * Values for the FROM extra. They decide what the title bar's right button does in
     * initTitleBar.
     */
    public static final int FROM_ME = 0;
    public static final int FROM_HOME = 1;

    /**
     * Result codes passed to setResult after a successful bind, telling the caller whether a
     * coupon was granted. Leaving by back or skip sets no result, so the caller gets Activity's
     * default result.
     */
    public static final int NO_COUPON = 100;
    public static final int HAS_COUPON = 200;

    private TextView tv_obtain_verificationcode;
    private TextView tv_confirm_bind;
    private Button bt_right_titlebar;
    private Button bt_left_titlebar;

    private EditText et_cellphone;
    private EditText et_verificationcode;
    private TextView tv_title_titlebar;

    /**
     * Which screen launched this one, read from the FROM extra. It defaults to FROM_ME when the
     * extra is absent.
     */
    private int mFrom;
    /**
     * Number sent with the bind request. It is copied from mCellphoneCache once a code has been
     * sent successfully, and taken from the cache again just before binding if the cache still
     * holds a valid number.
     */
    private String mCellphone;
    /**
     * Last typed number that matched mRegexCellphone, or null once the field no longer matches.
     * The code watcher only acts while this is non-empty.
     */
    private String mCellphoneCache;
    /**
     * Last typed four-digit code, or null when the code field does not match.
     */
    private String mVerificationCode;
    /**
     * Matches 11 digits starting with 1 whose second digit is 3 to 9. For example, 13812345678
     * matches, while 12345678901 and 1381234567 do not.
     */
    private String mRegexCellphone = "[1][3456789]\\d{9}";
    /**
     * Exactly four digits: 1234 matches, while 123 and 12345 do not.
     */
    private String mRegexConfirmCode = "\\d{4}";
    /**
     * Kept so that onDestroy can dismiss the coupon dialog if the activity goes away while the
     * dialog is showing.
     */
    private CommonEventDialog mEventDialog;

    /**
     * The from value goes into the FROM extra. After a successful bind, the caller gets HAS_COUPON
     * or NO_COUPON in onActivityResult for requestCode.
     */
    public static void startActivityForResult(Activity activity, int from, int requestCode) {
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra("FROM", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick touches the views of a destroyed activity.
        clearCountDown();
        if (mEventDialog != null) {
            mEventDialog.dismiss();
        }
    }

    @Override
    public void loadIntentData() {
        mFrom = getIntent().getIntExtra("FROM", FROM_ME);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind;
    }

    @Override
    public void initView() {
        et_cellphone = (EditText) findViewById(R.id.et_cellphone);
        et_verificationcode = (EditText) findViewById(R.id.et_verificationcode);
        tv_obtain_verificationcode = (TextView) findViewById(R.id.tv_obtain_verificationcode);
        tv_confirm_bind = (TextView) findViewById(R.id.tv_confirm_bind);
    }

    @Override
    public void configView() {
        tv_obtain_verificationcode.setOnClickListener(mNoDoubleClickListener);
        tv_confirm_bind.setOnClickListener(mNoDoubleClickListener);
        et_cellphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // String.matches requires the whole text to match, so partial or longer inputs
                // fail.
                boolean matches = s.toString().matches(mRegexCellphone);
                if (matches) {
                    mCellphoneCache = s.toString();
                    tv_obtain_verificationcode.setEnabled(true);
                    L.s("mCellphoneCache == " + mCellphoneCache);
                    L.s("s.toString() == " + s.toString());
                } else {
                    mCellphoneCache = null;
                    tv_obtain_verificationcode.setEnabled(false);
                    // Confirm is disabled here directly because, with mCellphoneCache now null,
                    // the code watcher below skips its checks.
                    tv_confirm_bind.setEnabled(false);
                    L.s("mCellphoneCache ==== " + mCellphoneCache);
                    L.s("s.toString() ==== " + s.toString());
                }
                // Clearing the code fires the code watcher. For a valid number the empty text
                // fails mRegexConfirmCode, so mVerificationCode becomes null and confirm stays
                // disabled until a new code is typed.
                et_verificationcode.setText("");
                // Any edit to the number cancels a running countdown. The onFinish call inside
                // clearCountDown restores the button label and re-enables the button if the new
                // text is a valid number.
                clearCountDown();
            }
        });
        et_verificationcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores code input until a valid number has been typed, which leaves confirm
                // disabled.
                if (!TextUtils.isEmpty(mCellphoneCache)) {
                    boolean matches = s.toString().matches(mRegexConfirmCode);
                    if (matches) {
                        mVerificationCode = s.toString();
                        tv_confirm_bind.setEnabled(true);
                    } else {
                        mVerificationCode = null;
                        tv_confirm_bind.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.BindCellphone));
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);
        // Reads mFrom, so loadIntentData must have run before this. A FROM_HOME launch offers a
        // Skip button that leaves without binding and logs an analytics event.
        if (mFrom == FROM_HOME) {
            bt_right_titlebar.setText(R.string.Skip);
            bt_right_titlebar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    MobclickAgent.onEvent(mContext, "HD_ClickSkipBind");
                }
            });
        }
        // From the me screen the right button is blank and does nothing. Any other from value
        // leaves the button as the layout defines it.
        if (mFrom == FROM_ME) {
            bt_right_titlebar.setText("");
            bt_right_titlebar.setOnClickListener(null);
        }
    }

    /**
     * Shared click handler for back, obtain-code and confirm, dispatching by view id. Unmatched
     * ids are ignored.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.bt_left_titlebar:
                    finish();
                    break;
                case R.id.tv_obtain_verificationcode:
                    // The request is only enqueued here, so the countdown starts before any reply
                    // arrives. The error paths in the callback call clearCountDown to undo it.
                    requestObtainVerificationCode();
                    beginCountDown();
                    MobclickAgent.onEvent(mContext, "HB_ObtainVerificationCode");
                    break;
                case R.id.tv_confirm_bind:
                    requestBindCellphone();
                    MobclickAgent.onEvent(mContext, "HC_ClickConfirmBind");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null whenever no countdown is running. clearCountDown resets it so that the next
     * beginCountDown builds a fresh timer.
     */
    private CountDownTimer mCountDownTimer = null;

    private void beginCountDown() {
        // The button stays disabled for the whole countdown, and onFinish re-enables it.
        tv_obtain_verificationcode.setEnabled(false);
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(59000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the remaining whole seconds, truncated by integer division: 58999 ms
                    // left shows 58.
                    tv_obtain_verificationcode.setText(String.format(getString(R.string.CountdownTimer),
                            (int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Restores the obtain-code label. The button is re-enabled only if the phone
                    // field still holds a valid number, checked with the same pattern as
                    // mRegexCellphone.
                    tv_obtain_verificationcode.setText("获取验证码");
                    if (et_cellphone.getText().toString().matches("[1][3456789]\\d{9}")) {
                        tv_obtain_verificationcode.setEnabled(true);
                    }
                }
            };
        }
        mCountDownTimer.start();
    }

    private void clearCountDown() {
        if (mCountDownTimer != null) {
            // onFinish is called directly to restore the label and button state. Then cancel stops
            // further ticks, and the null lets beginCountDown create a new timer.
            mCountDownTimer.onFinish();
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Posts the number in mCellphoneCache with action 2 and the SID header value read from SP. On
     * success it keeps a copy of that number in mCellphone for the later bind request.
     */
    private void requestObtainVerificationCode() {
        try {
            OkHttpUtils
                    .post()
                    .url(PartnerConfig.API.URL_OBTAIN_VERIFICATION_CODE)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("action", "2")
                    .addParams("phone", ParamStringUtils.generateNonNullString(mCellphoneCache))
                    .build()
                    .execute(new GenericsCallback<ObtainVerificationCodeBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_OBTAIN_VERIFICATION_CODE 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x2001)");
                            clearCountDown();
                        }

                        @Override
                        public void onResponseMaybeThrowException(ObtainVerificationCodeBean response, int id) {
                            // A null response, a failure status and every error code all end with
                            // clearCountDown, so the user can ask for a code again at once.
                            if (response == null) {
                                L.e("URL_OBTAIN_VERIFICATION_CODE 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x2002)");
                                clearCountDown();
                            } else if (!"200".equals(response.suc)) {
                                L.e("URL_OBTAIN_VERIFICATION_CODE 接口返回的 errCode == " + response.errCode);
                                // Error codes are compared ignoring case. The known codes get
                                // their own toast, and the session error calls logoutApp(true)
                                // instead.
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    logoutApp(true);
                                } else if ("WA_ERROR_20000033".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("手机号不正确");
                                } else if ("WA_ERROR_20000041".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("短信数量超出限制");
                                } else if ("WA_ERROR_20000042".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("短信接口异常");
                                } else {
                                    ToastUtils.showToast("网络请求失败(0x2003)");
                                }
                                clearCountDown();
                            } else {
                                // On success the countdown keeps running, so the button stays
                                // disabled until the countdown ends.
                                ToastUtils.showToast("验证码已发送，5分钟内有效");
                                mCellphone = String.copyValueOf(mCellphoneCache.toCharArray());
                            }
                        }
                    });
        } catch (Exception e) {
            L.e("URL_OBTAIN_VERIFICATION_CODE 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * Posts mCellphone and mVerificationCode. The reply decides the activity result and whether a
     * coupon dialog appears before the activity finishes.
     */
    private void requestBindCellphone() {
        try {
            // Prefers the valid number now in the field over the one saved when the code was sent.
            if (mCellphoneCache != null && mCellphoneCache.matches(mRegexCellphone)) {
                mCellphone = mCellphoneCache;
            }
            OkHttpUtils
                    .post()
                    .url(PartnerConfig.API.URL_BIND_CELLPHONE)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("phone", ParamStringUtils.generateNonNullString(mCellphone))
                    .addParams("verifyCode", ParamStringUtils.generateNonNullString(mVerificationCode))
                    .build()
                    .execute(new GenericsCallback<BindCellphoneBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Unlike the code request, a failed bind only shows a toast, and the
                            // activity stays open for another try.
                            L.e("URL_BIND_CELLPHONE 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x2101)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(BindCellphoneBean response, int id) {
                            if (response == null) {
                                L.e("URL_BIND_CELLPHONE 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x2102)");
                            } else if (!"200".equals(response.suc)) {
                                L.e("URL_BIND_CELLPHONE 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    logoutApp(true);
                                } else if ("WA_ERROR_20000033".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("手机号不正确");
                                } else if ("WA_ERROR_20000034".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("验证码错误");
                                } else if ("WA_ERROR_20000035".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("验证码已失效");
                                } else if ("WA_ERROR_20000036".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("手机号已被绑定");
                                } else {
                                    ToastUtils.showToast("网络请求失败(0x2103)");
                                }
                            } else if (response.data == null) {
                                L.e("URL_BIND_CELLPHONE 接口返回的 response.data == null");
                                ToastUtils.showToast("网络请求失败(0x2104)");
                            } else {
                                // An isHasCoupon value of 1 takes the coupon path. Any other
                                // value, including 0, takes the no-coupon path.
                                if (response.data.isHasCoupon == 1) {
                                    // The result is set before the dialog shows, so it is already
                                    // in place when either dialog button finishes the activity.
                                    setResult(HAS_COUPON);
                                    // Both dialog listeners only call finish. The dialog is stored
                                    // so that onDestroy can dismiss it.
                                    mEventDialog = new EventDialogUtils().showEventDialogById(BindActivity.this
                                            , 1, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            });
                                } else {
                                    setResult(NO_COUPON);
                                    finish();
                                }
                                // This toast shows on both success paths, including after finish
                                // has been requested in the no-coupon case.
                                ToastUtils.showToast("绑定手机号成功");
                            }
                        }
                    });
        } catch (Exception e) {
            L.e("URL_BIND_CELLPHONE 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }
}
