package com.soltenix.wenji.partner.util;

import android.util.Log;

import com.soltenix.wenji.partner.PartnerConfig;

/**
 * Logs only when isDebug or forceLog is set. Every message is prefixed with the thread name and
 * the caller's file, line and method.
 */
public class L {

    private static final String TAG = "@PARTNER";
    private static boolean isDebug = false;
    private static boolean forceLog = PartnerConfig.forceLog; // 强制打印日志开关

    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug || forceLog) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        if (isDebug || forceLog) {
            Log.d(TAG, buildMessage(msg));
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        if (isDebug || forceLog) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param msg The message you would like logged.
     */
    public static void v(String msg) {
        if (isDebug || forceLog) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug || forceLog) {
            Log.i(tag, buildMessage(msg));
        }
    }

    /**
     * Send a log message with the given tag (logged at INFO level).
     *
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        if (isDebug || forceLog) {
            Log.i(tag, buildMessage(msg));
        }
    }

    /**
     * Send a log message with the given tag (logged at INFO level).
     *
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        if (isDebug || forceLog) {
            Log.i(tag, buildMessage(msg));
        }
    }

    /**
     * Send a log message with the given tag (logged at INFO level).
     *
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        if (isDebug || forceLog) {
            Log.i(tag, buildMessage(msg));
        }
    }

    /**
     * 分段打印较长的日志
     */
    public static void s(String msg) {
        if (isDebug || forceLog) {
            // Long messages go to System.out in 3500-character chunks, not to Log. For example,
            // 8000 characters print as 3500, 3500 and 1000.
            if (msg.length() > 3500) {
                for (int i = 0; i < msg.length(); i += 3500) {
                    //剩余长度是否大于3500
                    if (i + 3500 < msg.length()) {
                        System.out.println(TAG + " --> " + buildMessage(msg.substring(i, i + 3500)));
                    } else {
                        System.out.println(TAG + " --> " + buildMessage(msg.substring(i, msg.length())));
                    }
                }
            } else {
                System.out.println(TAG + " --> " + buildMessage(msg));
            }
        }
    }

    /**
     * 使用指定tag分段打印较长的日志
     */
    public static void s(String tag, String msg) {
        if (isDebug || forceLog) {
            // Same chunking as s(msg), but printed with the given tag instead of TAG.
            if (msg.length() > 3500) {
                for (int i = 0; i < msg.length(); i += 3500) {
                    //剩余长度是否大于3500
                    if (i + 3500 < msg.length()) {
                        System.out.println(tag + " --> " + buildMessage(msg.substring(i, i + 3500)));
                    } else {
                        System.out.println(tag + " --> " + buildMessage(msg.substring(i, msg.length())));
                    }
                }
            } else {
                System.out.println(tag + " --> " + buildMessage(msg));
            }
        }
    }

    /**
     * Building Message
     *
     * @param msg The message you would like logged.
     * @return Message String
     */
    private static String buildMessage(String msg) {
        // Index 2 is the code that called the public log method: 0 is this method and 1 the log
        // method. So buildMessage must be called directly from a public method of this class.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller != null ?
                "[ " + Thread.currentThread().getName() + " " + caller.getFileName() + ":" +
                        caller.getLineNumber() + " " + caller.getMethodName() + "() ]  --> " + msg :
                null;
    }
}
