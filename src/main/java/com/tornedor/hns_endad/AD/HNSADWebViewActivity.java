/*
 * Shows a full-screen, portrait WebView over the lock screen. It loads an ad page whose URL is
 * built from values saved in the settings SharedPreferences plus a rotating ns_init counter. A
 * WebViewClient intercepts every navigation. It passes app-share intent links to external apps,
 * rewrites market links, opens ns_outlink pages in a separate activity, and adds tracking
 * parameters to links on listed hosts before loading them in place. A JavaScript bridge named
 * "Android" lets the page close the screen or start and stop the background service. The service
 * calls work only while the host in pageUrl, recorded by onPageStarted, matches the ad server
 * host. A settings request started in onCreate answers through mHandler and may replace hnsc for
 * later link rewriting, and a receiver finishes the activity when the home key is pressed.
 */
package com.tornedor.hns_endad.AD;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tornedor.hns_endad.API.HNSAPI;
import com.tornedor.hns_endad.Const.HNSConst;
import com.tornedor.hns_endad.CustomFunction.HNSBackPressCloseHandler;
import com.tornedor.hns_endad.CustomFunction.HNSLog;
import com.tornedor.hns_endad.CustomFunction.HNSNetworkUtil;
import com.tornedor.hns_endad.Service.HNSEndADService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HNSADWebViewActivity extends Activity {

    /**
     * Supplies the preference file key, server URLs, the counter limit, default toast texts and
     * the message code that mHandler matches.
     */
    private HNSConst Const = new HNSConst();
    private String TAG = "HNSAdWebview";
    private String adUrl = "";
    private WebView mWebView;
    private String closedApp;
    private Context mContext;
    private String app_name = "";
    private String package_name = "";
    private String sdk_key = "";
    private String hnsc = "";
    /**
     * Written by onPageStarted on the UI thread and read by the JavaScript bridge, whose methods
     * run on a WebView background thread, hence volatile.
     */
    private volatile String pageUrl = "";//지금 열린 페이지, 자바스크립트 인터페이스의 허용 여부 확인용

    private String ns_onoff_display = "N";//잠금 표시 여부 설정
    /**
     * Holds the counter value read before getNsInit advanced it, so this is the value sent in the
     * URL.
     */
    private int ns_init = 0;
    HNSBackPressCloseHandler backPressCloseHandler = new HNSBackPressCloseHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing keys fall back to empty strings, and ns_onoff_display falls back to "N", so the
        // ad URL then carries empty parameter values.
        SharedPreferences pref = getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
        sdk_key = pref.getString("sdk_key", "");
        app_name = pref.getString("app_name", "");
        package_name = pref.getString("package_name","");
        hnsc = pref.getString("sc_seq", "");
        ns_onoff_display = pref.getString("ns_onoff_display","N");
        // getNsInit also writes the next counter value back, so each opening of this screen sends
        // the next step of the cycle.
        ns_init = getNsInit(pref);


        // Values are appended unencoded; e.g. sdk_key "abc", hnsc "7", display "N" and counter 2
        // give NEWSCREEN_URL?sdk_key=abc&hnsc=7&ns_onoff_display=N&ns_init=2&rf=ea.
        adUrl = Const.getNEWSCREEN_URL();
        adUrl +="?sdk_key="+sdk_key;
        adUrl +="&hnsc="+hnsc;
        adUrl +="&ns_onoff_display="+ns_onoff_display;
        adUrl +="&ns_init="+ns_init;
        adUrl +="&rf=ea";
        // Asynchronous: adUrl already holds the hnsc from preferences, so a value delivered later
        // through mHandler only reaches links rewritten by SetHnscParameter.
        getSetting();

        Window window = getWindow();
        // Lets this window appear above the keyguard instead of behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 흰색 상태 표시줄과 어두운 아이콘 적용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists from API 23, hence the version check; any failure
            // is swallowed because it only affects styling.
            try {
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Exception e) {
            }
        }

        // Registered on every create and paired with the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, intentFilter);


        try {
            app_name = URLEncoder.encode(app_name,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HNSLog.d(TAG, "호출 : "+adUrl+" , "+app_name + " , "+ package_name);

        if (!adUrl.equals("") && !adUrl.equals("null")) {

            // Layout and view are looked up by name at runtime, so the host app must contain a
            // newscreen_activity layout with a newscreen_webView view; getIdentifier returns 0
            // when a name is missing.
            int resLayout = getResources().getIdentifier("newscreen_activity", "layout", getPackageName());
            setContentView(resLayout);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            int res_mWebView = getResources().getIdentifier("newscreen_webView", "id", getPackageName());
            mWebView = findViewById(res_mWebView);

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(true);

            // JavaScript is required for the "Android" bridge, and multiple-window support routes
            // target=_blank links to MainWebChromeClient.onCreateWindow.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.setWebChromeClient(new MainWebChromeClient());

            // webview 에서 자바스크립트 함수를 사용하기위한 인터페이스 설정 
            mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
            mWebView.loadUrl(adUrl);

            mWebView.setWebViewClient(new MainWebViewClient());

        } else {

            // Without a usable URL the screen is hidden and closed without showing anything.
            moveTaskToBack(true);

            this.finish();
        }

    }


    /**
     * Reads the stored counter, stores the next value with wraparound to 0 once it exceeds the
     * limit, and returns the old value. With a limit of 3 the stored values run 0,1,2,3,0, so the
     * returned values cycle the same way. commit writes synchronously before the URL is built.
     */
    private int getNsInit(SharedPreferences pref) {

        int get_ns_init = pref.getInt("ns_init",0);
        int set_ns_init = get_ns_init +1;
        int ns_init_limit = pref.getInt("ns_init_limit",Const.getNS_INIT_LIMIT());

        if(set_ns_init  > ns_init_limit ) {
            set_ns_init =0;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ns_init",set_ns_init);
        editor.commit();

        return  get_ns_init;
    }

    /**
     * WebViewClient > OnBack
     */
    public void onBackPressed() {
        // Back first walks the WebView history; only on the first page does it send the task back
        // and close the screen.
        if (mWebView.canGoBack()) mWebView.goBack();
        else {
            moveTaskToBack(true);
            this.finish();
        }
    }




    /**
     * WebViewClient
     */
    private class MainWebViewClient extends WebViewClient {

        /**
         * Used to split URIs of the form intent:<custom uri>#Intent;...;end; into the custom URI
         * to launch.
         */
        private static final String INTENT_PROTOCOL_START = "intent:";
        private static final String INTENT_PROTOCOL_INTENT = "#Intent;";
        private static final String INTENT_PROTOCOL_END = ";end;";
        private static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
        private String beforeMemoUrl = null;

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the page now loading so isAdPage can decide whether bridge calls are
            // allowed.
            pageUrl = url;
        }

        public void onPageFinished(WebView view, String url) {

            HNSLog.d(TAG, "호출 Fini : " + url);

        }

        /**
         * Always returns true, so the WebView never navigates on its own; every permitted load
         * goes through view.loadUrl here. The first matching branch wins, so the share-link checks
         * run before the generic handling.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String networkStatus = HNSNetworkUtil.getConnectivityStatusString(getApplicationContext());
            // Offline: shows a toast and cancels the navigation entirely.
            if(networkStatus.equals("not_connected")){
                Toast.makeText(getApplicationContext(),"네트워크 상태가 좋지 않습니다.",Toast.LENGTH_SHORT).show();
                return true;
            }


            if(url.indexOf("intent:kakaolink") != -1){
                kakaoLinkCheck(url);
            }else if(url.indexOf("intent://create") != -1){
                bandCheck(url);
            }else if(url.indexOf("intent://plusfriend") != -1){
                // Rewriting gives the link the "intent:" prefix that kakaoLinkCheck requires
                // before it can extract the custom URI.
                kakaoLinkCheck(url.replace("intent://plusfriend","intent:kakaoplus://plusfriend"));
            }else if(url.indexOf("kakaoplus://") != -1){
                kakaoPlusCheck(url);
            }else if(url.contains("ns_outlink=Y")){

                // Pages flagged ns_outlink=Y open in HNSAvoidPatternActivity instead of this
                // WebView.
                Intent intent = new Intent(getApplicationContext(), HNSAvoidPatternActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }else if(url.startsWith("market://")){


                url = url.replace("market://","http://market.android.com/");
                view.loadUrl(url);

            }else{

                // Only links to these hosts get tracking parameters; all other URLs load
                // unchanged.
                if(url.contains("http://portal.example") || url.contains("http://media.example") || url.contains("http://s10.media.example")){

                    // rf is forced to "ea": it is appended when absent and replaced when it is
                    // "tb", while any other existing rf value is kept.
                    if(!url.contains("rf=")){
                        url = AddUrlParameter(url,"rf","ea");
                    }else{
                        if(url.contains("rf=tb")){
                            url = url.replace("rf=tb","rf=ea");
                        }
                    }

                    // sdk_key and ns_onoff_display are added only when absent; values already in
                    // the link are kept.
                    if(!url.contains("sdk_key=")){
                        url = AddUrlParameter(url,"sdk_key",sdk_key);
                    }

                    if(!url.contains("ns_onoff_display=")){
                        url = AddUrlParameter(url,"ns_onoff_display",ns_onoff_display);
                    }

                    // Unlike the parameters above, hnsc is always overwritten with the current
                    // field value.
                    url = SetHnscParameter(url);

                }

                HNSLog.d(TAG, "호출 shou : " + url);
                view.loadUrl(url);
            }

            return true;
        }

        private String AddUrlParameter(String url, String param_key, String param_val) {
            if(url.contains("?")) {
                url = url + "&" + param_key + "=" + param_val;
            } else {
                url = url + "?" + param_key + "=" + param_val;
            }

            return  url;
        }

        /**
         * Handles three cases, using the current hnsc value 9 as an example. When hnsc is absent,
         * "&hnsc=9" is appended. When it is empty, "hnsc=" becomes "hnsc=9". Otherwise the old
         * value is cut out by splitting, so "?a=1&hnsc=5&b=2" yields old value "5" and "hnsc=5" is
         * replaced with "hnsc=9". On a caught exception the URL is returned unchanged.
         */
        private String SetHnscParameter(String url) {

            try {
                Uri uri = Uri.parse(url);
                String get_hnsc = uri.getQueryParameter("hnsc");
                HNSLog.d(TAG, "호출 : "+hnsc);

                if (get_hnsc == null) {
                    url += "&hnsc=" + hnsc;
                } else if (get_hnsc.equals("")) {
                    url = url.replace("hnsc=", "hnsc=" + hnsc);
                } else {
                    //hnsc 가 파라미터 안에 있을 때
                    String[] arr = url.split("hnsc=");
                    String[] arr2 = arr[1].split("&");
                    String old_hnsc = arr2[0];
                    url = url.replace("hnsc=" + old_hnsc, "hnsc=" + hnsc);
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e ) {
                e.printStackTrace();
            }

            return url;
        }

        /**
         * Opens the URL with ACTION_VIEW; when no installed app handles it, opens the store
         * details page for the hard-coded package instead.
         */
        public boolean kakaoPlusCheck(String url){

            String packageName = "com.kakao.talk";
            try {
                // 앱이 설치되어 있다면 앱으로 이동합니다.

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // 설치되어 있지 않다면 플레이 스토어 설치 페이지로 연결합니다.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
            }

            return true;
        }

        /**
         * 카카오톡 링크 공유 기능을 위한
         */
        public boolean kakaoLinkCheck(String url){

            if(url.startsWith(INTENT_PROTOCOL_START)) {
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                if (customUrlEndIndex < 0) {
                    return false;
                } else {
                    final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                    String packageName = "com.kakao.talk";
                    try {
                        // 앱이 설치되어 있다면 앱으로 이동합니다.

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                    } catch (ActivityNotFoundException e) {
                        // 설치되어 있지 않다면 플레이 스토어 설치 페이지로 연결합니다.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                    }

                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * 밴드 링크 공유 기능을 위한
         */
        public boolean bandCheck(String url){
            url = url.replace("intent://create","intent:bandapp://create");
            if(url.startsWith(INTENT_PROTOCOL_START)) {
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                if (customUrlEndIndex < 0) {
                    return false;
                } else {
                    final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                    String packageName = "com.nhn.android.band";
                    try {
                        // 앱이 설치되어 있다면 앱으로 이동합니다.

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                    } catch (ActivityNotFoundException e) {
                        // 설치되어 있지 않다면 플레이 스토어 설치 페이지로 연결합니다.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                    }

                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Replaces the failed page with an empty document before showing the retry dialog.
            String customErrorPageHtml = "<html></html>";
            view.loadData(customErrorPageHtml, "text/html", null);

            ErrorDialog(failingUrl);

        }


    }

    /**
     * The dialog cannot be cancelled. Retry reloads the failing URL only when connectivity is
     * present, otherwise it reopens the same dialog, so the user stays here until online or
     * chooses to close. Nothing is shown while the activity is finishing.
     */
    public void ErrorDialog(final String url){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setMessage("네트워크 상태가 좋지 않습니다.");
        builder.setPositiveButton("새로고침",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        String networkStatus = HNSNetworkUtil.getConnectivityStatusString(getApplicationContext());
                        if(!(networkStatus.equals("not_connected"))){
                            mWebView.loadUrl(url);
                        }else{
                            ErrorDialog(url);
                        }


                    }
                });
        builder.setNegativeButton("종료",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        finish();
                    }
                });



        if (!(HNSADWebViewActivity.this).isFinishing())
        {
            AlertDialog dialog = builder.create();

            dialog.show();
        }


    }

    /**
     * WebChromeClient
     */
    private class MainWebChromeClient extends WebChromeClient{

        /**
         * Takes the URL from the hit test of the touched link rather than from resultMsg and opens
         * it with ACTION_VIEW outside this WebView; resultMsg is never sent, so no child WebView
         * is created.
         */
        @Override
        public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // target = _blank 일 경우 처리 (A 태그에 target = _blank 처리)

            WebView.HitTestResult result = view.getHitTestResult();
            String url = result.getExtra();

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

            return true;
        }

    }

    /**
     * WebAppInterface 
     * WebView 에서 네이티브 기능을 사용하기위한 인터페이스 
     * webview 의 자바스크립트 안에서 window.Android.함수명() 을 이용해 함수 호출 가능 
     */
    public class WebAppInterface {
        /**
         * The activity passed at construction; it shadows the outer mContext field.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        //현재 페이지 닫는 함수
        @JavascriptInterface
        public void CloseActivity() {

            // Has no isAdPage check, so any loaded page can close the screen.
            finish();
        }

        //서비스를 시작하는 함수
        @JavascriptInterface
        public void StartServiceFromWeb() {
            if (!isAdPage()) return;

            // Starts the service, then saves the app identity and sets is_lockscreen to true. The
            // app label is saved unencoded, and sdk_key comes from the outer field read in
            // onCreate.
            Intent service = new Intent(mContext, HNSEndADService.class);
            mContext.startService(service);


            String package_name = mContext.getPackageName();
            String app_name = (String) mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());


            String app_name_encode = "";
            try {
                app_name_encode = URLEncoder.encode(app_name,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("package_name", package_name);
            editor.putString("app_name", app_name);
            editor.putString("sdk_key", sdk_key);
            editor.putBoolean("is_lockscreen", true);

            editor.commit();

            // The toast text comes from preferences, falling back to the default in Const.
            String start_msg = pref.getString("start_msg",Const.getNEWSCREEN_START_MSG());

            HNSLog.d(TAG,"api 호출 여부 : "+pref.getBoolean("send_app_info",false));

            Toast.makeText(mContext, start_msg, Toast.LENGTH_SHORT).show();
        }

        //현재 동작중인 서비스 중지 
        @JavascriptInterface
        public void StopServiceFromWeb() {
            // Only the ad server's pages may stop the service; is_lockscreen is then cleared so
            // the saved state matches.
            if (!isAdPage()) return;
            Intent service = new Intent(mContext, HNSEndADService.class);
            mContext.stopService(service);


            SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putBoolean("is_lockscreen", false);

            editor.commit();

            String end_msg = pref.getString("end_msg",Const.getNEWSCREEN_END_MSG());

            Toast.makeText(mContext,end_msg, Toast.LENGTH_SHORT).show();
        }


        //광고 서버의 페이지만 서비스와 설정을 바꿀 수 있음 (링크로 연 다른 사이트는 안 됨)
        private boolean isAdPage() {
            // Compares hosts only, so any path on the ad host qualifies. Before the first
            // onPageStarted, pageUrl is "" and has no host, so bridge calls are refused until a
            // page starts loading.
            String adHost = Uri.parse(Const.getNEWSCREEN_URL()).getHost();
            return adHost.equals(Uri.parse(pageUrl).getHost());
        }

        //백그라운드 서비스 동작하고 있는지 체그 
        private boolean isServiceRunningCheck() {
            // Matches the service by its fully qualified class name among the running services the
            // system reports.
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                HNSLog.d(TAG,"현재 서비스 : "+service.service.getClassName() + " /"+ service.service.getPackageName());
                if ("com.tornedor.hns_endad.Service.HNSEndADService".equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }


    }






    /**
     * Created with the default constructor, so it is bound to the thread that builds the activity.
     * Only a GET_SETTING_COMPLETE message with a non-null obj updates hnsc, and obj is cast to
     * String.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == Const.getGET_SETTING_COMPLETE()) {

                if(msg.obj != null){
                    hnsc =  (String) msg.obj;
                    HNSLog.d(TAG,"안오니?"+hnsc);
                }


            }

        }
    };


    //홈 키가 눌리면 화면을 닫음
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS names what caused the system dialogs to
        // close.
        String SYSTEM_DIALOG_REASON_KEY = "reason";
        String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    // The home key sends the task back and closes the screen; recent-apps and any
                    // other reason leave it open.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        HNSLog.d(TAG, ">>> Home Clcik Event");
                        moveTaskToBack(true);
                        finish();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {

                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate, which happens even when onCreate then
        // finishes early.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }


    /**
     * Asks the settings API for type=get_display_freq with this sdk_key; the reply arrives on
     * mHandler, where a GET_SETTING_COMPLETE message can replace hnsc.
     */
    private void getSetting() {

        String param = Const.getNEWSCREEN_APP_SETTING_API();

        param +="?type=get_display_freq";
        param +="&sdk_key=" +sdk_key;


        HNSAPI api = new HNSAPI();
        api.GetSetting(param, getApplicationContext(), mHandler);
    }

}
