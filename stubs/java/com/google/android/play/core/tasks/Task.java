package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's Task: already complete (a result, or an exception), it calls each
 * completion listener later on the main thread.
 */
public final class Task<T> {
    private final T m_Result;
    private final Exception m_Error;

    public Task(T result, Exception error) {
        m_Result = result;
        m_Error = error;
    }

    public boolean isComplete() { return true; }
    public boolean isSuccessful() { return m_Error == null; }
    /**
     * On a failed task this returns null, whereas Play Core's getResult throws
     * RuntimeExecutionException.
     */
    public T getResult() { return m_Result; }
    public Exception getException() { return m_Error; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
