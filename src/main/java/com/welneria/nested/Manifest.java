/*
 * Declares the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.welneria.nested;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.welneria.nested.permission.MAPS_RECEIVE";
    }
}
