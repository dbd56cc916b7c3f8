/*
 * Wraps one Activity and uses it for every lookup and intent. The label, version code and package
 * come from its package manager, and store links try a market: URI before the web page. Both
 * sharing methods build an ACTION_SEND intent and hand it to send, which either targets WhatsApp
 * directly or shows a chooser.
 */
package com.valvora.birthdayimagesgreetingshindi.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valvora.birthdayimagesgreetingshindi.StartActivity;

import java.io.File;

/**
 * App-wide actions of the screens: the app's own name, code and package, the store, and sharing.
 */
public class AppActions {
    private Activity activity;

    public AppActions(Activity activity) {
        this.activity = activity;
    }

    public String getAppName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public String getAppCode() {
        try {
            // A package that cannot be found gives an empty string instead of an exception.
            return String.valueOf(activity.getPackageManager().getPackageInfo(getAppPackage(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppPackage() {
        return activity.getPackageName();
    }

    public void openStore(String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // If no app handles market: links, the same details page opens as an https link
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public void rateApp() {
        openStore(getAppPackage());
    }

    public void shareApp() {
        shareText("Try " + getAppName() + ": https://play.google.com/store/apps/details?id=" + getAppPackage(), false);
    }

    public void moreApps() {
        // Opens StartActivity, the screen that holds the grid of other apps.
        activity.startActivity(new Intent(activity, StartActivity.class));
    }

    /**
     * The file must lie in the external cache dir, which the FileProvider serves.
     */
    public void shareFile(File file, boolean whatsapp) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The URI authority is the package name plus .fileprovider, so it must match the
        // FileProvider authority configured for the app; otherwise getUriForFile throws. The
        // read-grant flag lets the receiving app open that URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, getAppPackage() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(intent, whatsapp);
    }

    public void shareText(String text, boolean whatsapp) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(intent, whatsapp);
    }

    private void send(Intent intent, boolean whatsapp) {
        try {
            if (whatsapp) {
                // With the package set, no chooser appears. If WhatsApp is not installed,
                // startActivity throws and the toast below is shown.
                intent.setPackage("com.whatsapp");
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, "Share via"));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app can share this", Toast.LENGTH_SHORT).show();
        }
    }
}
