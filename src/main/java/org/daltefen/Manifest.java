/*
 * Exposes one app-specific permission name as a string constant.
 */
package org.daltefen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.daltefen.permission.C2D_MESSAGE";
    }
}
