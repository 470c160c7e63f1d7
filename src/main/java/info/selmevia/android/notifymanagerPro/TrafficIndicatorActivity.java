/*
 * Runs the main settings screen, which shows TrafficMonitorService's static configuration fields
 * in toggles, seek bars and time buttons, and writes changes back to those fields. onCreate builds
 * the views only when the service reports running. onResume then loads saved preferences into the
 * statics and widgets; if the service is not running, it finishes and starts the service with a
 * "startbyuser" extra. onPause writes the statics to the default SharedPreferences under the same
 * keys loadSettings reads, so the two methods must stay in step. Widget events go to separate
 * listener classes that are each given this activity, and both exit paths set an "exit"
 * preference, turn off the sensor, remove the notification and stop the service.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * The settings themselves live in TrafficMonitorService static fields rather than in this
 * instance, so every instance of the activity reads and writes the same values.
 */
public class TrafficIndicatorActivity extends Activity implements
        SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
    /**
     * Lower bound applied to expandAngle in loadSettings: a stored 30 is raised to 44 before it
     * reaches the seek bar.
     */
    public static final int MIN_EXPAND_ANGLE = 44;
    /**
     * Upper bound applied to collapseAngle in loadSettings: a stored 50 becomes 35.
     */
    public static final int MAX_COLLAPSE_ANGLE = 35;
    /**
     * Upper bound applied to disableAngle in loadSettings: a stored 25 becomes 20.
     */
    public static final int MAX_DISABLE_ANGLE = 20;
    public final static String OWN_PACKAGE_NAME = "info.selmevia.android.notifymanagerPro";
    /**
     * Package looked up by checkFreeVersion to decide whether to show the uninstall prompt.
     */
    public final static String FREE_PACKAGE_NAME = "info.selmevia.android.notifymanager";
    public static final String TAG = "TrafficIndicatorActivity";
    /**
     * Dialog ids passed to showDialog; HELP_DIALOG_ID is handled in both onCreateDialog overloads.
     */
    protected static final int UPGRADE_DIALOG_ID = 0;
    protected static final int HELP_DIALOG_ID = 1;
    /**
     * Static so other classes can reach these labels without an activity reference; they hold the
     * views of whichever instance ran initViews last.
     */
    public static TextView currentAngle2View;
    public static TextView currentAngleView;
    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PENDING = 1;
    private static NotificationManager notificationManager;
    private static PowerManager powerManager;
    /**
     * Set by the exit methods and cleared at the start of onResume.
     */
    public static boolean exiting = false;
    /**
     * Written only by checkFreeVersion, on each resume while the service runs.
     */
    public static boolean freeVersionInstalled = false;
    /**
     * True from a resume with the service running until the next onPause with the service running.
     */
    public static boolean resumed = false;
    public static boolean dialogDismissed = false;
    /**
     * Starts true and is not changed in this file; when false, setControlsEnabled forces the
     * advanced controls off.
     */
    public static boolean advancedModeEnabled = true;
    /**
     * True only while initViews is wiring the views.
     */
    private static boolean initializing = false;
    TextView collapseAngleView;
    TextView expandAngleView;
    SeekBar collapseAngleSeekBar;
    SeekBar expandAngleSeekBar;
    private ToggleButton disableZeroToggle;
    private ToggleButton notifyToggle;
    private Button selectAppButton;
    TextView disableDescView;
    SeekBar disableAngleSeekBar;
    TextView disableAngleView;
    Button offTimeButton;
    Button onTimeButton;
    TimePickerDialog.OnTimeSetListener onTimeListener;
    TimePickerDialog.OnTimeSetListener offTimeListener;
    private ToggleButton timerToggle;
    private ToggleButton invertedToggle;
    private LinearLayout invertedLayout;
    private TextView hideNotificationView;
    /**
     * Reassigned from the default preferences in loadSettings, saveSettings, onResume and the exit
     * methods; the get*Pref helpers read it, so it must be set before they run.
     */
    private SharedPreferences prefs;

    private ToggleButton indicatorToggle;

    private ToggleButton expandToggle;

    private ToggleButton collapseToggle;

    TextView helpView;

    /**
     * The activity itself, passed wherever a Context is needed for dialogs, toasts and service
     * calls.
     */
    Context context = this;

    /**
     * Calls scheduleAlarm twice, once with second argument true and once with false, and passes
     * timerEnabled as the first argument so that both alarms follow the timer switch together.
     */
    final void refreshMonitorService() {
        if (TrafficMonitorService.timerEnabled == false) {
            TrafficMonitorService.scheduleAlarm(false, true);
            TrafficMonitorService.scheduleAlarm(false, false);
        } else {
            TrafficMonitorService.scheduleAlarm(true, true);
            TrafficMonitorService.scheduleAlarm(true, false);
        }
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type; the
     * catch then overwrites the key with the default, commits, and returns the default. For
     * example, a key stored as a string yields defaultValue and afterwards holds that int.
     */
    private int getIntPref(String key, int defaultValue) {
        int value = defaultValue;
        try {
            value = prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, defaultValue);
            editor.commit();
        }
        return value;
    }

    /**
     * Same recovery as getIntPref, for string values.
     */
    private String getStringPref(String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = prefs.getString(key, defaultValue);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, defaultValue);
            editor.commit();
        }
        return value;
    }

    /**
     * Scans the adapter in order and selects the first position whose row id equals id. If no row
     * matches, the selection is left unchanged. The cast requires the spinner to use a
     * SimpleCursorAdapter.
     */
    public static void selectSpinnerItemById(Spinner spinner, long id) {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) spinner
                .getAdapter();

        for (int j = 0; j < adapter.getCount(); j++) {
            if (adapter.getItemId(j) == id) {
                spinner.setSelection(j);
                break;
            }
        }
    }

    /**
     * For false, only removes the notification; for true, posts it through updateNotification with
     * the app name as its text.
     */
    private void setServiceRunning(boolean running) {
        if (!running) {
            TrafficMonitorService.removeNotification(context);
            return;
        }

        TrafficMonitorService.updateNotification(true,
                context.getString(info.selmevia.android.notifymanagerPro.R.string.app_name), context);
    }

    /**
     * Same recovery as getIntPref, for boolean values.
     */
    private boolean getBooleanPref(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            value = prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, defaultValue);
            editor.commit();
        }
        return value;
    }

    /**
     * The first block enables or disables every control uniformly; the blocks after it then
     * override some of those states, so their order matters.
     */
    final void setControlsEnabled(boolean enable) {
        helpView.setEnabled(enable);
        expandToggle.setEnabled(enable);
        collapseToggle.setEnabled(enable);
        disableZeroToggle.setEnabled(enable);
        expandAngleSeekBar.setEnabled(enable);
        collapseAngleSeekBar.setEnabled(enable);
        notifyToggle.setEnabled(enable);
        selectAppButton.setEnabled(enable);
        disableAngleSeekBar.setEnabled(enable);

        // When the timer is on, the time buttons keep whatever enabled state they already had.
        if (TrafficMonitorService.timerEnabled == false) {
            offTimeButton.setEnabled(false);
            onTimeButton.setEnabled(false);
        }

        // The help text tells the user how to preview when enabled, or to enable the indicator
        // first.
        if (enable) {
            helpView.setText(info.selmevia.android.notifymanagerPro.R.string.preview_method);
        } else {
            helpView.setText(info.selmevia.android.notifymanagerPro.R.string.enable_to_preview);
        }

        if (advancedModeEnabled) {
            // In advanced mode the disable-angle seek bar follows disableCollapseZero rather than
            // the enable argument.
            disableAngleSeekBar.setEnabled(TrafficMonitorService.disableCollapseZero);
            timerToggle.setEnabled(enable);
        } else {
            collapseToggle.setEnabled(false);
            collapseAngleSeekBar.setEnabled(false);
            notifyToggle.setEnabled(false);
            selectAppButton.setEnabled(false);
            // Basic mode also clears the shared disableCollapseZero flag, which saveSettings then
            // persists on the next pause.
            TrafficMonitorService.disableCollapseZero = false;
            disableZeroToggle.setEnabled(false);
            disableAngleSeekBar.setEnabled(false);
        }
    }

    private boolean isServiceRunning() {
        return TrafficMonitorService.running;
    }

    /**
     * Inflates the layout, looks up each widget and attaches a listener object built with this
     * activity; the helper calls at the end finish the remaining rows.
     */
    private void initViews() {
        initializing = true;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        setContentView(info.selmevia.android.notifymanagerPro.R.layout.main);

        helpView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvHelpIndicator);

        indicatorToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleIndicator);
        expandToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleExpand);
        collapseToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleCollapse);

        disableZeroToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleDisableZero);

        notifyToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleNotify);
        currentAngleView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvCurrentAngle);
        currentAngle2View = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvCurrentAngle2);
        collapseAngleView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvCollapseAngle);
        expandAngleView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvExpandAngle);
        disableDescView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvDisableDesc);

        collapseAngleSeekBar = (SeekBar) findViewById(info.selmevia.android.notifymanagerPro.R.id.seekbarCollapseAngle);
        expandAngleSeekBar = (SeekBar) findViewById(info.selmevia.android.notifymanagerPro.R.id.seekbarExpandAngle);
        disableAngleSeekBar = (SeekBar) findViewById(info.selmevia.android.notifymanagerPro.R.id.seekbarDisableAngle);
        disableAngleView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvDisableAngle);

        selectAppButton = (Button) findViewById(info.selmevia.android.notifymanagerPro.R.id.btnSelectApp);
        selectAppButton.setOnClickListener(new OpenSelectAppClickListener(this));

        indicatorToggle.setOnCheckedChangeListener(new PreviewToggleListener(this));

        notifyToggle.setOnCheckedChangeListener(new NotificationWarningToggleListener(this));

        expandToggle.setOnCheckedChangeListener(new ExpandToggleListener(this));

        collapseToggle.setOnCheckedChangeListener(new CollapseToggleListener(this));

        disableZeroToggle.setOnCheckedChangeListener(new CollapseZeroToggleListener(this));

        expandAngleSeekBar.setOnSeekBarChangeListener(new LowerDegreeSeekListener(this));

        collapseAngleSeekBar.setOnSeekBarChangeListener(new UpperDegreeSeekListener(this));

        disableAngleSeekBar.setOnSeekBarChangeListener(new ZeroDegreeSeekListener(this));

        // Must run before setToggleBackgrounds, which uses timerToggle and invertedToggle; those
        // are looked up only in these two helpers.
        initTimerControls();

        initInvertedToggle();

        setHideNotificationButton();

        updateAndroid6Warning();

        setToggleBackgrounds();

        initializing = false;
    }

    /**
     * Shows the warning row only at API level 23, with a link that opens a confirm dialog; every
     * other level hides the row. Also called after each resume through hideSamsungWarning.
     */
    private void updateAndroid6Warning() {

        LinearLayout android6SlowExpansionWarningLayout = (LinearLayout) findViewById(info.selmevia.android.notifymanagerPro.R.id.android6SlowExpansionWarningLayout);

        if (Build.VERSION.SDK_INT == 23) {
            android6SlowExpansionWarningLayout.setVisibility(View.VISIBLE);

            TextView tvAndroid6SlowExpansionWarning = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvAndroid6SlowExpansionWarning);

            String link = getString(info.selmevia.android.notifymanagerPro.R.string.developer_options);
            HideNotificationDialogListener onClick = new HideNotificationDialogListener(this);

            AppUtils.setLinkWithConfirmDialog(tvAndroid6SlowExpansionWarning,
                    getString(info.selmevia.android.notifymanagerPro.R.string.slow_expansion_title),
                    getString(info.selmevia.android.notifymanagerPro.R.string.android6_slow_expansion_warning), link, onClick, context);

        } else {
            android6SlowExpansionWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * From API 19 on, gives every toggle the same background drawable. An exception is only
     * printed, and toggles after the failing one keep their old background.
     */
    private void setToggleBackgrounds() {

        try {
            if (Build.VERSION.SDK_INT >= 19) {
                indicatorToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
                expandToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
                collapseToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
                notifyToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
                disableZeroToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
                invertedToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
                timerToggle.setBackgroundResource(info.selmevia.android.notifymanagerPro.R.drawable.btn_toggle_holo_light);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 18 alone gets the blank-notification link with ToggleIndicatorClickListener; 19 and up
     * get the hide-notification link with ToggleSettingClickListener. Below 18 the view is left as
     * inflated and the field stays null.
     */
    private void setHideNotificationButton() {

        if (Build.VERSION.SDK_INT > 17 && Build.VERSION.SDK_INT < 19) {

            hideNotificationView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvHideNotification);
            hideNotificationView.setText(context.getText(info.selmevia.android.notifymanagerPro.R.string.blank_notification));
            AppUtils.applyLinkStyle(hideNotificationView);

            hideNotificationView.setOnClickListener(new ToggleIndicatorClickListener(this));

        } else if (Build.VERSION.SDK_INT >= 19) {

            hideNotificationView = (TextView) findViewById(info.selmevia.android.notifymanagerPro.R.id.tvHideNotification);
            hideNotificationView.setText(context.getText(info.selmevia.android.notifymanagerPro.R.string.hide_notification));
            AppUtils.applyLinkStyle(hideNotificationView);

            hideNotificationView.setOnClickListener(new ToggleSettingClickListener(this));
        }

    }

    final void showHideNotificationWarning() {
        String msgBlankNotification = getString(info.selmevia.android.notifymanagerPro.R.string.notification_warning_44);

        // Extra text is added only when AppUtils.isSamsungLollipop() holds. The dialog cannot be
        // cancelled, so it closes only through one of its buttons.
        if (AppUtils.isSamsungLollipop()) {
            msgBlankNotification += "\n\n"
                    + getString(info.selmevia.android.notifymanagerPro.R.string.notification_warning_samsung5);
        }

        // The positive button is handled by CancelDialogClickListener and the neutral button by
        // ConfirmHideNotificationDialogListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(info.selmevia.android.notifymanagerPro.R.string.hide_notification))
                .setMessage(msgBlankNotification).setCancelable(false)
                .setPositiveButton(getString(info.selmevia.android.notifymanagerPro.R.string.ok), new CancelDialogClickListener(this))
                .setNeutralButton(getString(info.selmevia.android.notifymanagerPro.R.string.app_info), new ConfirmHideNotificationDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    final void showBlankNotificationWarning() {
        // Non-cancellable, so only the OK button (DialogBackListener) or the neutral button
        // (RateAppClickListener) closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(info.selmevia.android.notifymanagerPro.R.string.blank_notification))
                .setMessage(getString(info.selmevia.android.notifymanagerPro.R.string.notification_warning)).setCancelable(false)
                .setPositiveButton(getString(info.selmevia.android.notifymanagerPro.R.string.ok), new DialogBackListener(this))
                .setNeutralButton(getString(info.selmevia.android.notifymanagerPro.R.string.visit), new RateAppClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The inverted row is hidden on every init, so this code never shows invertedToggle, although
     * loadSettings still sets its checked state.
     */
    private void initInvertedToggle() {
        invertedToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleInverted);
        invertedToggle
                .setOnCheckedChangeListener(new InvertedModeToggleListener(this));

        invertedLayout = (LinearLayout) findViewById(info.selmevia.android.notifymanagerPro.R.id.invertedLayout);
        invertedLayout.setVisibility(View.GONE);
    }

    private void cleanup() {

    }

    /**
     * Sets the flag and commits "exit" before turning off the sensor and notification, stops the
     * service through an explicit stopService, and then finishes this activity.
     */
    private void exitApp() {
        exiting = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit", true);
        editor.commit();

        TrafficMonitorService.setSensorActive(false, context);

        TrafficMonitorService.removeNotification(context);

        stopMonitorService();
        finish();
    }

    /**
     * Takes the same first steps as exitApp, but stops the service through
     * TrafficMonitorService.stopMonitorService and then kills this process, so nothing after it
     * runs.
     */
    private void exitAndKillProcess() {
        exiting = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit", true);
        editor.commit();

        TrafficMonitorService.setSensorActive(false, context);

        TrafficMonitorService.removeNotification(context);

        TrafficMonitorService.stopMonitorService(context);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void forceExit() {
        System.exit(-1);
    }

    private void stopMonitorService() {
        // Explicit intent naming the service class, matching the one onResume uses to start it.
        Intent monitorSvc = new Intent();
        monitorSvc.setClass(context, TrafficMonitorService.class);
        stopService(monitorSvc);
    }

    private void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Opens a market: URI for this package; ActivityNotFoundException is caught, so when nothing
     * handles the URI the menu tap has no effect.
     */
    private void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void shareApp() {
        // The shared text ends with a store page address built for FREE_PACKAGE_NAME, not for this
        // package.
        AppUtils.shareText(context, getString(info.selmevia.android.notifymanagerPro.R.string.share_title),
                getString(info.selmevia.android.notifymanagerPro.R.string.share_message)
                        + "\n\nhttps://play.google.com/store/apps/details?id=info.selmevia.android.notifymanager");
    }

    private void openOtherApps() {
        AppUtils.openDeveloperPage(context);
    }

    /**
     * Hides this warning row every time, then reapplies the API level 23 warning rule.
     */
    private void hideSamsungWarning() {
        LinearLayout samsung5CannotExpandWarningLayout = (LinearLayout) findViewById(info.selmevia.android.notifymanagerPro.R.id.samsung5CannotExpandWarningLayout);

        samsung5CannotExpandWarningLayout.setVisibility(View.GONE);
        updateAndroid6Warning();
    }

    /**
     * Returns false only when hideList is non-empty, the API level is 21 or above and usage access
     * is missing; in that case it also opens the usage access settings and shows a toast. An empty
     * hideList returns true without any check, and an exception is printed and leaves the result
     * true.
     */
    private boolean checkUsageAccess() {
        boolean result = true;

        try {
            if (TrafficMonitorService.hideList.equals("") == false) {

                // The app list needs usage access from Lollipop on.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (AppUtils.hasUsageStatsPermission(context) == false) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(intent);

                        Toast.makeText(context,
                                context.getString(info.selmevia.android.notifymanagerPro.R.string.enable_usage_statistics),
                                Toast.LENGTH_LONG)
                                .show();

                        result = false;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes all the service statics in one commit. Every key here must match the key read in
     * loadSettings; hidelist is read there but not written here.
     */
    final void saveSettings() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("bindicator", TrafficMonitorService.indicatorEnabled);
        editor.putBoolean("bexpand", TrafficMonitorService.expandEnabled);
        editor.putBoolean("bcollapse", TrafficMonitorService.collapseEnabled);
        editor.putInt("collapseanglevalue", TrafficMonitorService.collapseAngle);
        editor.putInt("expandanglevalue", TrafficMonitorService.expandAngle);
        editor.putInt("disableanglevalue", TrafficMonitorService.disableAngle);

        editor.putBoolean("bdisablecollapsezero",
                TrafficMonitorService.disableCollapseZero);
        editor.putBoolean("bshownotify", TrafficMonitorService.showNotify);

        editor.putInt("onhourvalue", TrafficMonitorService.onHour);
        editor.putInt("onminvalue", TrafficMonitorService.onMinute);
        editor.putInt("offhourvalue", TrafficMonitorService.offHour);
        editor.putInt("offminvalue", TrafficMonitorService.offMinute);
        editor.putBoolean("btimer", TrafficMonitorService.timerEnabled);

        editor.putBoolean("binvertedmode", TrafficMonitorService.invertedMode);

        editor.commit();
    }

    /**
     * Touches views that initViews created, so it must run after it. Each read uses the current
     * static as its default, so a missing key keeps the in-memory value. hidelist alone defaults
     * to an empty string.
     */
    private void loadSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TrafficMonitorService.indicatorEnabled = getBooleanPref("bindicator",
                TrafficMonitorService.indicatorEnabled);

        TrafficMonitorService.expandEnabled = getBooleanPref("bexpand",
                TrafficMonitorService.expandEnabled);

        TrafficMonitorService.collapseEnabled = getBooleanPref("bcollapse",
                TrafficMonitorService.collapseEnabled);

        TrafficMonitorService.collapseAngle = getIntPref("collapseanglevalue",
                TrafficMonitorService.collapseAngle);

        TrafficMonitorService.expandAngle = getIntPref("expandanglevalue",
                TrafficMonitorService.expandAngle);

        TrafficMonitorService.disableAngle = getIntPref("disableanglevalue",
                TrafficMonitorService.disableAngle);

        TrafficMonitorService.disableCollapseZero = getBooleanPref(
                "bdisablecollapsezero", TrafficMonitorService.disableCollapseZero);
        TrafficMonitorService.showNotify = getBooleanPref("bshownotify",
                TrafficMonitorService.showNotify);

        // checkUsageAccess reads this value, so onResume must call loadSettings before it.
        TrafficMonitorService.hideList = getStringPref("hidelist", "");

        // Clamping happens before the widgets are set, so the seek bars and labels never show an
        // out-of-range stored value.
        if (TrafficMonitorService.collapseAngle > MAX_COLLAPSE_ANGLE) {
            TrafficMonitorService.collapseAngle = MAX_COLLAPSE_ANGLE;
        }

        if (TrafficMonitorService.expandAngle < MIN_EXPAND_ANGLE) {
            TrafficMonitorService.expandAngle = MIN_EXPAND_ANGLE;
        }

        if (TrafficMonitorService.disableAngle > MAX_DISABLE_ANGLE) {
            TrafficMonitorService.disableAngle = MAX_DISABLE_ANGLE;
        }

        // The description is formatted with the clamped value: a disableAngle of 15 fills the
        // string's format argument with 15, and the label below reads "15°".
        disableDescView
                .setText(String
                        .format(getString(info.selmevia.android.notifymanagerPro.R.string.stop_collapse_at_zero_degree),
                                TrafficMonitorService.disableAngle));
        disableAngleSeekBar.setProgress(TrafficMonitorService.disableAngle);
        disableAngleView.setText(TrafficMonitorService.disableAngle + "°");

        // The seek bar is enabled exactly when disableCollapseZero is set; setControlsEnabled at
        // the end may change it again.
        if (!TrafficMonitorService.disableCollapseZero) {
            disableAngleSeekBar.setEnabled(false);
        } else {
            disableAngleSeekBar.setEnabled(true);
        }

        indicatorToggle.setChecked(TrafficMonitorService.indicatorEnabled);
        expandToggle.setChecked(TrafficMonitorService.expandEnabled);
        collapseToggle.setChecked(TrafficMonitorService.collapseEnabled);

        expandAngleSeekBar.setProgress(TrafficMonitorService.expandAngle);
        collapseAngleSeekBar.setProgress(TrafficMonitorService.collapseAngle);

        expandAngleView.setText(TrafficMonitorService.expandAngle + "°");
        collapseAngleView.setText(TrafficMonitorService.collapseAngle + "°");

        disableZeroToggle
                .setChecked(TrafficMonitorService.disableCollapseZero);
        notifyToggle.setChecked(TrafficMonitorService.showNotify);

        // Timer values are loaded after the angle widgets; updateTimeLabels below shows them.
        TrafficMonitorService.onHour = getIntPref("onhourvalue",
                TrafficMonitorService.onHour);
        TrafficMonitorService.onMinute = getIntPref("onminvalue",
                TrafficMonitorService.onMinute);
        TrafficMonitorService.offHour = getIntPref("offhourvalue",
                TrafficMonitorService.offHour);
        TrafficMonitorService.offMinute = getIntPref("offminvalue",
                TrafficMonitorService.offMinute);

        TrafficMonitorService.timerEnabled = getBooleanPref("btimer",
                TrafficMonitorService.timerEnabled);

        TrafficMonitorService.invertedMode = getBooleanPref("binvertedmode",
                TrafficMonitorService.invertedMode);
        invertedToggle.setChecked(TrafficMonitorService.invertedMode);

        timerToggle.setChecked(TrafficMonitorService.timerEnabled);
        updateTimeLabels();

        // Runs after every widget has its value, so the enable pass sees the loaded
        // disableCollapseZero and timerEnabled; sensor activity then follows indicatorEnabled.
        this.setControlsEnabled(TrafficMonitorService.indicatorEnabled);
        TrafficMonitorService.setSensorActive(TrafficMonitorService.indicatorEnabled, context);
    }

    /**
     * Pads each part to two digits: onHour 7 and onMinute 5 give "07:05", and offHour 23 with
     * offMinute 0 gives "23:00".
     */
    final void updateTimeLabels() {
        onTimeButton.setText(String.format("%02d", TrafficMonitorService.onHour)
                + ":"
                + String.format("%02d", TrafficMonitorService.onMinute));
        offTimeButton.setText(String.format("%02d",
                TrafficMonitorService.offHour)
                + ":"
                + String.format("%02d", TrafficMonitorService.offMinute));
    }

    /**
     * Locks to the sensor variant of the current orientation, so a landscape screen may still turn
     * 180 degrees but not go portrait; unlockOrientation returns control to the user's setting.
     */
    public void lockCurrentOrientation() {

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * showDialog(HELP_DIALOG_ID) is routed by the platform to onCreateDialog(int, Bundle), which
     * builds the uninstall prompt. The activity keeps dialogs created through showDialog and shows
     * the same one again on later calls, so it reappears on each resume while the free package is
     * installed.
     */
    public void checkFreeVersion() {
        if (AppUtils.isPackageInstalled(
                TrafficIndicatorActivity.FREE_PACKAGE_NAME, this)) {
            freeVersionInstalled = true;
            showDialog(HELP_DIALOG_ID);
        } else {
            freeVersionInstalled = false;
        }
    }

    /**
     * Wires the timer toggle and the two time buttons. The time-set listeners are kept in fields
     * rather than attached here.
     */
    public void initTimerControls() {
        offTimeButton = (Button) findViewById(info.selmevia.android.notifymanagerPro.R.id.btnOffTime);
        onTimeButton = (Button) findViewById(info.selmevia.android.notifymanagerPro.R.id.btnOnTime);
        timerToggle = (ToggleButton) findViewById(info.selmevia.android.notifymanagerPro.R.id.toggleTimer);

        timerToggle
                .setOnCheckedChangeListener(new DependentViewsToggleListener(this));

        onTimeListener = new StartTimeSetListener(this);

        offTimeListener = new EndTimeSetListener(this);

        onTimeButton.setOnClickListener(new StartTimePickerClickListener(this));

        offTimeButton.setOnClickListener(new EndTimePickerClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the service is not running, no views are built; onResume then finishes the activity
        // and starts the service.
        super.onCreate(savedInstanceState);

        AppUtils.disablePermanentMenuKey(context);

        if (isServiceRunning()) {
            initViews();

            TrafficMonitorService.setSensorActive(true, context);
            setControlsEnabled(true);

        }

        // Runs whether or not the service is running.
        NotificationPermissionChecker.showSamsungWarningIfNeeded(context);
    }

    /**
     * Reached for UPGRADE_DIALOG_ID through the default branch of the two-argument overload, which
     * chains to this one through super. Both dialogs here are non-cancellable.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case HELP_DIALOG_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(info.selmevia.android.notifymanagerPro.R.string.help_title))
                        .setMessage(getString(info.selmevia.android.notifymanagerPro.R.string.help_desc))
                        .setCancelable(false)
                        .setPositiveButton(getString(info.selmevia.android.notifymanagerPro.R.string.ok),
                                new DialogCloseListener(this));
                dialog = builder.create();
                break;
            case UPGRADE_DIALOG_ID:
                AlertDialog.Builder upgradeBuilder = new AlertDialog.Builder(
                        this);
                upgradeBuilder
                        .setTitle(getString(info.selmevia.android.notifymanagerPro.R.string.upgrade_pro_title))
                        .setMessage(getString(info.selmevia.android.notifymanagerPro.R.string.upgrade_pro_desc))
                        .setCancelable(false)
                        .setPositiveButton(getString(info.selmevia.android.notifymanagerPro.R.string.yes),
                                new RateAppClickListener(this))
                        .setNegativeButton(getString(info.selmevia.android.notifymanagerPro.R.string.no),
                                new DialogDismissListener(this));
                dialog = upgradeBuilder
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The platform calls this overload first, so for HELP_DIALOG_ID it builds the uninstall prompt
     * instead of the help dialog from the one-argument version.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case HELP_DIALOG_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(info.selmevia.android.notifymanagerPro.R.string.uninstall_free_title))
                        .setMessage(getString(info.selmevia.android.notifymanagerPro.R.string.uninstall_free_desc))
                        .setCancelable(false)
                        .setPositiveButton(getString(info.selmevia.android.notifymanagerPro.R.string.yes),
                                new UninstallOldAppListener(this))
                        .setNegativeButton(getString(info.selmevia.android.notifymanagerPro.R.string.no),
                                new DialogCancelListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(info.selmevia.android.notifymanagerPro.R.menu.optionmenu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanup();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    /**
     * Back sends the whole task to the background instead of leaving the screen; the event is
     * still passed on to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every id handled in this switch; other ids take the result from super.
        boolean result = true;

        switch (item.getItemId()) {
            case info.selmevia.android.notifymanagerPro.R.id.miRate:
                openMarketPage();
                break;
            case info.selmevia.android.notifymanagerPro.R.id.miShare:
                shareApp();
                break;
            case info.selmevia.android.notifymanagerPro.R.id.miOther:
                openOtherApps();
                break;
            case info.selmevia.android.notifymanagerPro.R.id.miAbout:
                openAbout();
                break;
            case info.selmevia.android.notifymanagerPro.R.id.miExit:
                exitAndKillProcess();
                break;
            case info.selmevia.android.notifymanagerPro.R.id.miTestExpand:
                break;
            case info.selmevia.android.notifymanagerPro.R.id.miTestCollapse: {

                // Runs CollapseNowRunnable on the UI thread after AppUtils applies a delay of 5.
                AppUtils.runOnUiThreadDelayed(5, this,
                        new CollapseNowRunnable(this));
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves only when the service runs, matching onResume, which loads only then; otherwise
        // the views may not exist.
        if (isServiceRunning()) {
            saveSettings();
            resumed = false;
        }
    }

    @Override
    protected void onResume() {
        // The exit flag and the "exit" preference are cleared and committed before anything else,
        // undoing what the exit methods wrote.
        exiting = false;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit", false);
        editor.commit();

        if (isServiceRunning()) {
            loadSettings();
            resumed = true;

            // When the usage settings screen was opened, the free-version check is skipped until a
            // later resume.
            boolean accessChecked = checkUsageAccess();
            if (accessChecked) {
                checkFreeVersion();
            }

            hideSamsungWarning();

        } else {
            // Without a running service this activity finishes and starts the service with the
            // "startbyuser" extra set to true.
            finish();

            Intent service = new Intent();
            service.setClass(this, TrafficMonitorService.class);

            service.putExtra("startbyuser", true);
            startService(service);
        }
        // super.onResume is called last, after the settings have been loaded or the service
        // started.
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    }
}
