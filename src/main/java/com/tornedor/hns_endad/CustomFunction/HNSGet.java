/*
 * Static helpers that build and unwrap the encoded query strings sent to the server. The main
 * pipeline appends date, version, user and IP fields, Base64-encodes the text, reverses its
 * characters and URL-encodes the result as EUC-KR; the "2" variant also interleaves random letters
 * with set_co. The decode helpers undo those steps in the opposite order. Encoders that read
 * device data return "" when READ_PHONE_STATE is not granted. hnsGetDeviceInfo is static and
 * rebuilt on each encoding call with a context.
 */
package com.tornedor.hns_endad.CustomFunction;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tornedor.hns_endad.Const.HNSConst;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class HNSGet {

    private static String TAG = HNSGet.class.getSimpleName();
    private static HNSConst Const = new HNSConst();
    private static HNSGetDeviceInfo hnsGetDeviceInfo;

    public static String getBase64encode(String content){
        // Bytes use the platform default charset; NO_WRAP keeps the output on one line with no
        // inserted line breaks.
        return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
    }

    public static String getBase64encode(String content, Context context){

        // A null context skips both the permission check and the appended fields.
        if (context == null) return getBase64encode(content);//컨텍스트가 없으면 내용만 인코딩

        int hasReadPhonePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);

        // Without the permission the whole payload is dropped and "" is returned, not a plain
        // encoding.
        if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        String package_name = "";
        String device_id = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        package_name = context.getPackageName();
        device_id = telephony.getDeviceId();

        // Example: "a=1" becomes "a=1&p=<package>&d=<device id>" before encoding.
        content += "&p="+package_name+"&d="+device_id;

        return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);

    }


    public static String getBase64encodeForGonggam(String content, Context context){
        // The context is ignored, so nothing is appended and no permission is checked.
        return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
    }

    public static String getBase64decode(String content){
        try {
            // Malformed Base64 throws IllegalArgumentException, which is turned into "".
            return new String(Base64.decode(content, Base64.DEFAULT));
        }catch (IllegalArgumentException e){ e.printStackTrace(); return "";}
    }

    public static String getURLEncode(String content){
        try {
            // The Base64 characters '+', '/' and '=' become %2B, %2F and %3D. Returns null only if
            // the charset is unavailable.
            return URLEncoder.encode(content, "euc-kr");
        }catch (UnsupportedEncodingException e){ e.printStackTrace(); return null;}
    }

    public static String getURLDecode(String content){
        try {
            return URLDecoder.decode(content,"euc-kr");
        }catch (UnsupportedEncodingException e){ e.printStackTrace(); return null;}
    }

    /**
     * Swaps from both ends toward the middle: "abcd" gives "dcba", an odd length leaves the middle
     * character in place, and an empty string sets end to -1 so the loop never runs.
     */
    public static String getReverse(String content){
        char[] in = content.toCharArray();
        int begin=0;
        int end = in.length-1;
        char temp;

        while(end>begin){
            temp = in[begin];
            in[begin] = in[end];
            in[end] = temp;
            end--;
            begin++;
        }

        return new String(in);
    }

    public static String getBase64EncodeReverse(String content, String param, Context mcontext){

        if(mcontext != null) {
            long now = System.currentTimeMillis();

            Date date = new Date(now);

            // Eight digits, year then month then day, in the default time zone.
            SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
            String strCurDate = CurDateFormat.format(date);

            hnsGetDeviceInfo = new HNSGetDeviceInfo(mcontext);


            int hasReadPhonePermission = ContextCompat.checkSelfPermission(mcontext,
                    Manifest.permission.READ_PHONE_STATE);

            // Checked before any field is built, so a missing permission returns "" without
            // logging.
            if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            PackageInfo info = null;
            String device_app_version = "";

            try {
                info = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
                device_app_version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            SharedPreferences pref = mcontext.getSharedPreferences(Const.getKEY_LOGIN_INFO(), Context.MODE_PRIVATE);
            String consumer_seq = pref.getString("consumer_seq","");

            // Example: "k=v" becomes
            // "k=v&d=<yyyyMMdd>&ver=<versionName>&u=<consumer_seq>&ip=<ip>", and getBase64encode
            // then appends &p and a second &d.
            content += "&d="+strCurDate+"&ver="+device_app_version+"&u="+consumer_seq+"&ip="+hnsGetDeviceInfo.getIp();

            // Logs the full plaintext query, but only when debug mode is on.
            HNSLog.d(TAG, param + "?" + content);

        }

        // With a null context the extra fields are skipped and content is only encoded, reversed
        // and URL-encoded.
        String base64 = HNSGet.getBase64encode(content, mcontext);
        String reverse = HNSGet.getReverse(base64);
        String reverse_encode = HNSGet.getURLEncode(reverse);
        return reverse_encode;
    }

    public static String getBase64EncodeReverseForGonggam(String content, String param, Context mcontext){

        // Same pipeline with no appended fields; param and mcontext have no effect.
        String base64 = HNSGet.getBase64encodeForGonggam(content, mcontext);
        String reverse = HNSGet.getReverse(base64);
        String reverse_encode = HNSGet.getURLEncode(reverse);
        return reverse_encode;
    }


    public static String getBase64DecodeReverse(String content){
        // Undoes only the reverse and Base64 steps, so the input must already be URL-decoded;
        // malformed Base64 yields "".
        String reverse = HNSGet.getReverse(content);
        String base64 = HNSGet.getBase64decode(reverse);
        return base64;
    }


    /**
     * Same as getBase64EncodeReverse without the log line, plus set_co after the reversal.
     */
    public static String getBase64EncodeReverse2(String content, String param, Context mcontext){

        if(mcontext != null) {
            long now = System.currentTimeMillis();

            Date date = new Date(now);

            SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd");
            String strCurDate = CurDateFormat.format(date);

            hnsGetDeviceInfo = new HNSGetDeviceInfo(mcontext);


            int hasReadPhonePermission = ContextCompat.checkSelfPermission(mcontext,
                    Manifest.permission.READ_PHONE_STATE);

            if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            PackageInfo info = null;
            String device_app_version = "";

            try {
                info = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
                device_app_version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            SharedPreferences pref = mcontext.getSharedPreferences(Const.getKEY_LOGIN_INFO(), Context.MODE_PRIVATE);
            String consumer_seq = pref.getString("consumer_seq","");

            content += "&d="+strCurDate+"&ver="+device_app_version+"&u="+consumer_seq+"&ip="+hnsGetDeviceInfo.getIp();
        }

        String base64 = HNSGet.getBase64encode(content, mcontext);
        String reverse = HNSGet.getReverse(base64);
        // Letters go in after reversing, so decoding must strip them with get_co before reversing
        // back.
        reverse = set_co(reverse);

        String reverse_encode = HNSGet.getURLEncode(reverse);
        return reverse_encode;
    }


    public static String getBase64DecodeReverse2(String content){
        // Steps run in exactly the reverse order of getBase64EncodeReverse2's final stages.
        content = get_co(content);
        String reverse = HNSGet.getReverse(content);
        String base64 = HNSGet.getBase64decode(reverse);
        return base64;
    }

    // Inserts a random letter after every 7 characters
    public static String set_co(String content) {
        String result = "";
        String sub = "";
        char rand_char = 'a';
        int sub_length = 7;

        // Every chunk, including a shorter last one, gets one letter: "ABCDEFGHIJ" gives
        // "ABCDEFG"+x+"HIJ"+y, 12 characters. Empty input returns "".
        for(int i=0;i<content.length();i+=sub_length) {
            sub = "";
            if(i+sub_length <= content.length()) {
                sub = content.substring(i, i+sub_length);
            }
            else {
                sub = content.substring(i, content.length());
            }

            // The letters are random and not stored, so only get_co's fixed positions can remove
            // them.
            Random rnd = new Random();
            int rIndex = rnd.nextInt(2);
            switch (rIndex) {
                case 0:
                    // a-z
                    rand_char = (char) ((rnd.nextInt(26)) + 97);
                    break;
                case 1:
                    // A-Z
                    rand_char = (char) ((rnd.nextInt(26)) + 65);
                    break;
            }

            result += sub + Character.toString(rand_char);
        }

        return result;
    }

    // Removes the random letter that set_co inserted after every 7 characters
    public static String get_co(String content) {
        String result = "";
        String sub = "";
        int sub_length = 8;
        int r_length = 7;

        // Walks 8-character blocks and keeps the first 7; a shorter final block loses only its
        // last character. "ABCDEFGxHIJy" yields "ABCDEFG" then "HIJ". Input not made by set_co
        // loses characters at the same positions.
        for(int i=0;i<content.length();i+=sub_length) {
            sub = "";
            if(i+sub_length <= content.length()) {
                sub = content.substring(i, i+r_length);
            }
            else {
                sub = content.substring(i, content.length()-1);
            }

            result += sub;
        }

        return result;
    }

}
