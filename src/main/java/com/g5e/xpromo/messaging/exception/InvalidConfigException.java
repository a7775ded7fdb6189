/*
 * Unchecked, so it can be stored in a failed task without being declared.
 */
package com.g5e.xpromo.messaging.exception;

/**
 * Thrown when a message or a setting names no known messaging platform.
 */
public class InvalidConfigException extends RuntimeException {
    public InvalidConfigException(String message) {
        super(message);
    }
}
