package cn.jpush.android.api;

/**
 * Stand-in for JPush's alias/tag operation result. No push service sends one here.
 */
public class JPushMessage {
}
