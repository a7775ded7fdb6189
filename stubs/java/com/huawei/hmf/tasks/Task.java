/* Stand-in for Huawei's hmf tasks Task: a task that the stand-in IAP client has already completed with a
 * result or a failure. Each listener added is called once on the main thread, in the order added. */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Only success and failure listeners are offered here, whereas hmf's Task also has getResult,
 * isSuccessful and completion listeners.
 */
public class Task<TResult> {
    private final Handler m_Main = new Handler(Looper.getMainLooper());
    private final TResult m_Result;
    private final Exception m_Exception;

    private Task(TResult result, Exception exception) {
        m_Result = result;
        m_Exception = exception;
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        if (m_Exception == null) {
            m_Main.post(() -> listener.onSuccess(m_Result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (m_Exception != null) {
            m_Main.post(() -> listener.onFailure(m_Exception));
        }
        return this;
    }
}
