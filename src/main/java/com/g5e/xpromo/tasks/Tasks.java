/*
 * Static helpers that build new tasks from existing ones: one races a task against a main-thread
 * timer, the other waits for a group of tasks to finish. Both only add listeners, so the given
 * tasks are never changed.
 */
package com.g5e.xpromo.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Combinators for {@link Task}.
 */
public final class Tasks {
    private Tasks() {
    }

    /**
     * A task with the outcome of the given one, or that fails with a TimeoutException once the
     * time is up.
     */
    public static <T> Task<T> withTimeout(@NonNull Task<T> task, long timeout, @NonNull TimeUnit unit) {
        final Task<T> timed = new Task<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Whichever of the timer and the task completes timed first wins; the other's setResult or
        // setException returns false and is ignored. Example: 5 SECONDS posts the timer at 5000
        // ms.
        final Runnable expire = () -> timed.setException(new TimeoutException("Timed out after " + timeout + " " + unit));
        handler.postDelayed(expire, unit.toMillis(timeout));
        task.addOnCompleteListener(t -> {
            handler.removeCallbacks(expire);
            if (t.isSuccessful())
                timed.setResult(t.getResult());
            else
                timed.setException(t.getException());
        });
        return timed;
    }

    /**
     * A task that succeeds with the given tasks once each of them is complete, successful or not.
     */
    public static Task<List<Task<?>>> whenAllComplete(@NonNull Collection<? extends Task<?>> tasks) {
        final Task<List<Task<?>>> all = new Task<>();
        final List<Task<?>> list = new ArrayList<>(tasks);
        // Example: three tasks start the counter at 3, and the third completion brings it to 0 and
        // completes the result. An empty collection completes at once, and no listener is added.
        final AtomicInteger pending = new AtomicInteger(list.size());
        if (list.isEmpty())
            all.setResult(list);
        for (Task<?> task : list) {
            task.addOnCompleteListener(t -> {
                if (pending.decrementAndGet() == 0)
                    all.setResult(list);
            });
        }
        return all;
    }
}
