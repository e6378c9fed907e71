/*
 * Each public method builds two addresses for a page, one in the network's own app scheme and one
 * on the web, and passes them to openPage. openPage prefers the app address when the named package
 * is installed. The message id is shown as a toast only when no activity accepts the chosen
 * intent.
 */
package com.brivolia.netquiz.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a page of a social network in its app when the app is installed, else in the browser,
 * and shows the message when nothing can open it.
 */
public class SocialMediaHelper {

    public static void openInstagramPage(Activity activity, String pageName, int messageId) {
        openPage(activity, "com.instagram.android", "http://instagram.com/_u/" + pageName,
                "https://www.instagram.com/" + pageName, messageId);
    }

    public static void openFacebookPage(Activity activity, String pageName, int messageId) {
        openPage(activity, "com.facebook.katana", "fb://facewebmodal/f?href=https://www.facebook.com/" + pageName,
                "https://www.facebook.com/" + pageName, messageId);
    }

    public static void openTwiterPage(Activity activity, String pageName, int messageId) {
        openPage(activity, "com.twitter.android", "twitter://user?screen_name=" + pageName,
                "https://twitter.com/" + pageName, messageId);
    }

    protected static void openPage(Activity activity, String appPackage, String appUrl, String webUrl, int messageId) {
        Intent intent;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that selects the web address. setPackage ties the app address to that installed app
            // alone.
            activity.getPackageManager().getPackageInfo(appPackage, 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)).setPackage(appPackage);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        try {
            // The toast appears when no activity handles the chosen intent, for example when no
            // browser is installed.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
