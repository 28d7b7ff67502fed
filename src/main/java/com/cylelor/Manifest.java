/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.cylelor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.cylelor.permission.C2D_MESSAGE";
    }
}
