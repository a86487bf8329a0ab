/*
 * Declares three cover style constants with the values 0, 1 and 2.
 */
package com.dravenor.proMusicPlayerCus;

public final class CoverBitmap {
    public final int STYLE_OVERLAPPING_BOX = 0;
    public final int STYLE_INFO_BELOW = 1;
    public final int STYLE_NO_INFO = 2;
}
