/*
 * Holds one request's parameter map together with the flags and result codes that RequestTask
 * reports through its handler. The map is handed out by reference, so HttpClient and RequestTask
 * add and overwrite entries in place.
 */
package app.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数
 *
 */
public class RequestParams {
    // 操作名
    private String method = null;
    // 是否是登陆操作
    private boolean cacheEnabled = false;
    // 登录时是否保存登录参数
    private boolean silent = false;
    // 操作参数
    private Map<String, String> params = new HashMap<>();
    // 正常码
    private int normalCode = 1;
    // 错误码
    private int errorCode = -1;
    // 返回结果空标志
    private int noResultCode = -88;
    // 未发出查询标志
    private int noQueryCode = -99;

    /**
     * Reported when the server answers with the bare string "sessionOver".
     */
    private int sessionOverCode = -110;

    private boolean returnDefault = false;

    /**
     * Replaces any earlier value for the key and returns this for chaining.
     */
    public RequestParams putParam(final String key, final String value) {
        params.put(key, value);
        return this;
    }

    public RequestParams setNormalCode(final int normalCode) {
        this.normalCode = normalCode;
        return this;
    }

    public int getNoQueryCode() {
        return noQueryCode;
    }

    public int getNoResultCode() {
        return noResultCode;
    }

    public int getSessionOverCode() {
        return sessionOverCode;
    }

    public int getNormalCode() {
        return normalCode;
    }

    /**
     * Returns the live map; HttpClient.login swaps its password entry for the encrypted one during
     * the login call.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean getReturnDefault() {
        return returnDefault;
    }

    public RequestParams setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMethod() {
        return method;
    }

    public RequestParams() {
        super();
        new HashMap<>();
    }

    public void setCacheEnabled(final boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setSilent(final boolean silent) {
        this.silent = silent;
    }
}
