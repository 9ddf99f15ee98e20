/*
 * Exposes the package-specific C2D_MESSAGE permission name as a string constant for code.
 */
package com.calreto.billiardsgod;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calreto.billiardsgod.permission.C2D_MESSAGE";
    }
}
