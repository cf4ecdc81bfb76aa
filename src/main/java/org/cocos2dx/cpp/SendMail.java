/*
 * Opens a send-email chooser with recipient, subject, body and one file attachment. The file is
 * exposed as a content URI through FileProvider under the PROVIDER authority, and the receiver is
 * given read permission on it. If the package in GMAIL_PACKAGE is installed, the intent is limited
 * to that app; otherwise every app that accepts the intent is offered.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

class SendMail {
    private static final String GMAIL_PACKAGE = "com.google.android.gm";
    private static final String PROVIDER = "com.dradara.lastdaydefense.provider";

    static void openGmailWithAttachment(Activity activity, String to, String subject, String text, File filelocation) {
        // EXTRA_EMAIL expects an array of addresses, even when there is a single recipient.
        String[] emails = new String[]{to};

        Intent emailIntent = new Intent();
        emailIntent.setType("vnd.android.cursor.dir/email");

        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this grant the receiving app cannot open the attachment's content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        Uri path = FileProvider.getUriForFile(activity, PROVIDER, filelocation);
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (isAppAvailable(activity)) {
            emailIntent.setPackage(GMAIL_PACKAGE);
        }
        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Returns true unless the package lookup throws NameNotFoundException.
     */
    private static Boolean isAppAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = true;
        try {
            pm.getPackageInfo(GMAIL_PACKAGE, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }
}
