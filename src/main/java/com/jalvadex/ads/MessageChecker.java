/*
 * Counts activity starts in shared preferences and, on one chosen start, shows a rating dialog
 * whose Yes button opens this app's Google store page; pause dismisses the dialog if it is still
 * showing.
 */
package com.jalvadex.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

public class MessageChecker {

    private AlertDialog dialog;

    // Counts the activity's starts under key and asks once, on the count-th start, for a rating
    public MessageChecker(final Activity activity, String prefsName, String key, int count) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, 0);
        int starts = prefs.getInt(key, 0) + 1;
        // The count is saved before the check, so with count 6, starts one to five show nothing,
        // the sixth shows the dialog and later starts pass 6 and stay silent.
        prefs.edit().putInt(key, starts).apply();
        if (starts == count) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Rate this app");
            builder.setMessage("Do you enjoy this app? Please take a moment to rate it.");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openInStore(activity, activity.getPackageName(), "Google");
                }
            });
            builder.setNegativeButton("No", null);
            // Kept for pause; it stays null on starts that show no dialog.
            dialog = builder.show();
        }
    }

    public void pause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
