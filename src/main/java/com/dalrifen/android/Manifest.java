/*
 * Exposes one permission name string as a nested constant.
 */
package com.dalrifen.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.echofriendly.permission.MAPS_RECEIVE";
    }
}
