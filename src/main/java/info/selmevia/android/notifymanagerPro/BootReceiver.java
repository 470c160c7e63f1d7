/*
 * After the device boots, starts TrafficMonitorService again, but only if the saved bindicator
 * preference shows the monitor was on.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	
	private SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// check if monitor was enabled
		if (prefs.getBoolean("bindicator", false)) {
			SharedPreferences.Editor editor = prefs.edit();
			// Clearing exit first matters, because ScreenReceiver ignores every screen broadcast
			// while exit is true.
			editor.putBoolean("exit", false);
			editor.commit();
			
			Intent serviceIntent = new Intent();
			// The intent names the service class directly, so no intent filter is needed to reach
			// it.
			serviceIntent.setClass(context,	TrafficMonitorService.class);
	   

			context.startService(serviceIntent);
		}
		}catch(Exception e){
			
		}
	}
}
