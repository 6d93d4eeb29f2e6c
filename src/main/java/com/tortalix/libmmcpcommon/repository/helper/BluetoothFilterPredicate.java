/*
 * One Java Predicate class covers ten filters selected by kind: target holds the fixed side of the
 * test and value is the element being tested. Kinds 0 to 5 hand an a_2 target to static filter
 * methods, kind 7 passes a NetRequestChain to NetAgent, and kinds 8 and above reach zip helpers
 * with a ZipShort or a Pattern. Only kind 6 is evaluated inline, matching Bluetooth data against
 * one device.
 */
package com.tortalix.libmmcpcommon.repository.helper;

import android.bluetooth.BluetoothDevice;

import com.plugin.veltevex.bluetoothlib.bean.BluetoothData;
import com.tortalix.libmmcpapi.api.intetcepter.NetAgent;
import com.tortalix.mmcp.module.home.model.MainViewModel;

import java.nio.file.Path;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import network.NetRequestChain;

import androidx.savedstate.serialization.a_2;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;
import org.apache.commons.compress.archivers.zip.ZipSplitReadOnlySeekableByteChannel;

public final class BluetoothFilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public BluetoothFilterPredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object value) {
        switch (this.kind) {
            case 0:
                return NetAppHelper.invokePredicate((a_2) this.target, value);
            case 1:
                return MainViewModel.invokeMineFilter1((a_2) this.target, value);
            case 2:
                return MainViewModel.invokeMineFilter3((a_2) this.target, value);
            case 3:
                return MainViewModel.invokeMineFilter5((a_2) this.target, value);
            case 4:
                return MainViewModel.invokeMineFilter7((a_2) this.target, value);
            case 5:
                return MainViewModel.invokeMineFilter9((a_2) this.target, value);
            case 6:
                // The equals call is made on the data's device, so a BluetoothData holding a null
                // device throws NullPointerException, while a null target simply yields false.
                return ((BluetoothData) value).getBluetoothDevice().equals((BluetoothDevice) this.target);
            case 7:
                return NetAgent.testPredicate((NetRequestChain) this.target, value);
            case 8:
                return ZipArchiveEntry.a((ZipShort) this.target, (ZipExtraField) value);
            // Every kind from 9 up, and any negative kind, treats target as a Pattern and value as
            // a Path.
            default:
                return ZipSplitReadOnlySeekableByteChannel.b((Pattern) this.target, (Path) value);
        }
    }
}
