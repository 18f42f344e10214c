/*
 * Runs two HTTP GET calls off the main thread and reports their results to a caller's Handler.
 * SendAppInfo and GetSetting each store the given Context and Handler in shared fields, then start
 * a fresh AsyncTask with the URL. The task reads the body as text in doInBackground and parses it
 * in onPostExecute on the main thread. The app-info task always sends a SEND_APP_INFO_COMPLETE
 * message carrying an HNSAppInfoData. The settings task writes the reply to SharedPreferences and
 * sends GET_SETTING_COMPLETE only when the server reports success. Both expect JSON shaped as an
 * object whose "head" array holds the data in its first element.
 */
package com.tornedor.hns_endad.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.tornedor.hns_endad.Const.HNSConst;
import com.tornedor.hns_endad.CustomFunction.HNSLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HNSAPI {

    private static final String TAG = "HNSAPI";
    /**
     * Supplies the Message.what codes, the preferences file name and the default init limit used
     * by the tasks.
     */
    private HNSConst Const =  new HNSConst();
    /**
     * Set by every public call but read by GetSettingTask only when its result arrives, so a later
     * call's context replaces it for any task still running.
     */
    private Context mContext;
    private Handler mHandler;
    private SendAppInfoTask sendAppInfoTask;
    private GetSettingTask settingTask;

    public HNSAPI(){

    }

    /**
     * The param is the full request URL, passed as the task's single argument. Each call starts a
     * new task, and earlier tasks keep running with the handler they captured.
     */
    public void SendAppInfo(String param, Context mContext, Handler mHandler){
        HNSLog.d(TAG, "api 호출 : "+param);
        this.mContext = mContext;
        this.mHandler = mHandler;
        sendAppInfoTask = new SendAppInfoTask();
        sendAppInfoTask.execute(param);
    }

    public void GetSetting(String param, Context mContext, Handler mHandler){
        HNSLog.d(TAG, "api 호출 : "+param);
        this.mContext = mContext;
        this.mHandler = mHandler;
        settingTask = new GetSettingTask();
        settingTask.execute(param);
    }

    private class SendAppInfoTask extends AsyncTask<String,Integer,String> {
        /**
         * Copied from the outer field when the task object is created, before execute, so this
         * task reports to the handler given with its own call even if a later call changes the
         * outer field.
         */
        private Handler mHandler = HNSAPI.this.mHandler;

        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            StringBuilder jsonHtml = new StringBuilder();

            try {
                url = new URL(urls[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    // Ten seconds each for connecting and for reading, so a stalled server ends in
                    // an exception and an empty body.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setUseCaches(false);
                    // A non-200 reply is never read; the body stays empty and parsing fails later.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        for (;;) {
                            String line = br.readLine();
                            if (line == null)
                                break;
                            jsonHtml.append(line + "\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return jsonHtml.toString();
        }

        protected void onPostExecute(String json){
            Message msg = new Message();
            String get_msg = "";
            HNSAppInfoData infoData = null;
            // The first pass extracts only msg, so that when the second pass fails on a missing
            // field the fallback object still carries the server's message. On an empty body both
            // passes fail and every field is "".
            try {
                JSONObject root = new JSONObject(json);
                JSONArray ja = root.getJSONArray("head");
                JSONObject jo = ja.getJSONObject(0);

                get_msg = jo.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject root = new JSONObject(json);
                JSONArray ja = root.getJSONArray("head");
                JSONObject jo = ja.getJSONObject(0);

                /*************************데이터 수정*********************************/
                get_msg = jo.getString("msg");
                infoData = new HNSAppInfoData(
                        jo.getString("msg"),
                        jo.getString("sc_seq"),
                        jo.getString("start_msg"),
                        jo.getString("end_msg")
                );
            } catch (JSONException e) {
                e.printStackTrace();
                infoData = new HNSAppInfoData(get_msg,"", "", "");
            }
            // Sent on every path, so the handler always gets an HNSAppInfoData, possibly with
            // empty fields.
            msg.what = Const.getSEND_APP_INFO_COMPLETE();
            msg.obj = infoData;
            mHandler.sendMessage(msg);
            cancel(true);
        }

    }

    private class GetSettingTask extends AsyncTask<String,Integer,String> {
        private Handler mHandler = HNSAPI.this.mHandler;

        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            StringBuilder jsonHtml = new StringBuilder();

            try {
                url = new URL(urls[0]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        for (;;) {
                            String line = br.readLine();
                            if (line == null)
                                break;
                            jsonHtml.append(line + "\n");
                        }
                        br.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so a
                // network exception leaves preferences untouched and sends no message. A non-200
                // reply does not cancel and instead fails in JSON parsing.
                cancel(true);
            }

            return jsonHtml.toString();
        }

        protected void onPostExecute(String json){
            Message msg = new Message();
            try {
                JSONObject root = new JSONObject(json);
                JSONArray ja = root.getJSONArray("head");
                JSONObject jo = ja.getJSONObject(0);
                HNSLog.d(TAG, "api 수신 : "+jo);

                /*************************데이터 수정*********************************/
                String get_msg = jo.getString("msg");
                // The frequency, sc_seq and ns_onoff_display are required; if any is missing
                // getInt or getString throws and the whole reply is dropped.
                int freq = jo.getInt("ns_display_freq");
                String sc_seq = jo.getString("sc_seq");
                String ns_onoff_display = jo.getString("ns_onoff_display");

                // Example: a reply without ns_init_limit still stores 4, the HNSConst default.
                int ns_init_limit = Const.getNS_INIT_LIMIT();

                // ns_init_limit is optional; keep the default when absent
                try {
                    ns_init_limit = jo.getInt("ns_init_limit");
                } catch (JSONException e){

                }

                HNSLog.d(TAG, "api 수신22222 : "+freq);

                // Any msg other than "success", or a negative frequency, stores nothing and sends
                // nothing. A reply with msg "success" and ns_display_freq 3 stores frequency_limit
                // 3.
                if(get_msg.equals("success") && freq >= 0){
                    SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putInt("frequency_limit",freq);
                    editor.putString("sc_seq",sc_seq);
                    editor.putString("ns_onoff_display",ns_onoff_display);
                    editor.putInt("ns_init_limit", ns_init_limit);
                    // commit writes synchronously before the message is sent, so a handler reading
                    // these preferences already sees the new values.
                    editor.commit();

                    msg.what = Const.getGET_SETTING_COMPLETE();
                    // The handler receives sc_seq as a String in obj.
                    msg.obj = sc_seq;
                    mHandler.sendMessage(msg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }

            cancel(true);
        }

    }

}
