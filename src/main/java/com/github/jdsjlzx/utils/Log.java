/*
 * Wraps android.util.Log and System.out in static methods that add the calling thread, file, line
 * and method to every message. Each i, d, e, v and s overload first checks the two static flags.
 * It builds and prints the message only when either flag is true. buildMessage finds the caller by
 * reading the stack two frames below itself. The class holds no instance state.
 */
package com.github.jdsjlzx.utils;

/**
 * 自定义调试类
 *
 */
public class Log {

    private static final String TAG = "@WTX";

    /**
     * 是否是测试模式
     */
    private static boolean isDebug = true;

    /**
     * 是否强制输出log
     */
    private static boolean forceLog = true;

    /**
     * Throwing instead of leaving the constructor empty blocks instances, even ones created
     * through reflection.
     */
    private Log() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug || forceLog)
            android.util.Log.i(TAG, buildMessage(msg));
    }

    public static void d(String msg) {
        if (isDebug || forceLog)
            android.util.Log.d(TAG, buildMessage(msg));
    }

    public static void e(String msg) {
        if (isDebug || forceLog)
            android.util.Log.e(TAG, buildMessage(msg));
    }

    public static void v(String msg) {
        if (isDebug || forceLog)
            android.util.Log.v(TAG, buildMessage(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug || forceLog)
            android.util.Log.i(tag, buildMessage(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug || forceLog)
            android.util.Log.d(tag, buildMessage(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug || forceLog)
            android.util.Log.e(tag, buildMessage(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug || forceLog)
            android.util.Log.v(tag, buildMessage(msg));
    }

    //使用标准输出流打印
    public static void s(String msg) {
        if (isDebug || forceLog)
            System.out.println(TAG + " --> " + buildMessage(msg));
    }

    public static void s(String tag, String msg) {
        if (isDebug || forceLog)
            System.out.println(tag + " --> " + buildMessage(msg));
    }

    /**
     * Frame 0 is this method, frame 1 is the public Log method and frame 2 is the user's code, so
     * calling buildMessage through an extra helper would report the wrong caller.
     */
    private static String buildMessage(String msg) {
        //获取Log方法调用处的StackTraceElement对象
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller != null ? "[ " + Thread.currentThread().getName() + " " + caller.getFileName() + ":" + caller.getLineNumber() + " " + caller.getMethodName() + "() ]  --> " + msg : null;
    }

}
