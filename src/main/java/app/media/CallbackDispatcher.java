/*
 * Routes many unrelated callback interfaces through one class and uses the type code set by the
 * constructor to choose behaviour. Each instance holds one target object, and most callbacks cast
 * it to the class they expect, so a caller must build an instance whose target and type match the
 * callback that will be invoked. The callbacks cover window-inset handling for several views,
 * cache-key digests, content-info building, picker results and camera capture, session closing on
 * failure, and reading metadata entries. Only updateDigest and the inset methods keep state
 * between calls, in the shared ByteBuffer or in fields of the target view.
 */
package app.media;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.R;
import androidx.appcompat.app.j0_2;
import androidx.appcompat.app.p0_2;
import androidx.appcompat.app.r_2;
import androidx.appcompat.widget.g4_2;
import androidx.appcompat.widget.h4_2;
import androidx.appcompat.widget.y3;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.a0_2;
import androidx.core.view.d1_2;
import androidx.core.view.d_2;
import androidx.core.view.e_2;
import androidx.core.view.g2;
import androidx.core.view.m2_2;
import androidx.core.view.v0_2;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.v_2;
import androidx.databinding.y_2;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.internal.mlkit_vision_face_bundled.bg_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.yf_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.zf_2;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.b;
import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.material.internal.l0_2;
import com.google.android.material.internal.m0_2;
import com.google.android.material.internal.n0_2;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;
import com.herewhite.sdk.g_2;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.service.ForegroundService;

import utils.ActivityUtils;
import utils.MediaFiles;
import utils.SdkCheck;
import utils.TimeCodec;

import picker.PickerPreviewListener;
import picker.SystemPickerFragment;

import preview.PreviewController;
import preview.PreviewListener;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

import metadata.ArgumentVisitor;
import metadata.ArrayVisitor;

import anim.AnimationParams;
import audio.AudioInput;
import cachekey.DigestUpdater;
import camera.CameraLog;
import camera.Closeable2;
import app.core.ComponentHost;
import app.core.HashCombiner;
import concurrent.CompleterResolver;
import concurrent.ResultCompleter;
import converters.TypeConverter;
import diskcache.CacheDirProvider;
import events.EventHandler;
import fonts.FontLoader;
import futures.CombinedFuture;
import futures.ResultCallback;
import app.future.SwitchRunnable;
import futures.TypedHolder;
import graphics.InsetValues;
import headers.HeaderCollector;
import headers.StringArrayVisitor;
import holders.LoaderHolder;
import hooks.TaskHook;
import layout.ChildLayoutParams;
import listeners.UpdateListener;
import literals.ClassLiteral;
import names.ClassId;
import names.Identifier;
import za.TimeUtils;
import permissions.PermissionCallback;
import permissions.PermissionSets;
import pickerbase.BasePickerFragment;
import registry.SessionRegistry;
import selection.SelectionConfig;
import session.SessionEntry;
import tasks.PendingTask;

/**
 * One class serves every interface listed here; a method that does not match the target's real
 * class fails with ClassCastException at its cast.
 */
