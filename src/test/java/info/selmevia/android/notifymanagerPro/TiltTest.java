/*
 * Robolectric tests of how TrafficMonitorService reacts to tilt: readings fed through TestApp.tilt
 * reach the created service, and RecordingStatusBar lists the expand and collapse requests it
 * makes. Preferences written before createService set options such as inverted mode, collapse at
 * zero or the expand toggle. Later tests cover pauses during calls or while a hidden app is in
 * front, screen on/off broadcasts and the boot receiver.
 */
package info.selmevia.android.notifymanagerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.Collections;

/**
 * Installing RecordingStatusBar here is what fills its calls list. Without it, the expand and
 * collapse asserts could not pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.RecordingStatusBar.class)
public class TiltTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * Readings go in one by one in the given order, since the service reacts to runs of readings
     * rather than to single ones.
     */
    private static void tilt(double... angles) {
        for (double angle : angles) {
            TestApp.tilt(angle);
        }
    }

    @Test
    public void tiltingExpandsThenCollapses() {
        TestApp.createService();

        // Two readings above the expand angle, 60 after reset, are not enough; by the fourth, the
        // expand is requested.
        tilt(70, 70);
        assertTrue(TestApp.RecordingStatusBar.calls.isEmpty());
        tilt(70, 70);
        assertEquals(Collections.singletonList("expand"), TestApp.RecordingStatusBar.calls);

        // back through the middle band, then falling readings under the collapse angle
        tilt(30, 10, 8);
        // 30, 10 and 8 bring no collapse, though 10 and 8 are under the collapse angle of 15. The
        // further fall to 6 does.
        assertEquals(1, TestApp.RecordingStatusBar.calls.size());
        tilt(6);
        assertEquals(Arrays.asList("expand", "collapse"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void risingReadingsUnderCollapseAngleDoNothing() {
        TestApp.createService();

        // Readings under 15 that rise do not collapse, so only a falling run counts.
        tilt(2, 4, 6, 8, 10);

        assertTrue(TestApp.RecordingStatusBar.calls.isEmpty());
    }

    @Test
    public void invertedModeSwapsExpandAndCollapse() {
        // In inverted mode, the same gestures request collapse first and expand second.
        TestApp.prefs().edit().putBoolean("binvertedmode", true).commit();
        TestApp.createService();

        tilt(70, 70, 70, 30, 10, 8, 6);

        assertEquals(Arrays.asList("collapse", "expand"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void nearFlatCollapsesOnceWhenCollapseAtZeroIsOn() {
        TestApp.prefs().edit().putBoolean("bdisablecollapsezero", true).commit();
        TestApp.createService();

        // With collapse at zero on, readings under the disable angle, 5 after reset, collapse
        // once, not once for each reading.
        tilt(2, 3, 1);
        assertEquals(Collections.singletonList("collapse"), TestApp.RecordingStatusBar.calls);

        // a turn through the expand band lets it fire again
        tilt(70, 2);
        assertEquals(Arrays.asList("collapse", "collapse"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void actionsFollowTheirToggles() {
        // With expand off, only the collapse of the same gesture is requested.
        TestApp.prefs().edit().putBoolean("bexpand", false).commit();
        TestApp.createService();

        tilt(70, 70, 70, 70, 30, 10, 8, 6);

        assertEquals(Collections.singletonList("collapse"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void openSettingsScreenShowsTheAngle() throws Exception {
        TestApp.addAccelerometer();
        TrafficIndicatorActivity screen = Launcher.launch().get();

        tilt(45);

        assertEquals("45°", ((TextView) screen.findViewById(R.id.tvCurrentAngle)).getText().toString());
    }

    @Test
    public void callsPauseTiltActions() {
        TestApp.createService();
        TelephonyManager telephony = (TelephonyManager) TestApp.app().getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing and offhook both hold back actions. Once the phone is idle, three readings above
        // 60 expand.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        tilt(70, 70, 70);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tilt(70, 70, 70);
        assertTrue(TestApp.RecordingStatusBar.calls.isEmpty());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        tilt(70, 70, 70);
        assertEquals(Collections.singletonList("expand"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void screenOffStopsTheSensorAndScreenOnStartsIt() {
        TrafficMonitorService service = TestApp.createService().get();

        // The broadcast is queued on the main looper, so idling delivers it before the check.
        // Screen off removes the service's listener, and screen on adds it back.
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(TestApp.sensors()).hasListener(service));

        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(TestApp.sensors()).hasListener(service));

        // With the indicator off, screen on must not register the listener again.
        TrafficMonitorService.indicatorEnabled = false;
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(TestApp.sensors()).hasListener(service));
    }

    @Test
    public void screenReceiverDoesNothingAfterExit() {
        TrafficMonitorService service = TestApp.createService().get();
        // The exit flag is written after creation, so it is read when the broadcast arrives and
        // makes the receiver ignore it, leaving the listener in place.
        TestApp.prefs().edit().putBoolean("exit", true).commit();

        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf(TestApp.sensors()).hasListener(service));
    }

    @Test
    public void ignoredAppInFrontStopsTiltActions() {
        TestApp.prefs().edit().putString("hidelist", "com.example.game;").commit();
        TestApp.createService();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) TestApp.app()
                .getSystemService(Context.USAGE_STATS_SERVICE));
        // A recent use marks the game as the app in front, so the first three readings bring no
        // expand. A more recent use of another package, 500 ms against 1000 ms ago, takes its
        // place and expanding works again.
        long now = System.currentTimeMillis();
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                .newBuilder().setPackageName("com.example.game").setFirstTimeStamp(now - 5000)
                .setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());

        tilt(70, 70, 70);
        assertTrue(TestApp.RecordingStatusBar.calls.isEmpty());

        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                .newBuilder().setPackageName("com.example.mail").setFirstTimeStamp(now - 5000)
                .setLastTimeStamp(now).setLastTimeUsed(now - 500).build());
        tilt(70, 70, 70);
        assertEquals(Collections.singletonList("expand"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void bootStartsServiceOnlyWhenIndicatorWasOn() {
        // Exit is set and no indicator flag is stored, so boot starts nothing and exit stays set.
        TestApp.prefs().edit().putBoolean("exit", true).commit();
        new BootReceiver().onReceive(TestApp.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(TestApp.app()).getNextStartedService());
        assertTrue(TestApp.prefs().getBoolean("exit", false));

        // With the indicator flag stored as true, boot starts the service and clears the exit
        // flag.
        TestApp.prefs().edit().putBoolean("bindicator", true).commit();
        new BootReceiver().onReceive(TestApp.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(TrafficMonitorService.class.getName(),
                shadowOf(TestApp.app()).getNextStartedService().getComponent().getClassName());
        assertFalse(TestApp.prefs().getBoolean("exit", true));
    }
}
