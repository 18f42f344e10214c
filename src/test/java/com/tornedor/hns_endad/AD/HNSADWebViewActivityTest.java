/*
 * Drives the ad page activity against the ad server stub. It covers the URL of the first load and
 * the settings that the frequency request saves, how links on the page are rewritten or sent out,
 * the JavaScript bridge, load errors, and the back and home keys. Setup registers a key, opens the
 * ad and waits for the background frequency fetch, so every test starts from the same saved
 * settings. The helpers read what the WebView loaded, or which activity was started, from
 * Robolectric's shadows.
 */
package com.tornedor.hns_endad.AD;

import static com.tornedor.hns_endad.HNSHost.app;
import static com.tornedor.hns_endad.HNSHost.networkOff;
import static com.tornedor.hns_endad.HNSHost.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tornedor.hns_endad.HNSHost;
import com.tornedor.hns_endad.Service.HNSEndADService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import adserver.HNSAdServerStub;

@RunWith(RobolectricTestRunner.class)
public class HNSADWebViewActivityTest {

    private HNSAdServerStub server;
    private HNSADWebViewActivity activity;
    private WebView webView;

    @Before
    public void startAds() throws Exception {
        server = HNSAdServerStub.start();
        HNSHost.init("HNS-DEMO-KEY");
        // init has already started HNSEndADService; clearing that record means the bridge test
        // sees only the starts and stops it causes itself.
        shadowOf(app()).clearStartedServices();
        open();
        // The frequency answer is saved from a background thread; waiting for it keeps that write
        // from landing in the middle of a test.
        HNSHost.waitFor(() -> settings().contains("frequency_limit"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        ActivityController<HNSADWebViewActivity> controller = Robolectric.buildActivity(HNSADWebViewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(activity.getResources().getIdentifier("newscreen_webView", "id", activity.getPackageName()));
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    /**
     * Calls the client as the WebView would for a tapped link. If the client loads nothing, the
     * result is simply the previous URL, which the offline case relies on.
     */
    private String follow(String url) {
        web().getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return web().getLastLoadedUrl();
    }

    private static String opened() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Explicit intents are reported by class name and implicit ones by their data URI, so one
        // helper covers both the internal activity and app links.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAdLoadsFromTheSavedSettingsAndFetchesItsFrequency() throws Exception {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // hnsc is the sc_seq 17 saved by init. ns_onoff_display is still N because the page loads
        // before the frequency answer saves Y.
        assertEquals("http://adserver.example/v7/index.php?sdk_key=HNS-DEMO-KEY&hnsc=17&ns_onoff_display=N&ns_init=0&rf=ea",
                web().getLastLoadedUrl());
        // Request 0 is init's channel insert, so index 1 is the ad's own frequency call.
        assertEquals("ns_display.php?type=get_display_freq&sdk_key=HNS-DEMO-KEY", server.requests.get(1));
        assertEquals(3, settings().getInt("frequency_limit", 0));
        assertEquals("Y", settings().getString("ns_onoff_display", ""));
        assertEquals(2, settings().getInt("ns_init_limit", 0));

        // ns_init counts up to ns_init_limit, then starts again from 0
        for (String ns_init : new String[] {"1", "2", "0"}) {
            open();
            assertEquals(ns_init, Uri.parse(web().getLastLoadedUrl()).getQueryParameter("ns_init"));
        }
        // Loads made after the answer carry the Y it saved.
        assertEquals("Y", Uri.parse(web().getLastLoadedUrl()).getQueryParameter("ns_onoff_display"));
    }

    @Test
    public void withoutALimitFromTheServerTheBuiltInOneIsSaved() throws Exception {
        // Clearing first removes the demo key's saved limits, so whatever follows can only come
        // from this key's answer.
        settings().edit().clear().commit();
        HNSHost.init("HNS-PLAIN-KEY");
        open();
        HNSHost.waitFor(() -> settings().contains("ns_init_limit"));
        // This key's answer carries no limits, so these are the built-in values the ad saves in
        // their place.
        assertEquals(4, settings().getInt("ns_init_limit", 0));
        assertEquals(5, settings().getInt("frequency_limit", 0));
    }

    @Test
    public void linksOnTheAdPage() {
        // A link marked ns_outlink=Y is not loaded in the page; it goes out through
        // HNSAvoidPatternActivity, with the full link in its "url" extra.
        follow("http://news.example/a?ns_outlink=Y");
        Intent outlink = shadowOf(app()).getNextStartedActivity();
        assertEquals(HNSAvoidPatternActivity.class.getName(), outlink.getComponent().getClassName());
        assertEquals("http://news.example/a?ns_outlink=Y", outlink.getStringExtra("url"));

        // A market: link is rewritten as an http link with the same path and query, so the WebView
        // can load it.
        assertEquals("http://market.android.com/details?id=x", follow("market://details?id=x"));
        // On these hosts, rf ends up as ea and hnsc as the saved 17 every time, while sdk_key and
        // ns_onoff_display are added only when missing. For example, rf=tb and hnsc=99 are
        // replaced and an empty hnsc is filled, but sdk_key=1 and ns_onoff_display=Y stay as
        // given; the order of the query is not kept.
        assertEquals("http://media.example/v?rf=ea&sdk_key=HNS-DEMO-KEY&ns_onoff_display=N&hnsc=17",
                follow("http://media.example/v"));
        assertEquals("http://portal.example/n?id=1&rf=ea&hnsc=17&sdk_key=HNS-DEMO-KEY&ns_onoff_display=N",
                follow("http://portal.example/n?id=1&rf=tb&hnsc=99"));
        assertEquals("http://portal.example/n?hnsc=17&rf=ea&sdk_key=1&ns_onoff_display=Y",
                follow("http://portal.example/n?hnsc=&rf=ea&sdk_key=1&ns_onoff_display=Y"));
        // A host outside those is loaded as given, rf=tb included.
        assertEquals("http://other.example/?rf=tb", follow("http://other.example/?rf=tb"));

        // Offline, a link shows the network message and loads nothing, so the last URL is still
        // the one followed before.
        networkOff();
        follow("http://portal.example/x");
        assertEquals("네트워크 상태가 좋지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("http://other.example/?rf=tb", web().getLastLoadedUrl());
    }

    @Test
    public void appLinksOpenTheAppOrItsStorePage() {
        // With checkActivities on, Robolectric fails startActivity for any intent nothing
        // resolves; registering ResolveInfos for just these URIs decides which links count as
        // installed apps.
        shadowOf(app()).checkActivities(true);
        for (String uri : new String[] {"kakaolink://send?a=1", "bandapp://create/post?t=1", "kakaoplus://plusfriend/home/@x",
                "market://details?id=com.kakao.talk", "market://details?id=com.nhn.android.band"}) {
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
        }
        // There are three intent: forms: the scheme written before the path, only a package and no
        // scheme, and a scheme= field. Each one opens the plain app URI checked after it.
        follow("intent:kakaolink://send?a=1#Intent;package=com.kakao.talk;end");
        assertEquals("kakaolink://send?a=1", opened());
        follow("intent://create/post?t=1#Intent;package=com.nhn.android.band;end");
        assertEquals("bandapp://create/post?t=1", opened());
        follow("intent://plusfriend/home/@x#Intent;scheme=kakaoplus;package=com.kakao.talk;end");
        assertEquals("kakaoplus://plusfriend/home/@x", opened());

        // These two URIs have no ResolveInfo, so the app counts as not installed and the store
        // page for its package opens instead.
        follow("intent:kakaolink://send?a=2#Intent;package=com.kakao.talk;end");
        assertEquals("market://details?id=com.kakao.talk", opened());
        follow("intent://create/post?t=2#Intent;package=com.nhn.android.band;end");
        assertEquals("market://details?id=com.nhn.android.band", opened());
    }

    @Test
    public void thePageBridgeClosesTheAdAndStartsOrStopsTheService() {
        HNSADWebViewActivity.WebAppInterface bridge = (HNSADWebViewActivity.WebAppInterface) web().getJavascriptInterface("Android");
        WebViewClient client = web().getWebViewClient();

        // a site that the ad page links to can't use the bridge
        client.onPageStarted(webView, "http://other.example/?u=http://adserver.example/", null);
        bridge.StopServiceFromWeb();
        bridge.StartServiceFromWeb();
        assertNull(shadowOf(app()).getNextStoppedService());
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(settings().getBoolean("is_lockscreen", false));

        // Back on the ad's own URL, the same calls take effect.
        client.onPageStarted(webView, web().getLastLoadedUrl(), null);
        bridge.StopServiceFromWeb();
        assertEquals(HNSEndADService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Stopping from the page has the same effects stopAd has: the service stops, is_lockscreen
        // is saved as false and the saved end message is shown.
        assertFalse(settings().getBoolean("is_lockscreen", true));
        assertEquals("오늘의 뉴스크린이 종료 되었습니다", ShadowToast.getTextOfLatestToast());

        bridge.StartServiceFromWeb();
        assertEquals(HNSEndADService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(settings().getBoolean("is_lockscreen", false));
        // Starting from the page saves the key again alongside is_lockscreen.
        assertEquals("HNS-DEMO-KEY", settings().getString("sdk_key", ""));
        assertEquals("오늘의 뉴스크린이 시작 되었습니다", ShadowToast.getTextOfLatestToast());

        bridge.CloseActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorAsksToReloadOrClose() {
        WebViewClient client = web().getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "", "http://adserver.example/v7/index.php?x=1");
        // The failed page is replaced with empty HTML before the dialog appears.
        assertEquals("<html></html>", web().getLastLoadData().data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("네트워크 상태가 좋지 않습니다.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button reloads the exact URL that failed.
        assertEquals("http://adserver.example/v7/index.php?x=1", web().getLastLoadedUrl());

        // Offline, the retry loads nothing, since the last URL is still the earlier x=1. It opens
        // a fresh dialog instead, so the user can keep retrying or give up.
        networkOff();
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "", "http://adserver.example/v7/index.php?x=2");
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://adserver.example/v7/index.php?x=1", web().getLastLoadedUrl());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // The negative button closes the ad.
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenClosesTheAd() {
        // Back steps back in the page's history while there is any, and only then finishes.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHomeKeyClosesTheAd() {
        // Only the reason "homekey" closes the ad; other system-dialog closes, such as for recent
        // apps, leave it open.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewWindowLinkOpensInTheBrowser() {
        // With multiple windows on, a link asking for a new window reaches onCreateWindow, which
        // opens the anchor URL from the hit test with ACTION_VIEW.
        assertTrue(webView.getSettings().supportMultipleWindows());
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://news.example/b"));
        web().getWebChromeClient().onCreateWindow(webView, false, true, null);
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/b", browser.getDataString());
    }

    @Test
    public void theWayOutPastTheLockScreenOpensTheLink() {
        Intent intent = new Intent(app(), HNSAvoidPatternActivity.class).putExtra("url", "http://news.example/c");
        HNSAvoidPatternActivity avoid = Robolectric.buildActivity(HNSAvoidPatternActivity.class, intent).setup().get();
        // Only the keyguard flag is checked here. The activity starts one ACTION_VIEW for its url
        // extra, finishes, and starts nothing more.
        assertTrue((avoid.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/c", browser.getDataString());
        assertTrue(avoid.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
