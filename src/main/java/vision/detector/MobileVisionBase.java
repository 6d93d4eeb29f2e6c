/*
 * Base for detectors that share a reference-counted model resource. Construction increments the
 * resource's count and queues a no-op task to run after the model loads, reporting a load failure
 * through ModelPreloader. close, also bound to the lifecycle ON_DESTROY event, acts only once: it
 * clears the releaser's listener and enqueues a release continuation on the resource's queue, run
 * on the detector's executor.
 */
package vision.detector;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.camera.TaggedDispatcher;
import app.future.CancelToken;
import app.future.Continuation2;
import app.media.CallbackDispatcher;

import detection.DetectorModelResource;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import queue.TaskQueue;

import resource.ManagedResource;

import tasks.CompletionSource;

/**
 * Base type for mobile vision detectors. A detector holds a reference on a shared detector
 * resource and releases it when it is closed or its lifecycle owner is destroyed.
 */
public abstract class MobileVisionBase implements Closeable, LifecycleObserver {

    public static final TaggedDispatcher logger = new TaggedDispatcher("MobileVisionBase", 20);

    /**
     * Makes close idempotent, so an explicit close followed by a lifecycle destroy releases the
     * resource only once.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public final ManagedResource resource;

    public final CallbackDispatcher releaser;

    public final Executor executor;

    public MobileVisionBase(DetectorModelResource detectorResource, Executor executor) {
        this.resource = detectorResource;
        releaser = new CallbackDispatcher(18);
        this.executor = executor;

        ((AtomicInteger) detectorResource.refCount).incrementAndGet();

        // The releaser's target is passed as the cancel token for the post-load task.
        CancelToken token = (CancelToken) releaser.target;
        detectorResource
                .callAfterLoad(executor, EmptyTask.INSTANCE, token)
                .addFailureListener(ModelPreloader.successListener);
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public synchronized void close() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on;
        // every later call returns here.
        if (closed.getAndSet(true)) {
            return;
        }

        releaser.clearListener();
        ManagedResource res = resource;
        Executor exec = executor;
        // A count of zero or below throws IllegalStateException; by then closed is already set, so
        // a retry returns early.
        if (((AtomicInteger) res.refCount).get() <= 0) {
            throw new IllegalStateException();
        }

        // A new CompletionSource is handed, with the resource, to Continuation2 kind 8 on the
        // resource's queue; close does not wait for it.
        CompletionSource task = new CompletionSource();
        Continuation2 continuation = new Continuation2(8, res, task);
        ((TaskQueue) res.queue).enqueue(continuation, exec);
    }
}
