/*
 * Performs one keyed load for a Context and reports it to a listener. kind selects the loader:
 * loadResult calls ResourceLoader.loadPrimary for 0 and loadSecondary for any other value.
 * deliverResult removes the task from TaskRegistry before passing the LoadResult on.
 */
package za;

import android.content.Context;

import e7.ResourceLoader;

import fa.ResultReceiver;

import pa.LoadResult;

import ra.LoadCallback;

import ya.BaseTask;

import ya.TaskRegistry;

public final class LoadTask extends BaseTask {

    public final Context context;
    public final String key;
    public final LoadCallback listener;
    public final int kind;

    public LoadTask(Context context, String key, LoadCallback listener,int kind) {
        this.kind = kind;
        this.context = context;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final Object loadResult() {
        switch (kind){
            case 0:
                return ResourceLoader.loadPrimary(context,key);
            // Every kind other than 0, negatives included, goes to the secondary loader.
            default:
                return ResourceLoader.loadSecondary(context,key);
        }

    }

    @Override
    public final void deliverResult(Object result) {
        switch (kind){
            case 0: {
                LoadResult loadResult = (LoadResult) result;
                // The task is deregistered before the callback runs, so the registry no longer
                // holds it while the listener works. listener must be a ResultReceiver or this
                // cast throws.
                TaskRegistry.remove(this);
                ((ResultReceiver) listener).onLoaded(loadResult);
                break;
            }
            default: {
                LoadResult loadResult = (LoadResult) result;
                TaskRegistry.remove(this);
                ((ResultReceiver) listener).onLoaded(loadResult);
                break;
            }
        }

    }
}
