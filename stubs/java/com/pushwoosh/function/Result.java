/* Stand-in for the Pushwoosh SDK's Result: the outcome of a request, success or the exception it failed with. */
package com.pushwoosh.function;

public class Result {
    private final Exception exception;

    private Result(Exception exception) {
        this.exception = exception;
    }

    public static Result success() {
        return new Result(null);
    }

    public static Result failure(Exception exception) {
        return new Result(exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
