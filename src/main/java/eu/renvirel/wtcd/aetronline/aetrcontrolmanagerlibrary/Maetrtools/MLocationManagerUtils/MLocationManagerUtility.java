/*
 * Wraps the Android LocationManager for one Handler owner. The constructor reads MSettings.context
 * and records whether the GPS and network providers are on. It then registers an inner listener on
 * GPS if enabled, otherwise on network, with the interval and minimum distance from MSettings. The
 * listener stores the first fix. After that it keeps a fix only if it came from the gps provider,
 * moved at least MSettings.GpsStorageRange from the stored fix, and has an accuracy radius smaller
 * than that move; each stored fix is posted to the handler as a LocationData message. The public
 * fields are shared state written by listener callbacks, and onDestroy clears the handler and
 * unregisters the listener.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MLocationManagerUtils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo.MOperatoViewQueue;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

public class MLocationManagerUtility {
    private LocationManager locationManager = null;
    private MyLocationListener locationListener = null;
    private Context context = null;

    /**
     * Copy of the last stored fix; it is null until the first fix arrives, and Equal dereferences
     * it.
     */
    public Location LastlocFromGps = null;
    /**
     * Metres between the two most recent stored fixes; stays -1 until a second fix is stored,
     * because storing the first fix does not set it.
     */
    public float Distance =-1;
    public GpsStatus ProviderStatus=null;
    /**
     * Kept in step by the provider enable and disable callbacks, but a change there does not
     * re-register location updates.
     */
    public Boolean GPSProviderEnabled =false;
    public Boolean NETWORKProviderEnabled =false;
    /**
     * NowUTCMillisec value at the latest provider enable or disable callback; 0 until one occurs.
     */
    public long ProviderEnabledWasChanged = 0;
    public Handler handler = null;

    /**
     * Read once at construction; every myLog and myLoge call is silent when it is false.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    String group = "LocationManagerUtility";

    /**
     * MSettings.context must already be set, since it is dereferenced here and only a
     * SecurityException is caught.
     */
    public MLocationManagerUtility(Handler handler) {

        try {

            this.handler = handler;

            // Kept for the fine location permission check in onStatusChanged.
            context = MSettings.context;

            locationListener = new MyLocationListener();

            locationManager = (LocationManager) MSettings.context.getSystemService(
                    Context.LOCATION_SERVICE);

            // Both this call and requestLocationUpdates need location permission; a
            // SecurityException from either is caught below, leaving the object built but without
            // updates.
            // From Android 12 on, a program targeting it gets an UnsupportedOperationException from the GpsStatus API.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ProviderStatus = locationManager.getGpsStatus(null);

            GPSProviderEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER);
            NETWORKProviderEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER);
            myLog("start");
            myLog("GPSProviderEnabled="+GPSProviderEnabled+" NETWORKProviderEnabled="+ NETWORKProviderEnabled);

            if (locationManager != null && locationListener != null) {
                // GPS takes priority and network is registered only when GPS is off; with both off
                // no updates are requested, so the listener never fires.
                if (GPSProviderEnabled) {
                    myLog("GPSProviderEnabled");
                    // Android reads the second argument as the minimum interval in milliseconds
                    // and the third as the minimum distance in metres between updates.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MSettings.GpsTraceTime,
                            MSettings.GpsMinDistance,
                            locationListener);
                }else {
                    if (NETWORKProviderEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MSettings.GpsTraceTime,
                                MSettings.GpsMinDistance,
                                locationListener);
                    }
                }

                myLog("");}
        } catch (SecurityException ex) {
            myLogError(group,"SecurityException=" + ex.getMessage());;
        }

    }

    /**
     * Clearing the handler makes sendingmessagetohandler return early; the listener is also
     * removed from the location manager.
     */
    public void onDestroy() {
        // Cleared before unregistering, so any callback that still arrives sends nothing.
        handler= null;
        if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
    }

    /**
     * Compares latitude and longitude exactly and ignores altitude, time and accuracy; a stored
     * fix must already exist.
     */
    public Boolean Equal(Location locFromGps){

        if (locFromGps.getLatitude()!=LastlocFromGps.getLatitude()) return  false;
        if (locFromGps.getLongitude()!=LastlocFromGps.getLongitude()) return  false;

        return true;

    }
    /**
     * The receiver gets the CGlobalHandlerTypes ordinal in msg.what and the Location in msg.obj;
     * nothing is sent once onDestroy has run.
     */
    public void sendingmessagetohandler(CGlobalHandlerTypes handlerType, Location locationData) {

        if (handler==null) return;

        myLog("sendingmessagetohandler = "+handlerType.name());

        Message msg = Message.obtain(null, handlerType.ordinal());
        msg.what = handlerType.ordinal();
        msg.obj = locationData;
        handler.sendMessage(msg);
    }

    /**
     * Its callbacks read and write the outer object's public fields directly.
     */
    private final class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(final Location locFromGps) {
            myLog("onLocationChanged");
            // A null fix is ignored before any state changes.
            if (locFromGps==null) return;
            try {
                myLog( "onLocationChanged locFromGps=" + locFromGps.toString());
                float[] results=null;
                // results[0] receives the distance in metres from the stored fix; results stays
                // null for the very first fix.
                if (LastlocFromGps!=null) {
                    results = new float[1];
                    Location.distanceBetween(LastlocFromGps.getLatitude(),LastlocFromGps.getLongitude(),locFromGps.getLatitude(),locFromGps.getLongitude(),results);
                }
                if (results!=null) {
                    myLog("onLocationChanged distance="+results[0]);
                }

                // The first fix is kept whatever its provider or accuracy, so it may be a network
                // fix.
                if (LastlocFromGps == null) {
                    LastlocFromGps = new Location(locFromGps);
                    myLog( "Stored GPS=" + locFromGps.toString());
                    sendingmessagetohandler(CGlobalHandlerTypes.LocationData, LastlocFromGps);
                } else {
                    // only GPS fixes that moved beyond the storage range and beyond their own accuracy are stored
                    if (results!=null && results[0]>= MSettings.GpsStorageRange) {
                        // Example with GpsStorageRange 50: an 80 m move with accuracy 20 m is
                        // stored, and the same move with accuracy 100 m is dropped. A 40 m move is
                        // already dropped by the range check.
                        if (locFromGps.getAccuracy()<results[0]) {
                            myLog( "locFromGps.getProvider()=" + locFromGps.getProvider().toUpperCase());
                            // Case-insensitive match, so when only the network provider is
                            // registered no fix after the first is ever stored.
                            if (locFromGps.getProvider().toUpperCase().equals("GPS")) {
                                LastlocFromGps = new Location(locFromGps);
                                if (results!=null) {Distance=results[0];}
                                myLog( "2. Stored GPS=" + locFromGps.toString());
                                sendingmessagetohandler(CGlobalHandlerTypes.LocationData, LastlocFromGps);

                            }
                        }

                    }
                }
            } catch (SecurityException ex) {
                myLogError(group, "onLocationChanged SecurityException="+ex.getMessage());
            }
            // Only logs this queue's size; the queue is not changed here.
            myLog("(Location) MOperatoViewQueue.myQueue.peek() No="+ MOperatoViewQueue.mylocationQueue.size());

        }

        @Override
        public void onProviderDisabled(final String provider) {
            // Only the flag for the named provider changes, matched case-insensitively; the other
            // flag keeps its value.
            GPSProviderEnabled = (provider.toUpperCase().equals(LocationManager.GPS_PROVIDER.toUpperCase())) ? false : GPSProviderEnabled;
            NETWORKProviderEnabled = (provider.toUpperCase().equals(LocationManager.NETWORK_PROVIDER.toUpperCase())) ? false : NETWORKProviderEnabled;
            ProviderEnabledWasChanged = MAccessories.NowUTCMillisec();
            myLog("onProviderDisabled provider="+provider+"  GPSProviderEnabled="+ GPSProviderEnabled+" NETWORKProviderEnabled="+ NETWORKProviderEnabled);
        }

        @Override
        public void onProviderEnabled(final String provider) {
            GPSProviderEnabled = (provider.toUpperCase().equals(LocationManager.GPS_PROVIDER.toUpperCase())) ? true : GPSProviderEnabled;
            NETWORKProviderEnabled = (provider.toUpperCase().equals(LocationManager.NETWORK_PROVIDER.toUpperCase())) ? true : NETWORKProviderEnabled;
            ProviderEnabledWasChanged = MAccessories.NowUTCMillisec();
            myLog("onProviderDisabled provider="+provider+"  GPSProviderEnabled="+ GPSProviderEnabled+" NETWORKProviderEnabled="+ NETWORKProviderEnabled);
        }

        @Override
        public void onStatusChanged(final String provider, final int status,
                                    final Bundle bundle) {

            // Without fine location permission the callback returns and ProviderStatus keeps its
            // old value.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                myLogError(group, "Does not have permission");
                return;
            }

            ProviderStatus = locationManager.getGpsStatus(null);
            myLog("onStatusChanged provider=" + provider+" status="+status+" Bundle="+bundle+" ProviderStatus="+ProviderStatus.toString());

        }
    }

    //region my log function handling

    private void myLogError(String _Class, String message) {
        // Always writes to both CAccessories and Logcat, whatever the debug flags.
        CAccessories.myLog(_Class, message);
        Log.e(_Class, message);
    }

    private void myLoge(String message) {
        if (debug) { myLoge(group, message);          }}

    /**
     * Writes to Logcat only, and never when CGlobalDatas.Endversion is set.
     */
    private void myLoge(String _Class, String message) {
        if (debug) {
            if (CGlobalDatas.Endversion) return;
            if (MSettings.debug) {Log.e(_Class, message);}  }}

    private void myLog(String message) {
        if (debug) { myLog(group, message); }}

    /**
     * With both debug flags on, the message goes to CAccessories, and also to Logcat unless
     * CGlobalDatas.Endversion is set.
     */
    private void myLog(String _Class, String message) {
        if (debug) {
            if (MSettings.debug){
                CAccessories.myLog(_Class, message);
            }
            if (CGlobalDatas.Endversion) return;
            if (MSettings.debug) {
                Log.e(_Class, message);
            }
        }

    }
    //endregion
}
