package eu.renvirel.stygy.commonlibrary.CGlobals;

import android.location.Location;

public class DestinationStr {
    public double fromlon = 0;
    public double fromlat = 0;
    public double tolon = 14.508969;
    public double tolat = 50.022459;
    public double distance=400;
    public double scope=10;
    public double deviation=0.2;

    public DestinationStr(Location mylocation, GeocodeStr destination,double scope) {

        // The place found for the typed destination is where the parking places are looked for.
        if (destination!=null) {
            tolon=destination.lon;
            tolat=destination.lat;
        }
        // A null location leaves fromlon and fromlat at 0, which is a valid coordinate.
        if (mylocation==null)  return;
        fromlon=mylocation.getLongitude();
        fromlat=mylocation.getLatitude();

    }
}
