/*
 * Seek bar listener for the disable angle. Values above MAX_DISABLE_ANGLE are pulled back to the
 * cap, and any accepted value is stored in TrafficMonitorService.disableAngle, saved, and shown in
 * both the description text and the degree label.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.SeekBar;

class ZeroDegreeSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final TrafficIndicatorActivity activity;

    ZeroDegreeSeekListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {

        if (progress > TrafficIndicatorActivity.MAX_DISABLE_ANGLE) {

            activity.disableAngleSeekBar.setProgress(TrafficIndicatorActivity.MAX_DISABLE_ANGLE);

        } else {

            // Unlike the other angle bars, this one saves on every accepted change as well as when
            // touch ends.
            TrafficMonitorService.disableAngle = progress;
            activity.saveSettings();

            // The description's format string receives disableAngle as its single argument.
            activity.disableDescView.setText(String.format(activity.getString(R.string.stop_collapse_at_zero_degree), TrafficMonitorService.disableAngle));
            activity.disableAngleView.setText(seekBar.getProgress() + "\u00B0");
            
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        activity.saveSettings();
    }
}
