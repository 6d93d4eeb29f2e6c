/*
 * Adapts one of four static handlers to the Kotlin one-argument function interface, passing a
 * stored target and a stored boolean along with the argument on each call. The kind field picks
 * the handler: 0 forwards a Boolean result to PictureHelper, and 1, 2 or any other value forward a
 * clicked View to a static method on one of three home activities. The first constructor fixes
 * kind at 0 with a PictureHelper target, while the second takes kind explicitly with a
 * BaseActivity target.
 */
package com.tortalix.libjsbridge.util;

public final class ActivityDispatchAction implements kotlin.jvm.functions.Function1 {
    /**
     * Chooses the branch in invoke; any value other than 0, 1 or 2 falls to the TabActivity
     * branch.
     */
    public final int kind;
    public final Object target;
    public final boolean enabled;

    public ActivityDispatchAction(com.tortalix.libjsbridge.util.PictureHelper pictureHelper, boolean z) {
        this.kind = 0;
        this.target = pictureHelper;
        this.enabled = z;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                com.tortalix.libjsbridge.util.PictureHelper pictureHelper = (com.tortalix.libjsbridge.util.PictureHelper) this.target;
                // The argument is unboxed with booleanValue, so kind 0 throws if invoked with null
                // or a non-Boolean.
                return com.tortalix.libjsbridge.util.PictureHelper.onCameraPermissionGranted(pictureHelper, this.enabled, ((java.lang.Boolean) obj).booleanValue());
            case 1:
                com.tortalix.mmcp.module.home.activity.MainActivity mainActivity = (com.tortalix.mmcp.module.home.activity.MainActivity) this.target;
                return com.tortalix.mmcp.module.home.activity.MainActivity.onChannelTvClick(this.enabled, mainActivity, (android.view.View) obj);
            case 2:
                com.tortalix.mmcp.module.home.activity.MainNewActivity mainNewActivity = (com.tortalix.mmcp.module.home.activity.MainNewActivity) this.target;
                return com.tortalix.mmcp.module.home.activity.MainNewActivity.onCampusChannelClick(this.enabled, mainNewActivity, (android.view.View) obj);
            default:
                com.tortalix.mmcp.module.home.activity.TabActivity tabActivity = (com.tortalix.mmcp.module.home.activity.TabActivity) this.target;
                return com.tortalix.mmcp.module.home.activity.TabActivity.showSwitchCampusDialogIfHidden(this.enabled, tabActivity, (android.view.View) obj);
        }
    }

    /**
     * The target must be the activity subclass matching kind, MainActivity for 1, MainNewActivity
     * for 2 and TabActivity otherwise, or the cast in invoke throws ClassCastException.
     */
    public ActivityDispatchAction(boolean z, com.tortalix.libbase.base.BaseActivity baseActivity, int i) {
        this.kind = i;
        this.enabled = z;
        this.target = baseActivity;
    }
}
