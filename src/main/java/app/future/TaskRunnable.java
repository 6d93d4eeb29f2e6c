/*
 * Bundles many small deferred actions into one Runnable. The constructor stores a task id and a
 * target, and run casts the target to the type that id expects and performs one action on it. Most
 * branches make a single call or field update, such as cancelling a future, clearing references,
 * connecting or disconnecting a client, or hiding a view. A few branches keep themselves alive by
 * reposting the same instance: auto-scrolling a list each animation frame, updating a video clock
 * each second, and decoding and drawing animation frames at each frame's delay. Others rebuild a
 * panel menu, send counted identifiers to a content provider, drain a reference queue until
 * interrupted, or animate a preview view back into place.
 */
package app.future;

import app.animation.AnimatedFrame;
import app.animation.FrameAnimation;
import app.animation.Snapshot;
import app.api.ApiClient;
import app.async.TaskFuture;
import app.biometric.FingerprintFragment;
import app.callback.CallbackHolder;
import app.client.ClientRegistry;
import app.connection.ClientHolder;
import app.connection.ConnectionHolder;
import app.connection.ConnectionManager;
import app.dispatch.Dispatcher;
import app.drag.DragHelper;
import app.drawable.FrameDrawable;
import app.emoji.IdProvider;
import app.frame.Frame;
import app.frame.FrameDecoder;
import app.frame.FrameListener;
import app.holder.PhotoItem;
import app.holder.VideoHolder;
import app.identifier.IdStore;
import app.media.MediaList;
import app.params.ParamsHelper;
import app.preview.PreviewHolder;
import app.reconnect.Reconnector;
import app.reference.ReferenceEntry;
import app.request.RequestTask;
import app.sheet.SideSheetTask;
import app.source.ClientSource;
import app.surface.ResultHandler;
import za.TimeUtils;
import app.util.TaggedHolder;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.p0_2;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.w1_2;
import androidx.biometric.R;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.core.view.d1_2;
import androidx.databinding.ViewDataBinding;
import androidx.preference.PreferenceGroup;
import androidx.preference.r_2;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.t_2;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.magical.MagicalView;
import com.luck.picture.lib.magical.ViewParams;
import com.luck.picture.lib.photoview.PhotoView;

