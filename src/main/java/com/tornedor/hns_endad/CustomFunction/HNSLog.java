/*
 * Thin wrappers over android.util.Log that write only when HNSConst reports debug mode, and with
 * that flag false every call does nothing. Each level forwards its tag and message to the matching
 * Log method.
 */
package com.tornedor.hns_endad.CustomFunction;

import android.util.Log;

import com.tornedor.hns_endad.Const.HNSConst;

public class HNSLog {

    /**
     * Read on every call, so the gate follows whatever getIS_DEBUG_MODE returns.
     */
    private static HNSConst Const = new HNSConst();

    public static final void w(String TAG, String message)
    {
        if(Const.getIS_DEBUG_MODE())
            Log.w(TAG, message);
    }

    public static final void i(String TAG, String message)
    {
        if(Const.getIS_DEBUG_MODE())
            Log.i(TAG, message);
    }

    public static final void d(String TAG, String message)
    {
        if(Const.getIS_DEBUG_MODE())
            Log.d(TAG, message);
    }

    public static final void v(String TAG, String message)
    {
        if(Const.getIS_DEBUG_MODE())
            Log.v(TAG, message);
    }

    public static final void e(String TAG, String message)
    {
        if(Const.getIS_DEBUG_MODE())
            Log.e(TAG, message);
    }

}
