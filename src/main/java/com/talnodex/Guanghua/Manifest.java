/*
 * String constants for message and push permission names, each formed from the app's package name
 * plus a permission suffix.
 */
package com.talnodex.Guanghua;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.talnodex.Guanghua.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.talnodex.Guanghua.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.talnodex.Guanghua.permission.MIPUSH_RECEIVE";
    }
}
