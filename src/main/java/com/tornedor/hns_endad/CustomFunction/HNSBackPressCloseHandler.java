/*
 * Holds a reference to the Activity passed to its constructor, and nothing more.
 */
package com.tornedor.hns_endad.CustomFunction;

import android.app.Activity;

public class HNSBackPressCloseHandler {

    private Activity activity;

    public HNSBackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }
}
