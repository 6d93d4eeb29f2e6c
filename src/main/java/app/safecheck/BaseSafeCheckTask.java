/*
 * Runs one check step: execute stores the callback, calls the subclass's check, reports a
 * CheckEvent named after the concrete class, then either moves the chain forward or calls the
 * subclass's failure handling. The stored listener is public so dialog handlers can resume the
 * chain later, after the user answers a failure dialog.
 */
package app.safecheck;

import app.callback.CheckCallback;
import app.emoji.Invoker;
import app.event.CheckEvent;

import androidx.fragment.app.FragmentActivity;

import com.tortalix.libbase.base.BaseActivity;

public abstract class BaseSafeCheckTask implements CheckTask {
    /**
     * Typed as FragmentActivity but set from a BaseActivity, so BaseActivity must be a
     * FragmentActivity subclass for this assignment to compile.
     */
    public final FragmentActivity activity;
    public CheckCallback listener;

    public BaseSafeCheckTask(BaseActivity activity) {
        this.activity = activity;
    }

    public final String getString2(int i) {
        return this.activity.getResources().getString(i);
    }

    @Override
    public final void execute(CheckCallback callback) {
        // Stored before check runs, so listeners created in onCheckFailed can read it later to
        // resume the chain.
        this.listener = callback;
        boolean checkResult = check();
        CheckCallback currentListener = this.listener;
        if (currentListener != null) {
            // For example a SignatureCheckTask reports the name "SignatureCheckTask".
            String simpleName = getClass().getSimpleName();
            CheckEvent event = new CheckEvent();
            event.name = simpleName;
            event.passed = checkResult;
            // Report the result; a passed check moves on right away
            Invoker invoker = (Invoker) currentListener;
            invoker.getListener().onTaskEvent(invoker, event);
            if (checkResult) {
                invoker.proceed();
            }
        }
        // Runs even when no callback was given, so a failure dialog still appears without a chain
        // to resume.
        if (!checkResult) {
            onCheckFailed();
        }
    }

    public abstract boolean check();

    public abstract void onCheckFailed();
}
