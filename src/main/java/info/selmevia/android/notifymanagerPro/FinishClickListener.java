/*
 * Dialog button handler that finishes the owning LicenseActivity, so pressing it closes the
 * license screen.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;

/**
 * Closes the license screen.
 */
class FinishClickListener implements DialogInterface.OnClickListener {
	final LicenseActivity activity;

	FinishClickListener(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
