package com.ei.utils;

/**
 * Tag-less logger of the com.ei framework: every message is written with the framework tag,
 * the *WithTag variants take the message first and the tag second.
 */
public class Log {

    public static final String TAG = "EI";

    public static void d(String message) {
        dWithTag(message, TAG);
    }

    public static void d(Throwable throwable) {
        android.util.Log.d(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message) {
        eWithTag(message, TAG);
    }

    public static void e(Throwable throwable) {
        eWithTag(throwable, TAG);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void i(Throwable throwable) {
        android.util.Log.i(TAG, String.valueOf(throwable), throwable);
    }

    public static void v(String message) {
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void v(Throwable throwable) {
        android.util.Log.v(TAG, String.valueOf(throwable), throwable);
    }

    public static void w(String message) {
        wWithTag(message, TAG);
    }

    public static void w(Throwable throwable) {
        android.util.Log.w(TAG, throwable);
    }

    public static void dWithTag(String message, String tag) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void eWithTag(String message, String tag) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void eWithTag(Throwable throwable, String tag) {
        android.util.Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void wWithTag(String message, String tag) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    public static void wWithTag(Throwable throwable, String tag) {
        android.util.Log.w(tag, String.valueOf(throwable), throwable);
    }
}
