/*
 * Dialog button listener that just cancels the dialog it belongs to; cancelling dismisses it and
 * notifies any registered cancel listener.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    final TrafficIndicatorActivity activity;

    DialogCancelListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
