/*
 * A one-shot pass-through activity with no layout. Everything happens in onCreate, which hands the
 * link to whichever app answers ACTION_VIEW and then closes.
 */
package com.tornedor.hns_endad.AD;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The ad shows over the lock screen, where a browser can't: this activity asks the keyguard to be
 * dismissed, opens the ad's link ("url") in the browser, and finishes.
 */
public class HNSAvoidPatternActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
        // Finishing at once keeps this activity from staying on screen after the browser takes
        // over.
        finish();
    }
}
