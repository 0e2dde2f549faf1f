/*
 * Gathers the app's constants: server addresses, request headers, order and timer values, share
 * links, response codes, image locations, analytics event names and broadcast actions. The static
 * block picks URL_PREFIX from STEPPING and copies isDebug into forceLog before any nested class
 * reads them. API and WX_SHARE build addresses as scheme + URL_PREFIX + DOMAIN + path. API's
 * strings are fixed when API first loads, while WX_SHARE reads URL_PREFIX and the clock again on
 * every call. HEADER fills one shared map that requests can reuse.
 */
package com.soltenix.wenji.partner;

import java.util.HashMap;
import java.util.Map;

/**
 * 属性配置类，存储应用APP需要的各种配置常量
 *
 */
public class PartnerConfig {

    /**
     * 日志调试模式配置
     */
    public static final boolean isDebug = BuildConfig.DEBUG;
    /**
     * Set only in the static block, from isDebug, so with the shown BuildConfig it starts false;
     * it is not final and can be changed later.
     */
    public static boolean forceLog;                     //强制输出log配置
    /**
     * Starts empty and is overwritten by the static block. Reading it from API or WX_SHARE forces
     * this class to initialize first, so those classes see the chosen prefix.
     */
    public static String URL_PREFIX = "";               //服务器地址前缀

    ///// 服务器地址的获取策略配置信息
    private static final String STEPPING = "release";
    /**
     * STEPPING is matched against these; a STEPPING value that matches none leaves URL_PREFIX
     * empty.
     */
    private static final String PRE = "pre";
    private static final String RELEASE = "release";
    private static final String DEBUG = "debug";

    static {
        switch (STEPPING) {
            case RELEASE:
                URL_PREFIX = "";
                break;
            case PRE:
                URL_PREFIX = PRE;
                break;
            case DEBUG:
                URL_PREFIX = "";
                break;
        }

        // Runs after the switch, so forceLog mirrors the build's DEBUG flag.
        forceLog = isDebug;
    }

    ///// 域名配置参数，用于拼接AppServer的各个服务地址
    public static final String SCHEME_HTTP = "http://";
    public static final String SCHEME_HTTPS = "https://";
    /**
     * The schemes and DOMAIN are compile-time constants and are inlined where used, so URL_PREFIX
     * is the only part read at run time.
     */
    public static final String DOMAIN = "api.service.example";

    /**
     * API接口地址
     */
    public static class API {
        public static String URL_APP_LOGIN = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/appwechat/login";
        public static String URL_LEVEL_PRICES = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/tools/pvp/levelPrices";

        public static String URL_ORDER_CHECK = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/check";
        public static String URL_ORDER_TOTAL = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/total";
        public static String URL_CREATE_ORDER = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/create";
        public static String URL_PAY_ORDER = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/pay";
        public static String URL_NEWEST_GRABBING_DATA = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/simple";
        public static String URL_POLLING_ORDER_STATUS = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/status";
        public static String URL_CANCEL_ORDER = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/cancel";
        public static String URL_ORDER_DETAIL = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/detail";
        public static String URL_FINISH_ORDER = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/finish";
        public static String URL_APPEAL_ORDER = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/appeal";

        public static String URL_USER_INFO = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/user/training/info";
        /**
         * Ends with a slash, unlike most entries, so anything appended becomes another path
         * segment.
         */
        public static String URL_ORDER_LIST = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/order/list/";

        public static String URL_BIND_PUSH_CHANNEL_ID = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/device/updateChannelId";
        public static String URL_CHECK_MSG = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/message/isUnRead";
        public static String URL_MSG_LIST = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/training/message/list/";

        public static String URL_COUPON_COUNT = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/coupon/usableNum";
        public static String URL_COUPON_LIST = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/coupon/list/";
        public static String URL_RECOMMAND_COUPON = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/coupon/recommend";

        public static String URL_OBTAIN_VERIFICATION_CODE = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/getVerifyCode";
        public static String URL_BIND_CELLPHONE = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/user/bind";
        public static String URL_DIALOG_LIST = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/dialog/list";

        public static String URL_BANNER_INFO = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/activity/pollingImg";
        public static String URL_SHARE_TEXT = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/shareView/get/";

        public static String URL_AD_INFO = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/firstscreen/advs";
        public static String URL_STORE_STATUS = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/firstscreen/store";

        /**
         * These three are final, so they cannot be reassigned, but they are still computed at run
         * time because URL_PREFIX is not a constant.
         */
        public static final String URL_UPDATE_APP = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/help/version/current";
        public static final String URL_FAQ = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/app/wxapp/playQuestion.html";
        public static final String URL_HIRE_GOD = SCHEME_HTTPS + URL_PREFIX + PartnerConfig.DOMAIN + "/app/wxapp/playEmploy.html";
    }

