/*
 * Decides on each screen-off whether this app should open the ad activity, taking turns with other
 * apps that run HNSEndADService. Each app keeps its counters in its own private SharedPreferences.
 * Apps coordinate by broadcasting the getNS_DISPLAY_DATA() action with a type extra of display,
 * freq or miss, which onReceive routes to ReceiveBroadcast. A display message lists the running
 * services so that each receiver can pick the package after the sender. The chosen app answers
 * with freq to reset everyone's wait, and miss lets the first listed app take the turn when the
 * expected one is gone. A phone-state listener blocks all of this while a call is ringing or
 * active.
 */
package com.tornedor.hns_endad.Service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tornedor.hns_endad.AD.HNSADWebViewActivity;
import com.tornedor.hns_endad.Const.HNSConst;
import com.tornedor.hns_endad.CustomFunction.HNSLog;
import com.tornedor.hns_endad.CustomFunction.HNSNetworkUtil;

import java.util.ArrayList;

public class HNSEndAdReceiver extends BroadcastReceiver { 
	String TAG = "HNSEndAdReceiver";	
	
	private KeyguardManager km = null;
	private KeyguardManager.KeyguardLock keyLock = null;
	private TelephonyManager telephonyManager = null;	
	/**
	 * Written only by phoneListener; it starts true, so ads may show before the first call-state
	 * callback arrives.
	 */
	private boolean isPhoneIdle = true;
	
	private HNSConst Const = new HNSConst();
	
	/**
	 * Starts from the HNSConst default and is overwritten with the stored frequency_limit
	 * preference on each screen-off and each freq send.
	 */
	private int frequency_limit = Const.getFREQUENCY_LIMIT();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Sync messages are handled and the method returns at once, so they never register the
		// listener or touch the screen-off counters.
		if( Const.getNS_DISPLAY_DATA().equals(intent.getAction()) )
		{
			ReceiveBroadcast(context, intent);
			
			return;
		} 
		

