/*
 * Gathers static Android helpers: package and version lookups, link-styled text views that open a
 * URL or confirm in a dialog, API-level checks, dp conversion, intents for settings screens and
 * sharing, status bar control, menu-key override, network and usage-stats checks, and delayed
 * posting to the main thread. Each method takes the Context it needs and keeps no state, and the
 * private constructor prevents instances. Where reflection is used, failures are caught inside so
 * callers see no exception.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static helpers shared by the activities, the service and the listeners.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flag 0 asks for no extra package details; an absent package is signalled only by the
            // exception.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The versionName of the manifest, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Styles the text as a link; a click opens url.
     */
    public static void setupLinkClick(TextView view, final String url, final Context context) {
        applyLinkStyle(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the launch is attempted here; unlike openDeveloperPage, an
                // ActivityNotFoundException is not caught and reaches the click handler.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    public static void applyLinkStyle(TextView view) {
        // OR keeps the paint flags already set and only adds underlining.
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The view's own link color list is used as its text color, so the text looks like a link.
        view.setTextColor(view.getLinkTextColors());
    }

    /**
     * The view shows the message and the link below it. A click asks in a dialog with the given
     * title; its positive button runs onClick, its negative button only closes it.
     */
    public static void setLinkWithConfirmDialog(TextView view, final String title, final String message,
                                                String linkText, final DialogInterface.OnClickListener onClick,
                                                final Context context) {
        // The message appears both in the view and again in the dialog.
        view.setText(message + "\n\n" + linkText);
        applyLinkStyle(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.yes), onClick)
                        .setNegativeButton(context.getString(R.string.no), null)
                        .show();
            }
        });
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isLollipopMr1() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isSamsungLollipop() {
        // The manufacturer is compared case-insensitively against a constant, so a null
        // manufacturer gives false. Only API levels 21 and 22 match.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22;
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 8 dp at density 1.5 gives 12 px, and 3 dp at density 1.5 gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Intent createAppDetailsIntent(String packageName) {
        // The package: URI selects which app's details screen opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openAppDetails(Context context, String packageName) {
        context.startActivity(createAppDetailsIntent(packageName));
    }

    public static void openDevelopmentSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One of the Surface.ROTATION_* values of the default display.
     */
    public static int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    public static void expandStatusBar(Context context) {
        // The panel methods have different names before and after API 17, so the name is chosen by
        // level.
        callStatusBar(context, Build.VERSION.SDK_INT >= 17 ? "expandNotificationsPanel" : "expand");
    }

    public static void collapseStatusBar(Context context) {
        callStatusBar(context, Build.VERSION.SDK_INT >= 17 ? "collapsePanels" : "collapse");
    }

    /**
     * The status bar service has no public API for this, so the method is found by reflection.
     * Failures are printed, not thrown.
     */
    private static void callStatusBar(Context context, String methodName) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            // getMethod finds only public methods, and this lookup asks for one with no
            // parameters.
            Method method = statusBar.getClass().getMethod(methodName);
            method.invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the result is false.
        return info != null && info.isConnected();
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown on every call, titled with title, even when only one app can handle
        // the text.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The store's search for this publisher; nothing happens when no store is installed.
     */
    public static void openDeveloperPage(Context context) {
        try {
            // Only ActivityNotFoundException is caught; any other launch failure still reaches the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:selmevia")));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT and the other modes give false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Makes the system believe there is no menu key, so the action bar shows its overflow menu.
     * Failures are ignored.
     */
    public static void disablePermanentMenuKey(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            field.setAccessible(true);
            // The field is static, so the instance argument is ignored and the change applies to
            // the whole process.
            field.setBoolean(config, false);
        } catch (Exception ignored) {
        }
    }

    public static void runOnUiThreadDelayed(int seconds, Activity activity, Runnable runnable) {
        // Multiplying by 1000L makes the product a long, so a large count of seconds cannot
        // overflow int. The Handler is on the main looper, so the runnable runs on the UI thread
        // whichever thread posts it.
        new Handler(activity.getMainLooper()).postDelayed(runnable, seconds * 1000L);
    }
}
