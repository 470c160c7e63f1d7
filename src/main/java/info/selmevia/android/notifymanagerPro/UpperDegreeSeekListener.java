/*
 * Seek bar listener for the collapse angle. It caps the value at MAX_COLLAPSE_ANGLE, pushes the
 * expand bar up when the collapse angle passes it, and mirrors the bar's value into the label and
 * TrafficMonitorService.collapseAngle. This listener saves only when touch tracking stops.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.SeekBar;

class UpperDegreeSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final TrafficIndicatorActivity activity;

    UpperDegreeSeekListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {

        if (progress > TrafficIndicatorActivity.MAX_COLLAPSE_ANGLE) {

            activity.collapseAngleSeekBar.setProgress(TrafficIndicatorActivity.MAX_COLLAPSE_ANGLE);

        }

        // Keeps expand at or above collapse; e.g. expand at 40 and collapse moved to 55 sets
        // expand to 55.
        if (progress > activity.expandAngleSeekBar.getProgress()) {

            activity.expandAngleSeekBar.setProgress(progress);

        }

        activity.collapseAngleView.setText(seekBar.getProgress() + "\u00B0");
        TrafficMonitorService.collapseAngle = seekBar.getProgress();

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
