/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.brilemex.hipstercamera;

public final class Manifest {

    static public final class permission {

        public static final String C2D_MESSAGE = "com.brilemex.hipstercamera.permission.C2D_MESSAGE";
    }
}
