/*
 * View click handler that only asks the traffic indicator activity to show its blank-notification
 * warning.
 */
package info.selmevia.android.notifymanagerPro;

import android.view.View;

class ToggleIndicatorClickListener implements View.OnClickListener {
	final TrafficIndicatorActivity activity;
	
	ToggleIndicatorClickListener(TrafficIndicatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showBlankNotificationWarning();
	}
}
