/*
 * Resource IDs for two mipmap images, numbered in name order from 0x7f0b0000.
 */
package com.drarivik.watchfield;

public final class R$mipmap {
    public static final int ad_close = 0x7f0b0000;
    public static final int ic_launcher = 0x7f0b0001;
}
