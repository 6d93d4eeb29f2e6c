/*
 * Packs many different deferred actions into one Runnable type. The state field selects the
 * action, and the three Object fields hold its receiver and arguments, cast to whatever that
 * action expects. Values 0 to 21 each pick a specific case; any other value takes the default,
 * which swaps a LiveData observer. Many cases forward straight to a method on the receiver. The
 * rest load emoji font metadata, register callbacks or executors, finish stopping a media encoder,
 * complete HTTP callbacks or hand a surface request to a preview. A wrong object in a slot only
 * surfaces as a ClassCastException when run executes.
 */
package app.emoji;

import android.hardware.camera2.CameraCaptureSession;
import android.media.MediaCodec;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Size;
import android.view.Surface;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.r_2;

import com.bumptech.glide.d_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.fe_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.wf_2;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMChatThreadManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.tortalix.libjsbridge.activity.facedetect.CameraFaceDetectionManager;
import com.tortalix.libjsbridge.activity.scan.ScanSessionCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import audio.AudioRecorderSource;
import audio.AudioStreamImpl;
import audio.AudioStreamWrapper;
import audio.RecordingCallback;
import audiorecord.AudioRecordApi29;
import cameraaccess.CameraSource;
import cameracore.CameraLogger;
import cameracore.CameraRequest;
import cameracore.ImageAnalysisUseCase;
import cameracore.SurfaceSizeRequest;
import capture.SessionStateCallback;
import capture.StateCallbackDispatcher;
import capturesession.CallbackRegistry;
import capturesession.CameraImpl;
import camera.StringConcatUtils;
import concurrent.SerialTaskExecutor;
import app.camera.TaggedDispatcher;
import encoder.BufferInput;
import encoder.CallbackRunnable;
import encoder.EncodeException;
import encoder.EncoderCallback;
import encoder.EncoderSession;
import encoder.MediaEncoder;
import encoder.ObservableSource;
import futures.FutureListener;
import app.surface.ResultHandler;
import observable.StateValue;
import pipeline.CameraCallback;
import pipeline.DeferredOutputState;
import pipeline.OutputState;
import pipeline.StateLiveObserver;
import pipeline.StateObserver;
import preview.SurfaceCallback;
import preview.SurfacePreview;
import proto.ProtoContext;
import provider.FontProviderConfigs;
import recording.AudioStreamCallback;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.j_2;
import session.FontEntry;
import session.FontLoader;
import surfaces.SurfaceListener;
import tasks.SwitchRunnable;

public final class TaskRunnable implements Runnable {
    /**
     * Second argument slot; despite the name, it holds whatever the selected case casts it to,
     * such as a list, a runnable or a message.
     */
    public final Object future;
    /**
     * Receiver slot for most cases.
     */
    public final Object resultCallback;
    /**
     * Third argument slot, usually a callback, an executor or a throwable.
     */
    public final Object shouldCloseWriter;
    /**
     * Picks the branch taken in run; fixed at construction.
     */
    public final int state;

    /**
     * Arguments arrive as receiver, second slot, third slot, then the selector.
     */
    public TaskRunnable(Object resultCallback, Object future, Object shouldCloseWriter, int state) {
        this.state = state;
        this.resultCallback = resultCallback;
        this.future = future;
        this.shouldCloseWriter = shouldCloseWriter;
    }

    /**
     * Always selects case 14, which reports message and cause to encoderCallback as one
     * EncodeException.
     */
    public TaskRunnable(EncoderCallback encoderCallback, int ignoredKind, String message, Throwable cause) {
        this.state = 14;
        this.resultCallback = encoderCallback;
        this.future = message;
        this.shouldCloseWriter = cause;
    }

