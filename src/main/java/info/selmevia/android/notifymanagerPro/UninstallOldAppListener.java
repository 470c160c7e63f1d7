/*
 * Dialog button listener that closes the dialog, then starts an ACTION_DELETE intent for a fixed
 * package: URI, which asks the system to uninstall that package after the user confirms.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UninstallOldAppListener implements DialogInterface.OnClickListener
{
    final TrafficIndicatorActivity activity;

    UninstallOldAppListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        Uri packageURI = Uri.parse("package:info.selmevia.android.notifymanager");
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        activity.startActivity(uninstallIntent);
    }
}
