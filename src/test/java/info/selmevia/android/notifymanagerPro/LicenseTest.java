/*
 * Drives the license flow through a LicenseResultCallback bound to a freshly created
 * TrafficMonitorService. Refusals and application errors raise the static pendingState count. Once
 * the count has reached 12, the next failure clears autoStart and opens LicenseActivity with a
 * check code. The later tests open LicenseActivity directly with chosen extras and press its
 * dialog buttons.
 */
package info.selmevia.android.notifymanagerPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.AndroidDialogs.class)
public class LicenseTest {

    private TrafficMonitorService service;
    private LicenseResultCallback callback;

    @Before
    public void setUp() {
        TestApp.reset();
        service = TestApp.createService().get();
        callback = new LicenseResultCallback(service);
    }

    /**
     * Takes the next started activity and fails unless it is LicenseActivity; if none was started,
     * the null intent fails the test too.
     */
    private static Intent licenseScreen() {
        Intent intent = TestApp.nextActivity();
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void serviceStartChecksLicenseAndRefusalsRetryUntilTheLimit() {
        // the stand-in refused the check made when the service started
        assertEquals(1, TrafficMonitorService.pendingState);
        assertNotNull(service.retryTimer);

        // Running the retry task by hand, instead of waiting on retryTimer, raises the count from
        // 1 to 2.
        new LicenseRetryTask(callback).run();
        assertEquals(2, TrafficMonitorService.pendingState);
        // Ten more refusals bring the count to 12 while autoStart stays on and no screen opens.
        while (TrafficMonitorService.pendingState < 12) {
            callback.dontAllow(0);
        }
        assertTrue(TrafficMonitorService.autoStart);
        assertNull(TestApp.nextActivity());

        // Only the refusal made at 12 clears autoStart and opens the license screen, with check
        // code 102.
        callback.dontAllow(0);
        assertFalse(TrafficMonitorService.autoStart);
        assertEquals(102, licenseScreen().getIntExtra("licenseCheckCode", -1));
    }

    @Test
    public void applicationErrorPastTheLimitOpensErrorScreen() {
        // Starting at the limit means a single application error opens the screen, carrying check
        // code 103 and error code 7 as licenseErrCode.
        TrafficMonitorService.pendingState = 12;

        callback.applicationError(7);

        assertFalse(TrafficMonitorService.autoStart);
        Intent intent = licenseScreen();
        assertEquals(103, intent.getIntExtra("licenseCheckCode", -1));
        assertEquals(7, intent.getIntExtra("licenseErrCode", -1));
    }

    @Test
    public void refusalsWithoutNetworkDoNotCount() {
        ConnectivityManager cm = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, neither a refusal nor an application error moves the count off
        // 1.
        shadowOf(cm).setActiveNetworkInfo(null);

        callback.dontAllow(0);
        callback.applicationError(3);

        assertEquals(1, TrafficMonitorService.pendingState);
    }

    @Test
    public void screenOnAfterRefusalOpensLicenseScreen() {
        TrafficMonitorService.autoStart = false;

        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the broadcast; with autoStart off, screen-on reopens the
        // license screen.
        ShadowLooper.idleMainLooper();
        assertEquals(102, licenseScreen().getIntExtra("licenseCheckCode", -1));

        // Once licenseErrorCode is set to 5, the same broadcast asks for check code 103 instead of
        // 102.
        TrafficMonitorService.licenseErrorCode = 5;
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(103, licenseScreen().getIntExtra("licenseCheckCode", -1));
    }

    private static LicenseActivity open(int checkCode, int errCode) {
        Intent intent = new Intent(TestApp.app(), LicenseActivity.class);
        // A check code of -1 opens the screen with no extras at all, which is the case
        // noCheckCodeShowsNoDialog needs.
        if (checkCode != -1) {
            intent.putExtra("licenseCheckCode", checkCode).putExtra("licenseErrCode", errCode);
        }
        return Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
    }

    @Test
    public void failureDialogOffersBuyAndUninstall() {
        LicenseActivity activity = open(102, -1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.license_check_fail_title), shadowOf(dialog).getTitle().toString());

        TestApp.click(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent buy = TestApp.nextActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), buy.getDataString());

        // Shown again because pressing an AlertDialog button dismisses it.
        dialog.show();
        TestApp.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent uninstall = TestApp.nextActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + activity.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void errorDialogShowsCodeAndCloses() {
        LicenseActivity activity = open(103, 9);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must end with the error_code label, a colon and the code passed in, here 9.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(activity.getString(R.string.error_code) + ": 9"));

        TestApp.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCheckCodeShowsNoDialog() {
        // Clears the recorded latest dialog, so only a dialog this activity opens could be found.
        ShadowAlertDialog.reset();

        open(-1, -1);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
