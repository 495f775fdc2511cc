/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.norvizo.drarivik.client.exception;

/**
 * 错误信息类
 */
public class StatusError extends Exception {
    private static final long serialVersionUID = 1L;

    public StatusError(String msg) {
        super(msg);
    }

}