    @Override
    public final void run() {
        switch (this.state) {
            // Loads emoji font metadata on the given pool. The executor is stored under the
            // loader's lock before onResult runs, so work started from the result can use it. Any
            // throwable goes to loadCallback and shuts the pool down. That includes the
            // missing-provider RuntimeException and a ClassCastException when the listener is not
            // a FontMetadataLoader. The pool keeps running only on success.
            case 0:
                LazyLoader lazyLoader = (LazyLoader) this.resultCallback;
                d_2 loadCallback = (d_2) this.future;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.shouldCloseWriter;
                try {
                    BaseLoader loader = FontProviderConfigs.create(lazyLoader.context);
                    if (loader == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) loader.listener;
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = threadPoolExecutor;
                    }
                    loader.listener.onResult(new ExecutorLoadCallback(loadCallback, threadPoolExecutor));
                    // Without these returns, control would fall through into case 1, since case 0
                    // has no break.
                    return;
                } catch (Throwable throwable) {
                    loadCallback.a(throwable);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 1:
                // Cases 1 to 4 only forward their slots to static methods of the chat manager and
                // client classes, in receiver, argument, callback order.
                EMChatManager.o(
                    (EMChatManager) this.resultCallback,
                    (String) this.future,
                    (EMValueCallBack) this.shouldCloseWriter
                );
                break;
            case 2:
                EMChatManager.d(
                    (EMChatManager) this.resultCallback,
                    (EMMessage) this.future,
                    (EMValueCallBack) this.shouldCloseWriter
                );
                break;
            case 3:
                EMChatThreadManager.a(
                    (EMChatThreadManager) this.resultCallback,
                    (List) this.future,
                    (EMValueCallBack) this.shouldCloseWriter
                );
                break;
            case 4:
                EMClient.a(
                    (EMClient) this.resultCallback,
                    (String) this.future,
                    (EMCallBack) this.shouldCloseWriter
                );
                break;
            case 5:
                CameraFaceDetectionManager.forwardStartCamera(
                    (CameraFaceDetectionManager) this.resultCallback,
                    (CameraSource) this.future,
                    (PreviewView) this.shouldCloseWriter
                );
                break;
            case 6:
                FontLoader fontLoader = (FontLoader) this.resultCallback;
                Runnable runnable = (Runnable) this.future;
                Runnable runnable2 = (Runnable) this.shouldCloseWriter;
                // Exactly one of the two runnables runs, chosen by the loader's ready flag at the
                // moment run executes.
                if (fontLoader.ready) {
                    runnable.run();
                } else {
                    runnable2.run();
                }
                break;
            case 7:
                FontLoader fontLoader2 = (FontLoader) this.resultCallback;
                CameraRequest cameraRequest = (CameraRequest) this.future;
                FutureListener futureListener = (FutureListener) this.shouldCloseWriter;
                // Only a RuntimeException becomes a failed future; an Error propagates out of run
                // with futureListener left uncompleted.
                try {
                    fontLoader2.controller.applyRequest(cameraRequest);
                    futureListener.complete(null);
                    break;
                } catch (RuntimeException exception) {
                    futureListener.fail(exception);
                    break;
                }
            case 8:
                ((ProtoContext) this.resultCallback).handleEntry((FontEntry) this.future,
                    (Map.Entry) this.shouldCloseWriter);
                break;
            case 9:
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.resultCallback;
                OutputState outputState = (DeferredOutputState) this.future;
                SurfaceListener surfaceListener = (SurfaceListener) this.shouldCloseWriter;
                // The main-thread check comes first, and the AtomicBoolean is set before the
                // listener is taken out of both the owner's pending listeners and this state's own
                // listeners.
                androidx.core.util.c.f("Surface update cancellation should only occur on main thread.",
                    wf_2.b());
                atomicBoolean.set(true);
                outputState.owner.pendingListeners.remove(surfaceListener);
                outputState.listeners.remove(surfaceListener);
                break;
            case 10:
                CameraImpl cameraImpl = (CameraImpl) this.resultCallback;
                Executor executor = (Executor) this.future;
                CameraCallback cameraCallback = (CameraCallback) this.shouldCloseWriter;
                // The callback set and the callback-to-executor map change together; adding the
                // same callback twice keeps one set entry and replaces its executor in the map.
                CallbackRegistry callbackRegistry = cameraImpl.callbackRegistry;
                ((HashSet) callbackRegistry.callbacks).add(cameraCallback);
                ((ArrayMap) callbackRegistry.executors).put(cameraCallback, executor);
                break;
            case 11:
                StateCallbackDispatcher.dispatchSurfacePrepared(((SessionStateCallback) this.resultCallback).callback,
                    (CameraCaptureSession) this.future, (Surface) this.shouldCloseWriter);
                break;
            case 12:
                AudioRecorderSource audioSource = (AudioRecorderSource) this.resultCallback;
                Executor executor2 = (Executor) this.future;
                TaggedDispatcher tagHandler = (TaggedDispatcher) this.shouldCloseWriter;
                // Registration is accepted only while the state index is 0. Indices 1 and 2 throw
                // AssertionError, and any other index leaves the source unchanged without an
                // error.
                int stateIndex = StringConcatUtils.stateIndex(audioSource.state);
                if (stateIndex != 0) {
                    if (stateIndex == 1 || stateIndex == 2) {
                        throw new AssertionError(
                            "The audio recording callback must be registered before the audio source is started.");
                    }
                } else {
                    audioSource.callbackExecutor = executor2;
                    audioSource.callback = tagHandler;
                }
                break;
            case 13:
                AudioStreamWrapper streamWrapper = (AudioStreamWrapper) this.resultCallback;
                AudioStreamCallback streamCallback = (AudioStreamCallback) this.future;
                SerialTaskExecutor serialExecutor = (SerialTaskExecutor) this.shouldCloseWriter;
                AudioStreamImpl audioStream = streamWrapper.stream;
                // The stream must not be started, and the release check follows before any field
                // is written.
                androidx.core.util.c.f(
                    "AudioStream can not be started when setCallback.",
                    !audioStream.started.get()
                );
                audioStream.checkNotReleased();
                audioStream.callback = streamCallback;
                audioStream.executor = serialExecutor;
                // From API 29 on, any existing recording callback is unregistered before it is
                // registered again with the new executor; that callback object is created once and
                // then reused. Below 29, only the callback and executor fields change.
                if (Build.VERSION.SDK_INT >= 29) {
                    RecordingCallback recordingCallback = audioStream.recordingCallback;
                    if (recordingCallback != null) {
                        AudioRecordApi29.unregisterCallback(audioStream.audioRecord, recordingCallback);
                    }
                    if (audioStream.recordingCallback == null) {
                        audioStream.recordingCallback = new RecordingCallback(audioStream);
                    }
                    AudioRecordApi29.registerCallback(audioStream.audioRecord, serialExecutor, audioStream.recordingCallback);
                }
                break;
            case 14:
                EncoderCallback encoderCallback = (EncoderCallback) this.resultCallback;
                encoderCallback.onError(
                    new EncodeException((String) this.future, (Throwable) this.shouldCloseWriter));
                break;
            case 15:
                // Finishes stopping an encoder. Unless the encoder is in state 8, the codec is
                // flushed when input is a BufferInput and flushing is enabled, and stopped
                // otherwise. Then the third-slot runnable runs in every case.
                MediaEncoder mediaEncoder = (MediaEncoder) this.resultCallback;
                ArrayList arrayList = (ArrayList) this.future;
                Runnable runnable3 = (Runnable) this.shouldCloseWriter;
                MediaCodec mediaCodec = mediaEncoder.codec;
                if (mediaEncoder.state != 8) {
                    if (!arrayList.isEmpty()) {
                        CameraLogger.log(3, mediaEncoder.tag);
                    }
                    if ((mediaEncoder.input instanceof BufferInput) && !mediaEncoder.flushDisabled) {
                        mediaCodec.flush();
                        mediaEncoder.flushed = true;
                    } else {
                        mediaCodec.stop();
                    }
                }
                runnable3.run();
                // The state is read after the runnable ran, so changes it made count. State 7
                // releases the encoder. Otherwise the encoder resets unless it was flushed and
                // moves to state 1; a prior state of 5 resumes, and 6 resumes then pauses.
                // Example: state 6 with a stopped codec resets, sets 1, resumes, pauses.
                int encoderState = mediaEncoder.state;
                if (encoderState == 7) {
                    mediaEncoder.release();
                } else {
                    if (!mediaEncoder.flushed) {
                        mediaEncoder.reset();
                    }
                    mediaEncoder.setState(1);
                    if (encoderState == 5 || encoderState == 6) {
                        mediaEncoder.resume();
                        if (encoderState == 6) {
                            mediaEncoder.pause();
                        }
                    }
                }
                break;
            case 16:
                ObservableSource observableSource = (ObservableSource) this.resultCallback;
                StateObserver stateObserver = (StateObserver) this.future;
                Executor executor3 = (Executor) this.shouldCloseWriter;
                Map map = observableSource.observers;
                // The getClass calls throw NullPointerException for a null observer or executor
                // before the map is touched.
                stateObserver.getClass();
                executor3.getClass();
                map.put(stateObserver, executor3);
                StateValue stateValue = observableSource.value;
                // The current value is posted at once on the observer's executor, so a new
                // observer starts from the present state.
                executor3.execute(new SwitchRunnable(24, stateObserver, stateValue));
                break;
            case 17:
                EncoderSession encoderSession = (EncoderSession) this.resultCallback;
                Executor executor4 = (Executor) this.future;
                EncoderCallback encoderCallback2 = (EncoderCallback) this.shouldCloseWriter;
                MediaEncoder mediaEncoder2 = encoderSession.encoder;
                // Nothing is posted in state 8. A null callback throws NullPointerException from
                // requireNonNull, while an executor that rejects the task only leads to a logged
                // warning.
                if (mediaEncoder2.state != 8) {
                    try {
                        Objects.requireNonNull(encoderCallback2);
                        executor4.execute(new CallbackRunnable(encoderCallback2, 1));
                        break;
                    } catch (RejectedExecutionException ignored) {
                        CameraLogger.warn(mediaEncoder2.tag);
                        break;
                    }
                }
                break;
            case 18:
                ResultHandler resultHandler = (ResultHandler) this.resultCallback;
                Callback callback = (Callback) this.future;
                Response response = (Response) this.shouldCloseWriter;
                j_2 call = (j_2) resultHandler.payload;
                // When cancellation is reported, the callback gets onFailure with an IOException
                // whose message is Canceled instead of the response.
                if (call.d.isCanceled()) {
                    callback.onFailure(call, new IOException("Canceled"));
                } else {
                    callback.onResponse(call, response);
                }
                break;
            case 19:
                ResultHandler resultHandler2 = (ResultHandler) this.resultCallback;
                Callback callback2 = (Callback) this.future;
                Throwable failure = (Throwable) this.shouldCloseWriter;
                // The failure is forwarded unchanged, together with the call held in the handler's
                // payload.
                callback2.onFailure((j_2) resultHandler2.payload, failure);
                break;
            case 20:
                ((ImageAnalysisUseCase) this.resultCallback).setAnalyzer((Executor) this.future, (fe_2) this.shouldCloseWriter);
                break;
            case 21:
                SurfacePreview surfacePreview = (SurfacePreview) this.resultCallback;
                SurfaceSizeRequest surfaceRequest = (SurfaceSizeRequest) this.future;
                ScanSessionCallback scanSessionCallback = (ScanSessionCallback) this.shouldCloseWriter;
                SurfaceCallback surfaceCallback = surfacePreview.surfaceCallback;
                SurfaceSizeRequest previousRequest = surfaceCallback.surfaceRequest;
                // Any previous request is invalidated first, even when the new request is then
                // discarded below.
                if (previousRequest != null) {
                    previousRequest.toString();
                    CameraLogger.log(3, "SurfaceViewImpl");
                    surfaceCallback.surfaceRequest.invalidate();
                }
                // A pending cancel consumes the new request: the flag is cleared, the request is
                // invalidated, its completer is completed with null and nothing is stored.
                if (surfaceCallback.cancelPending) {
                    surfaceCallback.cancelPending = false;
                    surfaceRequest.invalidate();
                    surfaceRequest.completer.complete(null);
                } else {
                    surfaceCallback.surfaceRequest = surfaceRequest;
                    surfaceCallback.scanCallback = scanSessionCallback;
                    Size size = surfaceRequest.resolution;
                    surfaceCallback.targetSize = size;
                    surfaceCallback.surfaceCreated = false;
                    // When tryToComplete returns false, the SurfaceView holder is given a fixed
                    // size equal to the requested resolution, for example 1280 by 720.
                    if (!surfaceCallback.tryToComplete()) {
                        CameraLogger.log(3, "SurfaceViewImpl");
                        surfaceCallback.owner.surfaceView.getHolder().setFixedSize(size.getWidth(), size.getHeight());
                    }
                }
                break;
            default:
                // Any selector outside 0 to 21 lands here. The previous observer, when non-null,
                // is removed before the new one observes forever, so at most one of the pair stays
                // attached.
                ResultHandler resultHandler3 = (ResultHandler) this.resultCallback;
                StateLiveObserver previousObserver = (StateLiveObserver) this.future;
                StateLiveObserver observer = (StateLiveObserver) this.shouldCloseWriter;
                LiveData liveData = (r_2) resultHandler3.target;
                if (previousObserver != null) {
                    liveData.removeObserver(previousObserver);
                }
                liveData.observeForever(observer);
                break;
        }
    }
}
