/*
 * Shows a short "Collapse now" toast and then asks AppUtils to collapse the status bar, using the
 * activity's context for both calls.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.Toast;

class CollapseNowRunnable implements Runnable {
    final TrafficIndicatorActivity activity;

    CollapseNowRunnable(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity.context, "Collapse now", Toast.LENGTH_SHORT).show();
        AppUtils.collapseStatusBar(activity.context);
    }
}
