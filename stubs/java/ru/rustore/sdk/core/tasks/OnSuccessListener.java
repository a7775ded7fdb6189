/* Stand-in for the RuStore SDK's core OnSuccessListener: called with a task's result. */
package ru.rustore.sdk.core.tasks;

public interface OnSuccessListener<T> {
  void onSuccess(T result);
}
