package com.fenlara.lib.util;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * An uncaught exception parser that reports the thread name and the stack trace.
 *
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String p_thread, Throwable p_throwable) {
        // The whole stack trace goes into the returned description, and is also logged at debug
        // level.
        String temp = "Thread: " + p_thread + ", Exception: " + android.util.Log.getStackTraceString(p_throwable);
        Log.d(getClass().getSimpleName(), temp);
        return temp;
    }
}
