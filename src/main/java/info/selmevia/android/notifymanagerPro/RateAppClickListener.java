/*
 * Dialog button listener that closes the dialog, then opens an app store details page by starting
 * an ACTION_VIEW intent with a market: URI from the activity.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateAppClickListener implements DialogInterface.OnClickListener
{
    final TrafficIndicatorActivity activity;

    RateAppClickListener(TrafficIndicatorActivity main)
    {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=info.selmevia.android.notificationCenter"));
        this.activity.startActivity(i);
    }
}
