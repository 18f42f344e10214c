/*
 * Starts HNSEndADService again when it receives the custom restart action or a boot-completed
 * broadcast. It does so only while the is_lockscreen setting is true, which is also the value used
 * when the setting was never stored. Any other action, or a false setting, leaves the service
 * stopped.
 */
package com.tornedor.hns_endad.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tornedor.hns_endad.Const.HNSConst;
import com.tornedor.hns_endad.CustomFunction.HNSLog;

public class HNSRestartService extends BroadcastReceiver {
	
	private HNSConst Const = new HNSConst();
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		SharedPreferences pref;
		pref = ctx.getSharedPreferences(Const.getKEY_HNS_SETTING(), Context.MODE_PRIVATE);
		
		// Read on every broadcast, so turning the setting off takes effect at the next restart
		// request or boot.
		boolean is_lockscreen = pref.getBoolean("is_lockscreen", true); 
		
		HNSLog.d("HNSRestartService", "리스타트 : "+intent.getAction() + " /"+is_lockscreen);

		if( is_lockscreen ){
			if ("ACTION.RESTART.HNSEndADService".equals(intent.getAction())) {
	        	Intent i = new Intent(ctx, HNSEndADService.class);
	        	ctx.startService(i);
	        }
	        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
	        	Intent i = new Intent(ctx, HNSEndADService.class);
	        	ctx.startService(i);
	        }
		}
	}
}
