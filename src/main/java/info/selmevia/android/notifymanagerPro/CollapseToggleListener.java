/*
 * Copies the switch's checked state into the static TrafficMonitorService.collapseEnabled flag and
 * then calls the activity's saveSettings, so the flag is already changed when saving runs.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.CompoundButton;

class CollapseToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final TrafficIndicatorActivity activity;

    CollapseToggleListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        TrafficMonitorService.collapseEnabled = isChecked;
        activity.saveSettings();
    }
}
