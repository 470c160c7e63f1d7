/*
 * One-shot timer task scheduled by LicenseResultCallback.applicationError; when it fires it logs
 * the current pendingState attempt count and runs the license check again on the callback's
 * service.
 */
package info.selmevia.android.notifymanagerPro;

import android.util.Log;

import java.util.TimerTask;

class LicenseErrorRetryTask extends TimerTask
{
    final LicenseResultCallback owner;

    LicenseErrorRetryTask(LicenseResultCallback LicenseResultCallback)
    {
        owner = LicenseResultCallback;
    }

    @Override
    public void run() {
        Log.d("Notify", "RETRY->" + String.valueOf(TrafficMonitorService.pendingState));
        owner.service.checkLicense();
    }
}
