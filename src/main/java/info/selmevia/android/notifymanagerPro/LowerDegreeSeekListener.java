/*
 * Seek bar listener for the expand angle. It keeps the value at or above MIN_EXPAND_ANGLE and
 * keeps the collapse angle no higher than it, updating the label and
 * TrafficMonitorService.expandAngle on each accepted change; this listener saves only when touch
 * tracking stops.
 */
package info.selmevia.android.notifymanagerPro;

import android.widget.SeekBar;

class LowerDegreeSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final TrafficIndicatorActivity activity;

    LowerDegreeSeekListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {
        // 44 is the floor: any lower value puts the expand bar back to 44, which is then stored.
        if (progress < TrafficIndicatorActivity.MIN_EXPAND_ANGLE) {

            activity.expandAngleSeekBar.setProgress(TrafficIndicatorActivity.MIN_EXPAND_ANGLE);

        } else {

            // Lowering the expand angle below the collapse angle drags the collapse bar down with
            // it; e.g. collapse at 60 and expand moved to 50 sets collapse to 50.
            if (progress < activity.collapseAngleSeekBar.getProgress()) {
                activity.collapseAngleSeekBar.setProgress(progress);
            }

            activity.expandAngleView.setText(seekBar.getProgress() + "\u00B0");
            TrafficMonitorService.expandAngle = seekBar.getProgress();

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
