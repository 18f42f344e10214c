/*
 * Drives the receiver that HNSEndADService registers. Screen-offs count toward the frequency and
 * open the ad, and broadcasts between apps carrying the service decide whose turn it is to show.
 * The running-services list is faked so the set of such apps can be chosen, and every broadcast is
 * followed by idling the main looper so the receiver has run before the asserts.
 */
package com.tornedor.hns_endad.Service;

import static com.tornedor.hns_endad.HNSHost.app;
import static com.tornedor.hns_endad.HNSHost.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tornedor.hns_endad.AD.HNSADWebViewActivity;
import com.tornedor.hns_endad.HNSHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.HNSAdServerStub;

@RunWith(RobolectricTestRunner.class)
public class HNSEndADServiceTest {

    private static final String OTHER = "com.other.app";
    private HNSAdServerStub server;

    @Before
    public void startAds() throws Exception {
        server = HNSAdServerStub.start();
        HNSHost.init("HNS-DEMO-KEY");
        // Creating the service registers its receiver; without it, none of the broadcasts below
        // would be received.
        Robolectric.buildService(HNSEndADService.class).create().startCommand(0, 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void running(String... packages) {
        ArrayList<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String p : packages) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            // Each entry names the service class under some package, and that list is how the apps
            // that take turns are found, as ns_arr shows.
            info.service = new ComponentName(p, HNSEndADService.class.getName());
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling runs the receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenOff() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    private static String openedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent lastTurnBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // This is the last broadcast sent by anyone, the test's own included, so it is read right
        // after the receiver answers.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void screenOffOpensTheAdOnceTheFrequencyIsReached() throws Exception {
        running(app().getPackageName());
        screenOff();
        // No frequency has been saved yet, so the first screen-off opens the ad at once and
        // announces a display naming the running apps.
        assertEquals(HNSADWebViewActivity.class.getName(), openedActivity());
        assertEquals("display", lastTurnBroadcast().getStringExtra("type"));
        assertEquals(Arrays.asList(app().getPackageName()), lastTurnBroadcast().getStringArrayListExtra("ns_arr"));

        // The ad asks the server for its frequency (3 for this key)
        Robolectric.buildActivity(HNSADWebViewActivity.class).setup();
        HNSHost.waitFor(() -> settings().getInt("frequency_limit", 0) == 3);
        // With frequency_limit 3, two screen-offs open nothing and the third opens the ad.
        screenOff();
        screenOff();
        assertNull(openedActivity());
        screenOff();
        assertEquals(HNSADWebViewActivity.class.getName(), openedActivity());

        HNSHost.networkOff();
        // Offline, even four screen-offs, more than the limit of 3, open nothing.
        for (int i = 0; i < 4; i++) screenOff();
        assertNull(openedActivity());
    }

    @Test
    public void appsCarryingTheServiceTakeTurns() {
        String self = app().getPackageName();
        running(self, OTHER);
        screenOff();
        // After this app's display, the turn passes to the other running app.
        assertEquals(OTHER, settings().getString("next_package", ""));

        // The other app's turn: this one counts screen-offs and shows nothing
        for (int i = 0; i < 11; i++) screenOff();
        // Drops the activity, if any, that the first screen-off started, so the next check covers
        // only the eleven.
        openedActivity();
        assertNull(openedActivity());
        assertEquals(11, settings().getInt("total_freq", 0));

        // The other app shows its ad and hands the turn back: this app answers with its frequency
        send(new Intent("com.tornedor.hns_endad.NS_DISPLAY_DATA").putExtra("type", "display")
                .putStringArrayListExtra("ns_arr", new ArrayList<>(Arrays.asList(self, OTHER))).putExtra("prev_package", OTHER));
        assertEquals(self, settings().getString("next_package", ""));
        assertEquals("freq", lastTurnBroadcast().getStringExtra("type"));
        assertEquals(0, settings().getInt("total_freq", -1));
        // Taking the turn back starts total_freq again from 0 and saves frequency as 1.
        assertEquals(1, settings().getInt("frequency", 0));

        // The app whose turn it is has stopped: after next_freq screen-offs this app takes the turn
        send(new Intent("com.tornedor.hns_endad.NS_DISPLAY_DATA").putExtra("type", "miss")
                .putExtra("next_package", OTHER).putExtra("next_freq", 10));
        // Now only this app runs, so nothing else is left to take the missed turn.
        running(self);
        for (int i = 0; i < 11; i++) screenOff();
        // Eleven screen-offs pass next_freq 10, so this app announces a miss and takes the turn;
        // the next screen-off then shows its ad.
        assertEquals("miss", lastTurnBroadcast().getStringExtra("type"));
        assertEquals(self, settings().getString("next_package", ""));
        screenOff();
        assertEquals(HNSADWebViewActivity.class.getName(), openedActivity());
    }

    @Test
    public void aDisplayWithOneAppLeavesTheTurnHere() {
        settings().edit().putString("next_package", OTHER).commit();
        send(new Intent("com.tornedor.hns_endad.NS_DISPLAY_DATA").putExtra("type", "display")
                .putStringArrayListExtra("ns_arr", new ArrayList<>(Arrays.asList(OTHER))).putExtra("prev_package", OTHER));
        // With only the other app listed, the turn comes here, next_freq is saved as 10 and
        // total_freq starts from 0.
        assertEquals(app().getPackageName(), settings().getString("next_package", ""));
        assertEquals(10, settings().getInt("next_freq", 0));
        assertEquals(0, settings().getInt("total_freq", -1));
    }
}
