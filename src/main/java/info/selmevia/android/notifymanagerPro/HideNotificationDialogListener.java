/*
 * Dialog button handler that sends the user to the device's developer settings via AppUtils, using
 * the stored activity's context, without cancelling the dialog.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;

class HideNotificationDialogListener implements DialogInterface.OnClickListener {
	final TrafficIndicatorActivity activity;
	
	HideNotificationDialogListener(TrafficIndicatorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.openDevelopmentSettings(activity.context);
	}}
