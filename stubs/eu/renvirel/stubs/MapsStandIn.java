package eu.renvirel.stubs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Maps under Robolectric, which has no Google Play services to draw a map: a
 * shadow of SupportMapFragment whose view is an empty frame and whose
 * getMapAsync hands the caller, on the main looper, a GoogleMap that keeps what is put on it: the
 * markers (position and title), the camera moves (target and zoom) and the styles set. Nothing is
 * drawn and no map data is fetched. {@link NoPlayServices} reports Google Play services as missing,
 * as on a device without them, so the fragment makes no map of its own. A test lists both in its
 * {@code @Config(shadows = ...)} with instrumentedPackages "com.google.android.gms.maps" and
 * "com.google.android.gms.common".
 */
@Implements(SupportMapFragment.class)
public class MapsStandIn {

    /** What the map was asked to show, in order. */
    public static final List<MarkerOptions> markers = new CopyOnWriteArrayList<>();
    public static final List<LatLng> cameraTargets = new CopyOnWriteArrayList<>();
    public static final List<MapStyleOptions> styles = new CopyOnWriteArrayList<>();

    /** Forgets what earlier maps showed. */
    public static void reset() {
        markers.clear();
        cameraTargets.clear();
        styles.clear();
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        CameraUpdateFactory.zza(cameraFactory());
        final GoogleMap map = new GoogleMap(mapDelegate());
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Camera updates carry the place and zoom they were made for. */
    private static ICameraUpdateFactoryDelegate cameraFactory() {
        return (ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(MapsStandIn.class.getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == IObjectWrapper.class) return ObjectWrapper.wrap(args == null ? new Object[0] : args);
                    return defaultValue(method);
                });
    }

    private static IGoogleMapDelegate mapDelegate() {
        return (IGoogleMapDelegate) Proxy.newProxyInstance(MapsStandIn.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addMarker":
                            markers.add((MarkerOptions) args[0]);
                            return null;
                        case "moveCamera":
                        case "animateCamera":
                            Object[] update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                            if (update != null && update.length > 0 && update[0] instanceof LatLng) cameraTargets.add((LatLng) update[0]);
                            return null;
                        case "setMapStyle":
                            styles.add((MapStyleOptions) args[0]);
                            return true;
                        default:
                            return defaultValue(method);
                    }
                });
    }

    /** Google Play services are not installed. */
    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        return null;
    }
}
