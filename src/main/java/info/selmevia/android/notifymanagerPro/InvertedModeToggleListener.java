/*
 * Writes the switch's checked state to the static TrafficMonitorService.invertedMode flag and then
 * has the activity save settings once the new value is in place.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.CompoundButton;

class InvertedModeToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final TrafficIndicatorActivity activity;

    InvertedModeToggleListener (TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        TrafficMonitorService.invertedMode = isChecked;
        activity.saveSettings();
    }
}
