/*
 * One class implements many interfaces at once, and most of its methods are empty bodies or return
 * fixed values such as null, an empty list or a new empty Rect. The methods with real work create
 * and recycle bitmaps, read a monotonic clock, combine two integer lookups into a d_2 result, and
 * build a map of d6.c settings keyed by w5.c priority. None of the methods touch shared state, so
 * they can be called in any order.
 */
package app.imaging;

import app.future.m_2;

import app.library.d_2;
import app.library.e_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.s_2;
import androidx.databinding.u_2;
import androidx.databinding.y_2;

import b6.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import o4.o_2;

import p8.c;

import camera.api.i0_2;
import camera.api.o1_2;
import camera.api.v_2;

public class AppImageHelper
        implements o_2, v_2, i4.a_2, e_2, s_2, g6.a_2, c, b {
    @Override
    public void C(int n) {
    }

    @Override
    public o8.a_2 J(ArrayList arrayList, int n, int n2) {
        // Always gives an m_2.e result over an empty list and ignores the list and both ints
        // passed in.
        return m_2.e(Collections.emptyList());
    }

    @Override
    public o8.a_2 O(boolean z) {
        return a0.o_2.e;
    }

    @Override
    public void P(o1_2 config) {
    }

    @Override
    public i0_2 R() {
        // Always null, so any caller must handle a missing result.
        return null;
    }

    @Override
    public Bitmap a(int n, int n2, Bitmap.Config config) {
        // Same body as d, so both methods allocate a new bitmap of the given width, height and
        // config.
        return Bitmap.createBitmap(n, n2, config);
    }

    @Override
    public void b(Bitmap bitmap) {
        // Frees the bitmap's pixel memory, so the caller must not draw or read that bitmap
        // afterwards.
        bitmap.recycle();
    }

    @Override
    public long c() {
        // Milliseconds since boot, counting deep sleep, which keeps moving forward when the wall
        // clock is changed.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Bitmap d(int n, int n2, Bitmap.Config config) {
        return Bitmap.createBitmap(n, n2, config);
    }

    @Override
    public void e() {
    }

    @Override
    public Object f(p8.s_2 container) {
        return new e9.b(container.b(AppImageHelper.class));
    }

    @Override
    public d_2 g(Context context, String name, a7.c source) {
        // Trace: i returns 2 gives b=2, c=1 and m is never called; i returns 0 and m returns 3
        // gives b=0, a=3, c=-1; both 0 returns the result with c left as d_2 set it.
        d_2 result = new d_2();
        // Selection is 1 when the first lookup finds a version, -1 when only the second one does
        int n = source.i(context, name, true);
        result.b = n;
        if (n == 0) {
            n = source.m(context, name);
            result.a = n;
            if (n == 0) return result;
            result.c = -1;
            return result;
        }
        result.c = 1;
        return result;
    }

    @Override
    public void g0() {
    }

    @Override
    public Object get() {
        f9.b b2 = new f9.b();
        HashMap<Object, Object> hashMap = new HashMap<>();
        Set flags = Collections.emptySet();
        if (flags == null) throw new NullPointerException("Null flags");
        // DEFAULT gets 30000 and one day's milliseconds with no flags.
        d6.c uploadConfig = new d6.c(30000L, TimeUnit.DAYS.toMillis(1L), flags);
        hashMap.put(w5.c.DEFAULT, uploadConfig);
        if (flags == null) throw new NullPointerException("Null flags");
        // HIGHEST gets 1000 and one day's milliseconds, also with no flags.
        uploadConfig = new d6.c(1000L, TimeUnit.DAYS.toMillis(1L), flags);
        hashMap.put(w5.c.HIGHEST, uploadConfig);
        if (flags == null) throw new NullPointerException("Null flags");
        d6.d_2[] flagArray = new d6.d_2[]{d6.d_2.NETWORK_UNMETERED, d6.d_2.DEVICE_IDLE};
        // The flags set is unmodifiable, so whoever receives the d6.c cannot add or remove flags.
        Set veryLowFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flagArray)));
        if (veryLowFlags == null) throw new NullPointerException("Null flags");
        // VERY_LOW uses one day's milliseconds for both values and requires both flags.
        uploadConfig = new d6.c(TimeUnit.DAYS.toMillis(1L), TimeUnit.DAYS.toMillis(1L), veryLowFlags);
        hashMap.put(w5.c.VERY_LOW, uploadConfig);
        // Every w5.c constant needs an entry: adding a constant to that enum without a matching
        // put above makes every call throw here.
        if (hashMap.keySet().size() < w5.c.values().length) throw new IllegalStateException("Not all priorities have been configured");
        new HashMap<>();
        return new d6.b(b2, hashMap);
    }

    @Override
    public y_2 h(ViewDataBinding viewDataBinding, int n) {
        // Only the u_2's c field is returned; the u_2 itself is not kept by this class.
        u_2 listener = new u_2(viewDataBinding, n);
        return listener.c;
    }

    @Override
    public void i(int n) {
    }

    @Override
    public void j(Bitmap bitmap, i4.a_2 callback) {
    }

    @Override
    public void k() {
    }

    @Override
    public void l(i0_2 config) {
    }

    @Override
    public Rect z() {
        // A new all-zero Rect on each call, so callers may change it without affecting other
        // callers.
        return new Rect();
    }
}
