/*
 * Starts and stops the end-ad background service (HNSEndADService) and keeps its state in a
 * private SharedPreferences file. init passes the key to StartService. On first use, or when the
 * key has changed, StartService registers the app through HNSAPI, and mHandler starts the service
 * once the server replies with success. Otherwise it starts the service at once. stopAd clears the
 * is_lockscreen flag, and isRunningNewscreen restarts the service whenever that flag is still set.
 */
package com.tornedor.hns_endad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tornedor.hns_endad.API.HNSAPI;
import com.tornedor.hns_endad.API.HNSAppInfoData;
import com.tornedor.hns_endad.Const.HNSConst;
import com.tornedor.hns_endad.CustomFunction.HNSLog;
import com.tornedor.hns_endad.Service.HNSEndADService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewscreenAD {
    private static final String TAG = "NewscreenAD";
    private Context mContext;
    private boolean ad_enable = false;
    private HNSConst Const = new HNSConst();
    private String sdk_key = "";

    public NewscreenAD(Context mContext){
        this.mContext = mContext;
    }

    /**
     * ad_enable becomes true even when the key is missing and nothing is started.
     */
    public void init(String sdk_key){
        ad_enable = true;
        if(sdk_key == null || sdk_key.equals("")) Toast.makeText(mContext, "키를 입력 해주세요", Toast.LENGTH_SHORT).show();
        else StartService(sdk_key);
    }

    public void stopAd(){
        ad_enable = false;
        Intent service = new Intent(mContext, HNSEndADService.class);
        mContext.stopService(service);
        SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_lockscreen", false);
        // commit writes synchronously, so the cleared flag is on disk before the toast appears.
        editor.commit();
        // The end message comes from the last successful server reply, with the constant as a
        // fallback.
        String end_msg = pref.getString("end_msg", Const.getNEWSCREEN_END_MSG());
        Toast.makeText(mContext, end_msg, Toast.LENGTH_SHORT).show();
    }
    private void setting_check(){

    }

    private void StartService(String key){
        sdk_key = key;
        String package_name = mContext.getPackageName();
        String app_name = (String) mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
        String app_name_encode = "";
        String prev_sdk_key = "";
        try {
            // Only the app name is URL-encoded; the key and package name are appended to the query
            // as they are.
            app_name_encode = URLEncoder.encode(app_name, "UTF-8");
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The stored key is read before any writes; edits made on this editor are not visible
        // until commit.
        prev_sdk_key = pref.getString("sdk_key", "");
        editor.putString("package_name", package_name);
        editor.putString("app_name", app_name);

        HNSLog.d(TAG, "api 호출 여부 : " + pref.getBoolean("send_app_info", false));
        // Register the app with the server unless it was already registered with the same key
        if(!pref.getBoolean("send_app_info", false) || !sdk_key.equals(prev_sdk_key)) {
            // For example, if the app was registered earlier with key "xyz" and init is now called
            // with "abc", the app is registered again. The service then starts only after mHandler
            // receives a successful reply.
            HNSAPI hnsapi = new HNSAPI();
            String api = Const.getNEWSCREEN_APP_INFO_API();
            api += "?type=insert";
            api += "&sdk_key="+sdk_key;
            api += "&app_name="+app_name_encode;
            api += "&package_name="+package_name;
            hnsapi.SendAppInfo(api, mContext, mHandler);
        } else {
            // Already registered with the same key, so the service starts at once without a
            // network call.
            Intent service = new Intent(mContext, HNSEndADService.class);
            mContext.startService(service);
            editor.putBoolean("is_lockscreen", true);
            editor.putInt("frequency_limit",1);
            String start_msg = pref.getString("start_msg", Const.getNEWSCREEN_START_MSG());
            Toast.makeText( mContext, start_msg, Toast.LENGTH_SHORT).show();
        }
        // This commits package_name and app_name in both branches. In the registration branch,
        // send_app_info is written later by mHandler.
        editor.commit();
    }

    private boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(
                Activity.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service:
                manager.getRunningServices(Integer.MAX_VALUE)) {
            HNSLog.d(TAG, "현재 서비스 : "+service.service.getClassName()+" /"+service.service.getPackageName());
            if ("com.tornedor.hns_endad.Service.HNSEndADService".equals(service.service.getClassName())) {
            }
        }
        return false;
    }

    /**
     * Returns the stored flag and restarts the service if the flag is set. If a
     * NullPointerException occurs, the method returns false.
     */
    public boolean isRunningNewscreen() {
        boolean is_lockscreen = false;
        try {
            SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Activity.MODE_PRIVATE);
            is_lockscreen = pref.getBoolean("is_lockscreen", false);
            if (is_lockscreen) {
                Intent service = new Intent(mContext, HNSEndADService.class);
                mContext.startService(service);
            }
        } catch(NullPointerException e){}
        return is_lockscreen;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * NewscreenAD must be built on a thread that has one, such as the main thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any other message, or a completion message without a payload, is reported as a
            // connection problem.
            if (msg.what == Const.getSEND_APP_INFO_COMPLETE() && msg.obj != null) {
                HNSAppInfoData infoData = (HNSAppInfoData)msg.obj;
                // Success is recognised only when the server message equals this exact literal;
                // any other text is treated as an invalid key.
                if(infoData.getMsg().equals("sucess")) {
                    Intent service = new Intent(mContext, HNSEndADService.class);
                    mContext.startService(service);
                    SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("send_app_info", true);
                    editor.putBoolean("is_lockscreen", true);
                    // Storing the key that was just registered lets the next StartService call
                    // with the same key skip registration.
                    editor.putString("sdk_key", sdk_key);
                    editor.putString("sc_seq", infoData.getSc_seq());
                    editor.putString("start_msg", infoData.getStart_msg());
                    editor.putString("end_msg", infoData.getEnd_msg());
                    editor.commit();
                    // An empty start message from the server falls back to the constant default.
                    if(infoData.getStart_msg().length() > 0) Toast.makeText(mContext, infoData.getStart_msg(), Toast.LENGTH_SHORT).show();
                    else Toast.makeText(mContext, Const.getNEWSCREEN_START_MSG (), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, "키가 올바르지 않습니다", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mContext, "서버와의 연결상태가 좋지 않습니다", Toast.LENGTH_SHORT).show();
            }

        }
    };
}