import java.lang.ref.ReferenceQueue;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Runnable shared by many call sites; {@link #taskId} selects the work done on {@link #target}.
 */
public final class TaskRunnable implements Runnable
{
    /**
     * Selects which branch of run executes. Any value outside 0 through 28 falls through to the
     * default branch, which treats the target as a MagicalView.
     */
    public final int taskId;

    /**
     * The object the chosen branch casts and acts on. Its runtime type must match the type that
     * branch expects, or run throws ClassCastException.
     */
    public final Object target;

    public TaskRunnable(final int taskId, final Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Fixes the task id at 22 whatever the arguments are; owner is not stored.
     */
    public TaskRunnable(final ConnectionManager owner, final RequestTask target) {
        this.taskId = 22;
        this.target = target;
    }

    @Override
    public final void run() {
        final int taskId = this.taskId;
        // Each case casts target to its own type and then returns. Cases 4, 16 and 28 repost this
        // same runnable, so one instance keeps running until their stop conditions hold.
        switch (taskId) {
            // Passes true to cancel on the future target.
            case 0: {
                ((TaskFuture)this.target).cancel(true);
                return;
            }
            case 1: {
                // Dropping payload and callback releases both references held by the task, so the
                // objects can be collected.
                final ResettableTask resettableTask = (ResettableTask)this.target;
                resettableTask.payload = null;
                resettableTask.callback = null;
                return;
            }
            case 2: {
                // Calls the activity's accessor and tolerates exactly two failures, matched by
                // full message text: a null handler from the fragment host, and an action
                // attempted after state was saved. Any other exception of those types is rethrown.
                try {
                    ComponentActivity.access$001((ComponentActivity)this.target);
                }
                catch (final NullPointerException ex3) {
                    if (!TextUtils.equals(ex3.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw ex3;
                    }
                }
                catch (final IllegalStateException ex4) {
                    if (!TextUtils.equals(ex4.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw ex4;
                    }
                }
                return;
            }
            case 3: {
                final p0_2 actionBar = (p0_2)this.target;
                final Window.Callback callback = actionBar.b_3;
                final Menu menu = actionBar.p();
                MenuBuilder menuBuilder;
                if (menu instanceof MenuBuilder) {
                    menuBuilder = (MenuBuilder)menu;
                }
                else {
                    menuBuilder = null;
                }
                // menuBuilder is null when the menu is not a MenuBuilder; in that case y and x are
                // not called.
                if (menuBuilder != null) {
                    menuBuilder.y();
                }
                try {
                    // Clears first so the callback fills a fresh menu. If creating or preparing
                    // the panel returns false, the menu is cleared again so no partial items stay.
                    // The finally block pairs x with the earlier y even when the callback throws.
                    menu.clear();
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                }
                finally {
                    if (menuBuilder != null) {
                        menuBuilder.x();
                    }
                }
                return;
            }
            case 4: {
                final androidx.core.widget.e_2 scrollHelper = (androidx.core.widget.e_2)this.target;
                final w1_2 listView = scrollHelper.e;
                final androidx.core.widget.a_2 scroller = scrollHelper.c;
                // Runs one frame of auto-scrolling. When q is false, the frame does nothing and
                // the runnable is not reposted.
                if (!scrollHelper.q) {
                    return;
                }
                // On the first frame after o is set, stamps the scroller's e and f with the
                // current animation time, sets g to -1 and sets h to 0.5.
                if (scrollHelper.o) {
                    scrollHelper.o = false;
                    final long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    scroller.e = currentAnimationTimeMillis;
                    scroller.g = -1L;
                    scroller.f = currentAnimationTimeMillis;
                    scroller.h = 0.5f;
                }
                // Stops once g has been set and the current time has passed g plus i.
                if (scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i) {
                    scrollHelper.q = false;
                    return;
                }
                if (!scrollHelper.e()) {
                    scrollHelper.q = false;
                    return;
                }
                // When p is set, sends one cancel event (action 3) to the list view so its own
                // touch handling ends before scrolling by code begins. The event is recycled after
                // use.
                if (scrollHelper.p) {
                    scrollHelper.p = false;
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    final MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                    listView.onTouchEvent(obtain);
                    obtain.recycle();
                }
                // f is zero only if the start stamp was never written, and the delta below would
                // then be meaningless.
                if (scroller.f == 0L) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                final long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                final float a = scroller.a(currentAnimationTimeMillis2);
                final long f = scroller.f;
                scroller.f = currentAnimationTimeMillis2;
                // Scrolls by the elapsed milliseconds times (4a - 4a²) times d. The factor is 0 at
                // a = 0 or a = 1 and peaks at 1 when a = 0.5. For example, 16 ms elapsed, a = 0.5
                // and d = 2 give 32 pixels. f is advanced to now, so the next frame measures only
                // its own interval.
                scrollHelper.s.scrollListBy((int)((currentAnimationTimeMillis2 - f) * (a * 4.0f + -4.0f * a * a) * scroller.d));
                final WeakHashMap animatorMap = d1_2.a;
                // Reposts this runnable for the next animation frame; the loop ends only through
                // the returns above.
                listView.postOnAnimation(this);
                return;
            }
            case 5: {
                // Clearing mPendingRebind first lets a later change schedule a new rebind while
                // this one runs.
                synchronized (this) {
                    ((ViewDataBinding)this.target).mPendingRebind = false;
                }
                ViewDataBinding.processReferenceQueue();
                final ViewDataBinding binding = (ViewDataBinding)this.target;
                // While the root is detached, bindings wait for the reattach listener. Removing
                // the listener before adding it keeps it registered only once, however often this
                // runs.
                if (!binding.mRoot.isAttachedToWindow()) {
                    binding.mRoot.removeOnAttachStateChangeListener(ViewDataBinding.ROOT_REATTACHED_LISTENER);
                    binding.mRoot.addOnAttachStateChangeListener(ViewDataBinding.ROOT_REATTACHED_LISTENER);
                }
                else {
                    binding.executePendingBindings();
                }
                return;
            }
            case 6: {
                ((androidx.preference.e_2)this.target).l();
                return;
            }
            case 7: {
                final ViewGroup container = ((r_2)this.target).e;
                // The container reports itself as a focusable view that has become available.
                container.focusableViewAvailable(container);
                return;
            }
            case 8: {
                // Empties the group's o collection inside a block synchronized on this runnable.
                synchronized (this) {
                    ((PreferenceGroup)this.target).o.clear();
                }
                return;
            }
            case 9: {
                // Reports only when the sum of the counters is positive. Afterwards all twelve
                // counters are reset to zero, so the next report starts from a fresh count.
                if (IdStore.oaid1 + IdStore.oaid2 + IdStore.oaid3 + IdStore.vaid4 + (IdStore.vaid1 + IdStore.vaid2 + IdStore.vaid3 + IdStore.vaid4) + (IdStore.aaid1 + IdStore.aaid2 + IdStore.aaid3 + IdStore.aaid4) > 0) {
                    // One ContentValues row holds the three identifier values, each computed by
                    // computeId from its own four counters, and is sent in a single bulkInsert.
                    final ContentValues[] array = { new ContentValues() };
                    final ContentValues contentValues = array[0];
                    contentValues.put("oaid", IdStore.computeId((IdStore)this.target, IdStore.oaid1, IdStore.oaid2, IdStore.oaid3, IdStore.oaid4));
                    contentValues.put("vaid", IdStore.computeId((IdStore)this.target, IdStore.vaid1, IdStore.vaid2, IdStore.vaid3, IdStore.vaid4));
                    contentValues.put("aaid", IdStore.computeId((IdStore)this.target, IdStore.aaid1, IdStore.aaid2, IdStore.aaid3, IdStore.aaid4));
                    final IdProvider provider = IdStore.provider;
                    provider.getClass();
                    final Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                    if (uri != null) {
                        // Any failure of the insert is swallowed, and the counters are still reset
                        // below.
                        try {
                            provider.context.getContentResolver().bulkInsert(uri, array);
                        }
                        catch (final Exception ignored) {}
                    }
                    int oaid1 = 0;
                    IdStore.oaid2 = oaid1;
                    IdStore.oaid1 = oaid1;
                    IdStore.vaid2 = oaid1;
                    IdStore.vaid1 = oaid1;
                    IdStore.aaid2 = oaid1;
                    IdStore.aaid1 = oaid1;
                    final int n = 0;
                    final int aaid2 = n;
                    IdStore.aaid4 = aaid2;
                    IdStore.aaid3 = aaid2;
                    final int vaid2 = n;
                    IdStore.vaid4 = vaid2;
                    IdStore.vaid3 = vaid2;
                    final int oaid2 = n;
                    IdStore.oaid4 = oaid2;
                    IdStore.oaid3 = oaid2;
                }
                return;
            }
            // Passes the target to a on its own e field.
            case 10: {
                ((t_2)this.target).e.a((t_2)this.target);
                return;
            }
            case 11: {
                // Clicks the layout's icon view and then jumps its drawables to their current
                // state, so the pressed-state animation from the synthetic click is skipped.
                final View iconView = ((TextInputLayout)this.target).e.i;
                iconView.performClick();
                iconView.jumpDrawablesToCurrentState();
                return;
            }
            case 12: {
                final Carousel carousel = (Carousel)this.target;
                // Resets the progress of q to 0 before reading index p.
                carousel.q.setProgress(0.0f);
                final int index = carousel.p;
                throw null;
            }
            case 13: {
                final TaggedHolder taggedHolder = (TaggedHolder)this.target;
                final ClientSource source = (ClientSource)taggedHolder.primary;
                // Wraps the tagged holder in a new Dispatcher and registers it with the primary
                // source, which must be a ClientRegistry.
                final Dispatcher dispatcher = new Dispatcher(taggedHolder);
                ((ClientRegistry)source).register(dispatcher);
                return;
            }
            case 14: {
                // Picks the scale type for the photo at the holder's position: FIT_CENTER when the
                // entry's u and v are both zero, CENTER_CROP otherwise. Nothing happens when no
                // item view exists at that position.
                final PreviewHolder previewHolder = (PreviewHolder)this.target;
                final MediaList mediaList = previewHolder.mediaList;
                final int position = previewHolder.position;
                final PhotoItem viewAt = mediaList.viewAt(position);
                if (viewAt != null) {
                    final PhotoView photoView = viewAt.photoView;
                    LocalMedia localMedia;
                    if (position > mediaList.entries.size()) {
                        localMedia = null;
                    }
                    else {
                        localMedia = (LocalMedia)mediaList.entries.get(position);
                    }
                    final LocalMedia localMedia2 = localMedia;
                    if (localMedia2.u == 0 && localMedia2.v == 0) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    else {
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                return;
            }
            case 15: {
                final TaggedHolder taggedHolder = (TaggedHolder)this.target;
                // Drains the reference queue until the thread is stopped.
                while (true) {
                    try {
                        while (true) {
                            taggedHolder.onEntryRemoved((ReferenceEntry)((ReferenceQueue)taggedHolder.quaternary).remove());
                        }
                    }
                    catch (final InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            case 16: {
                // Refreshes the playback clock and seek bar, then reschedules itself.
                final VideoHolder videoHolder = (VideoHolder)this.target;
                final long currentPosition = videoHolder.player.getCurrentPosition();
                final String duration = TimeUtils.formatDuration(currentPosition);
                // The seek bar moves only when the formatted time text changes.
                if (!TextUtils.equals(duration, videoHolder.timeText.getText())) {
                    videoHolder.timeText.setText(duration);
                    // With more than one second left, the bar shows the current position. Within
                    // the last second it jumps to the full duration, so it visibly reaches the
                    // end.
                    if (videoHolder.player.getDuration() - currentPosition > 1000L) {
                        videoHolder.seekBar.setProgress((int)currentPosition);
                    }
                    else {
                        videoHolder.seekBar.setProgress(videoHolder.player.getDuration());
                    }
                }
                // Aligns the next tick with the next whole second of playback: at 2350 ms the
                // delay is 1000 - 350 = 650 ms. The runnable keeps reposting until it is removed
                // from the handler.
                videoHolder.handler.postDelayed(this, 1000L - currentPosition % 1000L);
                return;
            }
            case 17: {
                final FingerprintFragment fingerprintFragment = (FingerprintFragment)this.target;
                final Context context = fingerprintFragment.getContext();
                // Context is null when the fragment is not attached, and then neither state 1 nor
                // the touch-sensor prompt is applied.
                if (context != null) {
                    fingerprintFragment.controller.setState(1);
                    fingerprintFragment.controller.setMessage(context.getString(R.string.fingerprint_dialog_touch_sensor));
                }
                return;
            }
            // Visibility 4 is View.INVISIBLE, which hides the handle but keeps its layout space.
            case 18: {
                ((DefaultScrollHandle)this.target).setVisibility(4);
                return;
            }
            case 19: {
                ((ClientHolder)this.target).connect();
                return;
            }
            case 20: {
                // The target here is a MultiTypeWrapper whose own target is the ClientHolder. The
                // disconnect reason names the client's runtime class.
                final ApiClient client = ((ClientHolder)((MultiTypeWrapper)this.target).target).client;
                client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            }
            // Notifies the failure listener with a ConnectionResult of code 4.
            case 21: {
                ((ConnectionHolder)this.target).failureListener.notifyFailed(new ConnectionResult(4));
                return;
            }
            case 22: {
                throw null;
            }
            case 23: {
                final Reconnector reconnector = (Reconnector)this.target;
                // Clears connected only after reconnect returns.
                Reconnector.reconnect(reconnector);
                reconnector.connected = false;
                return;
            }
            case 24: {
                ((FrameDrawable)this.target).invalidateSelf();
                return;
            }
            case 25: {
                ((EditText)this.target).setText("");
                return;
            }
            case 26: {
                final SideSheetTask sideSheetTask = (SideSheetTask)this.target;
                // Marks the task as no longer scheduled before deciding whether to keep settling.
                sideSheetTask.running = false;
                final BottomSheetBehavior behavior = (BottomSheetBehavior)sideSheetTask.sheet;
                final DragHelper dragHelper = behavior.O;
                // While the drag helper is still settling, settleTo is called again with the same
                // target state. Otherwise, if the behavior's N equals 2, L receives the target
                // state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    sideSheetTask.settleTo(sideSheetTask.targetState);
                }
                else if (behavior.N == 2) {
                    behavior.L(sideSheetTask.targetState);
                }
                return;
            }
            case 27: {
                final ViewPager viewPager = (ViewPager)this.target;
                // Scroll state 0 is ViewPager's idle state, and it is set before q is called.
                viewPager.setScrollState(0);
                viewPager.q();
                return;
            }
            case 28: {
                final FrameAnimation frameAnimation = (FrameAnimation)this.target;
                // A stopped animation exits without finishing or rescheduling.
                if (frameAnimation.stopped.get()) {
                    return;
                }
                Label_finish: {
                    // With no frames or an unready decoder, the labeled block is left and finish
                    // is called below.
                    if (frameAnimation.isReady() && frameAnimation.frames.size() != 0) {
                        final int repeatCount = frameAnimation.repeatCount;
                        if (repeatCount > 0) {
                            final int loop = frameAnimation.loop;
                            final int lastLoop = repeatCount - 1;
                            // With a positive repeat count, playback ends after the last frame of
                            // loop repeatCount - 1. For example, with repeatCount 2 and 5 frames,
                            // lastLoop is 1: loop 1 at frameIndex 4 finishes, while loop 0 at
                            // frame 4 wraps to loop 1. A repeat count of zero or less never
                            // finishes here.
                            if (loop >= lastLoop && (loop != lastLoop || frameAnimation.frameIndex >= frameAnimation.frames.size() - 1)) {
                                frameAnimation.finished = true;
                                break Label_finish;
                            }
                        }
                        final long currentTimeMillis = System.currentTimeMillis();
                        // Advancing past the last frame wraps to index 0 and counts one more loop.
                        if (++frameAnimation.frameIndex >= frameAnimation.frames.size()) {
                            frameAnimation.frameIndex = 0;
                            frameAnimation.loop++;
                        }
                        final int frameIndex = frameAnimation.frameIndex;
                        final ArrayList frames = frameAnimation.frames;
                        // An out-of-range index yields no frame and a zero delay, so the next tick
                        // comes at once.
                        final Frame frame = frameIndex >= 0 && frameIndex < frames.size() ? (Frame)frames.get(frameIndex) : null;
                        long delay;
                        if (frame == null) {
                            delay = 0L;
                        }
                        else {
                            // Rendering happens only when fullRect is known. The canvas bitmap is
                            // the full size divided by sampleSize, so 400x300 at sampleSize 2
                            // gives 200x150.
                            if (frameAnimation.fullRect != null) {
                                try {
                                    final Bitmap bitmap = frameAnimation.obtainBitmap(frameAnimation.fullRect.width() / frameAnimation.sampleSize, frameAnimation.fullRect.height() / frameAnimation.sampleSize);
                                    // Canvases are cached per bitmap, so a reused bitmap does not
                                    // get a new Canvas each frame.
                                    Canvas canvas = (Canvas)frameAnimation.canvasCache.get(bitmap);
                                    if (canvas == null) {
                                        canvas = new Canvas(bitmap);
                                        frameAnimation.canvasCache.put(bitmap, canvas);
                                    }
                                    if (frame instanceof AnimatedFrame) {
                                        ((Buffer)frameAnimation.pixels).rewind();
                                        bitmap.copyPixelsFromBuffer(frameAnimation.pixels);
                                        if (frameAnimation.frameIndex == 0) {
                                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                        }
                                        else {
                                            // Undo the previous frame's area according to its dispose op.
                                            canvas.save();
                                            canvas.clipRect(frameAnimation.snapshot.dstRect);
                                            final Snapshot snapshot = frameAnimation.snapshot;
                                            final byte disposeOp = snapshot.disposeOp;
                                            // Dispose op 1 clears the previous frame's area, and
                                            // op 2 restores it from the snapshot buffer. Any other
                                            // value leaves the area as drawn.
                                            if (disposeOp != 1) {
                                                if (disposeOp == 2) {
                                                    ((Buffer)snapshot.byteBuffer).rewind();
                                                    bitmap.copyPixelsFromBuffer(frameAnimation.snapshot.byteBuffer);
                                                }
                                            }
                                            else {
                                                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                            }
                                            canvas.restore();
                                        }
                                        // When the coming frame has dispose op 2, the canvas is
                                        // saved into the snapshot buffer before drawing, so it can
                                        // be restored on the next tick. If the snapshot already
                                        // holds op 2, the earlier saved copy is kept.
                                        if (((AnimatedFrame)frame).disposeOp == 2) {
                                            final Snapshot snapshot = frameAnimation.snapshot;
                                            if (snapshot.disposeOp != 2) {
                                                ((Buffer)snapshot.byteBuffer).rewind();
                                                bitmap.copyPixelsToBuffer(frameAnimation.snapshot.byteBuffer);
                                            }
                                        }
                                        frameAnimation.snapshot.disposeOp = ((AnimatedFrame)frame).disposeOp;
                                        canvas.save();
                                        // Blend op 0 clears the frame's rectangle first, so the
                                        // frame replaces what lies beneath instead of overlaying
                                        // it.
                                        if (((AnimatedFrame)frame).blendOp == 0) {
                                            final int frameX = frame.frameX;
                                            final int sampleSize = frameAnimation.sampleSize;
                                            final int left = frameX / sampleSize;
                                            final int frameY = frame.frameY;
                                            canvas.clipRect(left, frameY / sampleSize, (frameX + frame.frameWidth) / sampleSize, (frameY + frame.frameHeight) / sampleSize);
                                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                        }
                                        final Rect dstRect = frameAnimation.snapshot.dstRect;
                                        final int frameX = frame.frameX;
                                        final int sampleSize = frameAnimation.sampleSize;
                                        final int left = frameX / sampleSize;
                                        final int frameY = frame.frameY;
                                        // Records the frame's rectangle, scaled by sampleSize, for
                                        // the next tick's dispose step. For example, frameX 10,
                                        // width 30 and sampleSize 2 give left 5 and right 20.
                                        dstRect.set(left, frameY / sampleSize, (frameX + frame.frameWidth) / sampleSize, (frameY + frame.frameHeight) / sampleSize);
                                        canvas.restore();
                                    }
                                    final Bitmap frameBitmap = frameAnimation.obtainBitmap(frame.frameWidth, frame.frameHeight);
                                    // The bitmap returned by draw and the scratch frame bitmap are
                                    // both handed back to recycleBitmap.
                                    frameAnimation.recycleBitmap(frame.draw(canvas, frameAnimation.paint, frameAnimation.sampleSize, frameBitmap, frameAnimation.getWriter()));
                                    frameAnimation.recycleBitmap(frameBitmap);
                                    ((Buffer)frameAnimation.pixels).rewind();
                                    // The finished canvas is copied back into pixels, which
                                    // becomes the starting image for the next frame and the source
                                    // for listeners.
                                    bitmap.copyPixelsToBuffer(frameAnimation.pixels);
                                    frameAnimation.recycleBitmap(bitmap);
                                }
                                catch (final Exception ex) {
                                    // A rendering failure is only logged; the frame's delay still
                                    // applies and playback continues.
                                    ex.printStackTrace();
                                }
                            }
                            delay = frame.delay;
                        }
                        // Time spent rendering is subtracted from the frame delay, clamped at
                        // zero. A 100 ms frame that took 30 ms to render is followed after 70 ms.
                        final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                        final FrameDecoder decoder = frameAnimation;
                        // Pending frameCallback posts are removed before this runnable is posted.
                        decoder.handler.removeCallbacks(decoder.frameCallback);
                        frameAnimation.handler.postDelayed(this, Math.max(0L, delay - elapsed));
                        // Every listener must be a FrameDrawable. A listener whose decoder is not
                        // ready is skipped.
                        for (final FrameListener listener : (HashSet<FrameListener>)frameAnimation.listeners) {
                            final ByteBuffer pixels = frameAnimation.pixels;
                            if (pixels != null) {
                                final FrameDrawable frameDrawable = (FrameDrawable)listener;
                                final FrameDecoder drawableDecoder = frameDrawable.decoder;
                                if (!drawableDecoder.isReady()) {
                                    continue;
                                }
                                final Bitmap current = frameDrawable.bitmap;
                                // When the drawable's bitmap is missing or recycled, a new
                                // ARGB_8888 bitmap is created at the bounds divided by sampleSize.
                                if (current == null || current.isRecycled()) {
                                    frameDrawable.bitmap = Bitmap.createBitmap(drawableDecoder.getBounds().width() / drawableDecoder.sampleSize, drawableDecoder.getBounds().height() / drawableDecoder.sampleSize, Bitmap.Config.ARGB_8888);
                                }
                                ((Buffer)pixels).rewind();
                                // Copying is skipped when the buffer holds fewer bytes than the
                                // bitmap needs, which guards against a size mismatch between
                                // decoder and drawable.
                                if (pixels.remaining() < frameDrawable.bitmap.getByteCount()) {
                                    continue;
                                }
                                frameDrawable.bitmap.copyPixelsFromBuffer(pixels);
                                // Invalidation is posted through the drawable's uiHandler rather
                                // than done here.
                                frameDrawable.uiHandler.post(frameDrawable.invalidateRunnable);
                            }
                        }
                        return;
                    }
                }
                // Reached when the decoder is not ready, there are no frames, or the repeat count
                // is used up.
                frameAnimation.finish();
                return;
            }
            default: {
                // Default branch, taken for any id not listed above.
                final MagicalView magicalView = (MagicalView)this.target;
                final ResultHandler viewWrapper = magicalView.t;
                final View contentView = magicalView.r;
                final ViewGroup viewGroup = (ViewGroup)contentView.getParent();
                final TransitionSet transitionSet = new TransitionSet();
                transitionSet.setDuration(250L);
                transitionSet.addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
                // The transition is begun before any layout change below, so the size, transform
                // and image changes that follow animate over 250 ms instead of jumping.
                TransitionManager.beginDelayedTransition(viewGroup, transitionSet);
                final PreviewHolder previewHolder2 = (PreviewHolder)((CallbackHolder)magicalView.y).target;
                // The lookup index is shifted by one when the preview has a header, so position 3
                // reads the params at 4.
                final int index = previewHolder2.hasHeader ? (previewHolder2.position + 1) : previewHolder2.position;
                final ViewParams params = ParamsHelper.getParams(index);
                // When params exist, the photo at the pager's current item takes their e and f as
                // its width and height and switches to CENTER_CROP.
                if (params != null) {
                    final PhotoItem viewAt2 = previewHolder2.mediaList.viewAt(previewHolder2.viewPager.getCurrentItem());
                    if (viewAt2 != null) {
                        final PhotoView photoView2 = viewAt2.photoView;
                        photoView2.getLayoutParams().width = params.e;
                        photoView2.getLayoutParams().height = params.f;
                        photoView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                // Translation is reset, then the wrapper takes width g, height f, top margin e and
                // left margin d from the view, and finally b(true) is called.
                contentView.setTranslationX(0.0f);
                contentView.setTranslationY(0.0f);
                viewWrapper.setWidth(magicalView.g);
                viewWrapper.setHeight(magicalView.f);
                final int topMargin = magicalView.e;
                final ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams)viewWrapper.params;
                topParams.topMargin = topMargin;
                ((FrameLayout)viewWrapper.view).setLayoutParams(topParams);
                final int leftMargin = magicalView.d;
                final ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams)viewWrapper.params;
                leftParams.leftMargin = leftMargin;
                ((FrameLayout)viewWrapper.view).setLayoutParams(leftParams);
                magicalView.b(true);
                return;
            }
        }
    }
}
