/*
 * Runs in the foreground, reads the accelerometer and expands or collapses the status bar when the
 * device tilts past configured angles. onCreate sets appContext, loads flags and preferences into
 * static fields, registers screen, call-state and sensor listeners, starts a license check and
 * schedules daily on/off alarms; onStart then goes foreground. Each sensor event becomes a tilt
 * angle, is ignored while a hidden app is in front, and triggers an action only after several
 * consistent readings tracked by counters and flags. Most state is static and shared with the
 * activity, and the static helpers need appContext set first.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Acts as its own accelerometer listener; the static register and unregister helpers cast
 * appContext back to SensorEventListener, which holds because onCreate stores the service itself
 * there.
 */
public class TrafficMonitorService extends Service implements SensorEventListener {
    public static final int MODE_DEFAULT = 0;
    /**
     * Last computed tilt in whole degrees, written by onSensorChanged and shown in the activity's
     * angle views.
     */
    public static int tiltAngle = 0;

    private static Sensor                   tiltSensor;
    private static SensorManager            sensorManager;
    private static final int                zeroValue = 0;
    private static ActivityManager          activityManager;
    /**
     * Result codes sent to LicenseActivity in the licenseCheckCode extra by showLicenseAllowed and
     * showLicenseDenied.
     */
    public static final int LICENSE_CHECK_ALLOWED = 102;
    public static final int LICENSE_CHECK_DENIED = 103;
    public static  WindowManager windowManager;
    public static  WindowManager.LayoutParams
        overlayParams, secondaryParams;
    /**
     * Fetched on the first sensor event and reused for every later screen-on check.
     */
    public static PowerManager powerManager;
    public static NotificationManager notificationManager;
    static int              defaultAngle = 12;
    public static int pendingState = 0;

    public static int timerIntervalMs = 600000;
    /**
     * Forwarded as the licenseErrCode extra on each license screen launch; -1 is its starting
     * value.
     */
    public static int licenseErrorCode = -1;

    // Placeholder salt; replace with the app's own values
    private static final byte[] obfuscationSalt = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
    /**
     * Created in checkLicense; verifyLicense dereferences it, so it must not run earlier.
     */
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    // Placeholder for the Play licensing public key
    private String licensePublicKey = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * These static values are both the live settings and the defaults: loadSettings passes each
     * current value as the fallback when its preference key is missing.
     */
    public static boolean indicatorEnabled = true;
    public static boolean expandEnabled = true;
    public static boolean collapseEnabled = true;
    /**
     * Tilt thresholds in degrees: at or below collapseAngle a collapse can fire, above expandAngle
     * an expand can fire, and at or below disableAngle a single collapse fires when
     * disableCollapseZero is on; loadSettings clamps all three.
     */
    public static int collapseAngle = 15;
    public static int expandAngle = 60;
    public static int disableAngle = 5;
    public static boolean disableCollapseZero = false;
    public static boolean showNotify = true;
    /**
     * Packages whose presence in front suppresses tilt actions, kept as one string with each name
     * followed by ';'; see isAppHidden.
     */
    public static String hideList = "";
    /**
     * Local clock times for the daily on and off alarms that scheduleAlarm sets while timerEnabled
     * is on.
     */
    public static int onHour = 7;
    public static int onMinute = 0;
    public static int offHour = 0;
    public static int offMinute = 0;
    /**
     * Becomes true once an expand fires and stays true while readings remain in the expand band,
     * blocking repeats; the other bands and hidden apps clear it.
     */
    private boolean actionTaken;
    /**
     * Rounded axis readings; only the ROTATION_270 case reads them, after swapping X and Y through
     * tempValue.
     */
    private float valueX;
    private float valueY;
    private float valueZ;
    private float tempValue;
    public static boolean autoStart = true;
    /**
     * One receiver instance registered under both screen filters, so a single unregister call
     * removes both.
     */
    private ScreenReceiver screenReceiver = null;
    private IntentFilter screenOnFilter = null;
    private IntentFilter screenOffFilter = null;
    private TrafficOverlayView overlayView;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    /**
     * Set to the service itself at the top of onCreate; scheduleAlarm, the sensor helpers and
     * showNotification read it, so they depend on onCreate having run.
     */
    static Context appContext = null;
    public static NumberFormat decimalFormat = new DecimalFormat("#0");
    /**
     * Counts of qualifying readings in the expand and collapse bands; an action fires only after
     * its counter passes a threshold.
     */
    public static int upCounter = 0;
    public static int downCounter = 0;

