package com.renvozo.kankan.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Click listener that opens the matching system network settings screen.
 */
final class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * Instantiates a new network settings click listener.
     * 
     * @param initErrorCode
     *            the init error code
     * @param initActivity
     *            the init activity
     */
    NetworkSettingsClickListener(final int initErrorCode,
            final Activity initActivity) {
        super();
        errorCode = initErrorCode;
        activity = initActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick
     * (android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // A WAP access point sends the user to APN settings; every other code opens the general
        // network screens.
        if (errorCode == -5) {
            activity.startActivityForResult(new Intent(
                    Settings.ACTION_APN_SETTINGS), 0);
        } else {
            // SDK 10 and below open the wireless settings screen, later versions the top-level
            // settings screen.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS), 0);
            } else {
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_SETTINGS), 0);
            }
        }
    }

    /** The error code. */
    private final int errorCode;

    /** The activity. */
    private final Activity activity;
}
