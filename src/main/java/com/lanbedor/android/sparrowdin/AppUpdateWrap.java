/*
 * Opens an app's update page, trying in order a named store activity with the market URL, then any
 * handler of the market URL, and finally the web URL.
 */
package com.lanbedor.android.sparrowdin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppUpdateWrap
{
    public static void SwitchToUpdatePage(Activity app_activity, String name_app_store_package, String name_app_store_activity, String url_app_market, String url_app_web)
    {
        boolean has_installed = false;
        boolean has_correct_activity = false;
        // A non-null launch intent serves only as evidence that the store package is installed.
        Intent i = app_activity.getPackageManager().getLaunchIntentForPackage(name_app_store_package);

        if (i != null)
        {
            has_installed = true;
            // Any exception, such as the named activity not existing, is swallowed and leaves
            // has_correct_activity false, so the generic market intent below is tried instead.
            try
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName(name_app_store_package, name_app_store_activity);
                intent.setData(Uri.parse(url_app_market));
                app_activity.startActivityForResult(intent, 0);
                has_correct_activity = true;
            }
            catch (Exception e)
            {
            }
        }

        if (has_installed && !has_correct_activity)
        {
            // fall back to open market app
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url_app_market));
            app_activity.startActivityForResult(intent, 0);
        }
        else if (!has_installed && !has_correct_activity)
        {
            // no market app, fall back to web page
            Intent intent = new Intent();
            // When no store is installed, the web URL opens with startActivity, so no result comes
            // back, unlike the two market paths.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url_app_web));
            app_activity.startActivity(intent);
        }
    }
}
