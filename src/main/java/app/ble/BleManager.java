/*
 * Runs a Bluetooth LE client around one protocol factory chosen at construction. Scan results come
 * in through ScanResultCallback to handleScanResult, which filters out repeats and adds accepted
 * devices to scannedDevices, reporting each addition as type 3. stopScan ends both kinds of scan
 * and reports type 4. GATT events return through GattEventHandler, which reads the factory and
 * gatt fields held here. Packing, parsing, audio format, OTA and command names pass straight to
 * the factory. Writes and notification setup do nothing until gatt is set.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.plugin.veltevex.bluetoothlib.bean.BluetoothData;
import com.plugin.veltevex.bluetoothlib.bean.Frame;
import com.plugin.veltevex.bluetoothlib.bean.FrameKt;
import com.plugin.veltevex.bluetoothlib.factory.BXSFactory;
import com.plugin.veltevex.bluetoothlib.factory.BYFactory;
import com.plugin.veltevex.bluetoothlib.factory.EMFactory;
import com.plugin.veltevex.bluetoothlib.factory.IFactory;
import com.plugin.veltevex.bluetoothlib.factory.IPublic;
import com.plugin.veltevex.bluetoothlib.factory.LQFactory;
import com.plugin.veltevex.bluetoothlib.factory.XDLFactory;
import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libbase.base.log.LogTag;
import com.tortalix.libbase.base.log.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class BleManager extends BleManagerBase implements IFactory.Callback, IPublic {
    /**
     * Fixed in the constructor, and each factory is given this manager when it is created.
     */
    public final IFactory factory;
    public BluetoothAdapter adapter;
    /**
     * disconnect sets this to null, and writeData and setNotification do nothing while it is null.
     */
    public BluetoothGatt gatt;
    /**
     * Holds at most one entry per device, compared with equals, because handleScanResult skips a
     * device that is already listed.
     */
    public final ArrayList<BluetoothData> scannedDevices = new ArrayList<>();
    /**
     * disconnect reads these entries as BluetoothGattCharacteristic, turns off their
     * notifications, then empties the list.
     */
    public final ArrayList notifyCharacteristics = new ArrayList();
    public final Handler handler;
    /**
     * stopScan passes this same instance, because the LE scanner identifies which scan to stop by
     * its callback object.
     */
    public final ScanResultCallback scanCallback;
    public final GattEventHandler gattCallback;

    /**
     * Adds a device only when it is not yet listed and the factory accepts its raw advertising
     * bytes. The stored SN is either the factory's string or an empty string. Each addition is
     * followed by callback type 3.
     */
    public static void handleScanResult(BleManager mgr, BluetoothDevice device, ScanResult scanResult) {
        IFactory factory = mgr.factory;
        ArrayList<BluetoothData> devices = mgr.scannedDevices;

        // True only when no listed entry holds an equal device, so a repeated advertisement
        // returns here at once.
        boolean matched = devices.stream().noneMatch(d -> d.getBluetoothDevice().equals(device));

        if (!matched) {
            return;
        }

        // Stays null when there is no result or no scan record, and the factory then receives
        // null.
        byte[] scanBytes = null;
        if (scanResult != null) {
            ScanRecord record = scanResult.getScanRecord();
            if (record != null) {
                scanBytes = record.getBytes();
            }
        }

        // The factory alone decides whether the device belongs to its protocol.
        boolean isSuitDevice = factory.filterSuitDevice(scanBytes, device);

        if (isSuitDevice) {
            String snData = factory.getSnData(scanBytes);
            String snDataLog = "SN数据" + snData;
            XLog.d(snDataLog, LogTag.OTHER);

            // A 0/1 flag. It stays 0 for a null or empty SN, which then becomes an empty string
            // below.
            int snReadable = 0;
            int readableCount = 0;
            String cleanedSnData = null;

            // 可识别字符占比不低于 80% 时才采用 SN 数据
            if (snData != null && !snData.isEmpty()) {
                int totalLength = snData.length();
                char[] chars = snData.toCharArray();

                for (char c : chars) {
                    // Readable means an ASCII letter or digit, one of the listed punctuation
                    // marks, a CJK ideograph from the three ranges, or any Unicode letter.
                    // Whitespace is added to these on the next line.
                    boolean isKeyLetter = (c >= '0' && c <= '9') ||
                            (c >= 'A' && c <= 'Z') ||
                            (c >= 'a' && c <= 'z') ||
                            c == '-' || c == '.' || c == ',' || c == '_' ||
                            c == '@' || c == '#' || c == '$' || c == '%' ||
                            c == '&' || c == '*' || c == '+' || c == '=' ||
                            c == ':' || c == ';' || c == '!' || c == '?' ||
                            c == '(' || c == ')' || c == '[' || c == ']' ||
                            c == '{' || c == '}' ||
                            (c >= '\u4e00' && c <= '\u9fff') ||
                            (c >= '\u3400' && c <= '\u4dbf') ||
                            (c >= '\uf900' && c <= '\ufaff') ||
                            Character.isLetter(c);

                    boolean isValidChar = isKeyLetter || Character.isWhitespace(c);

                    if (isValidChar) {
                        readableCount++;
                    }
                }

                // totalLength cannot be zero because empty strings were excluded above. Example:
                // "AB12" plus one control character gives 4 of 5, a ratio of 0.8, so the SN is
                // kept. One more control character gives 4 of 6, about 0.67, so it is dropped.
                double ratio = (double) readableCount / totalLength;
                snReadable = (ratio >= 0.8) ? 1 : 0;

                cleanedSnData = snData;
            }

            // The result is never null: an unreadable or missing SN is stored as an empty string.
            cleanedSnData = (snReadable != 0) ? cleanedSnData : "";

            BluetoothData bluetoothData = new BluetoothData(cleanedSnData, device);
            // The device is added before the callback, so a listener that reads scannedDevices on
            // type 3 already sees the new entry.
            devices.add(bluetoothData);
            mgr.sendCallback(3, null);
        }
    }

    /**
     * Throws IllegalArgumentException while adapter is null. The system returns no adapter on
     * hardware without Bluetooth.
     */
    public final void checkAdapter() {
        if (this.adapter == null) {
            throw new IllegalArgumentException("请先初始化蓝牙");
        }
    }

    /** Stops the LE scan and classic discovery, then reports the scan as finished (type 4). */
    public final void stopScan() {
        // With no adapter nothing is stopped, but type 4 is still sent.
        if (this.adapter != null) {
            this.adapter.cancelDiscovery();
            // getBluetoothLeScanner returns null while Bluetooth is off, so it is checked before
            // stopping.
            if (this.adapter.getBluetoothLeScanner() != null) {
                this.adapter.getBluetoothLeScanner().stopScan(this.scanCallback);
            }
        }
        sendCallback(4, null);
    }

    /**
     * This method and the IPublic methods below forward their arguments unchanged to the factory
     * and return its result.
     */
    @Override
    public final String cmdToCmdString(int cmd) {
        return this.factory.cmdToCmdString(cmd);
    }

    /**
     * With no gatt, only the adapter check runs. A second call finds gatt null and does nothing
     * more.
     */
    public final void disconnect() {
        new Throwable("disConnect调用栈");
        checkAdapter();
        if (this.gatt != null) {
            for (BluetoothGattCharacteristic characteristic : (ArrayList<BluetoothGattCharacteristic>) this.notifyCharacteristics) {
                setNotification(characteristic, false);
            }

            // Null entries in the factory's list are skipped.
            for (BluetoothGattCharacteristic characteristic : this.factory.getReadCharacteristicS()) {
                if (characteristic != null) {
                    setNotification(characteristic, false);
                }
            }

            // The descriptor writes above are requested while gatt is still open. close then
            // releases the connection, and clearing gatt turns later writes into no-ops.
            this.gatt.disconnect();
            this.gatt.close();

            this.notifyCharacteristics.clear();
            this.gatt = null;
        }
    }

    /**
     * Acts only on a characteristic with the NOTIFY property. It switches local notification on or
     * off, then writes the matching value to the client configuration descriptor if the
     * characteristic has one. Success is not returned here: GattEventHandler.onDescriptorWrite
     * reports it later.
     */
    public final void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (this.gatt != null) {
            if (characteristic != null) {
                int properties = characteristic.getProperties();
                int propertyNotify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                // Example: properties 0x12, which is read 0x02 plus notify 0x10, pass this test.
                // 0x02 alone fails, and nothing is changed.
                boolean notifySupported = (properties & propertyNotify) != 0;
                if (notifySupported) {
                    this.gatt.setCharacteristicNotification(characteristic, enable);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    if (descriptor != null) {
                        if (enable) {
                            String uuidStr = Objects.toString(characteristic.getUuid());
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            String uuidStr = Objects.toString(characteristic.getUuid());
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        // A false result only means the request was not queued, for example while
                        // another GATT operation is still pending.
                        boolean writeSuccess = this.gatt.writeDescriptor(descriptor);
                        if (writeSuccess) {
                            String uuidStr = Objects.toString(characteristic.getUuid());
                        } else {
                            String uuidStr = Objects.toString(characteristic.getUuid());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openNotification(BluetoothGattCharacteristic characteristic) {
        setNotification(characteristic, true);
    }

    @Override
    public final byte[] pack(String type, byte[] data) {
        return this.factory.pack(type, data);
    }

    @Override
    public final Frame parse(byte[] input, String characteristicId) {
        return this.factory.parse(input, characteristicId);
    }

    @Override
    public final String realAudioFormat() {
        return this.factory.realAudioFormat();
    }

    @Override
    public final void updateOta(File file) {
        this.factory.updateOta(file);
    }

    @Override
    public final void writeData(BluetoothGattCharacteristic characteristic, byte[] data) {
        // Sets the value and queues the write, whose outcome arrives in onCharacteristicWrite.
        // Nothing happens without a gatt or a characteristic.
        if (this.gatt != null) {
            if (characteristic != null) {
                characteristic.setValue(data);
                this.gatt.writeCharacteristic(characteristic);
            }
        }
    }

    public BleManager(BaseActivity activity) {
        // Message 1001 ends a scan after 30 s (see BleClient.scanDevices).
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1001) stopScan();
            // Returning true marks every message as handled, including ones other than 1001.
            return true;
        });
        this.scanCallback = new ScanResultCallback(this);
        this.gattCallback = new GattEventHandler(this);
        Context applicationContext = activity.getApplicationContext();
        this.context = applicationContext;
        // Only the application context is kept, not the activity. getAdapter may return null, and
        // checkAdapter then throws.
        BluetoothManager bluetoothManager = (BluetoothManager) applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager.getAdapter();
        // The name reported by FrameKt chooses the class. LQFactory, XDLFactory, EMFactory and
        // BYFactory each map to their own class, and any other name falls back to BXSFactory.
        String factoryClassSimpleName = FrameKt.getFACTORY().getSimpleName();
        boolean isLQ = factoryClassSimpleName.equals("LQFactory");
        if (isLQ) {
            this.factory = new LQFactory(this);
        } else {
            boolean isXDL = factoryClassSimpleName.equals("XDLFactory");
            if (isXDL) {
                this.factory = new XDLFactory(this);
            } else {
                boolean isEM = factoryClassSimpleName.equals("EMFactory");
                if (isEM) {
                    this.factory = new EMFactory(this);
                } else {
                    boolean isBY = factoryClassSimpleName.equals("BYFactory");
                    if (isBY) {
                        this.factory = new BYFactory(this);
                    } else {
                        this.factory = new BXSFactory(this);
                    }
                }
            }
        }
    }
}
