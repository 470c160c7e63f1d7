/*
 * Runs when the on alarm fires, mirroring the off receiver. It wakes the device and shows a toast
 * with the current time. It then turns the indicator on in both the static flag and the saved
 * bindicator preference, activates the sensor, and calls the service's scheduleAlarm.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmOnReceiver extends BroadcastReceiver {

	private SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d("Notify", "Alarmonreceiver");
			// WakeLock on
			PowerManager powerMgr = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// The screen is forced on, so the toast shows even if the device was asleep.
			PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					context.getClass().getCanonicalName());
			wakeLock.acquire();

			Calendar now = Calendar.getInstance();
		    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String timeNow = formatter.format(now.getTime());
			
			Toast.makeText(context, context.getText(R.string.alarm_on_message)+ " " + timeNow,
					Toast.LENGTH_SHORT).show();
			
			
			TrafficMonitorService.indicatorEnabled = true;
			
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// Saving true lets BootReceiver start the service again after a reboot.
			editor.putBoolean("bindicator", true);
			editor.commit();
			
			TrafficMonitorService.setSensorActive(true, context);
			
			TrafficMonitorService.scheduleAlarm(true, true);
									
			// The lock is taken without a timeout, so it is released here if it is still held.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
