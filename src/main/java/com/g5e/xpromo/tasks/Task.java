/*
 * Minimal one-shot promise: the first setResult or setException wins, and later ones return false.
 * Listeners added before completion are queued and posted to the main looper when it completes;
 * those added after are posted at once. State is guarded by the object's lock, but listeners
 * always run outside it.
 */
package com.g5e.xpromo.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an operation that completes later, with a value or an exception. Listeners run
 * on the main thread, once the task is complete.
 */
public class Task<TResult> {
    public interface OnCompleteListener<TResult> {
        void onComplete(@NonNull Task<TResult> task);
    }

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        synchronized (this) {
            // Checking complete under the lock keeps a listener from slipping in between
            // completion and the copy of the list, so each listener runs exactly once.
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public synchronized boolean isSuccessful() {
        // False both before completion and after a failure.
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Completes the task with a value, unless it is complete already. */
    public boolean setResult(TResult value) {
        return complete(value, null);
    }

    /** Completes the task with a failure, unless it is complete already. */
    public boolean setException(@NonNull Exception e) {
        return complete(null, e);
    }

    private boolean complete(TResult value, Exception e) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            if (complete)
                return false;
            complete = true;
            result = value;
            exception = e;
            // Copying and clearing inside the lock and posting outside it keeps the list stable
            // while it is walked and keeps the lock short.
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (OnCompleteListener<TResult> listener : toCall)
            handler.post(() -> listener.onComplete(this));
        return true;
    }
}
