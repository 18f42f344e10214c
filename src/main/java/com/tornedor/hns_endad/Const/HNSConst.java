/*
 * Holds the SDK's fixed configuration as instance fields behind getters: server endpoints built
 * from one base address, default limits, SharedPreferences file names, notification texts, an
 * identifier string and the Message.what codes. Each class creates its own instance, and since
 * nothing assigns these fields after construction, every instance returns the same values.
 */
package com.tornedor.hns_endad.Const;

public class HNSConst {

    /**
     * All three API URLs are concatenated from this base during construction, so changing it moves
     * every endpoint together.
     */
    private String HTTP = "http://adserver.example/v7/";
    private String NEWSCREEN_URL = HTTP + "index.php";
    private String NEWSCREEN_APP_INFO_API = HTTP + "api/app/ns_channel_app.php";
    private String NEWSCREEN_APP_SETTING_API = HTTP + "api/app/ns_display.php";
    /**
     * Value returned by getFREQUENCY_LIMIT; the server-supplied frequency is stored separately
     * under the frequency_limit preference key.
     */
    private int FREQUENCY_LIMIT = 10;
    /**
     * Fallback GetSettingTask stores when the settings reply has no ns_init_limit.
     */
    private int NS_INIT_LIMIT = 4;
    /**
     * Checked by every HNSLog method; while false nothing is written to the log.
     */
    private Boolean IS_DEBUG_MODE = false;

    /**
     * Preferences file from which HNSGet reads consumer_seq.
     */
    private String KEY_LOGIN_INFO = "KEY_LOGIN_INFO";
    private String KEY_IS_LOCKSCREEN = "KEY_IS_LOCKSCREEN";
    /**
     * Preferences file where GetSettingTask stores frequency_limit, sc_seq, ns_onoff_display and
     * ns_init_limit.
     */
    private String KEY_HNS_SETTING = "KEY_HNS_SETTING";
    private String KEY_NS_DISPLAY_DATA = "KEY_NS_DISPLAY_DATA";

    private String NEWSCREEN_START_MSG = "뉴스크린이 시작 되었습니다";
    private String NEWSCREEN_END_MSG = "뉴스크린이 종료 되었습니다";

    private String NS_DISPLAY_DATA = "com.tornedor.hns_endad.NS_DISPLAY_DATA";

    /**
     * Distinct codes let one Handler tell results apart by Message.what: 101 for settings, 102 for
     * app info.
     */
    private int AD_COMPLETE = 100;
    private int GET_SETTING_COMPLETE = 101;
    private int SEND_APP_INFO_COMPLETE = 102;

    public Boolean getIS_DEBUG_MODE() {
        return IS_DEBUG_MODE;
    }

    public String getKEY_LOGIN_INFO(){ return KEY_LOGIN_INFO; }

    public int getAD_COMPLETE(){
        return AD_COMPLETE;
    }

    public String getKEY_HNS_SETTING() {
        return KEY_HNS_SETTING;
    }

    public String getNEWSCREEN_URL() {
        return NEWSCREEN_URL;
    }

    public int getFREQUENCY_LIMIT() {
        return FREQUENCY_LIMIT;
    }

    public String getNEWSCREEN_APP_INFO_API() {
        return NEWSCREEN_APP_INFO_API;
    }

    public String getNEWSCREEN_APP_SETTING_API () {
        return NEWSCREEN_APP_SETTING_API;
    }

    public int getGET_SETTING_COMPLETE(){
        return GET_SETTING_COMPLETE;
    }

    public int getSEND_APP_INFO_COMPLETE(){
        return SEND_APP_INFO_COMPLETE;
    }

    public String getNEWSCREEN_START_MSG() {
        return NEWSCREEN_START_MSG;
    }

    public String getNEWSCREEN_END_MSG() {
        return NEWSCREEN_END_MSG;
    }

    public int getNS_INIT_LIMIT() {
        return NS_INIT_LIMIT;
    }

    public String getKEY_NS_DISPLAY_DATA() {
        return KEY_NS_DISPLAY_DATA;
    }

    public String getNS_DISPLAY_DATA() {
        return NS_DISPLAY_DATA;
    }
}
