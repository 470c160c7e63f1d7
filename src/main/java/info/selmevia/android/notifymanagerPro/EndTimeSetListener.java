/*
 * Receives the time picked for the off time and accepts it only when it differs from the current
 * on time, then refreshes the labels and the service.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TrafficIndicatorActivity activity;

    EndTimeSetListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Equal on and off times are refused with a toast and leave offHour and offMinute
        // unchanged; e.g. with on time 22:30, picking 22:30 is rejected while 22:31 is stored.
        if ((hour == TrafficMonitorService.onHour) && (minute == TrafficMonitorService.onMinute)) {
            Toast.makeText(activity.context, activity.context.getString(R.string.same_date_time_error), Toast.LENGTH_LONG).show();
        } else {

            TrafficMonitorService.offHour = hour;
            TrafficMonitorService.offMinute = minute;

            // Both the labels and the service are refreshed from the new static fields; no
            // saveSettings call is made here.
            activity.updateTimeLabels();

            activity.refreshMonitorService();
        }
    }
}
