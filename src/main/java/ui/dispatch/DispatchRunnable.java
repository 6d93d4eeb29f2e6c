/*
 * Packs many small deferred actions into one Runnable: the int type set at construction picks a
 * branch in run, and target is cast to whatever type that branch needs. The branches cover a
 * delayed refresh step, activity recreation, recorder, camera and audio state checks, a document
 * conversion request with status polling, dialog and popup dismissal, applying a pending config,
 * and removing a view from its parent. Instances share no state with each other, and each run acts
 * only on its own target. The two typed constructors fix the type at 15 and 6, so callers holding
 * those argument types need not know the numbers.
 */
package ui.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.camera.RecreateHelper;
import app.camera.RecreateLifecycleCallbacks;
import app.camera.TaggedDispatcher;
import app.future.Continuation2;
import app.media.CallbackDispatcher;
import app.util.AppUtils;

import audio.AudioInput;

import camera.AvailabilityCallback;
import camera.CameraController;
import camera.CameraStateTask;
import camera.SessionCloser;
import camera.SessionStateCallback;
import camera.StringConcatUtils;
import camera.api.CaptureCallback;
import camera.api.CaptureFailure;
import camera.api.CaptureTask;

import cn.ixsatro.bottomdialog.BottomDialog;
import cn.ixsatro.bottomdialog.BottomDialogActivity;
import cn.ixsatro.bottomdialog.util.UtilsKt;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vachel.editor.PictureEditActivity;
import com.vachel.editor.R;
import com.tortalix.libjsbridge.activity.scan.ScanSessionCallback;
import com.tortalix.libmmcpcommon.components.FloatComponents;

import convert.ConversionTask;
import convert.OutputFormat;
import convert.ProjectorTask;
import convert.TaskCallback;

import core.CameraLog;
import core.ConfigProvider;
import core.PendingCallback;
import core.ProviderConfig;
import core.SessionUpdater;

import futures.DelayedFuture;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function0;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import popup.PopupHolder;
import popup.PopupUtils;

import quirks.QuirkRegistry;
import quirks.RecorderQuirk;

import recorder.RecordingTarget;

import sched.ScheduledTask;

import video.OutputController;
import video.PendingRecording;
import video.RecorderUtil;

import views.ViewRemoval;

import whiteboard.ConversionException;

