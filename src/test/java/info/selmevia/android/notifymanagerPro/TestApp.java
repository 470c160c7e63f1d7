/*
 * Shared test helpers. reset puts every static setting of TrafficMonitorService, and the screen's
 * static views, back to fixed defaults, and the accessors reach the application, its default
 * preferences, its sensor manager and the next started activity. Two Robolectric shadows take
 * effect only in a test class that lists them in @Config: one records status-bar requests, and the
 * other makes showDialog call onCreateDialog(int, Bundle). createService and tilt together feed
 * accelerometer readings to the service.
 */
package info.selmevia.android.notifymanagerPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: the app keeps its settings in static fields, which outlive a test, so each test
 * starts from the fields' own defaults.
 */
final class TestApp {

    /** Records what the app asks of the status bar. */
    @Implements(StatusBarManager.class)
    public static class RecordingStatusBar extends ShadowStatusBarManager {
        /**
         * Static and shared by every instance, so it keeps requests in order until reset clears
         * it.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void expandNotificationsPanel() {
            // Records instead of opening the panel, so tests can compare the sequence of requests.
            calls.add("expand");
        }

        @Implementation
        protected void collapsePanels() {
            calls.add("collapse");
        }
    }

    /**
     * Android's showDialog asks onCreateDialog(int, Bundle), which the app's activities override;
     * Robolectric's asks onCreateDialog(int). This shadow asks as Android does.
     */
    @Implements(Activity.class)
    public static class AndroidDialogs extends ShadowActivity {
        @Override
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // Calls the activity's own two-argument onCreateDialog by reflection, passing the id
            // and args through.
            Dialog dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
                    ReflectionHelpers.ClassParameter.from(int.class, id),
                    ReflectionHelpers.ClassParameter.from(Bundle.class, args));
            // As on Android, no dialog means nothing is shown and false is returned.
            if (dialog == null) {
                return false;
            }
            dialog.show();
            return true;
        }
    }

    /** Clicks a dialog button and runs what the click posts. */
    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The values below are the starting point for every test. SettingsTest relies on some of them,
     * such as on hour 7 and off hour 0 for the time pickers.
     */
    static void reset() {
        RecordingStatusBar.calls.clear();
        TrafficMonitorService.running = false;
        TrafficMonitorService.indicatorEnabled = true;
        TrafficMonitorService.expandEnabled = true;
        TrafficMonitorService.collapseEnabled = true;
        TrafficMonitorService.collapseAngle = 15;
        TrafficMonitorService.expandAngle = 60;
        TrafficMonitorService.disableAngle = 5;
        TrafficMonitorService.disableCollapseZero = false;
        TrafficMonitorService.showNotify = true;
        TrafficMonitorService.hideList = "";
        TrafficMonitorService.onHour = 7;
        TrafficMonitorService.onMinute = 0;
        TrafficMonitorService.offHour = 0;
        TrafficMonitorService.offMinute = 0;
        TrafficMonitorService.timerEnabled = false;
        TrafficMonitorService.invertedMode = false;
        TrafficMonitorService.ignoreSensor = false;
        TrafficMonitorService.autoStart = true;
        TrafficMonitorService.pendingState = 0;
        TrafficMonitorService.licenseErrorCode = -1;
        TrafficMonitorService.powerManager = null;
        // Cleared so that readings cannot update the views of a screen left from an earlier test.
        TrafficIndicatorActivity.currentAngleView = null;
        TrafficIndicatorActivity.currentAngle2View = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent nextActivity() {
        // Takes the next recorded intent off Robolectric's queue, so a second call returns the one
        // after it, or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    static SharedPreferences prefs() {
        // Tests write keys here before creating the service or screen, so those values are read at
        // start.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static void addAccelerometer() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Adds an accelerometer and creates the service, as Android does on startService. */
    static ServiceController<TrafficMonitorService> createService() {
        addAccelerometer();
        // Only onCreate runs. The controller is returned so a test can get the service instance.
        return Robolectric.buildService(TrafficMonitorService.class).create();
    }

    /** One accelerometer reading of a phone held upright, tilted by degrees from flat. */
    static void tilt(double degrees) {
        // Gravity is split by the angle. At 70°, y = 9.81·sin 70 ≈ 9.22 and z = 9.81·cos 70 ≈
        // 3.36, and atan(y/z) gives back 70. At 0°, all of it is on z.
        float y = (float) (9.81 * Math.sin(Math.toRadians(degrees)));
        float z = (float) (9.81 * Math.cos(Math.toRadians(degrees)));
        // Delivered to every listener registered with the shadow sensor manager, so both the
        // service and an open settings screen receive it.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder()
                        .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {0f, y, z}).build());
    }
}
