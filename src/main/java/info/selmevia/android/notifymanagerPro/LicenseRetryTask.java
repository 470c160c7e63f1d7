package info.selmevia.android.notifymanagerPro;

import android.util.Log;

import java.util.TimerTask;

/**
 * One-shot timer task scheduled by LicenseResultCallback.dontAllow; on firing it logs pendingState
 * under an "SCH RETRY" tag and asks the callback's service to check the license again.
 */
class LicenseRetryTask extends TimerTask
{
    final LicenseResultCallback owner;

    LicenseRetryTask(LicenseResultCallback LicenseResultCallback)
    {
        owner = LicenseResultCallback;
    }

    @Override
    public void run() {
        Log.d("Notify", "SCH RETRY->" + String.valueOf(TrafficMonitorService.pendingState));
        owner.service.checkLicense();
    }
}
