/*
 * DeviceRegistrar calls one of these once per registration attempt.
 */
package com.g5e.xpromo.messaging.registration;

/**
 * Receives the result of a device registration.
 */
public interface OnInitCallback {
    void onReady(String token);

    void onError(Exception e);
}
