/*
 * The service's own work is to tie HNSEndAdReceiver's registration to its life and to keep coming
 * back; the receiver does the screen-off and turn-taking handling.
 */
package com.tornedor.hns_endad.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tornedor.hns_endad.Const.HNSConst;

/**
 * Keeps one HNSEndAdReceiver registered for screen-off and for the turn-taking broadcasts of the
 * other apps that carry the SDK. When destroyed it asks HNSRestartService to start it again, which
 * happens only while is_lockscreen is set.
 */
public class HNSEndADService extends Service {

    private HNSConst Const = new HNSConst();
    private HNSEndAdReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new HNSEndAdReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Const.getNS_DISPLAY_DATA());
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, so the receiver
        // returns without the host app starting it again; the intent is never read, so a null one
        // on such a restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        // The intent names HNSRestartService explicitly, so only this app's receiver gets it, and
        // it is sent after unregistering so no old receiver is left when the service comes back.
        sendBroadcast(new Intent(this, HNSRestartService.class).setAction("ACTION.RESTART.HNSEndADService"));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
