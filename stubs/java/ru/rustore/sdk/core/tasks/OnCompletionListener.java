/* Stand-in for the RuStore SDK's core OnCompletionListener: called when a task ends, with its failure
 * or null on success. */
package ru.rustore.sdk.core.tasks;

public interface OnCompletionListener {
  void onComplete(Throwable cause);
}
