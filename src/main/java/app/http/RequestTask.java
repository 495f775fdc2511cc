/*
 * Runnable that performs one HTTP request and posts the outcome to an Android Handler.
 * Constructors and chained setters fill the params, URL, body, file and result type. execute picks
 * login, object upload, file upload or plain GET, in that priority, then classifies the raw reply
 * into a result code and reads the JSON envelope's code, message and data. The result goes in
 * Message.obj, the code in Message.what, and the code and message text in the data bundle.
 */
package app.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.ir.basic.exception.InvalidUser;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

public class RequestTask implements Runnable {
    private RequestParams params;

    /**
     * Created on first use, so the setters work even when a constructor was given null params.
     */
    public RequestParams getParams() {
        if (params == null) {
            params = new RequestParams();
        }
        return params;
    }

    public RequestTask addParam(String key, String value) {
        getParams().putParam(key, value);
        return this;
    }

    public RequestTask setCacheEnabled(boolean cacheEnabled) {
        getParams().setCacheEnabled(cacheEnabled);
        return this;
    }

    public RequestTask setSilent(boolean silent) {
        getParams().setSilent(silent);
        return this;
    }

    public RequestTask setNormalCode(int normalCode) {
        getParams().setNormalCode(normalCode);
        return this;
    }

    public RequestTask setErrorCode(int errorCode) {
        getParams().setErrorCode(errorCode);
        return this;
    }

    protected String path = "";

    public RequestTask setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Used when setBaseUrl is not called; HttpClient appends path by plain concatenation.
     */
    private String baseUrl = "http://203.0.113.1:8080";

    public RequestTask setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    protected String charset = "utf-8";
    private Handler handler;
    private int resultCode;
    private Class dataClass = null;
    private File file = null;
    private Object body = null;
    /**
     * Both keep the values from the last parsed reply, and run copies them into the bundle. The
     * parse-error catches fill message only when it is still empty.
     */
    private String code = "";
    private String message = "";
    private TypeToken typeToken = null;
    private Context context = null;

    @Override
    public void run() {

        // Runs on the calling thread. Without a handler the result is dropped, and only side
        // effects such as the shared cookie or a logout remain. The refresh time is recorded
        // afterwards either way.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = execute();
            msg.what = getResultCode();

            Bundle bundle = new Bundle();
            bundle.putString("code", getCode());
            bundle.putString("message", getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            execute();
        }

        //更新最后执行任务的时间
        LookdoorApi.setRefreshTime(System.currentTimeMillis());
    }

    /**
     * Reply code, compared as a string, that triggers the session check in execute.
     */
    private String successCode = "2";
    protected boolean millisEnabled = true;

    public boolean isMillisEnabled() {
        return millisEnabled;
    }

