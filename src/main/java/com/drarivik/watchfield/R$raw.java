/*
 * IDs for six raw resource files, numbered in name order from 0x7f0c0000, such as for opening
 * through Resources.openRawResource.
 */
package com.drarivik.watchfield;

public final class R$raw {
    public static final int beep = 0x7f0c0000;
    public static final int keep = 0x7f0c0001;
    public static final int loginbgmovie = 0x7f0c0002;
    public static final int ring5 = 0x7f0c0003;
    public static final int ringerchanged = 0x7f0c0004;
    public static final int zeus_keep_res_live = 0x7f0c0005;
}
