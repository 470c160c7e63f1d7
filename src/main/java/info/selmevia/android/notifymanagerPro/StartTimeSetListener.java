/*
 * Receives the time picked for the on time and accepts it only when it differs from the current
 * off time, then refreshes the labels and the service.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    final TrafficIndicatorActivity activity;

    StartTimeSetListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    public void onTimeSet(TimePicker view, int hour, int minute)
    {
        // Matching on and off times are refused with a toast and leave onHour and onMinute as they
        // were; e.g. with off time 07:00, picking 07:00 is rejected while 07:05 is stored.
        if (hour == TrafficMonitorService.offHour && minute == TrafficMonitorService.offMinute)
        {
            Toast.makeText(activity.context, activity.context.getString(R.string.same_date_time_error), Toast.LENGTH_LONG).show();
        }
        else
        {
            TrafficMonitorService.onHour = hour;
            TrafficMonitorService.onMinute = minute;

            // Labels and the service are both updated from the new static fields; settings are not
            // saved in this method.
            activity.updateTimeLabels();

            activity.refreshMonitorService();
        }
    }
}