    /**
     * 执行任务
     *
     * @return 返回结果的消息内容
     */
    private Object execute() {

        String result = "";
        try {
            // A fresh client per call, the retry after a re-login included; only the cookie and
            // saved login data carry over through its static fields.
            final HttpClient request = new HttpClient(this);
            request.setCharset(getCharset());

            // cacheEnabled marks a login, and silent decides whether its params are saved for
            // later re-login.
            if (getParams().isCacheEnabled()) {
                // 登陆请求
                resultCode = getParams().getNormalCode();
                result = request.login(getParams(), getParams().isSilent());
            } else {
                // 提交对象
                if (getBody() != null) {
                    result = request.uploadObject(getParams(), getBody());
                } else {
                    // 提交文件
                    if (getFile() != null) {
                        result = request.uploadFile(getParams(), getFile());
                    } else {
                        // 基本Http获取请求
                        result = request.getRequest(params);
                    }
                }
            }

            // 如果请求结果为空返回null
            if (TextUtils.isEmpty(result)) {
                // An empty reply is reported as normal with a null result.
                resultCode = getParams().getNormalCode();
                return null;
            }
            // 如果结果为错误返回其中的错误内容
            if (result.startsWith("error:")) {
                // "error:" is six characters, so the server's text after it is returned.
                resultCode = getParams().getErrorCode();
                return result.substring(6);
            }
            // 如果结果是网络错误返回网络异常
            else if (result.startsWith("netError:")) {
                resultCode = getParams().getErrorCode();
                // substring(9) drops "netError:", so status 500 yields "网络异常500".
                return getParams().getReturnDefault() ? params.getParams() : "网络异常" + result.substring(9);
            }
            // 没有结果
            else if (result.equals("\"noResult\"")) {
                // These compare the whole reply, quotes included, so only an exact JSON string
                // literal matches; anything else falls through to JSON parsing.
                resultCode = getParams().getNoResultCode();
                return getParams().getReturnDefault() ? getParams().getParams() : null;
            }
            // 没有查询
            else if (result.equals("\"noQuery\"")) {
                resultCode = getParams().getNoQueryCode();
                return getParams().getReturnDefault() ? getParams().getParams() : "未执行查询！";
            } else if (result.equals("\"sessionOver\"")) {
                // 会话过期
                resultCode = getParams().getSessionOverCode();
                return getParams().getReturnDefault() ? getParams().getParams() : "未执行查询！";
            }

            // 执行操作成功
            resultCode = getParams().getNormalCode();
            // 处理操作实际返回的JSON数据并把结果存放到结果消息中
            final GsonBuilder gsonb = new GsonBuilder();
            if (isMillisEnabled()) {
                gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            } else {
                gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            final Gson gson = gsonb.create();
            final StringReader sr = new StringReader(result);
            final JsonReader reader = new JsonReader(sr);
            // Keys are handled in arrival order, so "data" is judged by the code read before it. A
            // reply that is not an object throws into the catches below.
            reader.beginObject();

            Object obj = null;
            while (reader.hasNext()) {
                final String key = reader.nextName();
                switch (key) {
                    case "code":
                        code = reader.nextString();
                        if (successCode.equals(code)) {
                            // When the refresh-time check reports no timeout, the user is logged
                            // out and parsing continues. Otherwise the saved login is replayed: on
                            // success the whole request runs again recursively, and on failure the
                            // params map is returned. A re-login that throws is caught below.
                            if (!LookdoorApi.isRefreshTimeout()) {
                                //退出登录
                                App.getInstance().logout();
                                break;
                            }
                            // session是否有效
                            if (request.isSessionValid()) {
                                // 重复操作
                                return execute();
                            } else {
                                // 重新登录失败
                                return getParams().getParams();
                            }
                        } else if ("1069".equals(code)) {
                            //退出登录
                            App.getInstance().logout();
                        }
                        // Code 1069 also logs out, but parsing continues and data is still read.
                        break;
                    case "message":
                        message = reader.nextString();
                        break;
                    case "data":
                        if (successCode.equals(code)) {
                            break;
                        }
                        if (getTypeToken() != null) {
                            obj = gson.fromJson(reader, getTypeToken().getType());
                        }
                        if (getDataClass() != null) {
                            obj = gson.fromJson(reader, getDataClass());
                        }
                        break;
                }
            }

            // obj stays null when no data field was read into a target type.
            reader.endObject();
            reader.close();
            return obj;
        } catch (final JsonSyntaxException ex) {
            // Gson throws this when data does not fit the target type.
            Log.i("HttpTask", "服务器返回的数据：" + result);
            Log.e("HttpTask", "JsonSyntaxException " + ex.getMessage());
            resultCode = getParams().getErrorCode();
            if (message == null || message.equals("")) {
                message = "数据解析异常";
            }
            return getParams().getReturnDefault() ? getParams().getParams() : ex.getMessage();
        } catch (final MalformedJsonException ex) {
            // MalformedJsonException extends IOException, so this clause must stay above the
            // IOException one to keep the parse-error message.
            Log.e("HttpTask", "MalformedJsonException " + ex.getMessage());
            resultCode = getParams().getErrorCode();
            if (message == null || message.equals("")) {
                message = "数据解析异常";
            }
            return getParams().getReturnDefault() ? getParams().getParams() : ex.getMessage();
        } catch (final InvalidUser ex) {
            Log.e("HttpTask", "InvalidUser " + ex.getMessage());
            resultCode = getParams().getErrorCode();
            return getParams().getReturnDefault() ? getParams().getParams() : ex.getMessage();
        } catch (final IOException ex) {
            // The user-facing message is always replaced here, while the returned text carries the
            // exception message.
            Log.e("HttpTask", "IOException " + ex.getMessage());
            resultCode = getParams().getErrorCode();
            message = "网络不给力，请稍后重试！";
            return getParams().getReturnDefault() ? getParams().getParams() : "网络异常:" + ex.getMessage();
        } catch (final Exception ex) {
            Log.e("HttpTask", "Exception " + ex.getMessage());
            resultCode = getParams().getErrorCode();
            message = "网络不给力，请稍后重试！";
            return getParams().getReturnDefault() ? getParams().getParams() : ex.getMessage();
        }
    }

    public String getCharset() {
        return charset;
    }

    public File getFile() {
        return file;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCode() {
        return code;
    }

    public Context getContext() {
        return context;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public TypeToken getTypeToken() {
        return typeToken;
    }

    /**
     * Context constructors start with a new empty RequestParams. The params-taking ones keep the
     * caller's object, which execute then changes (uOi or uFi markers, the login password).
     */
    public RequestTask(final Context context, final Handler handler) {
        this(new RequestParams(), handler);
        this.context = context;
    }

    public RequestTask(final RequestParams params, final Handler handler) {
        super();
        this.params = params;
        this.handler = handler;
    }

    public RequestTask(final Context context, final Handler handler, final File file) {
        this(new RequestParams(), handler, file);
        this.context = context;
    }

    public RequestTask(final RequestParams params, final Handler handler, final File file) {
        this(params, handler);
        this.file = file;
    }

    public RequestTask(final Context context, final Handler handler, final Object body) {
        this(new RequestParams(), handler, body);
        this.context = context;
    }

    /**
     * With a body set, execute uploads it and parses the reply's data into this class.
     */
    public RequestTask(final Context context, final Handler handler, final Object body, final Class c) {
        this(new RequestParams(), handler, body);
        this.context = context;
        dataClass = c;
    }

    public RequestTask(final RequestParams params, final Handler handler, final Object body) {
        this(params, handler);
        this.body = body;
    }

    public RequestTask(final Context context, final Handler handler, final Object body, final TypeToken typeToken) {
        this(new RequestParams(), handler, body, typeToken);
        this.context = context;
    }

    public RequestTask(final RequestParams params, final Handler handler, final Object body, final TypeToken typeToken) {
        this(params, handler);
        this.body = body;
        this.typeToken = typeToken;
    }

    public RequestTask(final Context context, final Handler handler, final TypeToken typeToken) {
        this(new RequestParams(), handler, typeToken);
        this.context = context;
    }

    public RequestTask(final RequestParams params, final Handler handler, final TypeToken typeToken) {
        this(params, handler);
        this.typeToken = typeToken;
    }

    public RequestTask(final Context context, final Handler handler, final Class c) {
        this(new RequestParams(), handler, c);
        this.context = context;
    }

    public RequestTask(final RequestParams params, final Handler handler, final Class c) {
        this(params, handler);
        dataClass = c;
    }

    public Object getBody() {
        return body;
    }

    public Class getDataClass() {
        return dataClass;
    }
}
