/*
 * Routes many unrelated callback interfaces through one class: each instance holds a kind number
 * and a target object, and each interface method casts the target to the type that kind expects
 * and calls into it. The attach branches wire the given completer into the target's work and
 * return a label string. The other methods forward camera, activity-result, analyzer, formatter
 * and listener calls to helpers on the target. The constructor arguments must agree: a kind a
 * method does not list falls to that method's default branch, which casts the target to that
 * branch's type, so a mismatched pair fails with ClassCastException when called.
 */
package app.future;

import app.emoji.TaskRunnable;

import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import cn.org.bjca.signet.coss.bean.CossGetUserStateResult;
import cn.org.bjca.signet.coss.interfaces.CossGetUserStateCallBack;

import com.haibin.calendarview.e0_2;
import com.huawei.hms.network.embedded.m9_2;
import com.huawei.hms.network.embedded.z8_2;
import com.tortalix.datepicker.TimeWheelLayout;
import com.tortalix.libbase.base.BaseActivity;
import com.tortalix.libca.provider.BjCaProvider;
import com.tortalix.libjsbridge.ability.base.BaseAbilityAdapter;
import com.tortalix.libjsbridge.activity.documentscan.CameraDocumentScanManager;
import com.tortalix.libjsbridge.activity.documentscan.CustomDocumentScanActivity;
import com.tortalix.libjsbridge.activity.documentscan.DocumentScanActivity;
import com.tortalix.libjsbridge.activity.facedetect.CameraFaceDetectionManager;
import com.tortalix.libjsbridge.activity.facedetect.FaceDetectCallback;
import com.tortalix.libjsbridge.activity.facedetect.MLKitFaceDetector;
import com.tortalix.libjsbridge.webclient.XChromeClient;

import java.io.Closeable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import video.StreamObserver;
import video.VideoStreamInfo;

import kotlin.jvm.functions.Function2;

import camera.AePreCaptureTask;
import camera.CameraControlHost;
import camera.CaptureConvergence;
import camera.CompleterCaptureCallback;
import camera.ConvergenceWaiter;
import camera.PreCaptureControl;
import camera.ResultListener;

import core.CameraNotActiveException;
import core.FutureHolder;
import core.ImageAnalyzer;
import core.ImageFrame;
import core.SettableImageFrame;
import core.TransformInfo;
import core.TransformInfoImpl;
import core.TransformInfoListener;

import camera.api.CaptureConfigBuilder;
import camera.api.ImmutableOptions;
import camera.api.MutableOptions;
import camera.api.VideoSessionHolder;

import geometry.TransformUtils;

import concurrent.FutureResolver;
import concurrent.FutureListener;

import async.TaskFuture;
import executors.ExecutorHolder;
import processing.FontEntry;
import processing.FontRequester;
import processing.OutputSurface;
import processing.SurfaceOutputHandle;
import interop.CaptureOptions;
import characteristics.CharacteristicsWrapper;
import resources.ResourceHandle;
import resources.ResourceResult;
import closing.CloseableHandler;
import wheel.ItemFormatter;
import wheel.TimeTextFormatter;
import pickers.HourPickerFormatter;
import suppliers.ValueSupplier;
import tasks.FailureListener;
import tasks.SuccessListener;
import runners.SpeechCollapseTask;

