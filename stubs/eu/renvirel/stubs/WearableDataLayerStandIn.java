package eu.renvirel.stubs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Wearable data layer of Google Play services, which Robolectric does not have
 * (under Robolectric the real DataClient finds no Play services and fails every call): the paired
 * watch's side of the data items. A data item the phone puts is kept under its path, as the watch
 * would receive it (its DataMap, read back from the request's bytes), and answered with the
 * item; a later put of the same path replaces it. Reading items, assets, listeners and deleting
 * are not served (the programs do not call them) and fail their task.
 *
 * Use in a test with {@code @Config(shadows = WearableDataLayerStandIn.WearableShadow.class,
 * instrumentedPackages = "com.google.android.gms.wearable.Wearable")}: the shadow makes
 * Wearable.getDataClient hand out this stand-in. {@link #received(String)} tells what the watch
 * holds at a path; {@link #clear()} forgets everything.
 */
public class WearableDataLayerStandIn extends DataClient {
    private static final Map<String, DataMap> items = Collections.synchronizedMap(new LinkedHashMap<>());

    WearableDataLayerStandIn(Context context) {
        super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /** The data map the watch holds at the path (e.g. "/mini_watch"), or null. */
    public static DataMap received(String path) {
        return items.get(path);
    }

    public static void clear() {
        items.clear();
    }

    /** Hands out the stand-in where the programs ask for the data layer. */
    @Implements(Wearable.class)
    public static class WearableShadow {
        @Implementation
        protected static DataClient getDataClient(Context context) {
            return new WearableDataLayerStandIn(context);
        }

        @Implementation
        protected static DataClient getDataClient(Activity activity) {
            return new WearableDataLayerStandIn(activity);
        }
    }

    /** A data item as the watch holds it. */
    static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return new HashMap<>();
        }

        @Override
        public DataItem freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    @Override
    public Task<DataItem> putDataItem(PutDataRequest request) {
        String path = request.getUri().getPath();
        items.put(path, DataMap.fromByteArray(request.getData()));
        return Tasks.forResult(new Item(request.getUri(), request.getData()));
    }

    private static <T> Task<T> notServed() {
        return Tasks.forException(new UnsupportedOperationException("not served by the data layer stand-in"));
    }

    @Override
    public Task<DataItem> getDataItem(Uri uri) {
        return notServed();
    }

    @Override
    public Task<DataItemBuffer> getDataItems() {
        return notServed();
    }

    @Override
    public Task<DataItemBuffer> getDataItems(Uri uri) {
        return notServed();
    }

    @Override
    public Task<DataItemBuffer> getDataItems(Uri uri, int filterType) {
        return notServed();
    }

    @Override
    public Task<Integer> deleteDataItems(Uri uri) {
        return notServed();
    }

    @Override
    public Task<Integer> deleteDataItems(Uri uri, int filterType) {
        return notServed();
    }

    @Override
    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return notServed();
    }

    @Override
    public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) {
        return notServed();
    }

    @Override
    public Task<Void> addListener(OnDataChangedListener listener) {
        return notServed();
    }

    @Override
    public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filterType) {
        return notServed();
    }

    @Override
    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return notServed();
    }
}
