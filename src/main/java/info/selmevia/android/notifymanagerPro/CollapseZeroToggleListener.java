/*
 * Stores the checked state in TrafficMonitorService.disableCollapseZero and enables the
 * disable-angle seek bar only while the switch is on. The angle control is therefore usable only
 * with the option active, and the activity then saves settings.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.CompoundButton;

class CollapseZeroToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final TrafficIndicatorActivity activity;

    CollapseZeroToggleListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        TrafficMonitorService.disableCollapseZero = isChecked;
        activity.disableAngleSeekBar.setEnabled(isChecked);
        activity.saveSettings();
    }
}
