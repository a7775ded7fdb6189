/*
 * Holds the permission name for receiving ADM messages as a constant.
 */
package com.g5e.homicidesquadpg.android;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE = "com.g5e.homicidesquadpg.android.permission.RECEIVE_ADM_MESSAGE";
    }
}
