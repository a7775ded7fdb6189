/* Stand-in for the Pushwoosh SDK's Callback: receives the result of a request. */
package com.pushwoosh.function;

public interface Callback {
    void process(Result result);
}
