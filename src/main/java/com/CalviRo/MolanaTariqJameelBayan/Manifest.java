/*
 * Defines the app's C2D_MESSAGE permission name as a constant string.
 */
package com.CalviRo.MolanaTariqJameelBayan;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.CalviRo.MolanaTariqJameelBayan.permission.C2D_MESSAGE";
    }
}
