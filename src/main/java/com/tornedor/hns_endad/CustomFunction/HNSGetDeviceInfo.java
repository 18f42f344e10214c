/*
 * Wraps a Context and its TelephonyManager to read device, SIM, app and network details on demand;
 * only those two references are kept, so each getter queries the platform afresh. HNSGet creates
 * one per encoding call to get the IP address. Getters that catch errors return "" or 0 instead of
 * throwing, while the telephony reads pass through what the platform returns. The telephony-backed
 * getters need READ_PHONE_STATE, which this class does not check itself.
 */
package com.tornedor.hns_endad.CustomFunction;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class HNSGetDeviceInfo {

    private String TAG = HNSGetDeviceInfo.class.getSimpleName();

    private Context m_context;
    TelephonyManager telephony;


    public HNSGetDeviceInfo(Context context){
        this.m_context = context;
        this.telephony = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getUUID(){

        String uuid = "";

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        tmDevice = "" + telephony.getDeviceId();

        tmSerial = "" + telephony.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the Android ID hash and the low 64 from the device id hash
        // shifted into the upper half combined with the SIM serial hash, so the same three values
        // always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        uuid = deviceUuid.toString();

        //uuid 가 널일때
        if(uuid == null){ uuid = ""; }
        if(uuid.equals("")){
            uuid = tmSerial;
        }
        if(uuid == null){ uuid = ""; }
        if(uuid.equals("")){
            uuid = tmDevice;
        }

        return uuid;
    }

    public String getDeviceId(){
        return telephony.getDeviceId();
    }

    public String getSimSerialNumber(){
        return telephony.getSimSerialNumber();
    }

    public String getAppVersion(){
        String app_version = "";
        PackageInfo info = null;
        try {
            info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
            app_version = info.versionName;
        } catch (PackageManager.NameNotFoundException e){ e.printStackTrace();}

        return app_version;
    }

    public int getAppVersionCode(){
        int app_version_code = 0;
        PackageInfo info = null;
        try {
            info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
            // Stays 0 when the package info cannot be read.
            app_version_code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e){ e.printStackTrace();}

        return app_version_code;
    }

    public String getNetworkOperator(){
        String network_operator = "";
        network_operator = telephony.getNetworkOperatorName();
        return network_operator;
    }

    public String getDeviceInfo(){
        String device = "";
        String device_model = Build.MODEL;
        String device_brand = Build.BRAND;
        // Example: brand "acme" and model "X1" give "acme/X1".
        device = device_brand+"/"+device_model;
        return device;
    }

    public int getApiLevel(){
        return Build.VERSION.SDK_INT;
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        // MAX_VALUE leaves no running service out; the match is by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getHp(){
        String hp = telephony.getLine1Number();
        if(hp == null){ hp = ""; }
        else {
            // Turns the +82 country code into a leading 0 and strips spaces: "+82 10 1234 5678"
            // becomes "01012345678". A null number becomes "".
            hp = hp.replace("+82", "0");
            hp = hp.replace(" ", "");
        }
        return hp;
    }

    public String getIp(){

        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, skipping
            // IPv6; "" when there is none or on SocketException.
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            return "";
        }

        return "";
    }

}
