/*
 * Handles the preview switch: sets the help text and TrafficMonitorService.indicatorEnabled from
 * the checked state and saves settings. It then turns the sensor on or off and enables or disables
 * the dependent controls to match, so all three follow the same checked value.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.CompoundButton;

class PreviewToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final TrafficIndicatorActivity activity;

    PreviewToggleListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
        if (isChecked)
        {
            activity.helpView.setText(R.string.preview_method);
            TrafficMonitorService.indicatorEnabled = true;
        }
        else
        {
            activity.helpView.setText(R.string.enable_to_preview);
            TrafficMonitorService.indicatorEnabled = false;
        }

        activity.saveSettings();

        TrafficMonitorService.setSensorActive(isChecked, activity.context);

        activity.setControlsEnabled(isChecked);
	}
}
