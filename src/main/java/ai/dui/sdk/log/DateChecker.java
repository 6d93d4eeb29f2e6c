/*
 * Holds a priority, tag and category together with a cached thread pool, and on construction
 * registers a DateReceiver with the given context for both date-changed and time-changed
 * broadcasts, passing it 0 and this instance.
 */
package ai.dui.sdk.log;

import internal.DateReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DateChecker {

    public final int priority;
    public final String tag;
    public final String category;
    public final ExecutorService executor;

    public DateChecker(Context context, int priority, String tag, String category) {
        this.priority = priority;
        this.tag = tag;
        this.category = category;
        // The cached pool creates threads on demand and reuses idle ones.
        this.executor = Executors.newCachedThreadPool();

        Log.d("DateChecker", "register android.intent.action.DATE_CHANGED");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registration runs in the constructor, so each new instance adds one more receiver to the
        // context.
        context.registerReceiver(new DateReceiver(0, this), filter);
    }
}
