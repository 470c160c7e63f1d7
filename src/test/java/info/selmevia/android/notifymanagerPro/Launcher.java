/*
 * Replays a cold start in three hops, each one taken from the shadow application's record of
 * started intents. The package's launch intent names the launcher activity, and that activity's
 * setup records a service start. The service's start command then records the settings activity,
 * which is built and returned. start prints each listed view as its resource name followed by its
 * text.
 */
package info.selmevia.android.notifymanagerPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does under Robolectric what Android does when the launcher icon is tapped, then
 * prints what the settings screen shows. Run it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Starts the manifest's launcher activity, the service it asks for, and the activity the
     * service opens; returns that last one, the settings screen.
     */
    static ActivityController<TrafficIndicatorActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so the launcher is never named here;
        // asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launchIntent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Robolectric.buildActivity(launcherClass, launchIntent).setup();

        // getNextStartedService and getNextStartedActivity each take the oldest recorded intent
        // not yet taken, so the three hops must run in this order.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // startCommand passes flags 0 and start id 1, as a first start of the service would.
        Robolectric.buildService(TrafficMonitorService.class, serviceIntent).create()
                .startCommand(0, 1);

        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TrafficIndicatorActivity.class, screenIntent).setup();
    }

    @Test
    public void start() throws Exception {
        TrafficIndicatorActivity screen = launch().get();
        System.out.println("== " + screen.getString(R.string.app_name) + " settings ==");
        print(screen, R.id.toggleIndicator, R.id.tvHelpIndicator, R.id.toggleExpand, R.id.tvExpandAngle,
                R.id.toggleCollapse, R.id.tvCollapseAngle, R.id.toggleDisableZero, R.id.tvDisableDesc,
                R.id.tvDisableAngle, R.id.toggleNotify, R.id.tvHideNotification, R.id.btnSelectApp,
                R.id.toggleTimer, R.id.btnOnTime, R.id.btnOffTime);
    }

    private static void print(Activity screen, int... ids) {
        for (int id : ids) {
            TextView view = screen.findViewById(id);
            String name = screen.getResources().getResourceEntryName(id);
            // Every id must name a TextView or one of its subclasses. Buttons are bracketed and
            // disabled views flagged, so a line reads like "btnOnTime: [06:05]  (disabled)".
            String text = view instanceof Button ? "[" + view.getText() + "]" : view.getText().toString();
            System.out.println(name + ": " + text + (view.isEnabled() ? "" : "  (disabled)"));
        }
    }
}
