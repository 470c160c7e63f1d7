/*
 * Exercises the settings screen after a full Launcher.launch. The cases cover the ongoing
 * notification and how the indicator and notify toggles change it, and the hide-notification link.
 * They also cover each options-menu entry, the delayed test collapse, exit, the offer to uninstall
 * the free package and the level-23 warning. Started intents are read one at a time through
 * TestApp.nextActivity, and status bar calls are read from TestApp.RecordingStatusBar.calls, so
 * each check sees only what its own step produced.
 */
package info.selmevia.android.notifymanagerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestApp.RecordingStatusBar.class, TestApp.AndroidDialogs.class})
public class MenuAndNotificationTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    // Looks up the notification posted under id R.string.app_name, so each call sees the latest
    // version posted under that id.
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    // The pending intent's saved intent is what tapping the notification would start.
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationShowsStateAndHideInstructions() throws Exception {
        TrafficIndicatorActivity screen = Launcher.launch().get();
        Notification notification = notification();
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(screen.getString(R.string.indicator_on),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TrafficIndicatorActivity.class.getName(), opened(notification).getComponent().getClassName());

        // Turning the indicator off changes the text of the notification held under the same id.
        screen.findViewById(R.id.toggleIndicator).performClick();
        assertEquals(screen.getString(R.string.indicator_off),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Turning notify on warns with a toast and replaces the notification with instructions for
        // hiding it; tapping them opens this package's app-details settings.
        screen.findViewById(R.id.toggleNotify).performClick();
        assertEquals(screen.getString(R.string.notification_warning_44), ShadowToast.getTextOfLatestToast());
        notification = notification();
        assertEquals(screen.getString(R.string.hide_notification_manual),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened(notification).getAction());
        assertEquals("package:" + screen.getPackageName(), opened(notification).getDataString());
    }

    @Test
    public void hideNotificationLinkOpensAppInfo() throws Exception {
        TrafficIndicatorActivity screen = Launcher.launch().get();

        // The link opens a dialog whose neutral button leads to the same app-details screen.
        screen.findViewById(R.id.tvHideNotification).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.hide_notification), shadowOf(dialog).getTitle().toString());
        TestApp.click(dialog, DialogInterface.BUTTON_NEUTRAL);

        Intent appInfo = TestApp.nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:" + screen.getPackageName(), appInfo.getDataString());
    }

    @Test
    public void menuOpensStoreShareAndAbout() throws Exception {
        TrafficIndicatorActivity screen = Launcher.launch().get();

        // Each menu click starts one intent, and intents are taken in order, so each check reads
        // the intent its own click produced.
        shadowOf(screen).clickMenuItem(R.id.miRate);
        assertEquals("market://details?id=" + screen.getPackageName(), TestApp.nextActivity().getDataString());

        shadowOf(screen).clickMenuItem(R.id.miShare);
        Intent chooser = TestApp.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, and the send intent it wraps is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.share_message)));

        shadowOf(screen).clickMenuItem(R.id.miOther);
        assertTrue(TestApp.nextActivity().getDataString().startsWith("market://search?q=pub:"));

        shadowOf(screen).clickMenuItem(R.id.miAbout);
        Intent aboutIntent = TestApp.nextActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // The about screen shows the app name followed by a version label.
        assertEquals(screen.getString(R.string.app_name) + " 1.0.98",
                ((TextView) about.findViewById(R.id.tvAppname)).getText().toString());
        about.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals("http://policy.example/privacy", TestApp.nextActivity().getDataString());
        // The home item finishes the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void testCollapseWaitsFiveSeconds() throws Exception {
        TrafficIndicatorActivity screen = Launcher.launch().get();

        shadowOf(screen).clickMenuItem(R.id.miTestCollapse);
        // 4.9 s after the click, nothing has reached the status bar. 0.2 s more, 5.1 s in total,
        // brings the toast and exactly one collapse call, so the delay lies between the two.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertTrue(TestApp.RecordingStatusBar.calls.isEmpty());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals("Collapse now", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("collapse"), TestApp.RecordingStatusBar.calls);
    }

    @Test
    public void exitStopsEverything() throws Exception {
        // An accelerometer is added before launch, so exit is checked on a device where sensor
        // listeners can be registered.
        TestApp.addAccelerometer();
        TrafficIndicatorActivity screen = Launcher.launch().get();

        // Exit must store "exit" as true, leave no sensor listeners, stop TrafficMonitorService
        // and kill its own process, which ShadowProcess records instead of doing.
        shadowOf(screen).clickMenuItem(R.id.miExit);

        assertTrue(TestApp.prefs().getBoolean("exit", false));
        assertTrue(shadowOf(TestApp.sensors()).getListeners().isEmpty());
        assertEquals(TrafficMonitorService.class.getName(),
                shadowOf(TestApp.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void installedFreeVersionIsOfferedForUninstall() throws Exception {
        PackageInfo free = new PackageInfo();
        // Installing a package named FREE_PACKAGE_NAME before launch makes the screen offer to
        // uninstall it.
        free.packageName = TrafficIndicatorActivity.FREE_PACKAGE_NAME;
        shadowOf(TestApp.app().getPackageManager()).installPackage(free);
        TrafficIndicatorActivity screen = Launcher.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.uninstall_free_title), shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog; the positive one asks to delete the free
        // package, not this one.
        TestApp.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(TestApp.nextActivity());

        dialog.show();
        TestApp.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent uninstall = TestApp.nextActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + TrafficIndicatorActivity.FREE_PACKAGE_NAME, uninstall.getDataString());
    }

    @Test
    public void android6WarningShowsOnlyOnApi23AndOpensDeveloperOptions() throws Exception {
        TrafficIndicatorActivity screen = Launcher.launch().get();
        View warning = screen.findViewById(R.id.android6SlowExpansionWarningLayout);
        // At the run's default level the warning stays hidden.
        assertEquals(View.GONE, warning.getVisibility());

        int sdk = Build.VERSION.SDK_INT;
        // updateAndroid6Warning is private, so it runs through reflection at level 23. The finally
        // block restores the real level even if the call throws, so later code sees the level
        // unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            ReflectionHelpers.callInstanceMethod(screen, "updateAndroid6Warning");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(View.VISIBLE, warning.getVisibility());

        // The warning text opens a dialog whose positive button starts the developer settings
        // screen.
        screen.findViewById(R.id.tvAndroid6SlowExpansionWarning).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.slow_expansion_title), shadowOf(dialog).getTitle().toString());
        TestApp.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, TestApp.nextActivity().getAction());
    }
}
