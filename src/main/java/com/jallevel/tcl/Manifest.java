/*
 * Holds one permission name string as a constant in the nested permission class.
 */
package com.jallevel.tcl;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jallevel.permission.JPUSH_MESSAGE";
    }
}
