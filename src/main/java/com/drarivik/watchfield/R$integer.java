/*
 * Resource IDs for five integer values, numbered 0x7f090000 through 0x7f090004 in name order and
 * read through Resources.getInteger.
 */
package com.drarivik.watchfield;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 0x7f090000;
    public static final int abc_config_activityShortDur = 0x7f090001;
    public static final int cancel_button_image_alpha = 0x7f090002;
    public static final int min_screen_width_bucket = 0x7f090003;
    public static final int status_bar_notification_info_maxnum = 0x7f090004;
}