// Shared callback implementation; {@code kind} selects which behaviour runs for {@code target}.
public final class DispatchCallback implements
        FutureResolver,
        m9_2.b,
        ItemFormatter,
        ValueSupplier,
        e0_2,
        com.haibin.calendarview.c,
        ActivityResultCallback,
        ImageAnalyzer,
        SuccessListener,
        FailureListener,
        TransformInfoListener,
        CloseableHandler,
        AsyncTransform,
        CossGetUserStateCallBack {

    /**
     * Picks the branch in each switching method; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * Untyped receiver, cast per branch, so its real type must match what the chosen kind's branch
     * expects.
     */
    public final Object target;

    public DispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object get() {
        // Kind 3 wraps a glide object; every other kind reads the flash-availability
        // characteristic from a characteristics wrapper.
        switch (kind) {
            case 3: {
                com.bumptech.glide.c glide = (com.bumptech.glide.c) target;
                return new com.bumptech.glide.b(glide);
            }
            default: {
                return ((CharacteristicsWrapper) target).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        }
    }

    @Override
    public Object attach(FutureListener futureListener) {
        switch (kind) {
            // Passes false to propagateResult with a direct executor, so the result is forwarded
            // on whichever thread completes the future; the label reports the
            // non-cancellation-propagating behaviour.
            case 0: {
                TaskFuture taskFuture = (TaskFuture) target;
                FutureResults.propagateResult(false, taskFuture, futureListener, ExecutorHolder.direct());
                return "nonCancellationPropagating[" + taskFuture + "]";
            }
            // Default branch serves the AE precapture task; it comes first in source, but Java
            // still matches the numbered cases below before falling back here.
            default: {
                AePreCaptureTask preCaptureTask = (AePreCaptureTask) target;
                PreCaptureControl control = preCaptureTask.owner.preCaptureControl;
                // An inactive camera fails the completer at once instead of sending a request.
                if (!control.active) {
                    futureListener.setException(new CameraNotActiveException("Camera is not active."));
                } else {
                    CaptureConfigBuilder configBuilder = new CaptureConfigBuilder();
                    configBuilder.template = control.template;
                    configBuilder.useRepeatingSurface = true;
                    MutableOptions options = MutableOptions.create();
                    // Value 1 is CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START, asking the
                    // camera to begin the auto-exposure precapture sequence.
                    options.insertOption(CaptureOptions.createKey(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER),
                            1);
                    configBuilder.addImplementationOptions(new CaptureOptions(ImmutableOptions.from(options)));
                    // The capture callback is given the completer, so the future is settled by the
                    // capture outcome, not by this method.
                    configBuilder.addCameraCaptureCallback(new CompleterCaptureCallback(futureListener, 1));
                    control.session.submitCaptureRequests(Collections.singletonList(configBuilder.build()));
                }
                // Set on both paths, including the inactive-camera failure, so the state records
                // that a trigger was attempted.
                preCaptureTask.state.triggered = true;
                return "AePreCapture";
            }
            case 26: {
                CameraControlHost controlHost = (CameraControlHost) target;
                // The work is posted to the host's executor; the completer travels with the task,
                // which is left to settle it.
                controlHost.executor.execute(new SpeechCollapseTask(8, controlHost, futureListener));
                return "updateSessionConfigAsync";
            }
            case 19: {
                SurfaceOutputHandle surfaceOutput = (SurfaceOutputHandle) target;
                // The completer is only stored here; whatever code later reads closeCompleter is
                // responsible for completing it.
                surfaceOutput.closeCompleter = futureListener;
                return "SurfaceOutputImpl close future complete";
            }
            case 18: {
                FontRequester fontRequester = (FontRequester) target;
                fontRequester.completer = futureListener;
                return "SettableFuture hashCode: " + fontRequester.hashCode();
            }
            case 24: {
                VideoSessionHolder sessionHolder = (VideoSessionHolder) target;
                Integer hashCode = futureListener.hashCode();
                // Tags the capture config with the completer's hash, so the observer can tie a
                // stream update back to this request.
                sessionHolder.configBuilder.captureBuilder.tags.put("androidx.camera.video.VideoCapture.streamUpdate", hashCode);
                // Shared flag between the observer and the cancellation task, letting each see
                // whether the other has already acted.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                StreamObserver streamObserver = new StreamObserver(atomicBoolean, futureListener, sessionHolder);
                // Cancellation listener runs on a direct executor so cleanup happens on the
                // cancelling thread.
                futureListener.addCancellationListener(new TaskRunnable(atomicBoolean, sessionHolder, streamObserver, 9), ExecutorHolder.direct());
                sessionHolder.configBuilder.addCaptureCallback(streamObserver);
                // For a hash of 255 this yields
                // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
                return String.format("%s[0x%x]",
                        "androidx.camera.video.VideoCapture.streamUpdate", futureListener.hashCode());
            }
        }
    }

    /**
     * Accepts only null; any other argument throws ClassCastException before the SDK target is
     * touched. Kind 8 posts runnable kind 12, every other kind posts runnable kind 13.
     */
    public void acceptVoid(Object obj) {
        switch (kind) {
            case 8: {
                com.herewhite.sdk.c sdkTarget = (com.herewhite.sdk.g_2) target;
                if (obj != null) {
                    throw new ClassCastException();
                }
                sdkTarget.a(new SwitchRunnable(12, sdkTarget));
                return;
            }
            default: {
                com.herewhite.sdk.c sdkTarget = (com.herewhite.sdk.m_2) target;
                if (obj != null) {
                    throw new ClassCastException();
                }
                sdkTarget.a(new SwitchRunnable(13, sdkTarget));
                return;
            }
        }
    }

    @Override
    public TaskFuture apply(Object obj) {
        switch (kind) {
            default: {
                ConvergenceWaiter waiter = (ConvergenceWaiter) target;
                Boolean bool = (Boolean) obj;
                TaskFuture result;
                // Boolean.TRUE.equals makes a null input take the else branch, returning the
                // already-done future.
                if (Boolean.TRUE.equals(bool)) {
                    long timeout = waiter.timeout;
                    CameraControlHost controlHost = waiter.control;
                    androidx.core.view.i_2 resultCheck = new androidx.core.view.i_2(19);
                    Set states = CaptureConvergence.STATES;
                    // Waits on capture results up to the waiter's timeout, checking each with the
                    // i_2 check; the returned future settles from that listener.
                    ResultListener resultListener = new ResultListener(timeout, resultCheck);
                    controlHost.addCaptureResultListener(resultListener);
                    result = resultListener.future;
                } else {
                    result = CompletedFuture.DONE;
                }
                return result;
            }
            case 23: {
                FutureHolder futureHolder = (FutureHolder) target;
                Void result = (Void) obj;
                // Ignores the void input and always hands back the holder's future, chaining a
                // later stage after the previous one.
                return futureHolder.future;
            }
        }
    }

    @Override
    public m9_2 create(z8_2 call) {
        // Delegates wholly to a static helper with the target and the new call; kind is not
        // consulted.
        return m9_2.a((m9_2) target, call);
    }

    @Override
    public void onTransformInfo(TransformInfo transformInfo) {
        for (Map.Entry<OutputSurface, FontEntry> entry : ((Map<OutputSurface, FontEntry>) target)
                .entrySet()) {
            // Relative rotation is the frame rotation minus the output's own rotation, negated for
            // mirrored outputs.
            int rotation = ((TransformInfoImpl) transformInfo).rotationDegrees - entry.getKey().rotationDegrees;
            if (entry.getKey().mirroring) {
                rotation = -rotation;
            }
            RectF normalizedRect = TransformUtils.NORMALIZED_RECT;
            // Folds negative and large values into 0 to 359; for frame 90 and output 180 the
            // difference -90 becomes 270.
            int normalizedRotation = (rotation % 360 + 360) % 360;
            // Every output entry in the map is updated; the -1 second argument is passed unchanged
            // for each.
            entry.getValue().updateRotation(normalizedRotation, -1);
        }
    }

    @Override
    public Object handle(Closeable closeable) {
        // Returns the target result unchanged; the closeable is only cast, so a non-ResourceHandle
        // argument throws ClassCastException.
        ResourceResult result = (ResourceResult) target;
        ResourceHandle resource = (ResourceHandle) closeable;
        return result;
    }

    @Override
    public void analyze(ImageFrame imageFrame) {
        switch (kind) {
            default: {
                // Default routes frames to face detection, kind 11 to document scanning; both cast
                // the frame to SettableImageFrame.
                CameraFaceDetectionManager.forwardBindCameraUseCases(
                        (CameraFaceDetectionManager) target, (SettableImageFrame) imageFrame);
                break;
            }
            case 11: {
                CameraDocumentScanManager.analyzeFrame((CameraDocumentScanManager) target,
                        (SettableImageFrame) imageFrame);
                break;
            }
        }
    }

    @Override
    public String format(Object obj) {
        int intValue = ((Integer) obj).intValue();
        int hourMode = TimeWheelLayout.HOUR_MODE;
        TimeTextFormatter formatter = (TimeTextFormatter) target;
        TimeWheelLayout timeWheelLayout = (TimeWheelLayout) ((HourPickerFormatter) formatter).layout;
        // In twelve-hour mode 0 becomes 24 and then 12, and 13 to 23 become 1 to 11;
        // twenty-four-hour mode keeps the value.
        if (timeWheelLayout.isTwelveHourMode()) {
            if (intValue == 0) {
                intValue = 24;
            }
            if (intValue > 12) {
                intValue -= 12;
            }
        }
        // A "0" prefix is passed only for values below 10, so 7 gets "0" and 11 gets an empty
        // prefix.
        return cn.org.bjca.gaia.jcajce.provider.digest.a_2.g(
                intValue, intValue < 10 ? "0" : "");
    }

    @Override
    public void onActivityResult(Object obj) {
        // Each kind expects a different result payload: a permission map, a Boolean, an
        // ActivityResult, or by default a Uri array.
        switch (kind) {
            case 10: {
                BaseActivity.onPermissionsResult((BaseActivity) target,
                        (Map) obj);
                break;
            }
            case 12: {
                CustomDocumentScanActivity.onCameraPermissionResult(
                        (CustomDocumentScanActivity) target, (Boolean) obj);
                break;
            }
            case 13: {
                DocumentScanActivity.handleScanResult((DocumentScanActivity) target,
                        (ActivityResult) obj);
                break;
            }
            default: {
                XChromeClient.deliverFilePaths((XChromeClient) target,
                        (Uri[]) obj);
                break;
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // Success, failure and user-state callbacks have one behaviour each and ignore kind
        // entirely.
        MLKitFaceDetector.invokeCallback((BaseAbilityAdapter) target,
                obj);
    }

    @Override
    public void onFailure(Exception exception) {
        MLKitFaceDetector.notifyFailure((FaceDetectCallback) target, exception);
    }

    @Override
    public void onGetUserState(CossGetUserStateResult cossGetUserStateResult) {
        BjCaProvider.onCheckCertResult((Function2) target,
                cossGetUserStateResult);
    }

    /**
     * Always fixes kind 24; the stream info argument is not stored or read.
     */
    public DispatchCallback(VideoStreamInfo streamInfo, VideoSessionHolder target) {
        this.kind = 24;
        this.target = target;
    }

}
