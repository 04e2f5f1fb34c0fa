/*
 * Shows a map activity that trades Handler messages with a service handler kept in
 * MiniGlobalDatas.handlerMiniManagerService. onCreate registers this activity's own handler as
 * MiniGlobalDatas.handlertoenduser, asks for the map asynchronously, checks the fine location
 * permission and, when no static destination is set, opens GetDestination for a result. Once the
 * permission is granted, StartLocationData goes to the service, and onMapReady sends
 * Get_Night_Mode_status. The replies arrive in MyCallback, which uses the map stored in mMap:
 * location updates move the camera and are kept in lastlocation, and the first geocode result is
 * sent back to the service as a DestinationStr. Decoded DestinationReady answers become markers,
 * and night mode messages switch the map style.
 */
package eu.renvirel.wtcd.minimanager.searchparking;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.DestinationStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.GeocodeStr;
import eu.renvirel.stygy.commonlibrary.CInternet.DecodeJsons;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchParkingPlace extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Each request code must differ from the other, so that onActivityResult and
     * onRequestPermissionsResult can tell their own callbacks apart.
     */
    final int GetDestination_activity = 5401;
    final int PERMISSION_REQUEST_CODE_GPS = 5402;
    /**
     * Created once by createhandlerforthis and published through MiniGlobalDatas, so the service's
     * replies reach MyCallback on the thread that created it.
     */
    Handler handlerforthis = null;
    /**
     * Not assigned in this class; while it is null, every forward to it is dropped.
     */
    public static Handler enduserhandler;
    TachographTimeEventStr tachographTimeEvent = null;
    int offsetofrealtime = 0;
    Calendar tachotime = null;
    Boolean ShowNextTimeStatementsLock = false;
    private GoogleMap mMap;
    Context context = null;
    /**
     * Static, so it outlives a single instance; it is not assigned here, and while it stays null
     * each onCreate launches GetDestination.
     */
    static String destination;
    /**
     * Set by LocationData and read by Geocode when it builds the DestinationStr; it is still null
     * if no location has arrived yet.
     */
    Location lastlocation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_parking_place);
        this.context = this;
        // The handler is registered before the permission check, because the granted path sends
        // StartLocationData at once and the service's replies need a target.
        MiniGlobalDatas.handlertoenduser = createhandlerforthis();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later; until then mMap is null.
        mapFragment.getMapAsync(this);

        checkBTPermissions(this);
        if (destination == null)
        {
            Intent intent = new Intent(this, GetDestination.class);
            startActivityForResult(intent, GetDestination_activity);
        }
    }

    @Override
    protected void onDestroy() {
        // The global is cleared only if it still points at this instance's handler, so a handler
        // registered in the meantime by another instance is left in place; pending messages are
        // then removed so none reach a destroyed activity.
        if (MiniGlobalDatas.handlertoenduser == handlerforthis) MiniGlobalDatas.handlertoenduser = null;
        if (handlerforthis != null) handlerforthis.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkBTPermissions(Context ctx) {
        if (debug) myLog("checkBTPermissions");
        // When the permission is missing, the system request is made only after the user taps the
        // positive button; cancelling the dialog sends no request and no StartLocationData.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // The explanation is built from string resources, with a blank line between the first
            // sentence and the rest.
            String letsasktitle = getString(R.string.The_following_permission_request_is_required_due_to_the_use_of_location_).concat(
                    "\n\r").concat(
                    "\n\r").concat(
                    getString(R.string.If_you_also_use_the_services_of_the_Truck_Mini_Manager_application_it_collects_location_data_and_transmits_them_to_the_www_RenviRel_eu_server_to_use_the_country_border_change_and_parking_search_functions_)).concat(
                    getString(R.string.The_data_collection_will_continue_in_this_case_even_if_the_application_is_in_the_background_)).concat(
                    getString(R.string.Data_collection_and_transmission_will_stop_when_you_exit_the_application_));
            builder.setMessage(letsasktitle).setIcon(R.drawable.minimanager_icon96).setCancelable(true).setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(SearchParkingPlace.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE_GPS);
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        else
        {
            // The permission is already held, so the service is asked for location data directly.
            sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.StartLocationData);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_GPS: {
                // Only one permission was requested, so only the first result is checked; an empty
                // result array, as from an interrupted request, sends nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.StartLocationData);
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case GetDestination_activity:
                    if (debug) myLog("start minimize");
                    switch (requestCode) {
                        case GetDestination_activity:
                            // Switching on a null String throws a NullPointerException, so a
                            // missing Intent or missing "DATA" extra ends in the empty catch. Only
                            // "minimize" acts: it passes the same result up to this activity's
                            // caller and finishes, and any other value leaves the activity open.
                            switch (data.getStringExtra("DATA")) {
                                case "minimize":
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("DATA", "minimize");
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                    break;
                            }
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called when the map is ready to be used.
     * Adds the starting marker, moves the camera there and asks the service
     * for the night mode status so the map style can be set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for the handler callbacks, which add markers and change the style through this
        // field.
        mMap = googleMap;

        // Add the starting marker and move the camera
        LatLng sydney = new LatLng(47.454987, 19.030768);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Sample Logistics Ltd."));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                // Sets the center of the map
                .target(sydney)
                // Sets the zoom
                .zoom(10)
                .build();
        MapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
        // moveCamera jumps without animation to the marker at zoom 15.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 15));

        // Night mode is requested only after mMap is set, so the setMapStyle calls in the reply
        // cases have a map to work on.
        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.Get_Night_Mode_status);

    }

    /**
     * The callback is built only when no handler exists yet; repeated calls return the same
     * handler, so the reference in MiniGlobalDatas stays valid.
     */
    private Handler createhandlerforthis() {
        if (debug) myLog("createhandlerforthis");
        MyCallback callback;
        if (handlerforthis != null) return handlerforthis;
        callback = new MyCallback();
        handlerforthis = new Handler(callback);
        return handlerforthis;
    }

    /**
     * The enum ordinal travels as what, so the receiver must decode it with the same enum order;
     * if the service handler is not available, the message and its DestinationStr are silently
     * dropped.
     */
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes tph, DestinationStr data) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = tph.ordinal();
        if (debug) myLog("sendmessagetohandlerMiniManagerService actualmessage = " + tph.name());
        message.obj = data;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes tph) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = tph.ordinal();
        if (debug) myLog("sendmessagetohandlerMiniManagerService actualmessage = " + tph.name());
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
    }

    /**
     * Same ordinal encoding as the service messages, sent to the end user handler without a
     * payload.
     */
    private void sendmessagetoenduserhandler(CGlobalHandlerTypes tph) {
        if (enduserhandler == null) return;
        Message message = enduserhandler.obtainMessage();
        message.what = tph.ordinal();
        enduserhandler.sendMessage(message);
    }

    /**
     * Carries the list as obj, so the receiver gets the same list object that this activity was
     * handed.
     */
    private void sendmessagetoenduserhandler(CGlobalHandlerTypes tph, ArrayList data) {
        if (enduserhandler == null) return;
        Message message = enduserhandler.obtainMessage();
        message.what = tph.ordinal();
        message.obj = data;
        enduserhandler.sendMessage(message);
    }

    private void sendmessagetohandler(CGlobalHandlerTypes tph, ArrayList data) {
        if (handlerforthis == null) return;
        Message message = handlerforthis.obtainMessage();
        message.what = tph.ordinal();
        message.obj = data;
        handlerforthis.sendMessage(message);
    }

    class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // what is mapped back to the enum by array index, so a value outside that array throws
            // before the switch is reached.
            CGlobalHandlerTypes HandlerTypes = CGlobalHandlerTypes.values[message.what];
            if (debug) myLog("handlerTypes = " + HandlerTypes.name());
            // Types not listed fall through untouched, yet still count as handled because true is
            // returned.
            switch (HandlerTypes) {
                case REFRESH_PAGES:
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.REFRESH_PAGES);
                    break;
                case LocationData:
                    try {
                        // obj must be a Location; any other object throws a ClassCastException,
                        // which is caught and logged only in debug.
                        Location location = (Location) message.obj;
                        // Saved before the map is touched, so a later Geocode still gets this
                        // position even if drawing the marker fails.
                        SearchParkingPlace.this.lastlocation = location;
                        if (debug) myLog("LocationData location = " + location.toString());
                        if (debug)
                            myLog("LocationData  Longitude = " + location.getLongitude() + " Latitude() = " + location.getLatitude());
                        LatLng locationlatlang = new LatLng(location.getLatitude(), location.getLongitude());
                        // Each update adds a new marker and none is removed, so markers pile up
                        // along the route.
                        mMap.addMarker(new MarkerOptions().position(locationlatlang).title("Curren position"));
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                // Sets the center of the map
                                .target(locationlatlang)
                                // Sets the zoom
                                .zoom(10)
                                .build();
                        MapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
                        // Zoom 18 shows the street around the current position.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationlatlang, 18));


                    } catch (Exception ex) {
                        if (debug) myLog("LocationData exception = " + ex.getLocalizedMessage());
                    }
                    break;
                case Geocode:
                    try {
                        // Unchecked cast; the service is expected to send a list of GeocodeStr.
                        ArrayList<GeocodeStr> data = (ArrayList<GeocodeStr>) message.obj;
                        // The first geocode hit becomes the target, together with lastlocation and
                        // the fixed value 400.0; a null or empty list passes null as the geocode.
                        DestinationStr destinationStr = new DestinationStr(lastlocation, data != null && data.size() > 0 ? data.get(0) : null, 400.0);
                        // The service gets the destination first, then the end user gets the raw
                        // list, and only then is the map updated.
                        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.Destination, destinationStr);
                        sendmessagetoenduserhandler(CGlobalHandlerTypes.Geocode, data);
                        // The camera moves only when at least one result exists; with none, the
                        // map stays as it was.
                        if (data != null && data.size() > 0) {
                            GeocodeStr geocode = data.get(0);
                            if (debug) myLog("geocode = " + geocode.placename);
                            LatLng locationlatlang = new LatLng(geocode.lat, geocode.lon);
                            mMap.addMarker(new MarkerOptions().position(locationlatlang).title("Curren position"));
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    // Sets the center of the map
                                    .target(locationlatlang)
                                    // Sets the zoom
                                    .zoom(10)
                                    .build();
                            MapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationlatlang, 18));

                        }
                    } catch (Exception ex) {
                        myLogAlways("Geocode exception = " + ex.getMessage());
                    }
                    break;
                case DestinationReady:
                    // The service passes on the back end's answer: the parking places found are marked.
                    try {
                        // obj carries the response text, decoded into places; a null result adds
                        // nothing, and each place gets a marker titled with its name.
                        ArrayList<GeocodeStr> places = DecodeJsons.DecodeGoecodeResponse((String) message.obj);
                        if (places != null) for (GeocodeStr place : places)
                            mMap.addMarker(new MarkerOptions().position(new LatLng(place.lat, place.lon)).title(place.placename));
                    } catch (Exception ex) {
                        myLogAlways("DestinationReady exception = " + ex.getMessage());
                    }
                    break;
                // The end user is told first, then the default style is loaded from a raw
                // resource.
                case Night_Mode_SwitchedOff:
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.Night_Mode_SwitchedOff);
                    // Night mode is not active
                    // we set the styling of the map back to default
                    mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(SearchParkingPlace.this, R.raw.standardmode));
                    break;
                // Mirrors the switched-off case, but loads the night style.
                case Night_Mode_SwitchedOn:
                    // Night mode is active
                    // we can set the styling of the map
                    sendmessagetoenduserhandler(CGlobalHandlerTypes.Night_Mode_SwitchedOn);
                    mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(SearchParkingPlace.this, R.raw.nightmode));
                    break;

            }
            // Every message counts as handled, so the Handler's own handleMessage is never
            // reached.
            return true;
        }
    }

    // Logging part ////////////////////////////////////////
    Boolean debug = true;
    /**
     * Used as the log tag by all the logging helpers.
     */
    String group = "SearchParkingPlace";

    /**
     * Passes the message to the two-argument overload under the class tag.
     */
    private void myLoge(String whatlog) {
        if (!debug) return;
        myLoge(group, whatlog);
    }

    /**
     * A null message is logged as the text "null" to both Logcat and CAccessories.
     */
    private void myLog(String whatlog) {
        if (!debug) return;
        if (whatlog == null) whatlog = "null";
        myLoge(group, whatlog);
        CAccessories.myLog(group, whatlog);
    }


    /**
     * Ignores the debug flag; the Geocode and DestinationReady error paths use it, so their
     * failures are always recorded.
     */
    private void myLogAlways(String whatlog) {
        if (whatlog == null) whatlog = "null";
        Log.e(group, whatlog);
        CAccessories.myLog(group, whatlog);
    }

    private void myLoge(String group, String whatlog) {
        if (!debug) return;
        Log.e(group, whatlog);
    }

    private void myLog(String group, String whatlog) {
        if (!debug) return;
        Log.e(group, whatlog);
        CAccessories.myLog(group, whatlog);
    }

    /**
     * With no event, only the group text is logged, through the single-argument overload.
     */
    private void myLog(String group, TachographTimeEventStr tte) {
        if (!debug) return;
        if (tte == null) {
            myLog(group);
            return;
        }
        // One line holds the driver id, the formatted tachograph time, the card statement, the
        // event type name and the duration.
        myLog(group.concat(" driver_id = ").concat(String.valueOf(tte.DriverId)).concat(" tachographtime =")
                .concat(LAccessories.DatetoyyyyMMddHHmmss(tte.tachographtime)).concat(" card_statement = ").concat(tte.cardStatements.name())
                .concat(" driverEventType = ").concat(String.valueOf(tte.driverEventType.name())).concat(" duration = ").concat(String.valueOf(tte.duration)));
    }

    /**
     * Hands the class tag, the caller's group and the record to MAccessories for formatting.
     */
    private void myLog(String group, MAETRstr mtte) {
        if (!debug) return;
        MAccessories.myLog(this.group, group, mtte);
    }
    // Logging part ////////////////////////////////////////
}
