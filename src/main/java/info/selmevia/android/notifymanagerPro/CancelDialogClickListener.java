/*
 * Dialog button handler that only cancels the dialog it belongs to, leaving all settings and
 * screens unchanged.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final TrafficIndicatorActivity activity;
	
	CancelDialogClickListener(TrafficIndicatorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
	   }
	}
