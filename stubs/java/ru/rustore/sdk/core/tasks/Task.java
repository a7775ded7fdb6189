/* Stand-in for the RuStore SDK's core Task: a task that the stand-in has already completed with a result
 * or a failure. Each listener added is called once on the main thread, in the order added: success
 * listeners only on success, completion listeners always (with the failure, or null). */
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
  private final Handler m_Main = new Handler(Looper.getMainLooper());
  private final T m_Result;
  private final Throwable m_Failure;

  private Task(final T result, final Throwable failure) {
    m_Result = result;
    m_Failure = failure;
  }

  public static <T> Task<T> success(final T result) {
    return new Task<>(result, null);
  }

  public static <T> Task<T> failure(final Throwable failure) {
    return new Task<>(null, failure);
  }

  public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
    if ( m_Failure == null ) {
      m_Main.post(() -> listener.onSuccess(m_Result));
    }
    return this;
  }

  public Task<T> addOnCompletionListener(final OnCompletionListener listener) {
    m_Main.post(() -> listener.onComplete(m_Failure));
    return this;
  }
}
