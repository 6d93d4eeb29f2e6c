/*
 * Holds three untyped references and implements six callback interfaces, with each method casting
 * the references to the types it needs. The roles are: a scan result forwarded to ScanHwActivity,
 * preview state copied into a PreviewView, a capture session opened from a list of surfaces, a
 * surface handed to an encoder session, a float-view toggle, and a completer tied to a future. The
 * methods share only the three final fields, so which method can run without a ClassCastException
 * depends on what the constructor received.
 */
package com.tortalix.libjsbridge.activity.scan;

import app.future.m_2;
import app.future.o_2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.util.ArrayMap;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;

import com.google.android.gms.internal.mlkit_vision_face_bundled.xb_2;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.tortalix.libmmcpcommon.components.FloatComponents;

import f1.d0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import k0.e0_2;
import k0.g1_2;

import kotlin.jvm.functions.Function0;

import camera.e1_2;
import camera.f1_2;
import camera.u1_2;
import camera.x0_2;
import camera.y1_2;
import camera.y_2;

import m7.b;

import n.h_2;
import n.q;

import r.f_2;

import r0.l_2;

import s.a1_2;
import s.p1_2;
import s.q1;
import s.r1_2;

import u0.d_2;
import u0.k_2;
import u0.s_2;

import camera.api.a0_2;
import camera.api.c1_2;
import camera.api.f0_2;
import camera.api.m0_2;
import camera.api.v1_2;

import y0.j_2;

/**
 * Shared callback whose meaning depends on the three objects it was built with:
 * scan results, preview transforms, capture-session setup, encoder surfaces and float views.
 */
public final class ScanSessionCallback implements OnResultCallback, l_2, a0.a_2, z9.c, q1, j_2 {
    /**
     * The meaning of owner, source and extra changes per method. Building an instance for one
     * method and calling another fails at the first cast.
     */
    public final Object owner;
    public final Object source;
    public final Object extra;

