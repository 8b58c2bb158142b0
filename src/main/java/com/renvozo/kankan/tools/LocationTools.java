/*
 * Gets a latitude and longitude from Android's GPS and network providers. start must run first
 * because it sets locationManager; it registers a listener on each enabled provider and records
 * which ones are available. GpsListener writes gpsChanged and gpsLocation. loadLocation tries GPS
 * first and then network, blocking its calling thread for up to about 5.5 s per provider, and
 * writes into the shared loc array. getLocation re-reads the provider that last succeeded without
 * waiting, and stop unregisters both listeners.
 */
package com.renvozo.kankan.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.renvozo.kankan.mtxx.DebugLog;

public final class LocationTools {

    public static String locationTag = "location";
    
    LocationManager locationManager ;
    
    /**
     * gpsLocation and networkLocation are written by loadLocation; GpsListener also writes
     * gpsLocation when a fix arrives.
     */
    Location currentLocation = null;//当前定位
    Location gpsLocation = null;//GPS定位
    Location networkLocation = null;//network定位
    //定位的来源
    public String source = null;
    
    //是否可使用
    public boolean gpsAvailable = false;
    
    public boolean networkAvailable = false;
    
    //定位数组
    double[] loc = new double[]{0,0,0};
    
    /**
     * The listening flags are true only while a listener is registered, and they are part of the
     * wait-loop conditions in loadLocation.
     */
    boolean gpsListening = false;
    boolean networkListening = false;
    /**
     * Changed flags are set when a fix arrives and cleared by loadLocation after each provider
     * attempt, so the next call waits again.
     */
    boolean gpsChanged = false;
    boolean networkChanged = false;
    
    /**
     * minTime 0 and minDistance 0 ask for updates as often as the provider delivers them.
     */
    long minTime = 0;
    /* 位置监听被调用的最小距离，单位为m */
    long minDistance = 0;
    
    int crossTime = 10000;
    
