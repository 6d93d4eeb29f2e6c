/*
 * Routes many unrelated callback interfaces through one object: each interface method casts the
 * single target field to the type it needs and forwards the call to it. The constructor fixes
 * which type target holds: a caller-supplied object, a collection or options bundle picked by an
 * int kind, a capture session wrapper, or an insets controller picked by SDK level. Calling a
 * method on an instance built with a different target fails with ClassCastException, so each
 * instance serves only the methods that match its target. getInstance shares one lazily created
 * instance whose target is a LinkedList.
 */
package app.dispatch;

import app.future.FutureCallback;
import app.future.LegacyInsetsController;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.i0_2;
import androidx.appcompat.app.j0_2;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.k0_2;
import androidx.core.view.m2_2;
import androidx.profileinstaller.ProfileInstallReceiver;

import bridge.AsyncCallbacks;

import capture.CaptureSessionImpl28;
import capture.HandlerParams;

import clock.WallTimeClock;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.internal.d_2;
import com.google.android.material.internal.l0_2;
import com.google.android.material.internal.m0_2;
import com.google.android.material.navigation.NavigationView;
import com.herewhite.sdk.q;
import com.herewhite.sdk.r_2;
import com.luck.picture.lib.entity.LocalMedia;

import compat.CaptureSessionBaseImpl;

import constants.ClassLiteralValue;

import disposal.Disposable;

import encode.Encoder;
import encode.Options;

import menu.MenuBuilderCallback;
import menu.MenuPresenterCallback;

import store.EventStore;
import store.SQLiteEventStore;
import store.TransportContextMapper;

import sdk.SdkVersionUtils;

import events.EventCallback;

import font.TypefaceApplier;

import fragment.BaseSelectorFragment;

import graph.Neighbors;

import header.HeaderArrayVisitor;
import header.HeaderKind;
import header.HeaderReader;

import app.imaging.AppImageHelper;

import init.WorkInitializer;

import inject.InstanceFactory;
import inject.Provider;

import selector.SystemSelectorFragment;
import selector.VideoPlayerEngine;

import preview.PreviewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import metadata.AnnotationArgumentVisitor;
import metadata.AnnotationArrayArgumentVisitor;

import kotlin.reflect.KClass;
import kotlin.reflect.KProperty1;
import kotlin.reflect.full.KClasses;

import media.MediaCallback;

import names.ClassId;
import names.Name;

import lock.LockReleaser;

import pool.ArrayPool;

import profile.DiagnosticsCallback;

import results.ResultHandler;

import scheduling.ProtoContext;

import builder.ExtendableBuilder;

import sync.CriticalSection;

import camera.api.ConfigOption;
import camera.api.MutableConfig;
import camera.api.MutableOptionsBundle;
import camera.api.OptionPriority;

import camera2.CaptureOptions;

import tasks.TaskCallback;

import transport.TransportContext;

import concurrent.FutureListener;

