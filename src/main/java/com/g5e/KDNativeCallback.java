/*
 * A pooled Runnable that calls a native function with a context value and orders callbacks by
 * priority. obtain reuses a pooled instance or creates a new one. run invokes the function and
 * returns the instance to the pool.
 */
package com.g5e;

import androidx.core.util.Pools;

public final class KDNativeCallback implements Runnable, Comparable<KDNativeCallback> {
	static native void invoke(long context, long function);
	/**
	 * At most 64 idle instances are kept; further releases are dropped. Releasing an instance that
	 * is already in the pool throws.
	 */
	private static final Pools.SynchronizedPool<KDNativeCallback> sPool = new Pools.SynchronizedPool<KDNativeCallback>(64);
	public static KDNativeCallback obtain() {
		KDNativeCallback result = sPool.acquire();
		if (result != null)
			return result;
		return new KDNativeCallback();
	}
	/**
	 * All three fields are overwritten, because a pooled instance still holds values from its last
	 * use.
	 */
	public static KDNativeCallback obtain(long context, long function, int priority) {
		KDNativeCallback result = obtain();
		result.context = context;
		result.function = function;
		result.priority = priority;
		return result;
	}
	// higher priority sorts first
	public int compareTo(KDNativeCallback other) {
		// The arguments are swapped to sort in descending order: with priorities 5 and 1,
		// compare(1, 5) is negative, so 5 sorts first.
		return Integer.compare(other.priority, priority);
	}
	public void recycle() {
		sPool.release(this);
	}
	public void run() {
		// After run the instance is back in the pool, and the caller must not touch it again.
		invoke(context, function);
		recycle();
	}
	long context;
	long function;
	int priority;
}
