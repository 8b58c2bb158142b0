/*
 * Receives GPS fixes on behalf of a LocationTools owner and hands them over by writing the owner's
 * package-private fields; the other callbacks only trace.
 */
package com.renvozo.kankan.tools;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.renvozo.kankan.mtxx.DebugLog;

final class GpsListener implements LocationListener{

	final LocationTools owner;

   GpsListener(LocationTools owner)
   {
      this.owner = owner;
   }

	@Override
	public void onLocationChanged(Location arg0) {
      String mes = "mGPSListener->onLocationChanged:" + arg0.getLatitude()+","+arg0.getLongitude();
      DebugLog.trace();

      //收到来自GPS的数据
      owner.gpsChanged = true;
      // Setting gpsChanged ends the polling loop in LocationTools.loadLocation, which then reads
      // the gpsLocation stored here.
      owner.gpsLocation = arg0;
	}

	@Override
	public void onProviderDisabled(String arg0) {
      DebugLog.trace();
	}

	@Override
	public void onProviderEnabled(String arg0) {
      DebugLog.trace();
	}

	@Override
	public void onStatusChanged(String arg0, int int0, Bundle arg1) {
      DebugLog.trace();
	}

}