public final class Dispatcher
        implements FutureCallback, Provider, MenuPresenterCallback, Disposable, l0_2, TypefaceApplier, MenuBuilderCallback, LockReleaser, CriticalSection, EventCallback, ResultHandler, ActivityResultCallback, TaskCallback, ExtendableBuilder, DiagnosticsCallback, MediaCallback, AnnotationArgumentVisitor, Neighbors, Encoder {

    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * reference before the constructor has finished.
     */
    public static volatile Dispatcher instance;
    /**
     * Set exactly once by whichever constructor runs; every interface method below casts it to its
     * own type, so it must match the methods the instance is used for.
     */
    public final Object target;

    public Dispatcher(final Object target) {
        this.target = target;
    }

    public static Dispatcher getInstance() {
        // The first, unlocked check skips the lock once the instance exists; the second, inside
        // the lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    // The int literal 0 selects Dispatcher(int) over Dispatcher(Object), since an
                    // exact primitive match beats boxing; 0 falls into the default branch, so the
                    // shared instance wraps an empty LinkedList.
                    instance = new Dispatcher(0);
                }
            }
        }
        return instance;
    }


    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {

    }

    /**
     * If k() returns a menu other than the one passed in, the closed menu counts as a submenu and
     * the search uses the returned menu. For a matching panel, a submenu goes through p and then r
     * with true, while a top-level menu is passed to r with the caller's toggleMenuMode; with no
     * match nothing happens.
     */
    @Override
    public void onMenuClosed(MenuBuilder menu, boolean toggleMenuMode) {
        j0_2 appCompatDelegate = (j0_2) this.target;
        MenuBuilder parentMenu = menu.k();
        final boolean isSubMenu = parentMenu != menu;
        if (isSubMenu) {
            menu = parentMenu;
        }

        // Find the panel that holds this menu.
        i0_2[] panels = appCompatDelegate.N;
        // A null N array is treated as empty, so the loop is skipped and no panel is found.
        int panelCount = panels != null ? panels.length : 0;
        i0_2 panel = null;
        for (int index = 0; index < panelCount; index++) {
            i0_2 candidate = panels[index];
            // Null slots are skipped, and the first panel whose h field is the very same menu
            // object wins; the comparison is by reference.
            if (candidate != null && candidate.h == menu) {
                panel = candidate;
                break;
            }
        }
        if (panel != null) {
            if (isSubMenu) {
                appCompatDelegate.p(panel.a, panel, parentMenu);
                appCompatDelegate.r(panel, true);
            } else {
                appCompatDelegate.r(panel, toggleMenuMode);
            }
        }
    }



    /**
     * Casts target to a KProperty1 and the argument to a KClass, then returns the KClasses
     * accessor's result unchanged.
     */
    @Override
    public Iterable getSuperclassesOf(Object obj) {
        KProperty1<Object, Object> property = (KProperty1<Object, Object>) this.target;
        KClass<Object> kClass = (KClass<Object>) obj;
        return KClasses.accessor$KClasses$lambda1(property, kClass);
    }


    /**
     * The player engine is released only when the holder has one; a holder with no engine is left
     * as it is.
     */
    @Override
    public void dispose() {
        PreviewHolder holder = (PreviewHolder) this.target;
        if (holder.playerEngine != null) {
            VideoPlayerEngine playerEngine = (VideoPlayerEngine) holder.playerEngine;
            playerEngine.release();
        }
    }

    /**
     * Copies the whole input stream into the file through a byte array of 65536 requested from the
     * ArrayPool target, returning true once every byte is written and the file is closed. Any
     * IOException, including one from opening the file, makes it return false instead of throwing.
     */
    @Override
    public boolean encode(Object sourceData, File file, Options options) {
        InputStream stream = (InputStream) sourceData;
        byte[] buffer = (byte[]) ((ArrayPool) this.target).get(byte[].class, 65536);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int read;
            // read returns -1 only at end of stream; each pass writes just the count read, so a
            // final chunk of, say, 1000 bytes writes no stale buffer data.
            while ((read = stream.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            // Closing here and then clearing os lets a failed close report false through the
            // catch, and it stops finally from closing the stream a second time.
            os.close();
            os = null;
        } catch (IOException e) {
            Log.isLoggable("StreamEncoder", 3);
            return false;
        } finally {
            // os is still set only when an error came before that close; the buffer then goes back
            // to the pool on every path, success or failure.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {

                }
            }
            ((ArrayPool) this.target).put(buffer);
        }
        return true;
    }

    /**
     * Loads each transport context that has at least one stored event, schedules each one through
     * the initializer's scheduler, and returns null.
     */
    @Override
    public Object execute() {
        WorkInitializer initializer = (WorkInitializer) this.target;
        SQLiteEventStore eventStore = (SQLiteEventStore) ((EventStore) initializer.store);
        SQLiteDatabase sQLiteDatabase = eventStore.getDb();
        sQLiteDatabase.beginTransaction();
        List<TransportContext> list;
        try {
            // DISTINCT with the join on context_id means a context with ten events appears once,
            // and a context with no events does not appear at all.
            Cursor cursor = sQLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
            list = (List) SQLiteEventStore.tryWithCursor(cursor, TransportContextMapper.INSTANCE);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when the query or mapping throws; the exception then
            // propagates and nothing is scheduled.
            sQLiteDatabase.endTransaction();
        }
        // Scheduling happens after the transaction has ended, so no transaction is held open while
        // the scheduler runs.
        for (TransportContext transportContext : list) {
            ((ProtoContext) initializer.scheduler).schedule(transportContext, 1, false);
        }
        return null;
    }

    /**
     * Always returns false; the getClass call only throws NullPointerException when target is
     * null.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        NavigationView navigationView = (NavigationView) this.target;
        navigationView.getClass();
        return false;
    }



    /**
     * Builds a new ProtoContext on every call from the Context held by the InstanceFactory target,
     * with a fresh clock and image helper each time, so callers never share an instance.
     */
    @Override
    public Object get() {
        Context context = (Context) ((InstanceFactory) this.target).instance;
        WallTimeClock wallTimeClock = new WallTimeClock();
        AppImageHelper appImageHelper = new AppImageHelper();
        ProtoContext protoContext = new ProtoContext(context, wallTimeClock, appImageHelper, 1);
        return protoContext;
    }

    @Override
    public void visitEnd() {
    }


    /**
     * Returns the last element of the LinkedList target, or a new entry when the list is empty;
     * the new entry is not added to the list, so repeated calls on an empty list return distinct
     * objects.
     */
    public ScanClickListener lastOrNewEntry() {
        LinkedList<ScanClickListener> linkedList = (LinkedList<ScanClickListener>) this.target;
        if (linkedList.size() > 0) {
            return linkedList.getLast();
        }
        ScanClickListener entry = new ScanClickListener();
        return entry;
    }

    @Override
    public void releaseLock(String zoneRedisKey) {
        com.herewhite.sdk.c room = (com.herewhite.sdk.m_2) this.target;
        // The AsyncCallbacks object is created only while field e is null, so later calls reuse
        // the first one.
        if (room.e == null) {
            AsyncCallbacks callbacks = new AsyncCallbacks();
            new HashMap<>();
            new HashMap<>();
            room.e = callbacks;
        }
        room.e.getClass();
        r_2.a.e(q.class, zoneRedisKey).getClass();
        throw new ClassCastException();
    }


    @Override
    public void visitClassLiteral(Name name, ClassLiteralValue value) {

    }

    /**
     * Every result code is passed on to the ProfileInstallReceiver target.
     */
    @Override
    public void onResultReceived(int resultCode, Object message) {
        // Result codes 6 to 8 carry a Throwable.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            // The cast throws ClassCastException for a non-null message that is not a Throwable,
            // before setResultCode is reached.
            Throwable error = (Throwable) message;
        }
        ((ProfileInstallReceiver) this.target).setResultCode(resultCode);
    }

    /**
     * Returns null for every nested annotation argument, so none of them produces a visitor.
     */
    @Override
    public AnnotationArgumentVisitor visitAnnotation(ClassId classId, Name name) {
        return null;
    }

    /**
     * i(false) is called on the target only when o returns true for the given typeface.
     */
    @Override
    public void applyTypeface(Typeface typeface) {
        d_2 textHelper = (d_2) this.target;
        if (textHelper.o(typeface)) {
            textHelper.i(false);
        }
    }

    @Override
    public void visitNested(Name name, ClassId enumClassId, Name enumEntryName) {

    }


    /**
     * Stores the inset values tracked in fields u, w and v and returns the insets unchanged; only
     * a change in w or v triggers the redo below, never u alone. For example, with p set, w at 0
     * and insets.b() at 24, w becomes 24, both animators are cancelled and A and z run; a repeat
     * call with 24 does nothing further.
     */
    @Override
    public m2_2 o(View view, m2_2 insets, m0_2 initialPadding) {
        BottomAppBar bottomAppBar = (BottomAppBar) this.target;
        if (bottomAppBar.o) {
            bottomAppBar.u = insets.a();
        }
        boolean leftInsetTracked = bottomAppBar.p;
        boolean shouldPerformAnimation = false;
        if (leftInsetTracked) {
            // The comparison comes before the overwrite, since storing first would always make the
            // values equal.
            shouldPerformAnimation = bottomAppBar.w != insets.b();
            bottomAppBar.w = insets.b();
        }
        if (bottomAppBar.q) {
            boolean rightInsetChanged = bottomAppBar.v != insets.c();
            int rightInset = insets.c();
            bottomAppBar.v = rightInset;
            shouldPerformAnimation |= rightInsetChanged;
        }
        if (shouldPerformAnimation) {
            Animator animator = bottomAppBar.f;
            if (animator != null) {
                // Both animators f and e are cancelled before A and z run, and a null animator is
                // skipped.
                animator.cancel();
            }
            Animator animator2 = bottomAppBar.e;
            if (animator2 != null) {
                animator2.cancel();
            }
            bottomAppBar.A();
            bottomAppBar.z();
        }
        return insets;
    }

    /**
     * A null result ends the selection through onBackFinish without building any media. Otherwise
     * the Uri string becomes a LocalMedia; a count of 0 from confirmSelect dispatches the result,
     * and any other count also falls back to onBackFinish.
     */
    @Override
    public void onActivityResult(Object result) {
        BaseSelectorFragment fragment = (SystemSelectorFragment) this.target;

        if (result == null) {
            fragment.onBackFinish();
            return;
        }

        Uri uri = (Uri) result;
        LocalMedia media = fragment.buildLocalMedia(uri.toString());

        // Below SDK level Q, field d is replaced with field e; from Q upward, d keeps its value.
        media.d = SdkVersionUtils.isAtLeastQ() ? media.d : media.e;
        int count = fragment.confirmSelect(media, false);
        if (count == 0) {
            fragment.dispatchResult();
        } else {
            fragment.onBackFinish();
        }
    }


    /**
     * If set itself throws, that Throwable goes to setException rather than escaping to the
     * caller.
     */
    @Override
    public void onSuccess(Object t) {
        FutureListener futureListener = (FutureListener) this.target;
        try {
            futureListener.set(t);
        } catch (Throwable e) {
            futureListener.setException(e);
        }
    }

    /**
     * Forwards the open event to the window callback only for a root menu, where k() returns the
     * same menu, and only while flag H is set and flag S is not; a null callback is skipped. It
     * returns true in every case.
     */
    @Override
    public boolean onMenuOpened(MenuBuilder menu) {
        j0_2 appCompatDelegate = (j0_2) this.target;
        if (menu == menu.k() && appCompatDelegate.H) {
            Window.Callback callback = appCompatDelegate.n.getCallback();
            if (callback != null && !appCompatDelegate.S) {
                callback.onMenuOpened(108, menu);
            }
        }
        return true;
    }

    @Override
    public void onFailure(Throwable t) {
        ((FutureListener) this.target).setException(t);
    }

    /**
     * Copies known annotation arguments into the HeaderReader target, storing a value only when it
     * has the expected Java type; a value of the wrong type is ignored, and the field keeps what
     * it had. The name pn and any unknown name change nothing.
     */
    @Override
    public void visitArgument(Name name, Object value) {
        HeaderReader reader = (HeaderReader) this.target;
        String argumentName = name.asString();
        if ("k".equals(argumentName)) {
            if (value instanceof Integer) {
                // An id with no entry in entryById yields null, which is replaced by UNKNOWN, so
                // kind is never set to null here.
                HeaderKind kind = (HeaderKind) HeaderKind.entryById.get((Integer) value);
                if (kind == null) {
                    kind = HeaderKind.UNKNOWN;
                }
                reader.kind = kind;
            }
        } else if ("mv".equals(argumentName)) {
            if (value instanceof int[]) {
                reader.metadataVersion = (int[]) value;
            }
        } else if ("xs".equals(argumentName)) {
            // An empty string is skipped, so an earlier non-empty extraString is not overwritten.
            if ((value instanceof String) && !((String) value).isEmpty()) {
                reader.extraString = ((String) value);
            }
        } else if ("xi".equals(argumentName)) {
            if (value instanceof Integer) {
                reader.extraInt = (Integer) value;
            }
        } else {
            "pn".equals(argumentName);
        }
    }

    @Override
    public MutableConfig getMutableConfig() {
        throw null;
    }

    /**
     * Maps the camera2 request key to its config option and inserts the value at REQUIRED priority
     * into the MutableOptionsBundle target, which the int constructor creates for kind 23.
     */
    public void setRequiredValue(CaptureRequest.Key key, Object obj) {
        ConfigOption option = CaptureOptions.optionForKey(key);
        MutableOptionsBundle optionsBundle = (MutableOptionsBundle) this.target;
        OptionPriority priority = OptionPriority.REQUIRED;
        optionsBundle.insertOption(option, priority, obj);
    }


    /**
     * Returns a HeaderArrayVisitor built with this instance and 0 for member d1, or with 1 for d2,
     * and null for every other member name.
     */
    @Override
    public AnnotationArrayArgumentVisitor findMember(Name member) {
        String memberName = member.asString();
        if ("d1".equals(memberName)) {
            return new HeaderArrayVisitor(this, 0);
        }
        if ("d2".equals(memberName)) {
            return new HeaderArrayVisitor(this, 1);
        }
        return null;
    }

    // The kind selects the backing collection.
    public Dispatcher(int kind) {
        // Each branch assigns the final target once: 17 gives a HashMap, with the second HashMap
        // discarded; 20 gives an ArrayDeque; 23 gives a MutableOptionsBundle; any other value, 0
        // included, gives a LinkedList.
        switch (kind) {
            case 17:
                target = new HashMap<>();
                new HashMap<>();
                return;
            case 20:
                target = new ArrayDeque<>();
                return;
            case 23:
                target = MutableOptionsBundle.create();
                return;
            default:
                target = new LinkedList<>();
                return;
        }
    }

    /**
     * From SDK 28 the session is wrapped in CaptureSessionImpl28 and the handler is not used;
     * below 28 the handler travels with the session inside HandlerParams.
     */
    public Dispatcher(CameraCaptureSession session, Handler handler) {
        if (Build.VERSION.SDK_INT >= 28) {
            target = new CaptureSessionImpl28(session, null);
            return;
        }
        target = new CaptureSessionBaseImpl(session, new HandlerParams(handler));
    }

    /**
     * From SDK 30 the target is a k0_2 built with the view, whose field e is also set to the view;
     * on older levels a LegacyInsetsController wraps the view instead.
     */
    public Dispatcher(View view) {
        if (Build.VERSION.SDK_INT >= 30) {
            k0_2 controller = new k0_2(3, view);
            controller.e = view;
            target = controller;
            return;
        }
        target = new LegacyInsetsController(3, view);
    }

    /**
     * Wraps an existing WindowInsetsController in a k0_2 with no view, storing it in field f; no
     * SDK check is made here, and WindowInsetsController exists only from API 30.
     */
    public Dispatcher(WindowInsetsController insetsController) {
        k0_2 controller = new k0_2(3, null);
        controller.f = insetsController;
        target = controller;
    }
}
