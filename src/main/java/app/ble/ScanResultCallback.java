/*
 * Passes each LE scan result's device and record to BleManager.handleScanResult, which does all
 * the filtering. Batch results and scan failures are not overridden here.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * 蓝牙数据扫描回调实现类
 */
public final class ScanResultCallback extends ScanCallback {

    public ScanResultCallback(BleManager owner) {
        this.owner = owner;
    }

    public final BleManager owner;

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        BleManager.handleScanResult(owner, device, result);
    }

}
