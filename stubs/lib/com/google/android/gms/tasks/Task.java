// Stand-in for Play services' Task, complete from its creation with a result or a failure. A listener runs on
// the main thread, and stays silent once the activity that it is bound to is finishing.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    public final T result;
    public final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /**
     * The library drops an activity-bound listener when the activity stops; here only
     * isFinishing(), checked when the listener runs, silences it.
     */
    public Task<T> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null && !activity.isFinishing()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<T> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null && !activity.isFinishing()) {
                listener.onFailure(failure);
            }
        });
        return this;
    }
}
