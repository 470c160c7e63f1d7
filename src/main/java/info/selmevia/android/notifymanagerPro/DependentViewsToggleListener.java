/*
 * Handles the timer switch: stores the checked state in TrafficMonitorService.timerEnabled, asks
 * the activity to refresh the monitor service, and saves settings. It then enables the on-time and
 * off-time buttons only while the timer is on, reading the flag it just set.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.CompoundButton;

class DependentViewsToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final TrafficIndicatorActivity activity;

    DependentViewsToggleListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        TrafficMonitorService.timerEnabled = isChecked;

        activity.refreshMonitorService();

        activity.saveSettings();

        activity.offTimeButton.setEnabled(TrafficMonitorService.timerEnabled);
        activity.onTimeButton.setEnabled(TrafficMonitorService.timerEnabled);
    }
}