    /**
     * Counts 100 ms sleeps, so 55 gives a wait of at most 5.5 s per provider.
     */
    int loopTime = 55;
    
    
    /**
     * Returns 1 when at least one provider is enabled, 0 when none is, and -1 when an exception
     * occurs, such as SecurityException when location permission is missing.
     */
    public int start(Context context){
      int returnValue = 0;
      try{
        locationManager = (LocationManager) context
          .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          gpsAvailable = true;
          locationManager.requestLocationUpdates(  
              LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener);  
          gpsListening = true;
        } 

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
          networkAvailable = true;
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime,
              minDistance, networkListener);
          networkListening = true;
        } 
        
        String mes = "LocationTools->initial->canGPS=" + gpsAvailable + " canNetwork="+ networkAvailable;
        DebugLog.trace();
        
        if(gpsAvailable || networkAvailable){
          returnValue = 1;
        }
          
      }catch(Exception ex){
        DebugLog.logException(ex);
        returnValue = -1;
      }
      
      return returnValue;
    }
    
    /**
     * 得到经纬度
     * @return [0]标注当前数据的状态 1：成功，0：失败（由于地点，不支持，或未开启定位），-1：数据超出范围，-2：出现异常，
     *           [1] 纬度
     *           [2] 经度
     */
    public double[] loadLocation() {

      DebugLog.trace();
      
      try {
        loc[0] = 0;
        loc[0] = 0;
        
        //GPS定位
        loc[0] = 0;
        // Starts from the last known GPS fix and then polls; GpsListener can replace gpsLocation
        // during the wait, so the check below uses whichever fix is newer.
        if(gpsAvailable){
          
          gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        
          String mes = "GPSChanged="+gpsChanged + " time="+0 + " GPSListenerRun="+gpsListening;
          DebugLog.trace();
          int runTime = 0;
          while (!gpsChanged && runTime < loopTime && gpsListening) {
            Thread.sleep(100);
            runTime++;
          }
          
          // A latitude or longitude of exactly 0 counts as no fix, so (0, 113.2) is rejected.
          if (null != gpsLocation && gpsLocation.getLatitude() != 0 && gpsLocation.getLongitude() != 0) {
            loc[0] = 1;
            loc[1] = gpsLocation.getLatitude();
            loc[2] = gpsLocation.getLongitude();
  
            mes = "LocationTools->loadLocation from GPS, time="+runTime*100+"ms----->"+loc[0]+","+loc[1]+","+loc[2];
            DebugLog.trace();
            source = "gps";
          } else {
            
            loc[0] = 0;
            
            mes = "loadLocation->GPS 无法获得经纬,time="+runTime*100+"ms";
            DebugLog.trace();

          }
          
          //清除Changed标志
          gpsChanged = false;
        }
        
        //network定位
        if (0 == loc[0] && networkAvailable) {
          
          // The network provider is tried only when GPS did not set status 1.
          networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

          String mes = "NetworkChanged="+networkChanged + " time="+0 + " NetworkListenerRun="+networkListening;
          DebugLog.trace();
          int runTime = 0;
          while (!networkChanged && runTime < loopTime && networkListening) {
            Thread.sleep(100);
            runTime++;
          }
          
          if (null != networkLocation && networkLocation.getLatitude() != 0 && networkLocation.getLongitude() != 0) {
            loc[0] = 1;
            loc[1] = networkLocation.getLatitude();
            loc[2] = networkLocation.getLongitude();
            
            mes = "LocationTools->loadLocation from Network, time="+runTime*100+"ms----->"+loc[0]+","+loc[1]+","+loc[2];
            DebugLog.trace();
            source = "network";
            
          }else{
            
            loc[0] = 0;
            
            mes = "loadLocation->Network 无法获得经纬,time="+runTime*100+"ms";
            DebugLog.trace();
            
          }
          
          //清除Changed标志
          networkChanged = false;
        }
        
        // Out-of-range values are kept, but the status becomes -1; for example, a latitude of 95
        // gives {-1, 95, lng}.
        if(loc[0] != 0){
          if(loc[1] > 90 || loc[1] < -90  || loc[2] > 180 || loc[2] < -180){
            loc[0] = -1;
            DebugLog.trace();
          }
        }
        
      } catch (Exception ex) {
        DebugLog.logException(ex);
        // -2 covers any exception, including InterruptedException from Thread.sleep.
        loc[0] = -2;
        DebugLog.trace();
      }

      // The same loc array is returned on every call and overwritten by the next one; with status
      // 0, loc[1] and loc[2] keep the values from an earlier call.
      return loc;
    }
    
    /**
     * 得到某个时间定位经纬度
     */
    public double[] getLocation() {
      // Does not wait or query the manager; it uses source from the last successful loadLocation,
      // and while source is null, currentLocation keeps its previous value and the result is
      // {0,0,0} unless that value holds a fix.
      String curSource = "network";
      
      if("network".equals(source)){
        currentLocation = networkLocation;
      }else if("gps".equals(source)){
        currentLocation = gpsLocation;
        curSource = "gps";
      }
      
      if(null != currentLocation && currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0){
        double[] loc1 = new double[]{1,currentLocation.getLatitude(),currentLocation.getLongitude()};
          String mes = "LocationTools->getLocation from " + curSource + ":"+loc1[0]+","+loc1[1]+","+loc1[2];
          DebugLog.trace();
          return loc1;
      }

      return new double[]{0,0,0};
    }
    
    
    //定位事件监听器 GPS
    LocationListener gpsListener = new GpsListener(this);
    
    //定位事件监听器 network
    private final LocationListener networkListener = new NetLocationListener(this);
  
    /**
     * Clearing the listening flags also removes a loop condition in loadLocation; nothing is done
     * before start has set locationManager.
     */
    public void stop(){
      DebugLog.trace();
      
      if(locationManager != null){
        if (networkListener != null) {
          locationManager.removeUpdates(networkListener);
          networkListening = false;
        }
        if (gpsListener != null) {
          locationManager.removeUpdates(gpsListener);
          gpsListening = false;
        }
      }
    }
    
}
