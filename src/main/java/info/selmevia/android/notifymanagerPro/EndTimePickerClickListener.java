/*
 * Click listener for the off time. It builds and shows a TimePickerDialog but applies nothing
 * itself, so the stored off time changes only if the activity's offTimeListener writes it.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.TimePickerDialog;
import android.view.View;

class EndTimePickerClickListener implements View.OnClickListener
{
    final TrafficIndicatorActivity activity;

    EndTimePickerClickListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens a 24-hour picker preset to offHour:offMinute; offTimeListener handles the result.
        TimePickerDialog dialog = new TimePickerDialog(this.activity.context, this.activity.offTimeListener, TrafficMonitorService.offHour, TrafficMonitorService.offMinute, true);

        dialog.show();
    }
}
