/*
 * Handles the notification switch. Above API 17 it may show a warning toast when the option is
 * turned on (from API 19, with the message chosen by an AppUtils device check), stores showNotify,
 * saves, and rebuilds the notification with the app name. On API 17 and below it stores
 * showNotify, reapplies the sensor state from indicatorEnabled, and saves.
 */
package info.selmevia.android.notifymanagerPro;

import android.os.Build;
import android.widget.CompoundButton;
import android.widget.Toast;

class NotificationWarningToggleListener implements CompoundButton.OnCheckedChangeListener {
    final TrafficIndicatorActivity activity;

    NotificationWarningToggleListener(TrafficIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // API 18 takes this branch but shows no toast, because both toast cases need 19 or higher.
        if (Build.VERSION.SDK_INT > 17) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (AppUtils.isSamsungLollipop()) {
                    if (isChecked) {
                        Toast.makeText(this.activity.context, this.activity.context.getString(R.string.notification_warning_samsung5), Toast.LENGTH_LONG).show();
                    }
                } else if (isChecked) {
                    Toast.makeText(this.activity.context, this.activity.context.getString(R.string.notification_warning_44), Toast.LENGTH_LONG).show();
                }
            }

            TrafficMonitorService.showNotify = isChecked;
            this.activity.saveSettings();
            TrafficMonitorService.updateNotification(true, this.activity.getString(R.string.app_name), this.activity.context);
        } else {
            TrafficMonitorService.showNotify = isChecked;

            TrafficMonitorService.setSensorActive(TrafficMonitorService.indicatorEnabled, this.activity.context);

            this.activity.saveSettings();
        }
    }
}
