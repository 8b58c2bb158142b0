/*
 * Reverse-geocodes one latitude and longitude pair off the main thread and hands the address text
 * to a TextCallback in onPostExecute. The coordinates are the first two entries of the array
 * passed to the constructor. A failed lookup gives an empty string, not an error.
 */
package com.renvozo.kankan;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class GeocodeTask extends AsyncTask {
    private final Geocoder geocoder;
    private final float latitude;
    private final float longitude;
    private final TextCallback callback;


    public GeocodeTask(Geocoder geocoder, float[] coordinates, TextCallback callback) {
        this.geocoder = geocoder;
        this.latitude = coordinates[0];
        this.longitude = coordinates[1];
        this.callback = callback;
    }

    private String reverseGeocode() {
        try {
            // Asks for at most one result, so the loop appends at most one line: the last address
            // line of that result.
            List addresses = this.geocoder.getFromLocation(this.latitude, this.longitude, 1);
            StringBuilder sb = new StringBuilder();
            Iterator iterator = addresses.iterator();
            while (iterator.hasNext()) {
                Address address = (Address) iterator.next();
                sb.append(address.getAddressLine(address.getMaxAddressLineIndex()));
            }
            return sb.toString();
        } catch (IOException e) {
            DebugLog.trace();
        } catch (RuntimeException e) {
            DebugLog.trace();
        }
        // I/O and runtime failures both end here, so the callback always receives a non-null
        // string.
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return reverseGeocode();
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.callback.onAddressResolved((String) result);
    }
}
