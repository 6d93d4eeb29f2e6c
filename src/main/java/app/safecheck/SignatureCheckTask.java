/*
 * Passes when the string that SignCheckUtil.getCurrentSign returns equals the configured
 * expectedSign once both are trimmed. A failure shows a non-cancelable warning whose only button
 * ends the process.
 */
package app.safecheck;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.lzy.safecheck.R$string;
import com.lzy.safecheck.utils.SignCheckUtil;
import com.tortalix.libbase.base.BaseActivity;

public final class SignatureCheckTask extends BaseSafeCheckTask {
    /**
     * Must be set before execute runs; if it is left null or empty, check always fails.
     */
    public String expectedSign;

    public SignatureCheckTask(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public final boolean check() {
        String str = this.expectedSign;
        SignCheckUtil signCheckUtil = new SignCheckUtil();
        signCheckUtil.currentSign = null;
        signCheckUtil.context = this.activity;
        signCheckUtil.expectedSign = str;
        // Computed before the emptiness test, so getCurrentSign runs even when no expected value
        // is set.
        signCheckUtil.currentSign = signCheckUtil.getCurrentSign();
        if (!TextUtils.isEmpty(signCheckUtil.expectedSign)) {
            signCheckUtil.expectedSign = signCheckUtil.expectedSign.trim();
            signCheckUtil.currentSign = signCheckUtil.currentSign.trim();
            // Exact, case-sensitive comparison after trimming: " AB " matches "AB", but "ab" does
            // not.
            if (signCheckUtil.expectedSign.equals(signCheckUtil.currentSign)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onCheckFailed() {
        new AlertDialog.Builder(this.activity).setCancelable(false)
                .setTitle(getString2(R$string.safe_check_warning))
                .setMessage(getString2(R$string.safe_check_sign_warning_msg))
                .setPositiveButton(getString2(R$string.safe_check_sure), new ExitClickListener(2))
                .create().show();
    }
}
