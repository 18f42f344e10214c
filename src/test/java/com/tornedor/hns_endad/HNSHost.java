/*
 * Every helper works through Robolectric's application, so settings, network state and toasts are
 * the ones the SDK code under test sees.
 */
package com.tornedor.hns_endad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What the tests share: the host app's side of the SDK. */
public class HNSHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences settings() {
        // The settings file that the SDK writes and the tests read, opened with mode 0, which is
        // private.
        return app().getSharedPreferences("KEY_HNS_SETTING", 0);
    }

    /** The device loses its network. */
    public static void networkOff() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds: the SDK's API calls answer from a background thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 500 rounds of 20 ms, about ten seconds. It returns quietly when time runs
        // out, so callers still assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs whatever the background thread posted to the main thread, such as a
            // toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A plain host Activity calls init(key) and waits for the toast that answers it. */
    public static NewscreenAD init(String key) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewscreenAD ad = new NewscreenAD(activity);
        // Resetting first makes the awaited toast the answer to this init, not one left from
        // before.
        ShadowToast.reset();
        ad.init(key);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ad;
    }
}
