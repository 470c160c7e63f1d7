/*
 * Phone-state callback that rewrites TrafficMonitorService's static ignoreSensor flag on every
 * change: true while ringing or off hook, false for any other state, so it clears itself when the
 * call ends.
 */
package info.selmevia.android.notifymanagerPro;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the tilt actions while a call rings or is going on.
 */
class CallStateListener extends PhoneStateListener {
    final TrafficMonitorService service;

    CallStateListener(TrafficMonitorService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        TrafficMonitorService.ignoreSensor = state == TelephonyManager.CALL_STATE_RINGING
                || state == TelephonyManager.CALL_STATE_OFFHOOK;
    }
}
