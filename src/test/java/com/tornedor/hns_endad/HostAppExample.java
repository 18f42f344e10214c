/*
 * Runs the full host flow once and prints what happened rather than asserting: init, the service
 * it starts, then stopAd.
 */
package com.tornedor.hns_endad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import adserver.HNSAdServerStub;

/**
 * The host app's part, run by README's example command: a plain Activity starts and stops the ads
 * through the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        HNSAdServerStub server = HNSAdServerStub.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewscreenAD ad = new NewscreenAD(activity);

        ad.init("HNS-DEMO-KEY");
        // init answers with a toast after a background call, so the started service is read only
        // after the toast appears.
        HNSHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // This is null when init started nothing, as with a refused key.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        System.out.println("init 토스트: " + ShadowToast.getTextOfLatestToast());
        System.out.println("서비스 실행: " + (service != null ? service.getComponent().getClassName() : "없음"));

        ad.stopAd();
        System.out.println("stopAd 토스트: " + ShadowToast.getTextOfLatestToast());
        // The server is stopped last so that init's request is answered.
        server.stop();
    }
}
