package com.app.vfeed;

/**
 * Permission names declared by the application.
 */
public final class Manifest
{
    /**
     * Application permission subclass.
     */
    public static final class permission
    {

        /**
         * Permission name.
         */
        public static final String C2D_MESSAGE="com.app.vfeed.permission.C2D_MESSAGE";

    }
}
