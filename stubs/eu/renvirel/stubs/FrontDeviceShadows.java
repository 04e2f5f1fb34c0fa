package eu.renvirel.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Robolectric shadow that connects the program's RFCOMM sockets to {@link FrontDeviceStandIn}.
 * Robolectric's own BluetoothDevice shadow has no insecure RFCOMM socket and hands out one shared
 * socket for every device and connection; a device that drops and takes links again needs a new
 * socket each time, joined to the stand-in at the device's address (or failing to connect where
 * none is). Use in a test with {@code @Config(shadows = FrontDeviceShadows.Device.class)}.
 */
public final class FrontDeviceShadows {
    private FrontDeviceShadows() {
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            FrontDeviceStandIn.socketCreated(device.getAddress(), socket);
            return socket;
        }

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return createInsecureRfcommSocketToServiceRecord(uuid);
        }
    }
}
