/*
 * Holds the app's bridge permission name as a compile-time string constant.
 */
package com.wt.smallprint;

public final class Manifest {
    public static final class permission {
        public static final String bridge = "com.wt.smallprint.andpermission.bridge";
    }
}
