/*
 * Carries three captured values for a no-argument callback whose casts depend on kind. Kind 0 runs
 * AgoraScreenFragment.handleCmd with a Map, the fragment and a String. Kind 1 passes a
 * TaggedDecoder, a DeserializationStrategy and a value to TaggedDecoder.a. Kind 2 and above use a
 * CertificatePinner as first and pass it with a List and a String to CertificatePinner.a, or with
 * a Handshake and an Address to ConnectPlan.a.
 */
package com.tortalix.mmcp.module.agora.fragment;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.internal.TaggedDecoder;

import okhttp3.Address;
import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.internal.connection.ConnectPlan;

public final class AgoraScreenFragmentMultiFunction0 implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public AgoraScreenFragmentMultiFunction0(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AgoraScreenFragment.handleCmd((Map) first, (AgoraScreenFragment) second, (String) third);
            case 1:
                return TaggedDecoder.a((TaggedDecoder) first, (DeserializationStrategy) second, third);
            case 2:
                return CertificatePinner.a((CertificatePinner) first, (List) second, (String) third);
            default:
                // Every kind other than 0, 1 and 2 takes this branch, so first must be a
                // CertificatePinner here.
                CertificatePinner certificatePinner = (CertificatePinner) first;
                return ConnectPlan.a(certificatePinner, (Handshake) second, (Address) third);
        }
    }
}
