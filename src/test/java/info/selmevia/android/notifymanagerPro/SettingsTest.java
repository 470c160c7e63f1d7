/*
 * Robolectric tests of the settings screen, TrafficIndicatorActivity, and of what it drives: the
 * angle seek bars, the on/off timer with its two alarm receivers, app selection and the
 * usage-access prompt. Each test clicks or sets views, then checks the static settings in
 * TrafficMonitorService, the default preferences and Robolectric's shadows for sensor listeners,
 * alarms, toasts and started activities. Because those settings are static, TestApp.reset runs
 * before every test, and several asserts count on its defaults.
 */
package info.selmevia.android.notifymanagerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * The cast needs a TextView id. A Button works too, as the off-time check below shows, since
     * Button extends TextView.
     */
    private static String text(TrafficIndicatorActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void indicatorToggleSwitchesSensorAndControls() throws Exception {
        // Added before launching so the screen has an accelerometer to register for; without one,
        // the listener check after switching back on could not pass.
        TestApp.addAccelerometer();
        TrafficIndicatorActivity screen = Launcher.launch().get();
        ToggleButton indicator = screen.findViewById(R.id.toggleIndicator);

        // reset leaves the indicator on, so this first click turns it off: the sensor listener
        // goes, the expand toggle is disabled and the angle reads "-".
        indicator.performClick();
        assertFalse(TrafficMonitorService.indicatorEnabled);
        assertTrue(shadowOf(TestApp.sensors()).getListeners().isEmpty());
        assertFalse(screen.findViewById(R.id.toggleExpand).isEnabled());
        assertEquals(screen.getString(R.string.enable_to_preview), text(screen, R.id.tvHelpIndicator));
        assertEquals("-", text(screen, R.id.tvCurrentAngle));

        indicator.performClick();
        assertTrue(TrafficMonitorService.indicatorEnabled);
        assertFalse(shadowOf(TestApp.sensors()).getListeners().isEmpty());
        assertTrue(screen.findViewById(R.id.toggleExpand).isEnabled());
        assertEquals(screen.getString(R.string.preview_method), text(screen, R.id.tvHelpIndicator));
    }

    @Test
    public void settingsKeepTheirRulesAndAreReadBack() throws Exception {
        ActivityController<TrafficIndicatorActivity> controller = Launcher.launch();
        TrafficIndicatorActivity screen = controller.get();

        // Each click flips one setting from its reset value. Turning collapse at zero on is what
        // enables the disable-angle seek bar.
        screen.findViewById(R.id.toggleExpand).performClick();
        screen.findViewById(R.id.toggleCollapse).performClick();
        screen.findViewById(R.id.toggleDisableZero).performClick();
        screen.findViewById(R.id.toggleNotify).performClick();
        screen.findViewById(R.id.toggleTimer).performClick();
        assertFalse(TrafficMonitorService.expandEnabled);
        assertFalse(TrafficMonitorService.collapseEnabled);
        assertTrue(TrafficMonitorService.disableCollapseZero);
        assertTrue(screen.disableAngleSeekBar.isEnabled());
        assertTrue(TrafficMonitorService.showNotify);

        // 30 is under the expand limit, so both the bar and the saved value are raised to 44. 70
        // is within range and is shown as "70°".
        screen.expandAngleSeekBar.setProgress(30);
        assertEquals(44, screen.expandAngleSeekBar.getProgress());
        assertEquals(44, TrafficMonitorService.expandAngle);
        screen.expandAngleSeekBar.setProgress(70);
        assertEquals("70°", text(screen, R.id.tvExpandAngle));

        // Collapse has an upper limit: 50 comes back as 35 on the bar, in the field and in the
        // label. 20 is kept and is read back after relaunch.
        screen.collapseAngleSeekBar.setProgress(50);
        assertEquals(35, screen.collapseAngleSeekBar.getProgress());
        assertEquals(35, TrafficMonitorService.collapseAngle);
        assertEquals("35°", text(screen, R.id.tvCollapseAngle));
        screen.collapseAngleSeekBar.setProgress(20);

        // The disable angle tops out at 20, so 25 is stored as 20. 12 is kept and also goes into
        // the formatted description.
        screen.disableAngleSeekBar.setProgress(25);
        assertEquals(20, TrafficMonitorService.disableAngle);
        screen.disableAngleSeekBar.setProgress(12);
        assertEquals("12°", text(screen, R.id.tvDisableAngle));
        assertEquals(String.format(screen.getString(R.string.stop_collapse_at_zero_degree), 12),
                text(screen, R.id.tvDisableDesc));

        // After destroy, reset wipes the static fields, so all the new screen shows must come from
        // saved preferences rather than from values left in memory.
        controller.pause().stop().destroy();
        TestApp.reset();
        screen = Launcher.launch().get();

        assertFalse(((ToggleButton) screen.findViewById(R.id.toggleExpand)).isChecked());
        assertFalse(((ToggleButton) screen.findViewById(R.id.toggleCollapse)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggleDisableZero)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggleNotify)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggleTimer)).isChecked());
        assertEquals("70°", text(screen, R.id.tvExpandAngle));
        assertEquals("20°", text(screen, R.id.tvCollapseAngle));
        assertEquals("12°", text(screen, R.id.tvDisableAngle));
        // Relaunching also loads the stored 12 back into the service's static field, not only into
        // the label.
        assertEquals(12, TrafficMonitorService.disableAngle);
    }

    @Test
    public void storedAnglesOutsideTheLimitsAreClamped() throws Exception {
        // Values written straight to preferences skip the seek bars, yet loading applies the same
        // limits: 30 becomes 44, 50 becomes 35 and 40 becomes 20.
        TestApp.prefs().edit().putInt("expandanglevalue", 30).putInt("collapseanglevalue", 50)
                .putInt("disableanglevalue", 40).commit();

        TrafficIndicatorActivity screen = Launcher.launch().get();

        assertEquals("44°", text(screen, R.id.tvExpandAngle));
        assertEquals("35°", text(screen, R.id.tvCollapseAngle));
        assertEquals("20°", text(screen, R.id.tvDisableAngle));
    }

    /**
     * Each alarm's PendingIntent is traced back to the Intent it was made from, and the receiver's
     * short class name, such as ".AlarmOnReceiver", is listed. Duplicates stay, so a list compare
     * also counts alarms.
     */
    private static List<String> scheduledReceivers(ShadowAlarmManager alarms) {
        List<String> receivers = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        return receivers;
    }

    /**
     * The click must open a TimePickerDialog, because the cast throws otherwise. The newest alert
     * dialog is taken to be it.
     */
    private static TimePickerDialog pick(TrafficIndicatorActivity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        return (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void timerPicksTimesAndArmsAlarms() throws Exception {
        TrafficIndicatorActivity screen = Launcher.launch().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE));
        Button onTime = screen.findViewById(R.id.btnOnTime);

        // Turning the timer on arms one alarm for each receiver and enables the time buttons. The
        // set compare leaves their order unchecked.
        screen.findViewById(R.id.toggleTimer).performClick();
        assertTrue(TrafficMonitorService.timerEnabled);
        assertTrue(onTime.isEnabled());
        assertEquals(new HashSet<String>(Arrays.asList(".AlarmOnReceiver", ".AlarmOffReceiver")),
                new HashSet<String>(scheduledReceivers(alarms)));

        TimePickerDialog picker = pick(screen, R.id.btnOnTime);
        ShadowTimePickerDialog shadowPicker = shadowOf(picker);
        // The picker opens at the stored on hour, which is 7 after reset, in 24-hour form.
        assertEquals(7, shadowPicker.getHourOfDay());
        assertTrue(shadowPicker.getIs24HourView());
        // Choosing 6:30 gives the zero-padded label "06:30". There are still two alarms, so
        // re-arming the on alarm replaced the earlier one instead of adding a third.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:30", onTime.getText().toString());
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The off picker opens at 0. Choosing 6:30 would match the on time, so it is refused with
        // a toast and the off time stays 00:00.
        picker = pick(screen, R.id.btnOffTime);
        assertEquals(0, shadowOf(picker).getHourOfDay());
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.same_date_time_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TrafficMonitorService.offHour);
        assertEquals("00:00", text(screen, R.id.btnOffTime));

        // The same rule holds the other way: an on time of 0:00 equals the off time of 00:00, so
        // the on hour stays 6.
        picker = pick(screen, R.id.btnOnTime);
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(6, TrafficMonitorService.onHour);

        screen.findViewById(R.id.toggleTimer).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(onTime.isEnabled());
    }

    @Test
    public void alarmsSwitchTheIndicatorAndArmTheNextAlarm() {
        // The created service holds the sensor listener that the receivers are checked to remove
        // and restore.
        TestApp.createService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE));

        // The off alarm turns the indicator off in memory and in preferences, drops the listener,
        // shows its message and arms only the off alarm again. The on alarm below reverses all of
        // this and arms both alarms.
        new AlarmOffReceiver().onReceive(TestApp.app(), new Intent());
        assertFalse(TrafficMonitorService.indicatorEnabled);
        assertFalse(TestApp.prefs().getBoolean("bindicator", true));
        // startsWith is used because the toast may carry more text after the message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(TestApp.app().getString(R.string.alarm_off_message)));
        assertEquals(Arrays.asList(".AlarmOffReceiver"), scheduledReceivers(alarms));
        assertTrue(shadowOf(TestApp.sensors()).getListeners().isEmpty());

        new AlarmOnReceiver().onReceive(TestApp.app(), new Intent());
        assertTrue(TrafficMonitorService.indicatorEnabled);
        assertTrue(TestApp.prefs().getBoolean("bindicator", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(TestApp.app().getString(R.string.alarm_on_message)));
        assertEquals(new HashSet<String>(Arrays.asList(".AlarmOnReceiver", ".AlarmOffReceiver")),
                new HashSet<String>(scheduledReceivers(alarms)));
        assertFalse(shadowOf(TestApp.sensors()).getListeners().isEmpty());
    }

    /**
     * Sets the usage-stats app-op for this app's uid and package. The screen checks it when the
     * hide list is not empty, as the last test shows.
     */
    private static void allowUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) TestApp.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                TestApp.app().getPackageName(), mode);
    }

    @Test
    public void selectAppsSavesTheCheckedApps() throws Exception {
        // Allowed, so the launch below stays on the settings screen instead of moving to the
        // usage-access settings.
        allowUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The hide list holds package names, each ended by ';'.
        TestApp.prefs().edit().putString("hidelist", "com.example.game;").commit();
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "com.example.game.Main";
        game.nonLocalizedLabel = "Game";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestApp.app().getPackageManager()).addResolveInfoForIntent(launcher, game);
        TrafficIndicatorActivity screen = Launcher.launch().get();

        screen.findViewById(R.id.btnSelectApp).performClick();
        // Robolectric only records started activities, so the recorded intent is used to build
        // SelectApp by hand.
        Intent opened = TestApp.nextActivity();
        assertEquals(SelectApp.class.getName(), opened.getComponent().getClassName());
        SelectApp select = Robolectric.buildActivity(SelectApp.class, opened).setup().get();
        ListView list = select.findViewById(R.id.lvApps);
        int gameRow = -1;
        int otherRow = -1;
        // The loop expects two rows: the game and one other, which the expected result shows to be
        // this app. With no game row, gameRow stays -1.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Game".equals(list.getItemAtPosition(i).toString())) {
                gameRow = i;
            } else {
                otherRow = i;
            }
        }
        // A package already in the hide list starts checked.
        assertTrue(list.isItemChecked(gameRow));
        assertFalse(list.isItemChecked(otherRow));

        // Swapping the checks and pressing done must save only the checked package, with its ';',
        // to both the static field and preferences, and then finish.
        list.setItemChecked(gameRow, false);
        list.setItemChecked(otherRow, true);
        select.findViewById(R.id.btnDone).performClick();

        String expected = TestApp.app().getPackageName() + ";";
        assertEquals(expected, TrafficMonitorService.hideList);
        assertEquals(expected, TestApp.prefs().getString("hidelist", ""));
        assertTrue(select.isFinishing());
    }

    @Test
    public void hideListWithoutUsageAccessOpensUsageAccessSettings() throws Exception {
        // Ignored access plus a non-empty hide list makes launching open the usage-access settings
        // with an explanatory toast.
        allowUsageAccess(AppOpsManager.MODE_IGNORED);
        TestApp.prefs().edit().putString("hidelist", "com.example.game;").commit();

        Launcher.launch();

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                TestApp.nextActivity().getAction());
        assertEquals(TestApp.app().getString(R.string.enable_usage_statistics), ShadowToast.getTextOfLatestToast());
    }
}
