/*
 * Tests NewscreenAD's public calls against the ad server stub. init registers a key once, saves
 * the server's answer, starts HNSEndADService and shows a toast. stopAd and isRunningNewscreen
 * stop or resume the service, and boot or restart broadcasts start it while ads are on. Started
 * services are read one at a time, so tests drain the ones they don't check.
 */
package com.tornedor.hns_endad;

import static com.tornedor.hns_endad.HNSHost.app;
import static com.tornedor.hns_endad.HNSHost.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tornedor.hns_endad.Service.HNSEndADService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import adserver.HNSAdServerStub;

@RunWith(RobolectricTestRunner.class)
public class NewscreenADTest {

    private HNSAdServerStub server;

    @Before
    public void startServer() throws Exception {
        server = HNSAdServerStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String startedService() {
        // Each call takes the next recorded start off the queue, so a call whose result is ignored
        // drains one.
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void initRegistersTheKeyAndStartsTheService() throws Exception {
        HNSHost.init("HNS-DEMO-KEY");

        // The first request registers the key, with the app's package as both app name and package
        // name.
        assertEquals("ns_channel_app.php?type=insert&sdk_key=HNS-DEMO-KEY&app_name=com.tornedor.hns_endad"
                + "&package_name=com.tornedor.hns_endad", server.requests.get(0));
        assertEquals(HNSEndADService.class.getName(), startedService());
        assertEquals("오늘의 뉴스크린이 시작 되었습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(settings().getBoolean("send_app_info", false));
        assertTrue(settings().getBoolean("is_lockscreen", false));
        assertEquals("HNS-DEMO-KEY", settings().getString("sdk_key", ""));
        // sc_seq and the end message come from the server's answer; 17 later appears as hnsc in ad
        // loads, and the end message is what stopping shows.
        assertEquals("17", settings().getString("sc_seq", ""));
        assertEquals("오늘의 뉴스크린이 종료 되었습니다", settings().getString("end_msg", ""));

        // The same key again: the service starts at once, without a server call
        ShadowToast.reset();
        new NewscreenAD(app()).init("HNS-DEMO-KEY");
        assertEquals(HNSEndADService.class.getName(), startedService());
        assertEquals("오늘의 뉴스크린이 시작 되었습니다", ShadowToast.getTextOfLatestToast());
        // Still one request: only the first init with this key talked to the server.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void initWithoutAServerStartMessageShowsTheBuiltInOne() throws Exception {
        HNSHost.init("HNS-PLAIN-KEY");
        // When the answer carries no start message, the built-in one is shown.
        assertEquals("뉴스크린이 시작 되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(HNSEndADService.class.getName(), startedService());
    }

    @Test
    public void initWithARefusedOrMissingKeyStartsNothing() throws Exception {
        HNSHost.init("UNKNOWN-KEY");
        assertEquals("키가 올바르지 않습니다", ShadowToast.getTextOfLatestToast());
        // A refused key starts nothing and saves nothing.
        assertNull(startedService());
        assertFalse(settings().getBoolean("send_app_info", false));

        server.stop(); // no answer from the server
        // No answer at all is treated like a refused key.
        HNSHost.init("HNS-DEMO-KEY");
        assertEquals("키가 올바르지 않습니다", ShadowToast.getTextOfLatestToast());
        assertNull(startedService());

        HNSHost.init("");
        // An empty key gets its own message.
        assertEquals("키를 입력 해주세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopAdStopsTheServiceForGood() throws Exception {
        NewscreenAD ad = HNSHost.init("HNS-DEMO-KEY");
        startedService();

        ad.stopAd();
        // The service ends as the system ends it, and asks HNSRestartService to start it again
        Robolectric.buildService(HNSEndADService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HNSEndADService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // With is_lockscreen saved as false, the restart broadcast from that destroy starts
        // nothing.
        assertFalse(settings().getBoolean("is_lockscreen", true));
        assertEquals("오늘의 뉴스크린이 종료 되었습니다", ShadowToast.getTextOfLatestToast());
        assertNull(startedService());
        // isRunningNewscreen reads the saved off state and, in this state, does not start the
        // service.
        assertFalse(ad.isRunningNewscreen());
        assertNull(startedService());
    }

    @Test
    public void stopAdWithNothingSavedShowsTheBuiltInEndMessage() {
        new NewscreenAD(app()).stopAd();
        // With no saved end message, the built-in one is shown.
        assertEquals("뉴스크린이 종료 되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isRunningNewscreenResumesASavedService() throws Exception {
        HNSHost.init("HNS-DEMO-KEY");
        startedService();

        assertTrue(new NewscreenAD(app()).isRunningNewscreen());
        // With ads saved as on, isRunningNewscreen also starts the service again.
        assertEquals(HNSEndADService.class.getName(), startedService());
    }

    @Test
    public void restartServiceStartsTheServiceWhileAdsAreOn() {
        ShadowApplication shadowApp = shadowOf(app());
        // No init ran in this test, yet the boot broadcast starts the service. An unset
        // is_lockscreen counts as on, and only the false saved below stops it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HNSEndADService.class.getName(), startedService());

        // A destroyed service comes back through ACTION.RESTART.HNSEndADService
        Robolectric.buildService(HNSEndADService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HNSEndADService.class.getName(), startedService());

        settings().edit().putBoolean("is_lockscreen", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());
    }
}
