/*
 * Immutable holder for title, body and image URL; any of the three may be null, as both converters
 * pass missing fields through as null.
 */
package com.g5e.xpromo.messaging;

/**
 * The notification part of a message, in one form for ADM and FCM.
 */
public class Notification {
    private final String title;
    private final String body;
    private final String imageUrl;

    public Notification(String title, String body, String imageUrl) {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
