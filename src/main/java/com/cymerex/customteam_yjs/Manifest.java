/*
 * Declares a custom permission name as a constant in a nested permission class.
 */
package com.cymerex.customteam_yjs;

public final class Manifest {
    public static final class permission {
        //Jpush用来控制广播权限
        public static final String JPUSH_MESSAGE = "com.cymerex.customteam_yjs.permission.JPUSH_MESSAGE";
    }
}
