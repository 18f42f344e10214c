/*
 * Checks the popup dialog that hosts an ad WebView: how it sizes and places the view, its dismiss
 * and app-finish buttons, reuse of one WebView across popups, and what happens after the activity
 * is recreated. Ids are looked up by name in the SDK package, and every click runs the main looper
 * so that posted work settles before the asserts.
 */
package com.tornedor.hns_endad.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HNSADPopupFragmentTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own started host activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private HNSADPopupFragment show(WebView webView) {
        HNSADPopupFragment popup = new HNSADPopupFragment(host, webView, 300, 250);
        popup.show(host.getSupportFragmentManager(), "ad");
        // show() only commits a transaction; executing it here creates the dialog, so getDialog()
        // is not null right after.
        host.getSupportFragmentManager().executePendingTransactions();
        return popup;
    }

    private static void click(HNSADPopupFragment popup, String id) {
        View popupView = popup.getDialog().findViewById(popup.getResources().getIdentifier(id, "id", "com.tornedor.hns_endad"));
        popupView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePopupShowsTheWebViewAndItsButtonsWork() {
        WebView webView = new WebView(host);
        HNSADPopupFragment popup = show(webView);
        assertTrue(popup.getDialog().isShowing());
        // The popup gives the WebView the width and height passed to its constructor and puts it
        // directly inside hns_ad_popup_ad_view.
        assertEquals(300, webView.getLayoutParams().width);
        assertEquals(250, webView.getLayoutParams().height);
        assertEquals(popup.getResources().getIdentifier("hns_ad_popup_ad_view", "id", "com.tornedor.hns_endad"),
                ((ViewGroup) webView.getParent()).getId());

        click(popup, "hns_ad_popup_dismiss");
        // Dismissing also detaches the WebView from its parent, which lets the same WebView go
        // into a second popup below; a view can have only one parent.
        assertNull(popup.getDialog());
        assertNull(webView.getParent());

        HNSADPopupFragment again = show(webView);
        assertSame(webView, ((ViewGroup) again.getView().findViewById(
                again.getResources().getIdentifier("hns_ad_popup_ad_view", "id", "com.tornedor.hns_endad"))).getChildAt(0));
        // Checked before the click so the finish is known to come from the app-finish button.
        assertFalse(host.isFinishing());
        click(again, "hns_ad_popup_app_finish");
        assertTrue(host.isFinishing());
    }

    @Test
    public void aPopupRecreatedOnRotationClosesInsteadOfCrashing() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new HNSADPopupFragment(controller.get(), new WebView(controller.get()), 300, 250)
                .show(controller.get().getSupportFragmentManager(), "ad");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        // The test expects the fragment that Android restores after recreation to be removed
        // rather than left showing.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ad"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pixelAndDpConvertAtDensityThree() {
        HNSADPopupFragment popup = new HNSADPopupFragment(host, null, 0, 0);
        assertEquals(600, popup.DPFromPixel(300));
        assertEquals(300, popup.PixelFromDP(600));
    }
}
