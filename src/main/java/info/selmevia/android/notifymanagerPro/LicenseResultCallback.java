/*
 * Handles license check results for TrafficMonitorService and drives a bounded retry loop. allow
 * resets the attempt counter pendingState and sets autoStart. applicationError and dontAllow count
 * an attempt when the network is up, then either schedule a one-shot retry task after
 * timerIntervalMs or, once the counter exceeds defaultAngle, clear autoStart and call
 * showLicenseDenied or showLicenseAllowed respectively. Once stopRequested is set, failures do
 * nothing and no further retry is scheduled.
 */
package info.selmevia.android.notifymanagerPro;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.Timer;

class LicenseResultCallback implements LicenseCheckerCallback
{
    final TrafficMonitorService service;

    LicenseResultCallback(TrafficMonitorService mainService)
    {
        service = mainService;
    }

    @Override
    public void allow(int reason) {
        // Resetting to zero gives any later run of failures the full retry budget again.
        TrafficMonitorService.pendingState = 0;
        Log.d("Notify", "OK->" + String.valueOf(reason));
        TrafficMonitorService.autoStart = true;
    }

    @Override
    public void applicationError(int errorCode) {
        if (!TrafficMonitorService.stopRequested) {
            // attempts only count while the network is available
            if (AppUtils.isNetworkAvailable(TrafficMonitorService.appContext)) {
                TrafficMonitorService.pendingState = 1 + TrafficMonitorService.pendingState;
            }
            Log.d("Notify", "RETRY->" + String.valueOf(errorCode));
            // Retries continue while the count is at most defaultAngle; e.g. with defaultAngle 3,
            // the fourth counted failure ends the loop.
            if (TrafficMonitorService.pendingState <= TrafficMonitorService.defaultAngle) {
                // A new Timer replaces service.retryTimer on each retry, and the task is scheduled
                // once, not at a fixed rate.
                service.retryTimer = new Timer();
                service.retryTimer.schedule(new LicenseErrorRetryTask(this), TrafficMonitorService.timerIntervalMs);
            } else {
                // The error code is kept on the service before the denied message is shown.
                TrafficMonitorService.licenseErrorCode = errorCode;
                TrafficMonitorService.autoStart = false;
                service.showLicenseDenied();
            }
        }
    }

    @Override
    public void dontAllow(int reason) {
        if (!TrafficMonitorService.stopRequested) {
            // attempts only count while the network is available
            if (AppUtils.isNetworkAvailable(TrafficMonitorService.appContext)) {
                TrafficMonitorService.pendingState = 1 + TrafficMonitorService.pendingState;
            }

            Log.d("Notify", "RETRY->" + String.valueOf(reason));
            if (TrafficMonitorService.pendingState <= TrafficMonitorService.defaultAngle) {
                service.retryTimer = new Timer();
                // This path schedules LicenseRetryTask, while applicationError schedules
                // LicenseErrorRetryTask; both rerun checkLicense.
                service.retryTimer.schedule(new LicenseRetryTask(this), TrafficMonitorService.timerIntervalMs);
            } else {
                TrafficMonitorService.autoStart = false;
                service.showLicenseAllowed();
            }
        }
    }
}
