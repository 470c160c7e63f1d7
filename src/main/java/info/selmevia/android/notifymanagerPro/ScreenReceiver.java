/*
 * Reacts to screen broadcasts unless the saved exit flag is set. Screen-on either restores the
 * sensor listener or opens LicenseActivity, and any other action turns the listener off. The two
 * helper methods build the intents that pick which license dialog appears.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ScreenReceiver extends BroadcastReceiver {
	private SharedPreferences prefs = null;
	
	public void showLicenseFailure(Context context){
		Intent i = new Intent();
        i.setClass(context, LicenseActivity.class);
        // Code 102 makes LicenseActivity show the check-failure dialog with buy and uninstall
        // buttons.
        i.putExtra("licenseCheckCode", 102);
        i.putExtra("licenseErrCode", TrafficMonitorService.licenseErrorCode);
        // Starting an activity from a receiver's context needs the new-task flag.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}

	public void showLicenseError(Context context){
		Intent i = new Intent();
        i.setClass(context, LicenseActivity.class);
        // Code 103 selects the error dialog, which prints the licenseErrorCode passed alongside.
        i.putExtra("licenseCheckCode", 103);
        i.putExtra("licenseErrCode", TrafficMonitorService.licenseErrorCode);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}	

	
	
	@SuppressWarnings("static-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.getBoolean("exit", false)) {
				// screen on
			    if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
					// On screen-on with autoStart set, the sensor listener comes back if the
					// indicator is on; otherwise a license dialog is shown.
					if (TrafficMonitorService.autoStart) {
				        // enable sensor
					    if (TrafficMonitorService.indicatorEnabled) {
					    	TrafficMonitorService.toggleSensorListener(true, context);	
					    }
					} else {
						
						//check license
						if (TrafficMonitorService.licenseErrorCode==-1){
							   this.showLicenseFailure(context);
						}else{
							   this.showLicenseError(context);
						}
					}
			    } else{
			    	// screen off ==> sleep ==> stop monitor
			        TrafficMonitorService.toggleSensorListener(false, context);
			    }
		}			
		
		// Runs after every broadcast, whether or not the exit flag is set.
		System.gc();
	}
}