public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch that run executes; any value outside 0 to 28 goes to the default
     * view-removal branch.
     */
    public final int type;
    /**
     * Must be an instance of the type the chosen branch casts to, or run throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The boolean only selects this overload and is not stored.
     */
    public DispatchRunnable(TaggedDispatcher target, boolean ignored) {
        this.type = 15;
        this.target = target;
    }

    /**
     * The CaptureFailure only selects this overload and is not stored; the branch calls onError
     * with no arguments.
     */
    public DispatchRunnable(CaptureCallback target, CaptureFailure ignored) {
        this.type = 6;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                SmartRefreshLayout layout = (SmartRefreshLayout) this.target;
                ViewGroup.MarginLayoutParams params = SmartRefreshLayout.B1;
                // Posts the refresh action on layout.l1 to run 2000 ms later rather than running
                // it now.
                DelayedRefreshAction listener = new DelayedRefreshAction(0, layout, false);
                layout.l1.postDelayed(listener, 2000);
                return;
            }
            case 1: {
                Activity activity = (Activity) this.target;

                // Recreating an activity that is already finishing would be wasted work, so the
                // branch returns at once.
                if (activity.isFinishing()) {
                    return;
                }

                Handler handler = RecreateHelper.mainHandler;
                Method recreateHardwareForStartInActivityMethod = RecreateHelper.relaunchMethod;
                int apiLevel = Build.VERSION.SDK_INT;

                // From API 28 on, the plain framework recreate is used with no reflective steps.
                if (apiLevel >= 28) {
                    activity.recreate();
                    return;
                }

                // Relaunches through the activity thread when the reflective handles are available;
                // any missing handle or failure falls back to a plain recreate.
                if (((apiLevel != 26 && apiLevel != 27) || recreateHardwareForStartInActivityMethod != null)
                        && (RecreateHelper.stopMethod != null || RecreateHelper.legacyStopMethod != null)) {
                    try {
                        // Reads the activity's token and its activity thread through the
                        // reflective fields; if either is null, control falls through to the plain
                        // recreate below.
                        Object recreateTokenObj = RecreateHelper.tokenField.get(activity);
                        if (recreateTokenObj != null) {
                            Object activityThread = RecreateHelper.mainThreadField.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                // Callbacks are registered on the application before the relaunch,
                                // so they are already in place when lifecycle events for it
                                // arrive.
                                RecreateLifecycleCallbacks lifecycleCallbacks = new RecreateLifecycleCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                // Posting to the main handler means the Continuation2 carrying the
                                // callbacks and token runs only after this branch returns.
                                handler.post(new Continuation2(13, lifecycleCallbacks, recreateTokenObj));
                                // Only API 26 and 27 use the reflective relaunch; other levels
                                // below 28 still call recreate here, with the callbacks
                                // registered. For example, on API 25 with a stop handle present
                                // the branch registers the callbacks and then calls recreate,
                                // while on API 27 without the relaunch handle the outer check
                                // fails and only the plain recreate at the end runs.
                                boolean compatibilityTarget = apiLevel == 26 || apiLevel == 27;

                                try {
                                    // Passes the token followed by nulls, 0 and false values as
                                    // the arguments of the reflective relaunch call.
                                    if (compatibilityTarget) {
                                        recreateHardwareForStartInActivityMethod.invoke(activityThread, recreateTokenObj, null, null, Integer.valueOf(0), Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    // Runs in finally, so the follow-up Continuation2 for the
                                    // application and callbacks is posted even when the relaunch
                                    // throws.
                                    handler.post(new Continuation2(14, application, lifecycleCallbacks));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                        // Falls back to a plain recreate below.
                    }
                }

                // Reached when any reflective handle is missing, a field read returns null, or a
                // step throws before a path has returned.
                activity.recreate();
                return;
            }
            case 2: {
                RecordingTarget recorder = (RecordingTarget) this.target;
                CameraLog.isLoggable(3, "Recorder");

                // The recorder is reset only when a RecorderQuirk is registered; otherwise the
                // branch does nothing.
                if (QuirkRegistry.quirks.get(RecorderQuirk.class) != null) {
                    RecorderUtil.reset(recorder);
                }

                return;
            }
            case 3: {
                ((OutputController) this.target).runPending();
                return;
            }
            case 4: {
                ((PendingRecording) this.target).completer.complete(null);
                return;
            }
            case 5: {
                ((CaptureTask) this.target).execute();
                return;
            }
            case 6: {
                ((CaptureCallback) this.target).onError();
                return;
            }
            case 7: {
                androidx.fragment.app.h_2 fragmentScaleGestureListener = (androidx.fragment.app.h_2) this.target;
                if (!fragmentScaleGestureListener.d) {
                    boolean scaleEnabled = ((AvailabilityCallback) fragmentScaleGestureListener.f).controller.state == 7;
                    androidx.core.util.c.f(null, scaleEnabled);

                    // Opens the camera normally when the callback reports it available and forces
                    // the open otherwise, passing true in both cases.
                    if (((AvailabilityCallback) fragmentScaleGestureListener.f).isCameraAvailable()) {
                        ((AvailabilityCallback) fragmentScaleGestureListener.f).controller.tryOpen(true);
                    } else {
                        ((AvailabilityCallback) fragmentScaleGestureListener.f).controller.tryForceOpen(true);
                    }
                }

                return;
            }
            case 8: {
                ((SessionCloser) this.target).close();
                return;
            }
            case 9: {
                // Walks the set in insertion order and passes each callback to its own onClosed as
                // the argument.
                for (Object listenerEntry : (LinkedHashSet) this.target) {
                    SessionStateCallback attachStateChangeListener = (SessionStateCallback) listenerEntry;
                    attachStateChangeListener.onClosed(attachStateChangeListener);
                }

                return;
            }
            case 10: {
                ((PendingCallback) this.target).invoke();
                return;
            }
            case 11: {
                PopupUtils.dismiss(((PopupHolder) this.target).reference);
                return;
            }
            case 12: {
                BottomDialog.a((BottomDialog) this.target);
                return;
            }
            case 13: {
                BottomDialogActivity.h((BottomDialogActivity) this.target);
                return;
            }
            case 14: {
                AudioInput encoder = (AudioInput) this.target;
                int state = StringConcatUtils.ordinal(encoder.state);

                // Only ordinal 1 starts the input: it sets state 1 and then starts reading.
                // Ordinal 2 only queries whether warnings are loggable, and any other ordinal does
                // nothing.
                if (state != 1) {
                    if (state == 2) {
                        CameraLog.isLoggable(5, "AudioSource");
                    }
                } else {
                    encoder.setState(1);
                    encoder.startReading();
                }

                return;
            }
            case 15: {
                ((TaggedDispatcher) this.target).getClass();
                return;
            }
            case 16: {
                ScheduledTask poller = (ScheduledTask) this.target;
                AudioInput encoder = (AudioInput) poller.owner;
                // The muted flag is set whatever the state, but updateMute is called only while
                // state is 2, so in other states the flag is stored without being applied.
                encoder.muted = true;
                if (encoder.state == 2) {
                    encoder.updateMute();
                }
                return;
            }
            case 17: {
                ConversionTask task = (ConversionTask) this.target;

                // A null uuid means no conversion has been created yet, so a create request is
                // sent first; a known uuid goes straight to polling.
                if (task.uuid == null) {
                    HashMap payload = new HashMap<>();
                    payload.put("resource", task.resource);
                    // Type 2 is sent as "dynamic" and every other value as "static".
                    payload.put("type", task.type == 2 ? "dynamic" : "static");
                    payload.put("preview", Boolean.FALSE);

                    // Scale, output format and pack are added only for type 1; the format goes
                    // through the OUTPUT_FORMATS map, so an unmapped format is sent as null.
                    if (task.type == 1) {
                        payload.put("scale", task.scale);
                        OutputFormat format = task.outputFormat;
                        payload.put("outputFormat", ConversionTask.OUTPUT_FORMATS.get(format));
                        payload.put("pack", Boolean.FALSE);
                    }

                    // The payload map is serialized to JSON with the task's gson and sent as the
                    // POST body, together with the token and region headers.
                    RequestBody body = RequestBody.create(ConversionTask.JSON, task.gson.k(payload));
                    Request request = new Request.Builder().url(ConversionTask.CONVERT_URL)
                            .header("token", task.taskToken)
                            .header("region", task.gson.o(task.region).k())
                            .header("Content-Type", "application/json")
                            .header("Accept", "application/json")
                            .post(body).build();
                    Call http = task.client.newCall(request);

                    try {
                        Response resp = http.execute();
                        // Codes 200 through 204 count as success; for example, 201 is parsed,
                        // while 400 is reported through the callback as a ConversionException
                        // carrying the body text.
                        if (resp.code() >= 200 && resp.code() <= 204) {
                            com.google.gson.q resultJson = (com.google.gson.q) AppUtils.parseJson(resp.body().string());
                            task.uuid = resultJson.q("uuid").k();
                            task.type = "static".equals(resultJson.q("type").k()) ? 1 : 2;
                            // Status 2 marks a created task and is the only value that lets the
                            // polling step below run.
                            task.status = 2;
                        } else {
                            ConversionException repositoryException = new ConversionException(resp.body().string());
                            com.herewhite.sdk.b callbacks = task.callback;
                            if (callbacks != null) {
                                callbacks.onFailure(repositoryException);
                            }
                            // Status 3 marks a failed create; polling is then skipped because
                            // status is no longer 2.
                            task.status = 3;
                        }

                    } catch (IOException ex1) {
                        // A network failure is wrapped in a ConversionException with code 1 and,
                        // like an HTTP error, ends in status 3.
                        ConversionException repositoryException = new ConversionException(1, ex1);
                        com.herewhite.sdk.b callbacks = task.callback;
                        if (callbacks != null) {
                            callbacks.onFailure(repositoryException);
                        }
                        task.status = 3;
                    }
                } else {
                    task.status = 2;
                }

                // Both a fresh create and an already known uuid arrive here with status 2.
                if (task.status == 2) {
                    String taskUuid = task.taskToken != null ? task.taskToken : null;
                        // The deadline is startTime plus timeout; for example, a start of 1000
                        // with a timeout of 60000 gives 61000, so a clock reading of 70000 takes
                        // the timeout path.
                        long expireAt = task.startTime + task.timeout;

                        try {
                            // Status 4 is set before the deadline check, so it is overwritten by 6
                            // on timeout or by 10 on a polling error.
                            task.status = 4;

                            if (System.currentTimeMillis() < expireAt) {
                                if (task.status == 4) {
                                    task.pollStatus(taskUuid);
                                    // Polling is not expected to return normally.
                                    throw null;
                                }
                            } else {
                                // Code 5 reports a timeout, and status 6 records it.
                                ConversionException repositoryException = new ConversionException(5);
                                com.herewhite.sdk.b callbacks = task.callback;
                                if (callbacks != null) {
                                    callbacks.onFailure(repositoryException);
                                }
                                task.status = 6;
                            }
                        } catch (ConversionException ex2) {
                            com.herewhite.sdk.b callbacks = task.callback;
                            if (callbacks != null) {
                                callbacks.onFailure(ex2);
                            }
                            // Any ConversionException raised while polling goes to the callback
                            // and ends in status 10.
                            task.status = 10;
                        }
                }

                return;
            }
            case 18: {
                ProjectorTask task = (ProjectorTask) this.target;
                TaskCallback callbacks = task.callback;
                // Uses the same deadline rule as the conversion branch: startTime plus timeout
                // compared with the current wall-clock time.
                long expireAt = task.startTime + task.timeout;

                try {
                    task.status = 4;
                    if (System.currentTimeMillis() < expireAt) {
                        task.pollStatus();
                        // Polling is not expected to return normally.
                        throw null;
                    } else {
                        ConversionException repositoryException = new ConversionException(5);
                        if (callbacks != null) {
                            callbacks.onFailure(repositoryException);
                        }
                        task.status = 6;
                    }
                } catch (ConversionException ex3) {
                    if (callbacks != null) {
                        callbacks.onFailure(ex3);
                    }
                    task.status = 10;
                } catch (InterruptedException ex4) {
                    // An interrupted poll is reported as a ConversionException with code 2 and,
                    // like other polling errors, ends in status 10.
                    ConversionException e = new ConversionException(2);
                    if (callbacks != null) {
                        callbacks.onFailure(e);
                    }
                    task.status = 10;
                }

                return;
            }
            case 19: {
                UtilsKt.a((Function0) this.target);
                return;
            }
            case 20: {
                FloatComponents.hideSpeechView((FloatComponents) this.target);
                return;
            }
            case 21: {
                ConfigProvider inputConfigProvider = (ConfigProvider) this.target;
                // The pending task marker is cleared and the pending config is taken and cleared
                // under the provider's lock, so a config is applied at most once; a null config
                // applies nothing.
                synchronized (inputConfigProvider.lock) {
                    inputConfigProvider.pendingTask = null;
                    ProviderConfig config = inputConfigProvider.pendingConfig;
                    if (config != null) {
                        inputConfigProvider.pendingConfig = null;
                        inputConfigProvider.apply(config);
                    }
                }
                return;
            }
            case 22: {
                ((SessionUpdater) this.target).update();
                return;
            }
            case 23: {
                ((CarouselLayoutManager) this.target).v();
                return;
            }
            case 24: {
                PictureEditActivity target = (PictureEditActivity) this.target;
                target.findViewById(R.id.btn_clip).performClick();
                return;
            }
            case 25: {
                ((ScanSessionCallback) this.target).detachPreview();
                return;
            }
            case 26: {
                CameraStateTask focuser = (CameraStateTask) this.target;
                CameraController cameraSession = focuser.controller;
                // Forces the open without the flag only when the controller's state is 2, and
                // otherwise does nothing.
                if (cameraSession.state == 2) {
                    cameraSession.tryForceOpen(false);
                }
                return;
            }
            case 27: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.target;
                CameraController session = (CameraController) dispatcher.target;
                // Reopens the session only when its state is 4.
                if (session.state == 4) {
                    session.reopen();
                }
                return;
            }
            case 28: {
                DelayedFuture asyncTask = (DelayedFuture) this.target;
                asyncTask.cancel(true);
                return;
            }
            default: {
                // Detaches the view only when its parent is a ViewGroup, so a view with no parent
                // is left untouched.
                ViewRemoval view = (ViewRemoval) this.target;
                View subview = view.view;
                ViewParent parent = subview.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(subview);
                }
            }
        }
    }
}
