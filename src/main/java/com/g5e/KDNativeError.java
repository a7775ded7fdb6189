/*
 * Unchecked, so providers throw it through the interface methods without throws clauses;
 * KDNativeStore unwraps it when a provider's constructor throws it.
 */
package com.g5e;

/**
 * The error that the store providers throw back to the engine. The engine reads {@link #code}:
 * 5 still loading, 6 already owned, 17 invalid argument, 24 unavailable, 27 billing unavailable,
 * 31 not supported, and the other codes the stores map to.
 */
public class KDNativeError extends RuntimeException {
    public final int code;

    public KDNativeError(final int code) {
        super("KDNativeError " + code);
        this.code = code;
    }
}
