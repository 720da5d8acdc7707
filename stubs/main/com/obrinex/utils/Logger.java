// Stand-in for the ad SDK's logger (com.obrinex.utils.Logger), over android.util.Log.
package com.obrinex.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
