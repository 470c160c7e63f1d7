/*
 * Dialog button handler that views a market details URI built from the running package name, so
 * the store page it opens always matches the installed package.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page.
 */
class BuyClickListener implements DialogInterface.OnClickListener {
	final LicenseActivity activity;

	BuyClickListener(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
