/*
 * Turns GATT events on the manager's connection into factory calls and numbered callbacks. A new
 * connection leads, sometimes by way of an MTU request, to service discovery, and the service list
 * goes to the factory. A disconnect tears down the manager's connection. Notifications are parsed
 * by the factory and forwarded as data (type 10) or as finished frames (type 6). A successful
 * descriptor write passes the characteristic to the factory and reports type 11.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.plugin.veltevex.bluetoothlib.bean.Frame;

import java.util.Objects;

public final class GattEventHandler extends BluetoothGattCallback {
    public GattEventHandler(BleManager owner) {
        this.owner = owner;
    }

    public final BleManager owner;

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        gatt.getDevice().getAddress();
        Integer.toHexString(System.identityHashCode(gatt));
        // When the factory asks for a positive MTU, service discovery waits for the MTU reply;
        // otherwise it starts at once.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            int preferredMtu = this.owner.factory.getPreferredMtu();
            if (preferredMtu > 0) {
                gatt.requestMtu(preferredMtu);
            } else {
                gatt.discoverServices();
            }
            // Type 1 is sent as soon as the link is up, before any services are known.
            this.owner.sendCallback(1, null);
            return;
        }
        // The manager releases the GATT before type 0 is reported.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.owner.disconnect();
            this.owner.sendCallback(0, null);
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Discovery runs whether or not the MTU request succeeded, so a rejected MTU keeps the
        // default size instead of leaving discovery unstarted.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            gatt.discoverServices();
            return;
        }
        gatt.discoverServices();
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.owner.gatt.getServices().size();
        // The factory gets the service list only on success.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Services are read from the manager's gatt, not from the callback argument, so the
            // manager must already hold this connection.
            this.owner.factory.updateService(this.owner.gatt.getServices());
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        String tag = Objects.toString(characteristic.getUuid());
        characteristic.getUuid().toString().substring(0, 8);
        BleManager mgr = this.owner;
        // The characteristic's full UUID string tells the factory which stream the bytes belong
        // to.
        Frame frame = mgr.factory.parse(data, characteristic.getUuid().toString());
        // A null frame sends the raw notification bytes. A frame of type 1 sends frame.getData()
        // instead. Both go out as type 10.
        if (frame == null || frame.getFrameType() == 1) {
            if (frame != null) {
                data = frame.getData();
            }
            if (frame != null) {
                frame.getCmd();
            }
            mgr.sendCallback(10, data);
            return;
        }
        // A command of -1 ends handling with no callback.
        if (frame.getCmdOrZero() == -1) {
            frame.getCmd();
            return;
        }
        // Only a frame marked last is sent to the listener, as a whole Frame.
        if (frame.isLast()) {
            frame.getCmd();
            String cmdHex = Integer.toHexString(frame.getCmdOrZero());
            this.owner.sendCallback(6, frame);
            return;
        }
        // Frames that are neither type 1 nor last end here without any callback.
        frame.getCmd();
        frame.getLen();
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String tag = Objects.toString(characteristic.getUuid());
        } else {
            String tag = Objects.toString(characteristic.getUuid());
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // 空实现
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String tag = Objects.toString(characteristic.getUuid());
            String hex = BleUtils.bytesToHex(characteristic.getValue());
        } else {
            String tag = Objects.toString(characteristic.getUuid());
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Only successful writes count: the factory gets the characteristic and type 11 follows. A
        // failed write produces no callback.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String tag = Objects.toString(descriptor.getCharacteristic().getUuid());
            BleManager mgr = this.owner;
            mgr.factory.characteristicNotify(descriptor.getCharacteristic());
            mgr.sendCallback(11, null);
        }
    }
}
