/*
 * Dialog button handler that sends ACTION_DELETE with a package: URI for the running package,
 * which brings up the system uninstall prompt where the user still has to confirm.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system uninstall screen for this app.
 */
class UninstallClickListener implements DialogInterface.OnClickListener {
	final LicenseActivity activity;

	UninstallClickListener(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri packageURI = Uri.parse("package:" + activity.getPackageName());
		activity.startActivity(new Intent(Intent.ACTION_DELETE, packageURI));
	}
}
