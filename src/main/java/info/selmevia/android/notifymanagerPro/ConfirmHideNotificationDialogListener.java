/*
 * Dialog button handler that opens the system app-details screen for this app's own package, using
 * the stored activity's context and package name, then cancels the dialog.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;

class ConfirmHideNotificationDialogListener implements DialogInterface.OnClickListener {
	final TrafficIndicatorActivity activity;
	
	ConfirmHideNotificationDialogListener(TrafficIndicatorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
        // show app info
        AppUtils.openAppDetails(activity.context, activity.getPackageName());
		dialog.cancel();
	   }
	}
