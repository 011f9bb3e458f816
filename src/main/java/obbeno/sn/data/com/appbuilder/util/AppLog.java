/*
 * Wraps android.util.Log so that every log level and exception stack traces print only when DEBUG
 * is true. With it false, as here, each call does nothing.
 */
package obbeno.sn.data.com.appbuilder.util;

import android.util.Log;

/**
 * This class incorporates DEBUG and RELEASE build printing
 *
 */

public class AppLog {

    /**
     * This is a compile-time constant that guards every method below. Set it to true to get all
     * output back.
     */
    private static final boolean DEBUG = false;


    public static void d(String TAG, String string) {
        if (DEBUG) {
            Log.d(TAG, string);
        }
    }

    public static void v(String TAG, String string) {
        if (DEBUG) {
            Log.v(TAG, string);
        }
    }

    public static void i(String TAG, String string) {
        if (DEBUG) {
            Log.i(TAG, string);
        }
    }

    public static void e(String TAG, String string) {
        if (DEBUG) {
            Log.e(TAG, string);
        }
    }

    public static void w(String TAG, String string) {
        if (DEBUG) {
            Log.w(TAG, string);
        }
    }

    public static void ex(Exception error) {
        if (DEBUG)
            error.printStackTrace();
    }

}