    /**
     * Mirrors the lifecycle: true from onCreate until onDestroy.
     */
    public static boolean running = false;
    public static boolean stopRequested = false;

    private Date lastChangeTime;
    /**
     * Previous angle seen in the collapse band; a reading counts toward a collapse only when it is
     * lower than this, meaning the device is still tilting down.
     */
    private int lastAngle;
    /**
     * Marks that the near-flat collapse already fired, so lying flat collapses once rather than on
     * every reading; the expand band, a falling collapse-band reading and the middle band clear
     * it.
     */
    private boolean flipped = false;
    private int lastHideAngle = -999;
    /**
     * Angle of the last expand; a later reading at exactly that angle neither acts nor counts.
     * -999 lies outside atan2's -180..180 degree range, so the first expand is never blocked.
     */
    private int lastShowAngle = -999;
    /**
     * Shared by showNotification, which fills and posts it, and startForegroundWithNotification;
     * on the non-exit path of onCreate, setSensorActive fills it before onStart hands it to
     * startForeground.
     */
    private static Notification foregroundNotification;

    /**
     * When true, getForegroundPackage always takes the usage-stats path; loadDeviceFlags sets it
     * from AppUtils.isLollipopMr1.
     */
    public static boolean compatMode = false;

    public static boolean timerEnabled = false;

    public static boolean invertedMode = false;
    /**
     * When true, onSensorChanged returns at once without computing an angle.
     */
    public static boolean ignoreSensor = false;
    public SharedPreferences prefs;

    /**
     * Returned when the usage-stats window holds no entries.
     */
    private static String lastForegroundPackage = "";

    public Timer retryTimer;
    public TimerTask timerTask;

