/*
 * Copies the switch's checked state into the static TrafficMonitorService.expandEnabled flag, then
 * calls the activity's saveSettings after the flag has changed.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.CompoundButton;

class ExpandToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final TrafficIndicatorActivity activity;

    ExpandToggleListener(TrafficIndicatorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        TrafficMonitorService.expandEnabled = isChecked;
        activity.saveSettings();
    }
}
