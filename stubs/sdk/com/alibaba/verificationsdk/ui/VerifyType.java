package com.alibaba.verificationsdk.ui;

/**
 * Stand-in for the Alibaba captcha's verification kinds.
 */
public enum VerifyType {
    NOCAPTCHA
}
