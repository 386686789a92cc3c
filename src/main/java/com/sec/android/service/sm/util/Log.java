/*
 * Sends debug and error messages to android.util.Slog under the tag SMS.
 */
package com.sec.android.service.sm.util;

import android.util.Slog;

public class Log {
    public final static String TAG = "SMS";

    public static int d(String msg) {
        return Slog.d(TAG, msg);
    }

    public static int e(String msg) {
        return Slog.e(TAG, msg);
    }
}
