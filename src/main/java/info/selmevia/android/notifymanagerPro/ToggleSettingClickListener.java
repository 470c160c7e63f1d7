/*
 * View click handler that only asks the traffic indicator activity to show its hide-notification
 * warning.
 */
package info.selmevia.android.notifymanagerPro;

import android.view.View;

class ToggleSettingClickListener implements View.OnClickListener {
	final TrafficIndicatorActivity activity;

	ToggleSettingClickListener(TrafficIndicatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showHideNotificationWarning();
	}
}
