/*
 * Gives two container views accessibility behavior through one delegate class, whose int d is set
 * by the constructor that was called and selects the branch in every override. For
 * SlidingPaneLayout, node info is built by letting the default delegate fill a temporary copy and
 * copying its properties back. Only visible children for which b returns false are listed, and
 * events from children for which b returns true are dropped. For DrawerLayout, the same copying
 * runs unless the H flag is set, and the node is afterwards made unfocusable with its focus
 * actions removed.
 */
package androidx.slidingpanelayout.widget;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.d1_2;
import androidx.drawerlayout.widget.DrawerLayout;

import accessibility.AccessibilityActionHolder;
import accessibility.AccessibilityNodeWrapper;

import java.util.WeakHashMap;

/**
 * Accessibility delegate shared by SlidingPaneLayout ({@code d == 0}) and DrawerLayout ({@code d == 1}).
 */
public final class b extends androidx.core.view.b {

    /**
     * Set to 0 by the SlidingPaneLayout constructor and to 1 by the DrawerLayout one. It never
     * changes afterwards.
     */
    public final int d;
    /**
     * The owning layout, stored as ViewGroup and cast back to its concrete type inside the branch
     * that matches d.
     */
    public final ViewGroup f;
    /**
     * Scratch rectangle reused by d to carry screen bounds from the temporary node to the real
     * one, since getBoundsInScreen writes into a rectangle the caller supplies.
     */
    public final Rect e = new Rect();

    public b(SlidingPaneLayout slidingPaneLayout) {
        super();
        this.d = 0;
        this.f = slidingPaneLayout;
    }

    @Override
    public boolean a(View view, AccessibilityEvent accessibilityEvent) {
        AccessibilityEvent accessibilityEvent2 = accessibilityEvent;
        int i = this.d;
        boolean dispatchPopulateAccessibilityEvent = true;
        // For DrawerLayout, window-state-changed events (type 32) are reported as handled without
        // reaching the default delegate. Every other type is dispatched normally, and
        // SlidingPaneLayout always defers to the parent.
        switch (i) {
            case 1:
                DrawerLayout drawerLayout = (DrawerLayout) this.f;
                if (accessibilityEvent.getEventType() == 32) {
                    accessibilityEvent.getText();
                    View drawerView = drawerLayout.e();
                    if (drawerView != null) {
                        int g = drawerLayout.g(drawerView);
                        WeakHashMap weakHashMap = d1_2.a;
                        Gravity.getAbsoluteGravity(g, drawerLayout.getLayoutDirection());
                    }
                } else {
                    dispatchPopulateAccessibilityEvent = this.a.dispatchPopulateAccessibilityEvent(view, accessibilityEvent2);
                }
                return dispatchPopulateAccessibilityEvent;
            default:
                return super.a(view, accessibilityEvent);
        }
    }

    @Override
    public final void c(View view, AccessibilityEvent accessibilityEvent) {
        // Both branches let the parent populate the event first and then overwrite the class name,
        // so the widget name is reported whatever the parent set.
        switch (this.d) {
            case 0:
                super.c(view, accessibilityEvent);
                accessibilityEvent.setClassName("androidx.slidingpanelayout.widget.SlidingPaneLayout");
                return;
            default:
                super.c(view, accessibilityEvent);
                accessibilityEvent.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                return;
        }
    }