		// Registered once per receiver instance; until its first callback, isPhoneIdle keeps its
		// current value.
		if(telephonyManager == null ) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
		if(isPhoneIdle) {
			
			// Only screen-off drives the counters; any other action reaching here does nothing
			// beyond registering the listener.
			if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
				
				SharedPreferences pref;
				SharedPreferences.Editor editor;
				
				pref = context.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
				editor = pref.edit();
				
				// Defaults all lead back to the limit: with a limit of 3 and empty preferences,
				// frequency starts at 3 and next_package is this app, so the first screen-off on a
				// fresh install shows an ad.
				frequency_limit = pref.getInt("frequency_limit", frequency_limit);
				int frequency = pref.getInt("frequency", frequency_limit);
				int next_freq = pref.getInt("next_freq", frequency_limit);
				int total_freq = pref.getInt("total_freq", 0);
				String next_package = pref.getString("next_package", context.getPackageName());
				
				 HNSLog.d(TAG, "리시브?? "+next_package+" : "+frequency+"/"+frequency_limit);
				
				// Ads rotate among the apps running HNSEndADService; only the app whose turn it is shows one
				if( next_package.equals(context.getPackageName()) ){
					// frequency counts screen-offs since the last ad: after an ad it is 1, two
					// screen-offs raise it to 3, and with a limit of 3 the third screen-off shows
					// the ad.
					if( frequency >= frequency_limit ){						
						
						// Returning here skips the commit, so the stored frequency stays at or
						// above the limit and the next screen-off tries again.
						if(HNSNetworkUtil.getConnectivityStatusString(context).equals("not_connected")) return; 
						
						// Reset before the broadcast so that the commit at the end records the
						// restart of the count.
						frequency = 1;

						StartAd(context, intent);
						
						SendBroadcast(context, "display");
						
					} else {
						frequency++;
					}
				} else {
					// While another app holds the turn, total_freq counts this app's screen-offs;
					// once it passes next_freq, this app checks whether that app's service is
					// still running.
					total_freq++;
					editor.putInt("total_freq", total_freq);
					if( total_freq > next_freq ){
						
						ArrayList<String> ns_arr = new ArrayList<String>();
						
				        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 

				        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
				        {
				        	String cls = HNSEndADService.class.getCanonicalName();
				        	if(cls.equals(service.service.getClassName()))
				        	{
				        		HNSLog.d(TAG, "현재 서비스 : "+service.service.getClassName()+" /"+service.service.getPackageName()+" /"+context.getPackageName());
				        		ns_arr.add(service.service.getPackageName());
				        	}
					    }
				        
				        // Only when the expected package no longer runs the service does the first
				        // listed package claim the turn. With next_freq 3 the check first happens
				        // at total_freq 4, so frequency becomes 4 and already meets a limit of 3
				        // on a later screen-off once this app holds the turn.
				        int idx = ns_arr.indexOf(next_package);
				        if( idx < 0 && !ns_arr.isEmpty() ){
				        	String first_package = ns_arr.get(0);
				        	if( first_package.equals(context.getPackageName()) ){
				        		SendBroadcast(context, "miss");
				        		frequency = total_freq;
				        	}
				        }
					}
				}
				
				// Saved on every screen-off path except the offline return; the total_freq written
				// above is committed by the same call.
				editor.putInt("frequency", frequency);
				editor.commit();
			}
		}
	}
	
	/**
	 * Applies one sync message to this app's preferences; it only rewrites next_package,
	 * next_freq, total_freq or frequency and never shows anything.
	 */
	private void ReceiveBroadcast(Context context, Intent intent)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		
		pref = context.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
		editor = pref.edit();
		
		String type = intent.getStringExtra("type");
		HNSLog.d(TAG, "브로드캐스트 리시브 : "+type);
		if( "display".equals(type) ){
			ArrayList<String> ns_arr = intent.getStringArrayListExtra("ns_arr");
			if( ns_arr == null ) ns_arr = new ArrayList<String>();
			String prev_package = intent.getStringExtra("prev_package");
			
			// total_idx is the last index, so a list of zero or one package keeps the turn with
			// this app and restarts its wait at its own limit.
			int total_idx = ns_arr.size()-1;
			int prev_package_idx = 0;
			int next_package_idx = 0;
			String next_package = "";
			
			if( total_idx < 1 ){
				editor.putString("next_package", context.getPackageName());
				editor.putInt("next_freq", pref.getInt("frequency_limit", frequency_limit));
				editor.putInt("total_freq", 0);
			} else {
				// indexOf gives -1 when the sender is not listed, which makes the next index 0; an
				// index past the end also wraps to 0. For the list [A, B, C], a message from B
				// picks C and one from C picks A.
				prev_package_idx = ns_arr.indexOf(prev_package);
				next_package_idx = prev_package_idx+1;
				HNSLog.d(TAG, "브로드캐스트 리시브2 : "+prev_package_idx+" / "+next_package_idx);
				if (next_package_idx > total_idx ) next_package_idx = 0;
				
				next_package = ns_arr.get(next_package_idx);
				editor.putString("next_package", next_package);
				
				// Only the chosen app answers, so each display message is followed by at most one
				// freq message.
				if( context.getPackageName().equals(next_package) ){
					SendBroadcast(context, "freq");
				}
			}
			
		} else if( "freq".equals(type) ){
			// Receivers restart their wait and adopt the limit of the app that now holds the turn.
			int next_freq = intent.getIntExtra("next_freq", frequency_limit);
			editor.putInt("next_freq", next_freq);			
			
			editor.putInt("total_freq", 0);
			editor.putInt("frequency", 1);
			
		} else if( "miss".equals(type) ){
			// The claiming app becomes the expected one and the wait count restarts.
			String next_package = intent.getStringExtra("next_package");
			int next_freq = intent.getIntExtra("next_freq", frequency_limit);
			
			editor.putString("next_package", next_package);
			editor.putInt("next_freq", next_freq);
			editor.putInt("total_freq", 0);
		}
		
		editor.commit();
	}
	
	private void SendBroadcast(Context context, String type)
	{
		Intent intent = new Intent(Const.getNS_DISPLAY_DATA());
		intent.putExtra("type", type);
		
		// The sender builds the list once, so every receiver picks the successor from the same
		// order that getRunningServices returned.
		if( type.equals("display") )
		{
			ArrayList<String> ns_arr = new ArrayList<String>();
	
	        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	        {
	        	String cls = HNSEndADService.class.getCanonicalName();
	        	if(cls.equals(service.service.getClassName()))
	        	{
	        		HNSLog.d(TAG, "현재 서비스 : "+service.service.getClassName()+" /"+service.service.getPackageName()+" /"+context.getPackageName());
	        		ns_arr.add(service.service.getPackageName());
	        	}
		    }
	        
	        intent.putStringArrayListExtra("ns_arr", ns_arr);
	        intent.putExtra("prev_package", context.getPackageName());
		}
		else if( type.equals("freq") )
		{
			SharedPreferences pref;
			pref = context.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
			// The wait length sent out is this app's stored limit, falling back to the field when
			// nothing is stored.
			frequency_limit = pref.getInt("frequency_limit", frequency_limit);
			
			intent.putExtra("next_freq", frequency_limit);
		}
		else if( type.equals("miss") )
		{
			intent.putExtra("next_package", context.getPackageName());
			intent.putExtra("next_freq", frequency_limit);
		}
		
		
		context.sendBroadcast(intent);
	}
	
	private void SetDisplayData(Context context)
	{
		try {
			Context nsContext = context.createPackageContext("com.tornedor.hns_endad", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences pref = nsContext.getSharedPreferences(Const.getKEY_NS_DISPLAY_DATA(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putString("dddd", "인정? 노노 린정린정");
			
			editor.commit();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	private void GetDisplayData(Context context)
	{
		try {
			Context nsContext = context.createPackageContext("com.tornedor.hns_endad", Context.CONTEXT_IGNORE_SECURITY);
		
			SharedPreferences pref = nsContext.getSharedPreferences(Const.getKEY_NS_DISPLAY_DATA(), Context.MODE_PRIVATE);
			String dd = pref.getString("dddd", "없음");
			HNSLog.d(TAG, "데이터공유 : "+dd);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}

	
	
	/**
	 * Launches HNSADWebViewActivity by sending a PendingIntent at once from the receiver's
	 * context; if that intent is cancelled, the error is only printed and the caller still
	 * broadcasts display.
	 */
	private void StartAd(Context context, Intent intent){
		if(km == null) km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 
		
		if( keyLock == null ) keyLock = km.newKeyguardLock("keyguard");
		
		Intent i = new Intent(context, HNSADWebViewActivity.class);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);    
               
        try { pendingIntent.send(); }
        catch (PendingIntent.CanceledException e) { 
			e.printStackTrace(); 
		}   
	}

	/**
	 * Ringing or off-hook sets the flag to false and idle sets it back to true; any other state
	 * leaves it unchanged.
	 */
	private PhoneStateListener phoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE : {
					isPhoneIdle = true;
					break;
				}
				case TelephonyManager.CALL_STATE_OFFHOOK : {
					isPhoneIdle = false;
					break;
				}
				case TelephonyManager.CALL_STATE_RINGING : {
					isPhoneIdle = false;
					break;
				}
				default :
					break;
			}
		}
	};
}
