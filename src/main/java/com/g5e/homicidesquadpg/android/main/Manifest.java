/*
 * Constants for the two custom permission name strings the app declares, for cloud-to-device and
 * ADM message delivery.
 */
package com.g5e.homicidesquadpg.android.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.g5e.homicidesquadpg.android.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.g5e.homicidesquadpg.android.permission.RECEIVE_ADM_MESSAGE";
    }
}
