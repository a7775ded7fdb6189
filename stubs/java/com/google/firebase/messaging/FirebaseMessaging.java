/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging (its server can't be had): a small
 * working replacement. The token is made once a process and topics are recorded as subscribed.
 * Its tasks are the project's com.g5e.xpromo.tasks.Task, in place of Play services' tasks. */
package com.google.firebase.messaging;

import com.g5e.xpromo.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * A new random token is made for each process, whereas FCM's token persists across app
     * restarts until it is deleted or rotated.
     */
    private final String token = UUID.randomUUID().toString();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        task.setResult(token);
        return task;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return done();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return done();
    }

    /** The topics this device is subscribed to, as the server would hold them. */
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    private static Task<Void> done() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
