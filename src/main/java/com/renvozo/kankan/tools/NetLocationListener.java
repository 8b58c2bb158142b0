package com.renvozo.kankan.tools;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * Location listener for the network provider. Stores the latest location
 * in its owner and marks it as updated.
 */
final class NetLocationListener implements LocationListener {
    /**
     * Instantiates a new net location listener.
     *
     * @param tools
     *            the tools
     */
    NetLocationListener(final LocationTools tools) {
        // The owner is held for the listener's lifetime and receives every network fix.
        owner = tools;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public final void onLocationChanged(final Location location) {
        // The tag and message are built but never passed to the trace call, so nothing here
        // reaches the log.
        String tag = LocationTools.locationTag;
        String message = "mNetWorkListener->onLocationChanged:"
                + location.getLatitude() + "," + location.getLongitude();
        DebugLog.trace();
        // Sets the flag before storing the location, so a reader that sees the flag may still find
        // the previous location for a moment; the owner reads both fields directly.
        owner.networkChanged = true;
        owner.networkLocation = location;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public final void onProviderDisabled(final String provider) {
        // Disabling the provider only traces; the last stored location and the updated flag are
        // left as they were.
        String tag = LocationTools.locationTag;
        DebugLog.trace();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public final void onProviderEnabled(final String provider) {
        String tag = LocationTools.locationTag;
        DebugLog.trace();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.location.LocationListener#onStatusChanged(java.lang.String,
     * int, android.os.Bundle)
     */
    @Override
    public final void onStatusChanged(final String provider, final int status,
            final Bundle arg2) {
        String tag = LocationTools.locationTag;
        DebugLog.trace();
    }

    /** The owner. */
    final LocationTools owner;
}
