/*
 * Launches a companion app, detects whether the current activity was started by that app, checks
 * installed packages and network state, shows alert dialogs, and opens an app store page.
 * startOtherApp ties these together: it finishes the activity if the target app launched it, shows
 * a store alert if the target is missing, and otherwise starts the target. The shared static extra
 * key links the two sides. getIntentToStartApp writes the caller's package under that key, and
 * isAppInStack in the launched app reads it back. Choosing OK on the store alert calls
 * accessMarket, which builds a store-specific intent.
 */
package com.common.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class CAppCommon
{
    /**
     * getIntentToStartApp writes this key and isAppInStack reads it, so both apps must use the
     * same key for return detection to work.
     */
    private static String extraNameToCheckOnLaunch = "launchpackage";

    public static Intent getIntentToStartApp(Activity context, String packName, String activityName)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        try
        {
            // The component is built as "pkg/pkg.Activity". For example, "com.exam.civics" with
            // "CitizenshipExamCivicsActivity" gives
            // "com.exam.civics/com.exam.civics.CitizenshipExamCivicsActivity", so the activity
            // class must sit directly in the package root.
            intent.setComponent(ComponentName.unflattenFromString(packName + "/" + packName + "." + activityName));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // If the target activity already exists in its task, it is brought forward and reused
            // instead of having another copy stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Records the caller's package name so the launched app can tell, through
            // isAppInStack, that it was started from here.
            intent.putExtra(extraNameToCheckOnLaunch, context.getPackageName());
        } catch (Exception e)
        {
            // A null intent tells startOtherApp to show the no-app alert instead of launching.
            intent = null;
        }
        return intent;
    }

    public static boolean isPackageInstalled(Activity context, String packName)
    {
        boolean installed = false;
        // Compares every installed package against packName, ignoring case, and stops at the first
        // match.
        List<PackageInfo> appsList = context.getPackageManager().getInstalledPackages(0);
        for(PackageInfo app:appsList)
        {
            if(app.packageName.equalsIgnoreCase(packName))
            {
                installed = true;
                break;
            }
        }
        return installed;
    }

    public static boolean isConnected(Context context)
    {
        boolean connected = false;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives false. Any exception, such as a missing system service, is
            // logged and also gives false.
            connected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return connected;
    }

    public static boolean isPackageRunning(Activity context, String packageName)
    {
        boolean bForeground = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks every package hosted by each running process, ignoring case, and logs each
        // process index and package name along the way.
        List<ActivityManager.RunningAppProcessInfo> foregroundTaskInfo = am.getRunningAppProcesses();
        int i=0;
        for(ActivityManager.RunningAppProcessInfo task:foregroundTaskInfo)
        {
            String[] packageNames = task.pkgList;
            Log.i("pkg", "i="+i++);
            for(String pkg:packageNames)
            {
                Log.i("pkg", pkg);
                if(pkg.equalsIgnoreCase(packageName))
                {
                    return true;
                }
            }
        }
        return bForeground;
    }

    /**
     * Runs the same installed-package scan as the static overload, but it accepts any Context and
     * must be called on an instance.
     */
    public boolean isPackageInstalled(Context context, String packageName)
    {
        boolean installed = false;
        List<PackageInfo> appsList = context.getPackageManager().getInstalledPackages(0);
        for(PackageInfo app : appsList)
        {
            if(app.packageName.equalsIgnoreCase(packageName))
            {
                installed = true;
                break;
            }
        }
        return installed;
    }

    public static Context createContextByPackageName(Context context, String packageName) {
        Context packageContext = null;
        try {
            // Returns null when no package has that name, so callers must check for null.
            packageContext = context.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageContext;
    }
    public static int getVersionCode(Context context)
    {
        int code = 0;
        try
        {
            // Reads the version code of the calling app's own package, and falls back to 0 if the
            // lookup fails.
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e){}
        return code;
    }
  // ----------------------------------------- Alert utils ----------------------------------------
    public static boolean isConnectedWithAlert(final Context context)
    {
        // Returns false and shows the connection alert when offline. The caller only has to check
        // the result.
        boolean bConnected = true;
        if(!isConnected(context))
        {
            bConnected = false;
            showConnectionAlert(context);
        }
        return bConnected;
    }

  // -----------------------------------------------------------------------------------------
    public static void showConnectionAlert(final Context context)
    {
        // Passing -1 for the negative button and null listeners gives a single OK button that only
        // dismisses the dialog.
        showAlertDialog(context, R.string.alert_connection_title, R.string.alert_connection_text,
            R.string.ok, null, -1, null);
    }
    private static AlertDialog.Builder createAlertDialog(final Context context, final int alertTitle, final int alertText,
        final int positiveButton, final DialogInterface.OnClickListener positiveClickListener, final int negativeButton,
        final DialogInterface.OnClickListener negativeClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);
        builder.setMessage(alertText);
        // Any non-negative resource id adds the button, while -1 leaves it out. A null listener
        // lets the button just dismiss.
        if(positiveButton >= 0)
        {
            builder.setPositiveButton(positiveButton, positiveClickListener);
        }
        if(negativeButton >= 0)
        {
            builder.setNegativeButton(negativeButton, negativeClickListener);
        }
        return builder;
    }

    public static AlertDialog.Builder showAlertDialog(final Context context, final int alertTitle, final int alertText,
        final int positiveButton, final DialogInterface.OnClickListener positiveClickListener, final int negativeButton,
        final DialogInterface.OnClickListener negativeClickListener)
    {
        AlertDialog.Builder builder = createAlertDialog(context, alertTitle, alertText, positiveButton, positiveClickListener,
            negativeButton, negativeClickListener);
        // show() builds and displays the dialog. The builder is returned rather than the dialog,
        // so a caller cannot dismiss this instance through it.
        builder.show();
        return builder;
    }



    public static AlertDialog.Builder createNoAppFoundAlert(final Activity context, final int alertTitle,
        final EMarket eMarket, final String packName, final String ean)
    {
        // Choosing OK takes the user to the configured store so they can get the missing app.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                accessMarket(context, eMarket, packName, ean);
            }
        };
        // The message text depends on the store. Cancel has no listener, and the builder is not
        // shown here, so callers must call show().
        AlertDialog.Builder alert = createAlertDialog(context, alertTitle, eMarket.getMarketText(),
            R.string.ok, okListener, R.string.cancel, null);
        return alert;
    }

    public static void startOtherApp(final Activity fromActivity, final String packName, final String activityToStartName,
        final int alertTitle, final EMarket eMarket, final String ean)
    {
        // When the target app started this activity, finishing it returns the user to that app
        // instead of opening a new copy.
        if(isAppInStack(packName, fromActivity))
        {
            // if launched from another app
            fromActivity.finish();
        }
        else
        {
            if(!isPackageInstalled(fromActivity, packName))
            {
                createNoAppFoundAlert(fromActivity, alertTitle, eMarket, packName, ean).show();
            }
            else
            {
                Intent intent = getIntentToStartApp(fromActivity, packName, activityToStartName);
                // A failed intent build is treated the same as a missing app.
                if(intent == null)
                {
                    createNoAppFoundAlert(fromActivity, alertTitle, eMarket, packName, ean).show();
                }
                else
                {
                    fromActivity.startActivity(intent);
                }
            }
        }
    }
    public static boolean isAppInStack(final String packName, final Activity activity)
    {
        boolean bLaunched = false;
        // Reads the extras of the intent that started this activity. The result is true only when
        // the launch extra names packName, ignoring case.
        Bundle bundle = activity.getIntent().getExtras();
        if(bundle != null)
        {
            String req = bundle.getString(extraNameToCheckOnLaunch);
            if(req != null && req.equalsIgnoreCase(packName))
            {
                bLaunched = true;
            }
        }
        return bLaunched;
    }

    // ---------------------- Download an app from market ---------------------
    public static void accessMarket(final Activity context, final EMarket eMarket, final String packName, final String ean)
    {
        Intent intent;
        switch(eMarket)
        {
            case ANDROID:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName));
                break;
            case AMAZON:
                if(isConnectedWithAlert(context))
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packName));
                }
                else
                {
                    return;
                }
                break;
            case NOOKCOLOR:
                intent = new Intent();
                intent.setAction("com.bn.sdk.shop.details");
                intent.putExtra("product_details_ean", ean);
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName));
        }
        try
        {
            // If no installed app can handle the intent, the user sees a store-specific toast
            // instead of a crash.
            context.startActivity(intent);
        } catch (Exception e)
        {
            Toast.makeText(context, eMarket.getNoMarketApp(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
  // --------------------------------------------------
}
