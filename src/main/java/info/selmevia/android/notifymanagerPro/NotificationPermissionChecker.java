/*
 * Non-instantiable helper that shows a long toast with the cannot-expand warning only when
 * AppUtils.isSamsungLollipop returns true; on any other device it does nothing.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.Context;
import android.widget.Toast;

/**
 * Warns Samsung Lollipop users that the status bar may not expand there.
 */
final class NotificationPermissionChecker {

    private NotificationPermissionChecker() {
    }

    static void showSamsungWarningIfNeeded(Context context) {
        if (AppUtils.isSamsungLollipop()) {
            Toast.makeText(context, context.getString(R.string.samsung5_cannot_expand_warning),
                    Toast.LENGTH_LONG).show();
        }
    }
}