    @Override
    public final void d(View view, AccessibilityNodeWrapper accessibilityNodeWrapper) {
        AccessibilityNodeWrapper accessibilityNodeWrapper2 = accessibilityNodeWrapper;
        int i = this.d;
        Rect rect = this.e;
        View.AccessibilityDelegate accessibilityDelegate = this.a;
        switch (i) {
            case 0:
                SlidingPaneLayout slidingPaneLayout = (SlidingPaneLayout) this.f;
                AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeWrapper.info;
                // The default delegate fills a fresh copy rather than the real node, so only the
                // properties copied below cross over; the real node's source, parent and children
                // are set here instead.
                AccessibilityNodeInfo obtain = AccessibilityNodeInfo.obtain(accessibilityNodeInfo);
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, obtain);
                obtain.getBoundsInScreen(rect);
                accessibilityNodeInfo.setBoundsInScreen(rect);
                accessibilityNodeInfo.setVisibleToUser(obtain.isVisibleToUser());
                accessibilityNodeInfo.setPackageName(obtain.getPackageName());
                accessibilityNodeWrapper2.setClassName(obtain.getClassName());
                accessibilityNodeWrapper2.setContentDescription(obtain.getContentDescription());
                accessibilityNodeInfo.setEnabled(obtain.isEnabled());
                accessibilityNodeInfo.setClickable(obtain.isClickable());
                accessibilityNodeInfo.setFocusable(obtain.isFocusable());
                accessibilityNodeInfo.setFocused(obtain.isFocused());
                accessibilityNodeInfo.setAccessibilityFocused(obtain.isAccessibilityFocused());
                accessibilityNodeInfo.setSelected(obtain.isSelected());
                accessibilityNodeInfo.setLongClickable(obtain.isLongClickable());
                accessibilityNodeWrapper2.addAction(obtain.getActions());
                accessibilityNodeInfo.setMovementGranularities(obtain.getMovementGranularities());
                accessibilityNodeWrapper2.setClassName("androidx.slidingpanelayout.widget.SlidingPaneLayout");
                accessibilityNodeWrapper2.virtualId = -1;
                accessibilityNodeInfo.setSource(view);
                WeakHashMap weakHashMap = d1_2.a;
                ViewParent parentForAccessibility = view.getParentForAccessibility();
                // Only a View parent can be attached; a parent that is not a View leaves the node
                // without a parent link.
                if (parentForAccessibility instanceof View) {
                    accessibilityNodeInfo.setParent((View) parentForAccessibility);
                }
                int childCount = slidingPaneLayout.getChildCount();
                for (int i2 = 0; i2 < childCount; i2++) {
                    View childAt = slidingPaneLayout.getChildAt(i2);
                    // Visibility 0 is VISIBLE, so invisible or gone children and those for which b
                    // returns true are left out. Each included child is forced to
                    // importantForAccessibility 1 (yes) so services reach it.
                    if (!slidingPaneLayout.b(childAt) && childAt.getVisibility() == 0) {
                        childAt.setImportantForAccessibility(1);
                        accessibilityNodeInfo.addChild(childAt);
                    }
                }
                return;
            default:
                AccessibilityNodeInfo accessibilityNodeInfo2 = accessibilityNodeWrapper.info;
                // When H is set, the default delegate fills the real node directly and the copy
                // and filter steps are skipped, but the class name and focus overrides after the
                // if still apply.
                if (DrawerLayout.H) {
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
                } else {
                    AccessibilityNodeInfo obtain2 = AccessibilityNodeInfo.obtain(accessibilityNodeInfo2);
                    accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, obtain2);
                    accessibilityNodeWrapper2.virtualId = -1;
                    accessibilityNodeInfo2.setSource(view);
                    WeakHashMap weakHashMap2 = d1_2.a;
                    ViewParent parentForAccessibility2 = view.getParentForAccessibility();
                    if (parentForAccessibility2 instanceof View) {
                        accessibilityNodeInfo2.setParent((View) parentForAccessibility2);
                    }
                    obtain2.getBoundsInScreen(rect);
                    accessibilityNodeInfo2.setBoundsInScreen(rect);
                    accessibilityNodeInfo2.setVisibleToUser(obtain2.isVisibleToUser());
                    accessibilityNodeInfo2.setPackageName(obtain2.getPackageName());
                    accessibilityNodeWrapper2.setClassName(obtain2.getClassName());
                    accessibilityNodeWrapper2.setContentDescription(obtain2.getContentDescription());
                    accessibilityNodeInfo2.setEnabled(obtain2.isEnabled());
                    accessibilityNodeInfo2.setFocused(obtain2.isFocused());
                    accessibilityNodeInfo2.setAccessibilityFocused(obtain2.isAccessibilityFocused());
                    accessibilityNodeInfo2.setSelected(obtain2.isSelected());
                    accessibilityNodeWrapper2.addAction(obtain2.getActions());
                    ViewGroup viewGroup = (ViewGroup) view;
                    int childCount2 = viewGroup.getChildCount();
                    for (int i3 = 0; i3 < childCount2; i3++) {
                        View childAt2 = viewGroup.getChildAt(i3);
                        // Only children for which DrawerLayout.i returns true become accessibility
                        // children of the node.
                        if (DrawerLayout.i(childAt2)) {
                            accessibilityNodeInfo2.addChild(childAt2);
                        }
                    }
                }
                accessibilityNodeWrapper2.setClassName("androidx.drawerlayout.widget.DrawerLayout");
                // Applied on both paths, so the drawer container never reports itself as focusable
                // or focused and offers no focus or clear-focus action.
                accessibilityNodeInfo2.setFocusable(false);
                accessibilityNodeInfo2.setFocused(false);
                accessibilityNodeInfo2.removeAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionHolder.ACTION_FOCUS.action);
                accessibilityNodeInfo2.removeAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionHolder.ACTION_CLEAR_FOCUS.action);
                return;
        }
    }

    @Override
    public final boolean f(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        boolean z = false;
        // Returning false stops the child's event from propagating. SlidingPaneLayout forwards an
        // event only when b returns false for the child that sent it.
        switch (this.d) {
            case 0:
                boolean b = !((SlidingPaneLayout) this.f).b(view);
                if (b) {
                    z = this.a.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
                }
                return z;
            default:
                // For DrawerLayout, an event is forwarded when H is set or i accepts the child. It
                // is dropped only when H is clear and i rejects the child.
                boolean z2 = !DrawerLayout.H && !DrawerLayout.i(view);
                if (!z2) {
                    z = this.a.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
                }
                return z;
        }
    }

    /**
     * Selects the DrawerLayout branches by setting d to 1.
     */
    public b(DrawerLayout drawerLayout) {
        super();
        this.d = 1;
        this.f = drawerLayout;
    }
}
