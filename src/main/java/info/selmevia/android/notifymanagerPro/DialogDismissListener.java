/*
 * Dialog button listener that cancels the clicked dialog; this dismisses it and triggers any
 * cancel listener attached to it.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
    final TrafficIndicatorActivity activity;

    DialogDismissListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