    //请求头部信息
    public static class HEADER {
        private static final String PRO_VERSION = "3";
        public static final String API_VERSION = "1.0.6";
        private static final String FROM = "Android";
        /**
         * Version code 19 from BuildConfig becomes the string "19".
         */
        private static final String APK_VERSION = String.valueOf(BuildConfig.VERSION_CODE);

        /**
         * One shared, mutable HashMap without synchronization. Entries that any caller adds or
         * removes change the headers every later reader sees.
         */
        public static Map<String, String> COMMON_HEADER = new HashMap<>();

        static {
            // Four entries (apiVersion, from, apkVersion and project) are filled once, when HEADER
            // loads.
            COMMON_HEADER.put("apiVersion", API_VERSION);   //API协议版本
            COMMON_HEADER.put("from", FROM);                //请求来源
            COMMON_HEADER.put("apkVersion", APK_VERSION);   //客户端版本号
            COMMON_HEADER.put("project", PRO_VERSION);
        }
    }

    //订单相关常量
    public static class GAME_CONSTANT {
        public static final int GAME_ID = 1;
        public static final int GAME_TYPE = 1;
        public static final int PAY_TYPE = 2;
        public static final int ORDER_TIMEOUT = 5;

        public static final int SPLASH_WAIT_MILLIS = 2000;  //启动页最短显示时长

        /**
         * The three tags must stay distinct, because message.what alone tells countdown, polling
         * and waiting messages apart.
         */
        public static final int MSG_TAG_COUNTDOWN = 0;      //倒计时定时器的message.what标识
        public static final int MSG_TAG_POLLING = 1;        //轮询的message.what标识
        public static final int MSG_TAG_WAIT = 2;           //等待的message.what标识
        public static final int MAX_ORDER_COUNT = 3;
        /**
         * 等待定时器的超时时间
         */
        public static final long WAIT_TIMEOUT = 120000;
    }

    //分享链接
    public static class WX_SHARE {

        //领取代金券页面
        public static String getWxShareLinkForWelfare(String orderId) {
            // t is whole seconds since the epoch, so 5,999 ms gives t=5, and links built in
            // different seconds differ. A null orderId is appended as the text null. This link
            // uses http, not https.
            return SCHEME_HTTP + URL_PREFIX + PartnerConfig.DOMAIN + "/app/wxapp/getCoupon.html?t=" +
                    (System.currentTimeMillis() / 1000) + "&orderId=" + orderId + "&fromPage=app";
        }

        /**
         * Builds the same query as the overload above, but shareStr replaces the fixed base and is
         * used as given. The query begins with ?, so a shareStr that already holds a query ends up
         * with two.
         */
        public static String getWxShareLinkForWelfare(String shareStr, String orderId) {
            return shareStr + "?t=" +
                    (System.currentTimeMillis() / 1000) + "&orderId=" + orderId + "&fromPage=app";
        }
    }

    //微信配置
    public static class WX {
        public static final String WX_APP_ID = "YOUR_WX_APP_ID";
        public static final String WX_APP_SCOPE_USERINFO = "snsapi_userinfo";
        public static final String WX_APP_SCOPE_BASE = "snsapi_base";
    }

    /**
     * The codes are Strings, so compare them with equals; == on a string parsed from a response
     * would not match.
     */
    public static class STATUS_CODE {   //请求返回状态码
        public static final String OK_200 = "200";
        public static final String FAILED_100 = "100";
    }

    /**
     * The prefixes differ between WA_ERROR_ and WA_ERROR_CODE_, so match the full string.
     */
    public static class ERROR_CODE {    //请求失败常见错误码
        public static final String ERR_20000033 = "WA_ERROR_20000033";
        public static final String ERR_100002 = "WA_ERROR_CODE_100002";
        public static final String ERR_20000034 = "WA_ERROR_20000034";
        public static final String ERR_20000035 = "WA_ERROR_20000035";
        public static final String ERR_20000036 = "WA_ERROR_20000036";
        public static final String ERR_20000041 = "WA_ERROR_20000041";
        public static final String ERR_20000042 = "WA_ERROR_20000042";
    }

    /**
     * RES is mutable, but IMAGE and AUDIO copy its value when OSS_RES_URL loads, so later changes
     * to RES leave them as they were.
     */
    public static class OSS_RES_DIR {
        public static String RES = "wxapp/";
    }

    public static class OSS_RES_URL {
        public static String BASE = SCHEME_HTTP + "img.service.example" + "/";
        public static String AVATAR = SCHEME_HTTPS + "img.service.example" + "/waheadimg/";

        public static String IMAGE = BASE + OSS_RES_DIR.RES;
        public static String AUDIO = BASE + OSS_RES_DIR.RES;

        public static String LEVEL = BASE + "wxapp/";
        public static String QRCODE = BASE + "wxapp/";