    public ScanSessionCallback(Object owner, Object source, Object extra) {
        this.owner = owner;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public void onResult(HmsScan[] hmsScans) {
        ScanHwActivity.onScanResult((RemoteView) owner, (String) source, (ScanHwActivity) extra, hmsScans);
    }

    /**
     * Copies every field of the incoming state, plus the request's resolution, into the
     * PreviewView's transform. previewView.b() is called only after all of them and previewView.f
     * are written, so it reads the complete new set.
     */
    @Override
    public void a(p1_2 previewState) {
        b holder = (b) owner;
        a0_2 camera = (a0_2) source;
        r1_2 request = (r1_2) extra;
        PreviewView previewView = (PreviewView) holder.d;
        Objects.toString(previewState);
        a1_2.c(3, "PreviewView");
        // True when camera.m().g() returns 0. It is stored into previewTransform.f below.
        boolean lensFacingZero = camera.m().g() == 0;
        u0.e_2 previewTransform = previewView.e;
        Size resolution = request.b;
        previewTransform.getClass();
        Objects.toString(previewState);
        Objects.toString(resolution);
        a1_2.c(3, "PreviewTransform");
        s.j_2 transformInfo = (s.j_2) previewState;
        previewTransform.b = transformInfo.a;
        previewTransform.c_3 = transformInfo.b;
        int rotation = transformInfo.c;
        previewTransform.e = rotation;
        previewTransform.a = resolution;
        previewTransform.f = lensFacingZero;
        previewTransform.g = transformInfo.d;
        previewTransform.d = transformInfo.e;

        // With a rotation other than -1, f is true only for an implementation that is an s_2; a
        // null fails instanceof anyway. A rotation of -1 forces f to true whatever the
        // implementation.
        if (rotation != -1) {
            k_2 implementation = previewView.d;
            boolean matchesType = false;
            if (implementation != null && (implementation instanceof s_2)) {
                matchesType = true;
            }
            previewView.f = matchesType;
        } else {
            previewView.f = true;
        }
        previewView.b();
    }

    @Override
    public o8.a_2 apply(Object obj) {
        // Opens a capture session from the surfaces in obj. On success it returns the result of
        // captureSession.e.o; each refused state or request failure returns an o_2 carrying the
        // exception instead.
        f1_2 captureSession = (f1_2) owner;
        v.r1_2 sessionConfig = (v.r1_2) source;
        CameraDevice cameraDevice = (CameraDevice) extra;
        List<Surface> list = (List<Surface>) obj;
        // captureSession.j is checked and set to 4 inside one lock on captureSession.a, so no
        // other holder of that lock sees the state between the check and the change.
        synchronized (captureSession.a) {
            // Ordinal 2 opens the session. Ordinals 0, 1 and 4 fall through to the
            // IllegalStateException below, and any other ordinal, such as 3, returns the
            // CancellationException instead.
            int ordinal = y_2.h(captureSession.j);
            if (ordinal != 0 && ordinal != 1) {
                if (ordinal == 2) {
                    captureSession.h.clear();
                    // Surfaces are paired with captureSession.i by position: list element n goes
                    // under key i.get(n). A list longer than i throws IndexOutOfBoundsException.
                    for (int index = 0; index < list.size(); index++) {
                        captureSession.h.put((m0_2) captureSession.i.get(index), (Surface) list.get(index));
                    }
                    captureSession.j = 4;
                    a1_2.c(3, "CaptureSession");
                    e1_2 stateCallback = new e1_2(Arrays.asList(new u1_2[]{captureSession.d, new e1_2((List) sessionConfig.c, 1)}), 2);
                    Object sessionOption = k.a_2.d;
                    f_2 options = new k.a_2(sessionConfig.f.b);
                    HashSet hashSet = new HashSet();
                    v.a1_2.r();
                    Range defaultRange = v.k_2.e;
                    ArrayList arrayList = new ArrayList();
                    c1_2.a();
                    hashSet.addAll(sessionConfig.f.a);
                    v.a1_2 implOptions = v.a1_2.t(sessionConfig.f.b);
                    int templateType = sessionConfig.f.c;
                    Range frameRateRange = sessionConfig.f.d;
                    int secondaryCaptureMode = sessionConfig.f.f;
                    int captureMode = sessionConfig.f.e;
                    arrayList.addAll(sessionConfig.f.g);
                    boolean configFlag = sessionConfig.f.h;
                    v1_2 bundle = sessionConfig.f.i;
                    ArrayMap arrayMap = new ArrayMap();
                    // The entries are copied key by key into a new ArrayMap, so bundleCopy is a
                    // separate map holding the same values.
                    for (String key : (Set<String>) bundle.a.keySet()) {
                        arrayMap.put(key, bundle.a.get(key));
                    }
                    v1_2 bundleCopy = new c1_2(arrayMap);
                    ArrayList arrayList2 = new ArrayList();
                    String optionValue = (String) options.c.c(k.a_2.j, null);
                    for (v.i_2 outputConfig : (ArrayList<v.i_2>) sessionConfig.a) {
                        h_2 output = captureSession.c(outputConfig, captureSession.h, optionValue);
                        // When m has an entry for this configuration's a, its Long is unboxed and
                        // passed to output.a.f. A null value stored there would throw
                        // NullPointerException.
                        if (captureSession.m.containsKey(outputConfig.a)) {
                            output.a.f(((Long) captureSession.m.get(outputConfig.a)).longValue());
                        }
                        arrayList2.add(output);
                    }
                    ArrayList outputs = f1_2.d(arrayList2);
                    y1_2 opener = captureSession.e;
                    opener.f = stateCallback;
                    q sessionConfiguration = new q(outputs, opener.d, new x0_2(1, opener));
                    // An input configuration is attached only when the template type is 5 and
                    // sessionConfig.g is set; otherwise none is added.
                    if (sessionConfig.f.c == 5) {
                        InputConfiguration inputConfiguration = sessionConfig.g;
                        if (inputConfiguration != null) {
                            n.g_2 inputConfig = n.g_2.a(inputConfiguration);
                            sessionConfiguration.a.d(inputConfig);
                        }
                    }
                    try {
                        Object defaultConfig = f0_2.k;
                        ArrayList surfaceList = new ArrayList(hashSet);
                        v.f1_2 requestOptions = v.f1_2.l(implOptions);
                        ArrayList callbackList = new ArrayList(arrayList);
                        v1_2 emptyBundle = v1_2.b;
                        ArrayMap bundleMap = new ArrayMap();
                        for (String key : (Set<String>) bundleCopy.a.keySet()) {
                            bundleMap.put(key, bundleCopy.a.get(key));
                        }
                        new f0_2(surfaceList, requestOptions, templateType, frameRateRange, captureMode, secondaryCaptureMode, callbackList, configFlag, new v1_2(bundleMap), null);
                        CaptureRequest captureRequest = null;
                        // Without a CameraDevice, no session parameters are attached. With one, a
                        // request of the same template type gets requestOptions applied by xb_2.a
                        // and is attached through sessionConfiguration.a.h.
                        if (cameraDevice != null) {
                            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(templateType);
                            xb_2.a(builder, requestOptions);
                            captureRequest = builder.build();
                        }
                        if (captureRequest != null) {
                            sessionConfiguration.a.h(captureRequest);
                        }
                    } catch (CameraAccessException e) {
                        // createCaptureRequest can throw CameraAccessException. Here it is wrapped
                        // in an o_2 and returned, so the caller receives a failed result rather
                        // than a thrown exception.
                        return new o_2(1, e);
                    }
                    return captureSession.e.o(cameraDevice, sessionConfiguration, captureSession.i);
                }
                if (ordinal != 4) {
                    StringBuilder sb = new StringBuilder("openCaptureSession() not execute in state: ");
                    sb.append(y_2.j(captureSession.j));
                    return new o_2(1, new CancellationException(sb.toString()));
                }
            }
            StringBuilder sb2 = new StringBuilder("openCaptureSession() should not be possible in state: ");
            sb2.append(y_2.j(captureSession.j));
            return new o_2(1, new IllegalStateException(sb2.toString()));
        }
    }

    @Override
    public void b(Surface surface) {
        g1_2 encoderSession = (g1_2) owner;
        y0.i_2 completer = (y0.i_2) source;
        r1_2 request = (r1_2) extra;
        // Only ordinal 1, with request.a() false, keeps the surface: it stores it, hands it to
        // request.b, moves i to 4 and completes with encoderSession.d. Ordinals 0, 2 and 4
        // complete with null, and any ordinal other than 0 to 4 throws.
        int ordinal = y_2.h(encoderSession.i);
        if (ordinal == 0) {
            a1_2.c(3, "VideoEncoderSession");
            completer.b(null);
        } else if (ordinal == 1) {
            // When request.a() is true, the surface is not stored; completer receives null and
            // encoderSession.a() runs before returning.
            if (request.a()) {
                Objects.toString(request, "EMPTY");
                a1_2.c(3, "VideoEncoderSession");
                completer.b(null);
                encoderSession.a();
                return;
            }
            encoderSession.e = surface;
            Objects.toString(surface);
            a1_2.c(3, "VideoEncoderSession");
            request.b(surface, encoderSession.b, new e0_2(2, encoderSession));
            encoderSession.i = 4;
            completer.b(encoderSession.d);
        } else if (ordinal != 2) {
            if (ordinal == 3) {
                // The d0_2 task over the session and surface runs on executor g only when both h
                // and g are non-null.
                if (encoderSession.h != null && encoderSession.g != null) {
                    encoderSession.g.execute(new d0_2(5, encoderSession, surface));
                }
                Objects.toString(surface);
                a1_2.c(5, "VideoEncoderSession");
            } else if (ordinal != 4) {
                StringBuilder sb = new StringBuilder("State ");
                sb.append(f0.j_2.y(encoderSession.i));
                sb.append(" is not handled");
                throw new IllegalStateException(sb.toString());
            } else {
                a1_2.c(3, "VideoEncoderSession");
                completer.b(null);
            }
        } else {
            a1_2.c(3, "VideoEncoderSession");
            completer.b(null);
        }
    }

    @Override
    public void c(z9.e_2 floatWindow, View view) {
        FloatComponents.toggleSpeechView((FloatComponents) owner, (FrameLayout) source, (Function0) extra, floatWindow, view);
    }

    public void detachPreview() {
        // Detaches streamObserver from the PreviewView in three steps: clears the shared reference
        // if it still points at it, cancels the pending future, then hands the observer to
        // camera.d().m.
        b holder = (b) owner;
        d_2 streamObserver = (d_2) source;
        a0_2 camera = (a0_2) extra;
        PreviewView previewView = (PreviewView) holder.d;
        AtomicReference atomicReference = previewView.h;
        // Clear the active observer only if it is still the one held by the preview.
        do {
            // compareAndSet leaves a different observer in place. In that case the loop ends
            // without marking this one IDLE.
            if (atomicReference.compareAndSet(streamObserver, null)) {
                streamObserver.b(u0.j_2.IDLE);
                break;
            }
        } while (atomicReference.get() == streamObserver);
        Future<?> future = streamObserver.e;
        if (future != null) {
            // cancel(false) lets a task that is already running finish without interruption. e is
            // then cleared, so a later detach finds nothing to cancel.
            future.cancel(false);
            streamObserver.e = null;
        }
        camera.d().m(streamObserver);
    }

    @Override
    public Object m(y0.i_2 completer) {
        // Registers ib.b(28, future) on completer and passes future, with a q6.b over completer,
        // to m_2.a, both on executor. The returned string is a label built from the list's
        // toString; a two-element list gives surfaceList[[x, y]].
        y0.l_2 future = (y0.l_2) owner;
        z.g_2 executor = (z.g_2) source;
        ArrayList arrayList = (ArrayList) extra;
        completer.a(new ib.b(28, future), executor);
        m_2.a(future, new q6.b(10, completer), executor);
        return "surfaceList[" + arrayList + "]";
    }
}
