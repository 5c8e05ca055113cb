/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.taldevex.zil_sesleri;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.zil_sesleri.permission.C2D_MESSAGE";
    }
}