        public static String APPEAL_EVIDENC = BASE + "wxapp/";
    }

    //友盟事件埋点
    public static class UMENG_EVENT {
        /**
         * Each value equals its field name, and the two-letter prefix groups related events by its
         * first letter.
         */
        public static final String AA_AppOpen = "AA_AppOpen";
        public static final String AB_ClickWxLogin = "AB_ClickWxLogin";
        public static final String AC_ClickLogout = "AC_ClickLogout";
        public static final String AD_ClickConfirmLogout = "AD_ClickConfirmLogout";
        public static final String AE_Server_Prompt = "AE_Server_Prompt";

        public static final String BA_ClickAppUpdate = "BA_ClickAppUpdate";
        public static final String BB_ClickLaterAppUpdate = "BB_ClickLaterAppUpdate";

        public static final String CA_EnterHomePage = "CA_EnterHomePage";
        public static final String CB_ClickConfirmOrder = "CB_ClickConfirmOrder";
        public static final String CC_ClickFAQ = "CC_ClickFAQ";
        public static final String CD_OpenMultiPerson = "CD_OpenMultiPerson";
        public static final String CE_SelectCoupon = "CE_SelectCoupon";
        public static final String CF_LookCouponIntro = "CF_LookCouponIntro";
        public static final String CG_ClickPay = "CG_ClickPay";
        public static final String CH_PayOk = "CH_PayOk";
        public static final String CI_CancelOrder = "CI_CancelOrder";
        public static final String CJ_SaveWxQrcode = "CJ_SaveWxQrcode";
        public static final String CK_ClickEnterQqGroup = "CK_ClickEnterQqGroup";
        public static final String CL_Server_Prompt = "CL_Server_Prompt";

        public static final String DA_EnterMePage = "DA_EnterMePage";
        public static final String DB_EnterOrderListPage = "DB_EnterOrderListPage";
        public static final String DC_ClickAgreeResult = "DC_ClickAgreeResult";

        public static final String EA_ClickShareWelfare = "EA_ClickShareWelfare";
        public static final String EB_ClickGotoShareWelfare = "EB_ClickGotoShareWelfare";
        public static final String EC_ClickShareWelfareToWxFriend = "EC_ClickShareWelfareToWxFriend";
        public static final String ED_ShareWelfareToWxFriendOk = "ED_ShareWelfareToWxFriendOk";

        public static final String FA_ClickAboutMe = "FA_ClickAboutMe";
        public static final String FB_ClickCouponList = "FB_ClickCouponList";
        public static final String FC_ClickShareToWxFriend = "FC_ClickShareToWxFriend";
        public static final String FD_ClickShareToWxFriendOk = "FD_ClickShareToWxFriendOk";
        public static final String FE_ClickFAQ = "FE_ClickFAQ";

        public static final String GA_ClickMyWallet = "GA_ClickMyWallet";
        public static final String GB_ClickTradeDetail = "GB_ClickTradeDetail";
        public static final String GC_ClickRecharge = "GC_ClickRecharge";
        public static final String GD_ClickRechargePortocol = "GD_ClickRechargePortocol";
        public static final String GE_ClickGotoRecharge = "GE_ClickGotoRecharge";
        public static final String GF_RechargeOk = "GF_RechargeOk";
        public static final String GG_ClickWithdraw = "GG_ClickWithdraw";
        public static final String GH_ClickConfirmWithdraw = "GH_ClickConfirmWithdraw";
        public static final String GI_WithdrawOk = "GI_WithdrawOk";

        public static final String HA_BindCellphone = "HA_BindCellphone";
        public static final String HB_ObtainVerificationCode = "HB_ObtainVerificationCode";
        public static final String HC_ClickConfirmBind = "HC_ClickConfirmBind";
        public static final String HD_ClickSkipBind = "HD_ClickSkipBind";

        public static final String IA_ClickHomeBanner = "IA_ClickHomeBanner";
        public static final String IB_ClickBannerDetailShare = "IB_ClickBannerDetailShare";
        public static final String IC_ClickBannerDetailShareOk = "IC_ClickBannerDetailShareOk";

        public static final String JA_ClickStore = "JA_ClickStore";
    }

    //广播action
    public static class Action {
        /**
         * Each action embeds the package and class path, which keeps it distinct from other
         * broadcasts; a receiver matches only the exact string its sender uses.
         */
        public static final String ACTION_APP_LOGOUT_ERR_OK = "com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_APP_LOGOUT_ERR_OK";
        public static final String ACTION_WX_PAY_ERR_OK = "com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_OK";
        public static final String ACTION_WX_PAY_ERR_CANCEL = "com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_CANCEL";
        public static final String ACTION_CANCEL_ORDER = "com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_CANCEL_ORDER";
    }
}