public class CallbackDispatcher implements CompleterResolver, a0_2, y3, e_2, v_2, b, l0_2, EventHandler, ResultCallback,
        UpdateListener, ActivityResultCallback, TaskHook, CacheDirProvider, PermissionCallback, ArgumentVisitor,
        androidx.core.os.b, DigestUpdater {
    /**
     * singleton
     */
    public static volatile CallbackDispatcher instance;
    /**
     * The object each callback works on; its runtime class must be the one the called method casts
     * to, or the call throws ClassCastException.
     */
    public Object target;
    /**
     * Fixed at construction; q, onFailure and onSuccess switch on it, and any value they do not
     * list takes their default branch.
     */
    public final int type;

    /**
     * Type 29 gets an 8-byte buffer (Long.SIZE 64 / Byte.SIZE 8 = 8), exactly one long wide, which
     * updateDigest reuses. Every other type gets a TypedHolder built with 17.
     */
    public CallbackDispatcher(int type){
        this.type = type;
        switch (type){
            case 29:
                target = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
                break;
            default:
                target = new TypedHolder(17);break;
        }
    }

    /**
     * The caller supplies the target directly, so it must match the callbacks the type will
     * receive.
     */
    public CallbackDispatcher(int type, Object o){
        this.type = type;
        this.target = o;
    }

    /**
     * Leaves target null; the boolean only selects this overload. getInstance uses it, so the
     * singleton must not receive callbacks that read target.
     */
    public CallbackDispatcher(int type, boolean b){
        this.type = type;
    }

    /**
     * Type 20; the target becomes a ComponentHost with code 22 wrapping a bg_2 built from the
     * context.
     */
    public CallbackDispatcher(Context context){
        this.type = 20;
        // both required properties are set
        byte b = (byte) (1 | 2);
        if (b == 3) {
            yf_2 settings = new yf_2();
            this.target = new ComponentHost(22,
                    new bg_2(context, new SharedPrefManager(context), new zf_2(context, settings, 0)));
            return;
        }

        StringBuilder sb = new StringBuilder();
        if ((b & 1) == 0) {
            sb.append(" enableFirelog");
        }
        if ((b & 2) == 0) {
            sb.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
    }

    /**
     * Type 4; build, f, setExtras and e all cast the target to ContentInfo.Builder, so whatever
     * d_2.l returns is used as that builder.
     */
    public CallbackDispatcher(ClipData clipData, int pageCount) {
        this.type = 4;
        this.target = d_2.l(clipData, pageCount);
    }

    /**
     * Type 5; this dispatcher is passed into y_2 together with the binding and field id, so y_2
     * can call back into it.
     */
    public CallbackDispatcher(ViewDataBinding viewDataBinding, int localFieldId) {
        this.type = 5;
        this.target = new y_2(viewDataBinding, localFieldId, this);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static CallbackDispatcher getInstance() {
        if (null == instance) {
            synchronized (CallbackDispatcher.class) {
                if (null == instance) {
                    instance = new CallbackDispatcher(0, false);
                }
            }
        }
        return instance;
    }

    @Override
    public void lookupClass(String str) {
        com.herewhite.sdk.c holder = (g_2) this.target;
        // The TypeConverter is created once and stored on the holder, so later calls reuse it.
        if (holder.e == null) {
            TypeConverter converter = new TypeConverter();
            new HashMap<>();
            new HashMap<>();
            holder.e = converter;
        }
        holder.e.getClass();
        com.herewhite.sdk.r_2.a.e(com.herewhite.sdk.q.class, str).getClass();
        throw new ClassCastException();
    }

    @Override
    public m2_2 q(View view, m2_2 windowInsets) {
        // Type 2 places the status guard of a j0_2 delegate, 7 feeds a ScrimInsetsFrameLayout, 16
        // feeds a CoordinatorLayout, and any other type feeds a CollapsingToolbarLayout.
        switch (this.type){
            case 2: {
                int i2 = windowInsets.d();
                j0_2 app_compatDelegateImpl = (j0_2) this.target;
                Context context = app_compatDelegateImpl.m;
                int i5 = windowInsets.d();
                // whether the status guard view exists
                int i9;
                View view2 = app_compatDelegateImpl.x;
                // Margins are only adjusted when view x exists and has margin params; otherwise i9
                // stays 0 and the guard is hidden below.
                if (view2 != null && view2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams app_compatDelegateImpl105 = (ViewGroup.MarginLayoutParams) app_compatDelegateImpl.x.getLayoutParams();
                    // whether the margins changed
                    int i8;
                    if (app_compatDelegateImpl.x.isShown()) {
                        // Both rects are created together the first time and then reused on every
                        // inset dispatch, which avoids allocating on each layout pass.
                        if (app_compatDelegateImpl.T0 == null) {
                            app_compatDelegateImpl.T0 = new Rect();
                            app_compatDelegateImpl.U0 = new Rect();
                        }
                        Rect app_compatDelegateImpl108 = app_compatDelegateImpl.T0;
                        Rect app_compatDelegateImpl109 = app_compatDelegateImpl.U0;
                        app_compatDelegateImpl108.set(windowInsets.b(), windowInsets.d(), windowInsets.c(), windowInsets.a());
                        ViewGroup viewGroup = app_compatDelegateImpl.C;
                        // API 29 and up calls g4_2.a directly. Older levels reach
                        // View#computeFitSystemWindows(Rect, Rect) through reflection.
                        if (Build.VERSION.SDK_INT >= 29) {
                            boolean initialized = h4_2.a;
                            g4_2.a(viewGroup, app_compatDelegateImpl108, app_compatDelegateImpl109);
                        } else {
                            // look up View#computeFitSystemWindows once and cache it
                            if (!h4_2.a) {
                                h4_2.a = true;
                                try {
                                    Class[] parameterTypes = {Rect.class, Rect.class};
                                    if (!(h4_2.b = View.class.getDeclaredMethod("computeFitSystemWindows", parameterTypes))
                                            .isAccessible()) {
                                        h4_2.b.setAccessible(true);
                                    }
                                } catch (NoSuchMethodException e) {
                                }
                            }
                            Method computeMethod = h4_2.b;
                            if (computeMethod != null) {
                                try {
                                    computeMethod.invoke(viewGroup, app_compatDelegateImpl108, app_compatDelegateImpl109);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // After the compute step, the rect's top, left and right become the wanted
                        // margins for view x.
                        int i10 = app_compatDelegateImpl108.top;
                        int b2 = app_compatDelegateImpl108.left;
                        int c2 = app_compatDelegateImpl108.right;
                        ViewGroup viewGroup2 = app_compatDelegateImpl.C;
                        WeakHashMap weakHashMap = d1_2.a;
                        m2_2 a2 = v0_2.a(viewGroup2);
                        // Side insets of C's root insets, or 0 when it has none; they become the
                        // guard view's left and right margins.
                        int b3 = a2 == null ? 0 : a2.b();
                        int c3 = a2 == null ? 0 : a2.c();
                        if (app_compatDelegateImpl105.topMargin == i10 && app_compatDelegateImpl105.leftMargin == b2 && app_compatDelegateImpl105.rightMargin == c2) {
                            i8 = 0;
                        } else {
                            app_compatDelegateImpl105.topMargin = i10;
                            app_compatDelegateImpl105.leftMargin = b2;
                            app_compatDelegateImpl105.rightMargin = c2;
                            i8 = 1;
                        }
                        // The guard is created on the first positive top margin: width -1
                        // (MATCH_PARENT), height equal to the top margin, gravity 51 (TOP 48 |
                        // LEFT 3), and it starts GONE (8).
                        if (i10 > 0 && app_compatDelegateImpl.E == null) {
                            app_compatDelegateImpl.E = new View(context);
                            app_compatDelegateImpl.E.setVisibility(8);
                            FrameLayout.LayoutParams app_compatDelegateImpl1011 = new FrameLayout.LayoutParams(-1, app_compatDelegateImpl105.topMargin, 51);
                            app_compatDelegateImpl1011.leftMargin = b3;
                            app_compatDelegateImpl1011.rightMargin = c3;
                            app_compatDelegateImpl.C.addView(app_compatDelegateImpl.E, -1, app_compatDelegateImpl1011);
                        } else {
                            // An existing guard is updated only when its height or side margins
                            // differ, which avoids redundant layout requests.
                            View view3 = app_compatDelegateImpl.E;
                            if (view3 != null) {
                                ViewGroup.MarginLayoutParams app_compatDelegateImpl1010 = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                                if (app_compatDelegateImpl1010.height != app_compatDelegateImpl105.topMargin || app_compatDelegateImpl1010.leftMargin != b3 || app_compatDelegateImpl1010.rightMargin != c3) {
                                    app_compatDelegateImpl1010.height = app_compatDelegateImpl105.topMargin;
                                    app_compatDelegateImpl1010.leftMargin = b3;
                                    app_compatDelegateImpl1010.rightMargin = c3;
                                    app_compatDelegateImpl.E.setLayoutParams(app_compatDelegateImpl1010);
                                }
                            }
                        }
                        View view4 = app_compatDelegateImpl.E;
                        i9 = view4 != null ? 1 : 0;
                        // The colour is picked while the guard is not yet VISIBLE (0). Flag 8192
                        // is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so a light status bar gets the light
                        // guard colour.
                        if (i9 != 0 && view4.getVisibility() != 0) {
                            View view5 = app_compatDelegateImpl.E;
                            view5.setBackgroundColor((view5.getWindowSystemUiVisibility() & 8192) != 0 ? context.getColor(R.color.abc_decor_view_status_guard_light) : context.getColor(R.color.abc_decor_view_status_guard));
                        }
                        // Unless J is set, an existing guard consumes the top inset. For example,
                        // a top of 63 with a guard and J false gives i5 = 0.
                        if (!app_compatDelegateImpl.J && i9 != 0) {
                            i5 = 0;
                        }
                    } else if (app_compatDelegateImpl105.topMargin != 0) {
                        app_compatDelegateImpl105.topMargin = 0;
                        i9 = 0;
                        i8 = 1;
                    } else {
                        i8 = 0;
                        i9 = 0;
                    }
                    if (i8 != 0) {
                        app_compatDelegateImpl.x.setLayoutParams(app_compatDelegateImpl105);
                    }
                } else {
                    i9 = 0;
                }
                // The guard is VISIBLE (0) only when i9 is set; otherwise it is GONE (8).
                View view6 = app_compatDelegateImpl.E;
                if (view6 != null) {
                    view6.setVisibility(i9 != 0 ? 0 : 8);
                }
                // The insets are rebuilt only when the top changed, keeping the other three
                // values. In the example above, top 63 becomes 0.
                if (i2 != i5) {
                    windowInsets = windowInsets.f(windowInsets.b(), i5, windowInsets.c(), windowInsets.a());
                }
                // The possibly modified insets are passed on through d1_2.j, and its result is
                // returned.
                return d1_2.j(view, windowInsets);
            }
            case 7: {
                ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) this.target;
                // The rect is allocated once and then overwritten with each new set of insets.
                if (scrimInsetsFrameLayout.d == null) {
                    scrimInsetsFrameLayout.d = new Rect();
                }
                scrimInsetsFrameLayout.d.set(windowInsets.b(), windowInsets.d(), windowInsets.c(), windowInsets.a());
                scrimInsetsFrameLayout.e(windowInsets);
                // Drawing is skipped when the insets equal InsetValues.NONE or when c is null.
                scrimInsetsFrameLayout.setWillNotDraw(windowInsets.a.k().equals(InsetValues.NONE) || scrimInsetsFrameLayout.c == null);
                WeakHashMap weakHashMap2 = d1_2.a;
                scrimInsetsFrameLayout.postInvalidateOnAnimation();
                return windowInsets.a.c();
            }
            case 16: {
                g2 windowInsetsCompat2 = windowInsets.a;
                CoordinatorLayout appBarLayout$ScrollingViewBehavior = (CoordinatorLayout) this.target;
                // Work happens only when the insets differ from the stored ones; Objects.equals
                // also handles the null stored value on the first call.
                if (!Objects.equals(appBarLayout$ScrollingViewBehavior.p, windowInsets)) {
                    appBarLayout$ScrollingViewBehavior.p = windowInsets;
                    // q records whether there is a top inset. The view skips drawing when there is
                    // none and it has no background.
                    boolean z5 = windowInsets.d() > 0;
                    appBarLayout$ScrollingViewBehavior.q = z5;
                    appBarLayout$ScrollingViewBehavior.setWillNotDraw(!z5 && appBarLayout$ScrollingViewBehavior.getBackground() == null);
                    if (!windowInsetsCompat2.n()) {
                        int childCount = appBarLayout$ScrollingViewBehavior.getChildCount();
                        for (int i11 = 0; i11 < childCount; i11++) {
                            View childAt = appBarLayout$ScrollingViewBehavior.getChildAt(i11);
                            WeakHashMap weakHashMap = d1_2.a;
                            if (childAt.getFitsSystemWindows() && ((ChildLayoutParams) childAt.getLayoutParams()).behavior != null && windowInsetsCompat2.n()) {
                                break;
                            }
                        }
                    }
                    // Relayout is requested only after an actual change of insets.
                    appBarLayout$ScrollingViewBehavior.requestLayout();
                }
                return windowInsets;
            }
            default: {
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) this.target;
                WeakHashMap weakHashMap3 = d1_2.a;
                m2_2 lastInsets = windowInsets;
                // A layout that does not fit system windows stores null, which clears any insets
                // kept earlier.
                if (!collapsingToolbarLayout.getFitsSystemWindows()) {
                    lastInsets = null;
                }
                // Relayout happens only when the stored value changes, so repeated identical
                // dispatches cost nothing.
                if (!Objects.equals(collapsingToolbarLayout.C, lastInsets)) {
                    collapsingToolbarLayout.C = lastInsets;
                    collapsingToolbarLayout.requestLayout();
                }
                return windowInsets.a.c();
            }
        }
    }

    @Override
    public void onRequest(Identifier iRequest, ClassLiteral literal) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem2) {
        p0_2 appCompatDelegateImpl = (p0_2) this.target;
        // Forwards the click with feature id 0, and the delegate's result becomes the click
        // result.
        return appCompatDelegateImpl.b_3.onMenuItemSelected(0, menuItem2);
    }

    @Override
    public void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest) {
        Long l = (Long) obj;
        messageDigest.update(bArr);
        // The one buffer is shared by all callers, so writing and reading it happen under a lock
        // on it.
        synchronized (target) {
            ((Buffer) this.target).position(0);
            messageDigest.update(((ByteBuffer) this.target).putLong(l.longValue()).array());
        }
    }

    @Override
    public m2_2 o(View view, m2_2 insets, m0_2 initialPadding) {
        InsetValues insetsCompat = insets.a.f(519);
        NavigationRailView navigationRailView = (NavigationRailView)this.target;
        // A non-null j decides on its own, and false adds nothing; only a null j falls back to
        // fitsSystemWindows.
        if(navigationRailView.j != null) {
            if(navigationRailView.j) {
                initialPadding.b += insetsCompat.top;
            }
        }
        else {
            WeakHashMap weakMap = d1_2.a;
            if(navigationRailView.getFitsSystemWindows()) {
                initialPadding.b += insetsCompat.top;
            }
        }


        boolean booleanValue1;
        // k and l work the same way: a set Boolean wins, and null defers to fitsSystemWindows.
        if(navigationRailView.k != null) {
            booleanValue1 = navigationRailView.k.booleanValue();
        }
        else {
            WeakHashMap weakMap = d1_2.a;
            booleanValue1 = navigationRailView.getFitsSystemWindows();
        }

        if(booleanValue1) {
            initialPadding.d += insetsCompat.bottom;
        }

        boolean booleanValue2;
        if(navigationRailView.l != null) {
            booleanValue2 = navigationRailView.l.booleanValue();
        }
        else {
            WeakHashMap weakMap2 = d1_2.a;
            booleanValue2 = navigationRailView.getFitsSystemWindows();
        }

        if(booleanValue2) {
            // Start padding takes the right inset when n0_2.e(view) is true and the left inset
            // otherwise.
            initialPadding.a += (n0_2.e(view) ? insetsCompat.right : insetsCompat.left);
        }

        WeakHashMap weakMap3 = d1_2.a;
        view.setPaddingRelative(initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d);
        return insets;
    }

    @Override
    public File getDiskCacheDir() {
        File externalCacheDir = ((Context) this.target).getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        return new File(externalCacheDir, "image_manager_disk_cache");
    }

    @Override
    public androidx.core.view.h_2 build() {
        // Builds the ContentInfo from the builder target and wraps it in a ComponentHost inside
        // h_2.
        return new androidx.core.view.h_2(new ComponentHost(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public void onCancel() {
        ((AnimationParams) this.target).cancel();
    }

    @Override
    public void t(Object obj) {
        // Never returns normally; the wrapped failure built from obj is always thrown.
        throw HashCombiner.wrapFailure(obj);
    }

    @Override
    public void f(int flag) {
        // f, setExtras and e each hand one field to a d_2 helper that writes it into the
        // ContentInfo.Builder target.
        d_2.t((ContentInfo.Builder) this.target, flag);
    }

    @Override
    public void setExtras(Bundle extras) {
        d_2.v((ContentInfo.Builder) this.target, extras);
    }

    @Override
    public void e(Uri linkUri) {
        d_2.u((ContentInfo.Builder) this.target, linkUri);
    }

    @Override
    public Object setFutureResult(ResultCompleter completer) {
        CombinedFuture dVar = (CombinedFuture) this.target;
        androidx.core.util.c.f("The result can only set once!", dVar.completer == null);
        dVar.completer = completer;
        return "ListFuture[" + this + "]";
    }

    public void resolvePending() {
        ((PendingTask) ((TypedHolder) this.target).value).complete(null);
    }

    @Override
    public void onActivityResult(Object obj) {
        BasePickerFragment pictureCommonFragment = (SystemPickerFragment) this.target;
        if (obj != null) {
            List list = (List) obj;
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    Uri uri = (Uri) list.get(i);
                    LocalMedia media = pictureCommonFragment.buildMedia(uri.toString());
                    if (SdkCheck.isAtLeastQ()) {
                        media.d = media.d;
                    } else {
                        media.d = media.e;
                    }
                    pictureCommonFragment.config.selectedMedia.add(media);
                }
                pictureCommonFragment.dispatchSelection();
                return;
            }
        }
        pictureCommonFragment.onNothingSelected();
    }

    @Override
    public void onFailure(Throwable th) {
        // Type 11 logs at level 5 and type 19 at level 3; any other type treats the target as a
        // SessionEntry that failed.
        switch (this.type) {
            case 11:
                CameraLog.log(5, "SurfaceProcessorNode");
                return;
            case 19:
                String.format("An error occurred while attempting to release audio source: 0x%x",
                        Integer.valueOf(((AudioInput) this.target).hashCode()));
                CameraLog.log(3, "Recorder");
                return;
            default: {
                SessionEntry session = (SessionEntry) this.target;
                session.markClosed();
                SessionRegistry registry = session.registry;
                // close every session opened before this one
                for (SessionEntry other : (ArrayList<SessionEntry>) registry.snapshot()) {
                    if (other == session) {
                        break;
                    }
                    other.markClosed();
                }
                // Removal from the open set happens under the registry lock, so it cannot
                // interleave with other changes to that set made under the same lock.
                synchronized (registry.lock) {
                    ((LinkedHashSet) registry.openSessions).remove(session);
                }
            }
        }
    }

    @Override
    public void dispatchCallback() {
        // A missing listener is ignored; a present one must be a PickerPreviewListener.
        PreviewListener listener = ((PreviewController) target).listener;
        if (listener != null) {
            ((PickerPreviewListener) listener).onChanged();
        }
    }

    @Override
    public void j(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDenied() {
        ((BasePickerFragment) this.target).handleDenied(PermissionSets.DEFAULT);
    }

    @Override
    public void onSuccess(Object obj) {
        try {
            switch (this.type) {
                // For type 11 the closeable result must not be null. It is closed at once if the
                // loader is already closed; otherwise it is submitted to the loader together with
                // a SwitchRunnable built from it.
                case 11: {
                    Closeable closeable2 = (Closeable2) obj;
                    Objects.requireNonNull(closeable2);
                    LoaderHolder dVar = (LoaderHolder) this.target;
                    FontLoader f2 = dVar.loader;
                    if (f2.closed.get()) {
                        closeable2.close();
                    } else {
                        f2.submit(new r_2(26, f2, closeable2), new SwitchRunnable(25, closeable2));
                    }
                    break;
                }
                case 19:
                    String.format("Released audio source successfully: 0x%x",
                            Integer.valueOf(((AudioInput) this.target).hashCode()));
                    CameraLog.log(3, "Recorder");
                    break;
                default:
                    break;
            }
        } catch (Throwable th) {
            // Any throwable, including a checked IOException from close, leaves unchanged and
            // unwrapped through rethrow$.
            throw rethrow$(th);
        }
    }

    @Override
    public ArgumentVisitor createRequest(ClassId hVar, Identifier iRequest) {
        return null;
    }

    @Override
    public void putEnumEntry(Identifier name, ClassId enumClassId, Identifier entryName) {
    }

    @Override
    public ArrayVisitor createReader(Identifier iRequest) {
        String b_2 = iRequest.asString();
        if ("data".equals(b_2) || "filePartClassNames".equals(b_2)) {
            return new StringArrayVisitor(this, 0);
        } else if ("strings".equals(b_2)) {
            return new StringArrayVisitor(this, 1);
        }
        return null;
    }

    @Override
    public void putMetadata(Identifier entry, Object obj) {
        HeaderCollector collector = (HeaderCollector) this.target;
        String e_2 = entry.asString();
        // version is stored only when it is an int[]. multifileClassName becomes null when the
        // value is not a String, and other names are ignored.
        if ("version".equals(e_2)) {
            if (obj instanceof int[]) {
                collector.version = (int[]) obj;
            }
        } else if ("multifileClassName".equals(e_2)) {
            collector.multifileClassName = !(obj instanceof String) ? null : (String) obj;
        }
    }

    @Override
    public void v(Object obj) {
        throw new ClassCastException();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }


    @Override
    public void launchImageCapture() {

        String str;
        BasePickerFragment pictureCommonFragment = (BasePickerFragment) this.target;

        // Nothing happens if the host activity is destroyed or no app can handle the image-capture
        // intent.
        if (!ActivityUtils.isDestroyed(pictureCommonFragment.getActivity())) {
            pictureCommonFragment.beforeCameraLaunch();
            pictureCommonFragment.config.getClass();
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(pictureCommonFragment.getActivity().getPackageManager()) != null) {
                pictureCommonFragment.requireHostContext();
                pictureCommonFragment.config.getClass();
                String foregroundTag = ForegroundService.c;
                Uri uri;
                Context k = pictureCommonFragment.requireHostContext();
                SelectionConfig lVar = pictureCommonFragment.config;
                // The file name is empty when none is configured, kept as is when exactFileName is
                // set, and otherwise prefixed with the current time, e.g. "1700_photo.jpg".
                String s = TextUtils.isEmpty(lVar.cameraFileName) ? "" : lVar.exactFileName ? lVar.cameraFileName : System.currentTimeMillis() + "_" + lVar.cameraFileName;
                // Before Android Q, or with a custom output directory, a real file is created and
                // shared through FileProvider, using an authority made of the package name plus a
                // fixed suffix.
                if (!SdkCheck.isAtLeastQ() || !TextUtils.isEmpty(lVar.cameraOutputDir)) {
                    File C = MediaFiles.createCameraFile(k, 1, s, lVar.chooseMode, lVar.cameraOutputDir);
                    lVar.cameraPath = C.getAbsolutePath();
                    uri = FileProvider.d(k, k.getPackageName() + ".luckProvider", C);
                } else {
                    String str2 = lVar.cameraMimeType;
                    Context applicationContext = k.getApplicationContext();
                    Uri[] uriArr = {null};
                    String externalStorageState = Environment.getExternalStorageState();
                    String D = TimeCodec.format(System.currentTimeMillis());
                    ContentValues contentValues = new ContentValues(3);
                    // The display name is a generated IMG_ name when s is empty or has no dot;
                    // otherwise the extension text is removed from s.
                    if (TextUtils.isEmpty(s)) {
                        str = TimeUtils.newName("IMG_");
                    } else if (s.lastIndexOf(".") == -1) {
                        str = TimeUtils.newName("IMG_");
                    } else {
                        String substring = s.substring(s.lastIndexOf("."));
                        str = s.replaceAll(substring, "");
                    }
                    contentValues.put("_display_name", str);
                    String str3 = "image/jpeg";
                    // A missing or video mime type falls back to image/jpeg; any other configured
                    // type is kept.
                    contentValues.put("mime_type", !TextUtils.isEmpty(str2) ? str2.startsWith("video") ? str3 : str2 : str3);
                    if (SdkCheck.isAtLeastQ()) {
                        contentValues.put("datetaken", D);
                        contentValues.put("relative_path", "DCIM/Camera");
                    }
                    // The row goes into external media storage when it is mounted and into
                    // internal storage otherwise.
                    if (externalStorageState.equals("mounted")) {
                        uriArr[0] = applicationContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        uriArr[0] = applicationContext.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
                    }
                    Uri uri2 = uriArr[0];
                    String uri23 = "";
                    if (uri2 != null) {
                        uri23 = uri2.toString();
                    }
                    // cameraPath holds the content URI as text, or an empty string when the insert
                    // returned null.
                    lVar.cameraPath = uri23;
                    uri = uri2;
                }
                // The camera is launched only when an output URI exists, which is passed as the
                // "output" extra; the result comes back with request code 909.
                if (uri != null) {
                    pictureCommonFragment.config.getClass();
                    intent.putExtra("output", uri);
                    pictureCommonFragment.startActivityForResult(intent, 909);
                }
            }
        }
    }
}