    /**
     * Reads an int preference; if the read throws (for example because the key holds another
     * type), the default is written over it with a synchronous commit and returned.
     */
    private int loadPrefInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(key, defaultValue);
            ed.commit();
        }

        return defaultValue;
    }

    /**
     * Same recovery as loadPrefInt, applied to a string preference.
     */
    private String loadPrefString(String key, String defaultValue) {
        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(key, defaultValue);
            ed.commit();
        }

        return defaultValue;
    }


    /**
     * On API 17 and below cancels notification id 0; on newer versions it re-posts the foreground
     * notification under id R.string.app_name through refreshNotification instead of cancelling
     * it.
     */
    public static void removeNotification(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cancelLegacyNotification(context);
        } else {
            refreshNotification(context);
        }
    }

    /**
     * Foreground path for API 17 and below: opens the main activity when the start intent carries
     * startbyuser=true, then goes foreground with an empty Notification under id
     * R.string.app_name. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
     * service context.
     */
    private void startForegroundCompat(Intent intent) {
        try {
            // A null intent counts as not started by the user.
            boolean startbyuser = intent != null && intent.getBooleanExtra("startbyuser", false);
            if (startbyuser) {
                // Start activity
                Intent activityIntent = new Intent();
                activityIntent.setClass(appContext, TrafficIndicatorActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activityIntent);
            }

            this.startForeground(R.string.app_name, new Notification());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as startForegroundCompat but with the shared foregroundNotification;
     * showNotification later posts under the same id, so its updates replace this notification.
     */
    private void startForegroundWithNotification(Intent intent) {
        try {
            boolean startbyuser = intent != null && intent.getBooleanExtra("startbyuser", false);
            if (startbyuser) {
                // Start activity
                Intent activityIntent = new Intent();
                activityIntent.setClass(appContext, TrafficIndicatorActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activityIntent);
            }

            this.startForeground(R.string.app_name, foregroundNotification);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the notification with the remove flag set, then stops or starts accelerometer
     * updates.
     */
    public static void toggleSensorListener(boolean activate, Context context) {
        if (!activate) {
            updateNotification(true, context.getString(R.string.app_name), context);
            unregisterSensorListener();
        } else {
            updateNotification(true, context.getString(R.string.app_name), context);
            registerSensorListener();
        }
    }

    /**
     * Like toggleSensorListener, but when deactivating also resets both angle readouts in the
     * activity to '-' so no stale angle stays on screen.
     */
    public static void setSensorActive(boolean activate, Context context) {
        if (!activate) {
            updateNotification(true, context.getString(R.string.app_name), context);

            unregisterSensorListener();
            if (TrafficIndicatorActivity.currentAngleView != null) {
                TrafficIndicatorActivity.currentAngleView.setText("-");
            }
            if (TrafficIndicatorActivity.currentAngle2View != null) {
                TrafficIndicatorActivity.currentAngle2View.setText("-");
            }

        } else {
            updateNotification(true, context.getString(R.string.app_name), context);

            registerSensorListener();
        }
    }

    /**
     * Chooses the notification style by API level; remove is passed on as the flag that makes the
     * legacy path cancel id 0 before posting again.
     */
    public static void updateNotification(boolean remove, String updateText, Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            showLegacyNotification(remove, context);
        } else {

            showNotification(remove, context);
        }
    }


    /**
     * Sets or cancels a one-shot RTC_WAKEUP alarm for the next on time (cmdOn) or off time.
     * Example: at 22:30 with onHour 7 and onMinute 0, today's 07:00:00 is already past, so the
     * alarm is set for 07:00:00 tomorrow.
     */
    public static void scheduleAlarm(boolean enable, boolean cmdOn) {
        int targetHour = cmdOn ? onHour : offHour;
        int targetMin = cmdOn ? onMinute : offMinute;

        // Obtain the AlarmManager service
        Calendar targetCal = Calendar.getInstance();
        Calendar currCal = Calendar.getInstance();
        targetCal.set(Calendar.HOUR_OF_DAY, targetHour);
        targetCal.set(Calendar.MINUTE, targetMin);
        targetCal.set(Calendar.SECOND, 0);
        // A target earlier than now moves to the next day so the alarm is never set in the past.
        if (targetCal.before(currCal)) {
            // add 1 day
            targetCal.add(Calendar.DATE, 1);
        }

        // On and off use different receiver classes, so their PendingIntents stay distinct despite
        // sharing request code 0 and each can be cancelled on its own.
        Intent intent = cmdOn ? new Intent(TrafficMonitorService.appContext,
                AlarmOnReceiver.class) : new Intent(
                TrafficMonitorService.appContext, AlarmOffReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(TrafficMonitorService.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) TrafficMonitorService.appContext.getSystemService(Context.ALARM_SERVICE);

        if (enable) {
            // Cancelling first drops any earlier alarm for the same receiver before the new time
            // is set.
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP,
                    targetCal.getTimeInMillis(), pendingIntent);
        } else {
            am.cancel(pendingIntent);
        }
    }

    public static void stopMonitorService(Context context) {
        context.stopService(new Intent(context, TrafficMonitorService.class));
    }

    /**
     * Matches the name plus ';' as a substring of hideList; an empty name is checked as 'N/A', so
     * an undetectable foreground app can be covered by that entry.
     */
    protected static boolean isAppHidden(String pkgName) {
        if (pkgName.equals("")) {
            pkgName = "N/A";
        }
        return (TrafficMonitorService.hideList
                .contains(pkgName + ";"));
    }

    private boolean loadPrefBoolean(String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {

            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(key, defaultValue);
            ed.commit();
        }

        return defaultValue;
    }


    /**
     * Fetches the SensorManager and accelerometer again on each call and registers appContext, the
     * service, at normal delay; any failure, such as appContext still being null, is only logged.
     */
    public static void registerSensorListener() {
        try {
            sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
            tiltSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener((SensorEventListener) appContext, tiltSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API 18 notification on id 0: cancelled when showNotify is off, otherwise an ongoing
     * notification whose text is the on/off state and whose tap opens TrafficIndicatorActivity. A
     * true fromBootReceiver, which is the remove argument of updateNotification, cancels id 0
     * before notifying again.
     */
    private static void showLegacyNotification(boolean fromBootReceiver, Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.icon_48_notify;        
        CharSequence tickerText = context.getString(R.string.app_name);
        long when = System.currentTimeMillis();
        
        if (!showNotify)
        {
            notificationManager.cancel(0);
        }
        else
        {
            Notification notification = new Notification();
            notification.icon = icon;
            notification.tickerText = tickerText;
            notification.when = when;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
             
            Intent notificationIntent = new Intent(context, TrafficIndicatorActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            
            String state = context.getString(R.string.indicator_on);
            if (!indicatorEnabled) {
                state = context.getString(R.string.indicator_off);
            }
            notification.setLatestEventInfo(context, context.getString(R.string.app_name), state, contentIntent);
            
            if (fromBootReceiver) {
                notificationManager.cancel(0);
            }
            
            notificationManager.notify(0, notification);            
        }
    }

    /**
     * Decides by display size rather than the configuration: wider than tall is landscape, and a
     * square display counts as portrait.
     */
    public static int getOrientation(Context context) {
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources()
                .getDisplayMetrics().heightPixels) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Returns the name of the app currently in front, choosing the method by API level and
     * compatMode; each branch yields "" when it cannot tell, which isAppHidden treats as 'N/A'.
     */
    public static String getForegroundPackage(Context context) {
        String result;
        // Lollipop path: takes the first entry of the running-process list and returns its process
        // name.
        if (AppUtils.isLollipop() && !compatMode) {
            if (activityManager == null) {
                activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            result = "";
            try {
                List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                ActivityManager.RunningAppProcessInfo info = procList.get(0);
                result = info.processName;
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && !compatMode) {
            result = "";
            try {
                if (activityManager == null) {
                    activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                }
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                result = componentInfo.getPackageName();
            } catch (SecurityException e) {
            }
        } else {
            // Usage-stats path: queries daily stats over the last 10 seconds (10 * 1000 ms) and
            // picks the package with the latest lastTimeUsed that is not after now.
            try {
                UsageStatsManager statsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long currTime = System.currentTimeMillis();
                List<UsageStats> statsList = statsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currTime - 10 * 1000, currTime);
                if (statsList != null) {
                    if (statsList.size() == 0) {
                        // An empty window returns the cached previous result without updating it.
                        return lastForegroundPackage;
                    }
                    // TreeMap orders entries by timestamp so lastKey is the newest; entries with
                    // equal timestamps overwrite each other, leaving the later one in list order.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();

                    for (UsageStats usageStats : statsList) {
                        long beginTime = usageStats.getLastTimeUsed();
                        if (beginTime <= currTime) {
                            mySortedMap.put(beginTime, usageStats);
                        }
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        result = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    } else {
                        result = "";
                    }
                } else {
                    result = "";
                }
                // Only this path writes the cache, and it stores "" too when nothing qualified.
                lastForegroundPackage = result;
            } catch (Exception ignored) {
                result = "";
            }
        }
        return result;

    }

    /**
     * Nulling sensorManager makes later calls skip unregistering until registerSensorListener runs
     * again.
     */
    public static void unregisterSensorListener() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener((SensorEventListener) appContext);
            }
            sensorManager = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 18+ notification built in the static foregroundNotification and posted under id
     * R.string.app_name, the id startForeground uses, with minimum priority and when set to 0.
     * With showNotify off it shows the app name and the on/off state and its tap opens
     * TrafficIndicatorActivity.
     */
    private static void showNotification(boolean fromBootReceiver, Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (foregroundNotification == null) {
            foregroundNotification = new Notification();
        }
        foregroundNotification.icon = R.drawable.icon_48_notify;
        foregroundNotification.tickerText = context.getString(R.string.app_name);
        foregroundNotification.when = 0;
        foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT;
        foregroundNotification.priority = Notification.PRIORITY_MIN;
        Intent notificationIntent = new Intent(context, TrafficIndicatorActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        String state = context.getString(R.string.indicator_on);
        if (!indicatorEnabled) {
            state = context.getString(R.string.indicator_off);
        }
        // With showNotify on: API 18 gets a blank icon and empty texts, Samsung Lollipop devices
        // get manual-hide instructions, and all others get instructions whose tap opens this app's
        // details screen.
        if (!showNotify) {
            foregroundNotification.setLatestEventInfo(context, context.getString(R.string.app_name), state, contentIntent);
        } else {
            if (Build.VERSION.SDK_INT == 18) {
                foregroundNotification.icon = R.drawable.blank;
                foregroundNotification.tickerText = "";
                foregroundNotification.setLatestEventInfo(context, "", "", contentIntent);
            } else if (AppUtils.isSamsungLollipop()) {
                foregroundNotification.icon = R.drawable.icon_48_notify;
                foregroundNotification.tickerText = context.getString(R.string.app_name);
                foregroundNotification.setLatestEventInfo(context,
                        appContext
                                .getString(R.string.hide_notification_manual_samsung5),
                        appContext
                                .getString(R.string.hide_notification_manual_desc_samsung5),
                        contentIntent);
            } else {
                Intent appInfoIntent = AppUtils.createAppDetailsIntent(appContext.getPackageName());
                PendingIntent appInfoPendingIntent = PendingIntent.getActivity(context, 0, appInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                foregroundNotification.icon = R.drawable.icon_48_notify;
                foregroundNotification.tickerText = context.getString(R.string.app_name);
                foregroundNotification.setLatestEventInfo(context,
                        appContext
                                .getString(R.string.hide_notification_manual),
                        appContext
                                .getString(R.string.hide_notification_manual_desc),
                        appInfoPendingIntent);
            }
        }
        notificationManager.notify(R.string.app_name, foregroundNotification);
    }

    /**
     * Cancels the id-0 notification that the legacy path posts.
     */
    private static void cancelLegacyNotification(Context context) {
        notificationManager = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    /**
     * Re-posts with remove set to false, so on the legacy path id 0 is not cancelled first.
     */
    private static void refreshNotification(Context context) {
        updateNotification(false, "", context);
    }

    /**
     * Keeps both alarms in step with timerEnabled: both scheduled for their next times, or both
     * cancelled.
     */
    private void applyTimerSettings() {
        if (!timerEnabled) {
            scheduleAlarm(false, true);
            scheduleAlarm(false, false);
        } else {
            scheduleAlarm(true, true);
            scheduleAlarm(true, false);
        }
    }

    final void checkLicense() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseCallback = new LicenseResultCallback(this);
        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(obfuscationSalt, getPackageName(), deviceId)), licensePublicKey);

        verifyLicense();
    }

    /**
     * Needs licenseChecker and licenseCallback from checkLicense; calling it first would throw.
     */
    private void verifyLicense() {
        licenseChecker.checkAccess(licenseCallback);
    }

    /**
     * Runs before loadSettings and seeds static values that loadSettings then uses as defaults:
     * collapse follows advanced mode, showNotify defaults to off above API 17, and compatMode
     * follows AppUtils.isLollipopMr1.
     */
    private void loadDeviceFlags() {
        if (TrafficIndicatorActivity.advancedModeEnabled) {
            collapseEnabled = true;
        } else {
            collapseEnabled = false;
        }

        if (Build.VERSION.SDK_INT > 17) {
            showNotify = false;
        }

        compatMode = AppUtils.isLollipopMr1();
    }

    /**
     * Also initialises prefs; a stored exit=true makes onCreate skip all further setup.
     */
    private boolean isExitRequested() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("exit", false);
    }

    private void loadPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Reads every setting into the static fields, each falling back to its current value, then
     * clamps the angles. Example: a stored collapse angle above MAX_COLLAPSE_ANGLE is lowered to
     * that maximum, and an expand angle below MIN_EXPAND_ANGLE is raised to it.
     */
    private void loadSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        indicatorEnabled = loadPrefBoolean("bindicator", TrafficMonitorService.indicatorEnabled);
        expandEnabled = loadPrefBoolean("bexpand", TrafficMonitorService.expandEnabled);
        collapseEnabled = loadPrefBoolean("bcollapse", TrafficMonitorService.collapseEnabled);
        collapseAngle = loadPrefInt("collapseanglevalue", TrafficMonitorService.collapseAngle);
        expandAngle = loadPrefInt("expandanglevalue", TrafficMonitorService.expandAngle);
        disableAngle = loadPrefInt("disableanglevalue", TrafficMonitorService.disableAngle);
        disableCollapseZero = loadPrefBoolean("bdisablecollapsezero", TrafficMonitorService.disableCollapseZero);
        showNotify = loadPrefBoolean("bshownotify", TrafficMonitorService.showNotify);
        hideList = loadPrefString("hidelist", "");
        onHour = loadPrefInt("onhourvalue", TrafficMonitorService.onHour);
        onMinute = loadPrefInt("onminvalue",
                TrafficMonitorService.onMinute);
        offHour = loadPrefInt("offhourvalue", TrafficMonitorService.offHour);
        offMinute = loadPrefInt("offminvalue",
                TrafficMonitorService.offMinute);
        timerEnabled = loadPrefBoolean("btimer", TrafficMonitorService.timerEnabled);
        invertedMode = loadPrefBoolean("binvertedmode", TrafficMonitorService.invertedMode);

        // check
        if (collapseAngle > TrafficIndicatorActivity.MAX_COLLAPSE_ANGLE) {
            collapseAngle = TrafficIndicatorActivity.MAX_COLLAPSE_ANGLE;
        }
        if (expandAngle < TrafficIndicatorActivity.MIN_EXPAND_ANGLE) {
            expandAngle = TrafficIndicatorActivity.MIN_EXPAND_ANGLE;
        }
        if (disableAngle > TrafficIndicatorActivity.MAX_DISABLE_ANGLE){
            disableAngle = TrafficIndicatorActivity.MAX_DISABLE_ANGLE;
        }

        // disableCollapseZero is honoured only in advanced mode.
        if (!TrafficIndicatorActivity.advancedModeEnabled) {
            disableCollapseZero = false;
        }
    }

    /**
     * Registers the screen receiver, call-state listener and accelerometer; onDestroy undoes all
     * three.
     */
    private void startComponents() {
        registerScreenReceiver();
        listenCallState();
        registerSensorListener();
    }

    private void addOverlayView() {
        windowManager = (WindowManager) appContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        overlayParams = createOverlayParams();
        overlayView = new TrafficOverlayView(appContext, windowManager, overlayParams);
        windowManager.addView(overlayView, overlayParams);
        onOverlayReady();
    }

    private void onOverlayReady() {
    }

    private WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = AppUtils.dpToPx(appContext, (float) windowManager.getDefaultDisplay().getWidth());
        params.height = AppUtils.dpToPx(appContext, 25.0f);
        params.alpha = 0.3f;
        return params;
    }

    private void registerScreenReceiver() {
        screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenOnFilter);
        registerReceiver(screenReceiver, screenOffFilter);
    }

    /**
     * When no TelephonyManager is returned, callStateListener stays null and onDestroy skips the
     * call-state cleanup.
     */
    private void listenCallState() {
        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            callStateListener = new CallStateListener(this);
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) {
                // unregisterReceiver removes every registration of this receiver, covering both
                // screen filters at once.
                unregisterReceiver(screenReceiver);
            }
            screenReceiver = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Started-only service: binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens LicenseActivity in a new task, which a service context requires, with the allowed code
     * and the current licenseErrorCode.
     */
    public void showLicenseAllowed() {
        Intent intent = new Intent();
        intent.setClass(appContext, LicenseActivity.class);
        intent.putExtra("licenseCheckCode", LICENSE_CHECK_ALLOWED);
        intent.putExtra("licenseErrCode", licenseErrorCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same launch as showLicenseAllowed but with the denied code.
     */
    public void showLicenseDenied() {
        Intent intent = new Intent();
        intent.setClass(appContext, LicenseActivity.class);
        intent.putExtra("licenseCheckCode", LICENSE_CHECK_DENIED);
        intent.putExtra("licenseErrCode", licenseErrorCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * appContext must be set first because the static helpers called below read it.
     * startComponents registers the sensor before settings are read; setSensorActive then
     * unregisters it if the loaded indicatorEnabled is false.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Set even when exit is requested and no setup follows.
        running = true;

        loadDeviceFlags();

        if(!isExitRequested())
        {
            loadPreferences();
            startComponents();
            loadSettings();
            checkLicense();
            setSensorActive(indicatorEnabled, appContext);
            applyTimerSettings();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        unregisterScreenReceiver();
        unregisterSensorListener();
        // callStateListener is set only when a TelephonyManager was found, so this check also
        // guards telephonyManager.
        if (callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Turns one accelerometer reading into tiltAngle and drives expand or collapse. Nothing
     * happens when both actions are off, when ignoreSensor is set, or while the screen is off.
     */
    @Override
    public void onSensorChanged(SensorEvent e) {

        String foregroundPackageName = "";

        if ((!expandEnabled) && (!collapseEnabled)) {
            return;
        }

        if (ignoreSensor) {
            return;
        }
        if (powerManager == null) {
            powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        }
        if (!powerManager.isScreenOn()) {
            return;
        }
        foregroundPackageName = TrafficMonitorService
                .getForegroundPackage(appContext);

        boolean isAppHidden = isAppHidden(foregroundPackageName);

        // apps on the hide list are ignored
        if (isAppHidden) {
            // While a hidden app is in front no action fires and actionTaken is cleared.
            actionTaken = false;
        } else {


            valueX = Math.round(e.values[0]);
            valueY = Math.round(e.values[1]);
            valueZ = Math.round(e.values[2]);

            // tiltAngle is atan2(axis, z) in degrees, truncated to int. Example in ROTATION_0:
            // y=9.8, z=0 gives 90 (upright); y=0, z=9.8 gives 0 (flat); y equal to z gives 45.
            switch (AppUtils
                    .getScreenRotation(this)) {
                case Surface.ROTATION_0:
                    tiltAngle = (int) (Math.atan2(e.values[1], e.values[2]) / (Math.PI / 180));
                    break;

                case Surface.ROTATION_90:
                    tiltAngle = (int) (Math.atan2(e.values[0], e.values[2]) / (Math.PI / 180));
                    break;

                case Surface.ROTATION_180:
                    // Using |y| keeps the angle positive when the reversed screen tilts the other
                    // way.
                    tiltAngle = (int) (Math.atan2(Math.abs(e.values[1]), e.values[2]) / (Math.PI / 180));
                    break;

                case Surface.ROTATION_270:
                    // The rounded X and Y are swapped, so |valueY| is the rounded X reading; this
                    // case works from rounded values, unlike the others.
                    tempValue = valueX;
                    valueX = valueY;
                    valueY = tempValue;

                    tiltAngle = (int) (Math.atan2(Math.abs(valueY), valueZ) / (Math.PI / 180));
                    break;
            }

            // Near-flat band, active only with disableCollapseZero: collapses once per flip and
            // resets counters; lastAngle 0 means the next collapse-band reading at 0 or above is
            // not seen as falling.
            if (tiltAngle <= disableAngle && disableCollapseZero) {
                lastChangeTime = new Date();

                if (!flipped) {
                    if (collapseEnabled) {
                        AppUtils.collapseStatusBar(this);
                    }
                    flipped = true;
                }
                actionTaken = false;
                upCounter = 0;
                downCounter = 0;
                lastAngle = 0;
            } else if (tiltAngle > expandAngle) {
                if (!actionTaken) {
                    if (lastShowAngle != tiltAngle) {
                        if (expandEnabled && upCounter > 1) {
                            if (!invertedMode) {
                                AppUtils.expandStatusBar(this);
                            } else {
                                AppUtils.collapseStatusBar(this);
                            }
                            lastShowAngle = tiltAngle;
                            actionTaken = true;
                        } else if (expandEnabled) {
                            upCounter++;
                        }
                    }

                }
                downCounter = 0;
                flipped = false;
            } else if (tiltAngle <= collapseAngle) {
                if (lastAngle <= tiltAngle) {
                    lastAngle = tiltAngle;
                    upCounter = 0;
                    return;
                } else {
                    if (!actionTaken) {
                        if (collapseEnabled && downCounter >= 1) {
                            if (!invertedMode) {
                                AppUtils.collapseStatusBar(this);
                            } else {
                                AppUtils.expandStatusBar(this);
                            }
                            lastHideAngle = tiltAngle;
                            actionTaken = true;
                        } else if (collapseEnabled) {
                            downCounter++;
                        }

                    }
                    lastAngle = tiltAngle;
                    upCounter = 0;
                    // Clearing actionTaken on every falling reading means a true left over from
                    // the expand band only delays the count by one reading.
                    actionTaken = false;
                    flipped = false;
                }
            }  else {
                // Middle band between collapseAngle and expandAngle: clears counters and flags so
                // each outer band must be entered anew to act.
                lastChangeTime = new Date();
                actionTaken = false;
                upCounter = 0;
                downCounter = 0;
                flipped = false;
            }

            // The readouts update only while the activity's first angle view exists.
            if (TrafficIndicatorActivity.currentAngleView != null) {
                TrafficIndicatorActivity.currentAngleView.setText(tiltAngle + "\u00b0");
                TrafficIndicatorActivity.currentAngle2View.setText(tiltAngle + "\u00b0");
            }
        }
    }

    /**
     * Goes foreground on every start: the empty-notification path on API 17 and below, otherwise
     * the shared foregroundNotification.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForegroundCompat(intent);
        } else {
            startForegroundWithNotification(intent);
        }
    }
}
