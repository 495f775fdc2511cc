/*
 * A plain holder for a nickname (key) and a user id (value), compared by identity.
 */
package com.norvizo.watchfield.view.praise;

/**
 * 点赞人：key 显示的昵称，value 用户id
 */
public class StringPair {
    public String key;
    public String value;
}
