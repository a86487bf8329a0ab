/*
 * Holds the app's custom messaging permission name as a constant.
 */
package com.dravenor.pro.music.player;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravenor.pro.music.player.permission.C2D_MESSAGE";
    }
}
