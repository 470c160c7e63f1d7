/*
 * Click listener for the on time. It builds and shows a TimePickerDialog but applies nothing
 * itself, so the stored on time changes only if the activity's onTimeListener writes it.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.TimePickerDialog;
import android.view.View;

class StartTimePickerClickListener implements View.OnClickListener
{
    final TrafficIndicatorActivity activity;

    StartTimePickerClickListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens a 24-hour picker preset to onHour:onMinute; onTimeListener handles the result.
        TimePickerDialog dialog = new TimePickerDialog(this.activity.context, this.activity.onTimeListener, TrafficMonitorService.onHour, TrafficMonitorService.onMinute, true);

        dialog.show();
    }
}
