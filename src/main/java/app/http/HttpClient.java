/*
 * Performs the app's HTTP calls over HttpURLConnection: GET with a query string, JSON POST,
 * multipart upload, and a two-step login that fetches an AES key and then sends the encrypted
 * password. An instance takes its base URL and path from a RequestTask. Every request sends the
 * static cookie, and only getWithCookies replaces it from Set-Cookie headers. Login params, base
 * URL and path are kept in static fields so isSessionValid can log in again later. A non-200 reply
 * comes back as the string "netError:" plus the status code rather than an exception.
 */
package app.http;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.ir.basic.exception.InvalidUser;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AesUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http客户端
 */
public class HttpClient {

    /**
     * Shared by every instance and thread. It starts empty, is sent as the Cookie header whenever
     * it is non-empty, and is overwritten as a whole by getWithCookies.
     */
    private static String cookie = "";
    /**
     * Holds the caller's own object, not a copy, so later changes to its map show up when
     * isSessionValid logs in again.
     */
    public static RequestParams loginParams;
    /**
     * Target of the encrypted login request. These change only on a saving login, so a non-saving
     * login reuses whatever an earlier saving login stored.
     */
    private static String loginBaseUrl;
    private static String loginPath;
    /**
     * Used to decode every reply; RequestTask sets it through setCharset before any request.
     */
    private String charset = "utf-8";

    public HttpClient() {

    }

    /**
     * 生成URL参数
     *
     * @param head
     * @param foot
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String buildQuery(final String head, final String foot, final RequestParams params) throws UnsupportedEncodingException {
        // The user number is read from the "kUa" preference, Base64-decoded and turned into text
        // with the platform default charset. It is appended only when that text is not blank.
        String UserNum = "";
        final String str = PreferenceUtil.getString2(App.getInstance(), "kUa", "");
        byte[] decodeBytes = Base64.decode(str, Base64.DEFAULT);
        String decodeBase64Str = new String(decodeBytes);
        UserNum = decodeBase64Str;

        String prefix = "";
        // Example: method "list" and map {page=1, q=a b} give "?h=list&page=1&q=a+b", then
        // "&userNum=..." if one is set. Entry order follows the HashMap and can vary. A blank
        // method gives "?&page=1", and a null map value makes URLEncoder.encode throw.
        if (params != null) {
            prefix = prefix + "?";
            if (!FormatUtil.isBlank(params.getMethod())) {
                prefix = prefix + "h=" + params.getMethod();
            }
            for (final String key : params.getParams().keySet()) {
                prefix = prefix + "&" + key + "=" + URLEncoder.encode(params.getParams().get(key), "utf-8");
            }
            if (prefix.endsWith("&")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            if (!FormatUtil.isBlank(UserNum)) {
                prefix += "&userNum=" + URLEncoder.encode(UserNum, "utf-8");
            }

        } else {
            // With no params the query is either empty or just "?userNum=...".
            if (!FormatUtil.isBlank(UserNum)) {
                prefix += "?userNum=" + URLEncoder.encode(UserNum, "utf-8");
            }
        }
        return prefix;
    }

    private String baseUrl = "";
    private String path = "";

    /**
     * 构造URL
     *
     * @param baseUrl
     * @param path
     * @param params
     * @return
     * @throws IOException
     */
    private URL buildUrl(final String baseUrl, final String path, final RequestParams params) throws IOException {
        // The query always comes from buildQuery, so every GET and JSON POST carries userNum when
        // one is stored.
        connectUrl = baseUrl + path;
        String query = buildQuery(baseUrl, path, params);
        connectUrl = connectUrl + query;
        // For https the process-wide default SSL socket factory is replaced first, which affects
        // every later HttpsURLConnection, not only this one. The checked exceptions surface as
        // IOException, the same as network errors.
        if (connectUrl.startsWith("https://")) {
            try {
                initSsl();
            } catch (final KeyManagementException e) {
                throw new IOException(e.getMessage());
            } catch (final NoSuchAlgorithmException e) {
                throw new IOException(e.getMessage());
            } catch (final KeyStoreException e) {
                throw new IOException(e.getMessage());
            }
        }
        LogUtils.logDebug("connectUrl", connectUrl);
        return new URL(connectUrl);
    }

    private String connectUrl = "";

    /**
     * 初始化SSL，使用系统默认的证书校验
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws KeyManagementException
     */
    @SuppressLint("TrulyRandom")
    private void initSsl() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {


        // Passing null key and trust managers makes SSLContext.init use the JSSE defaults. If the
        // context cannot be created, the error is only printed and the existing factory stays.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
        } catch (final GeneralSecurityException e2) {
            e2.printStackTrace();
        }
        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * 执行登陆时保存参数以用于登陆
     */
    public String login(final RequestParams params, final boolean isSavingLogin) throws IOException, InvalidUser {
        // Login takes two GETs: the key endpoint on this client's base URL, which yields
        // data.aesKey, then the login URL with the password field AES-encrypted under that key.
        // Because the first call goes through getWithCookies, its Set-Cookie becomes the cookie
        // that the second call sends.
        String testResult = "";
        //保存登陆参数以用于登录
        if (isSavingLogin) {
            HttpClient.loginParams = params;
            loginBaseUrl = getBaseUrl();
            loginPath = getPath();
        }


        //从用户登录接口获取用于密码加密的aesKey
        RequestParams mParameter = new RequestParams();
        String resultWithKey = getWithCookies(getBaseUrl(), "/func/hjapp/user/v2/getPasswordAesKey.json", mParameter);

        String aesKey = "";
        // A reply that is not JSON, or that lacks data.aesKey (a "netError:" string included),
        // leaves aesKey empty, and the method then ends in InvalidUser.
        try {
            JSONObject object = new JSONObject(resultWithKey);
            JSONObject dataObject = object.getJSONObject("data");
            aesKey = dataObject.getString("aesKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(aesKey)) {
            //给登录接口密码加密，调用登陆接口
            String oldPwd = params.getParams().get("password");
            try {
                String pwd = AesUtil.encrypt(oldPwd, aesKey);
                params.getParams().put("password", pwd);

                Log.i("HttpTask", "登录参数" + params);
                testResult = getWithCookies(loginBaseUrl, loginPath, params);
                params.getParams().put("password", oldPwd);
            } catch (Exception e) {
                throw new InvalidUser("登录失败");
            }
        } else {
            testResult = "";
        }

        // A reply counts as failure if it is empty or contains "false" anywhere, e.g.
        // {"success":false} or any value that merely contains that word.
        if (testResult.length() == 0 || testResult.contains("false")) {
            throw new InvalidUser("登录失败");
        }
        return testResult;
    }

    /**
     * 获取Cookie
     *
     * @return
     */
    public String getCookie() {
        return cookie;
    }

    /**
     * 重新登录
     *
     * @return
     * @throws InvalidUser
     * @throws IOException
     */
    public boolean isSessionValid() throws InvalidUser, IOException {
        // Replays the saved login rather than probing the session. With nothing saved it returns
        // false at once, and a failed login throws InvalidUser instead of returning false.
        if (loginParams == null) {
            return false;
        } else {
            Log.i("Urlconnection", "handleLogin执行登录操作");

            String result = login(loginParams, false);

            // 用json解析返回结果
            boolean isLoginFailed = false;
            // If the top-level "code" equals loginErrorCode, a password-error broadcast is sent
            // and false is returned. Parse exceptions are swallowed, so the answer depends only on
            // the keys read before the failure.
            StringReader sr = new StringReader(result);
            JsonReader reader = new JsonReader(sr);
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (key.equals("code") && reader.nextString().equals(loginErrorCode)) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LOGIN_PASSWORD_ERROR_STRING");
                        App.getAppContext().sendBroadcast(intent);
                        isLoginFailed = true;
                    }
                }
                reader.endObject();
                reader.close();
            } catch (final Exception e) {

            }
            return !isLoginFailed;
        }
    }

    private String loginErrorCode = "1006";

    /**
     * Copies only base URL and path; the charset is set separately.
     */
    public HttpClient(final RequestTask task) {
        baseUrl = task.getBaseUrl();
        path = task.getPath();
    }

    public String getPath() {
        return path;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Writes multipart/form-data by hand: an "h" part with the method, one text part per map
     * entry, then one part per file, each opened by the fixed boundary line, with a closing
     * boundary ending in "--". It uses base URL plus path directly, so no query, no userNum and no
     * initSsl.
     */
    private String postMultipart(final RequestParams params, final FormFile[] files) throws IOException {
        final StringBuilder data = new StringBuilder();
        data.append("--");
        data.append("---------------------------7da2137580612");
        data.append("\r\n");
        data.append("Content-Disposition: form-data; name=\"h\"" + "\r\n\r\n");
        data.append(params.getMethod());
        data.append("\r\n");

        for (final Map.Entry<String, String> value : params.getParams().entrySet()) {
            data.append("--");
            data.append("---------------------------7da2137580612");
            data.append("\r\n");
            data.append("Content-Disposition: form-data; name=\"" + value.getKey() + "\"\r\n\r\n");
            data.append(value.getValue());
            data.append("\r\n");
        }

        final String urlPath = getBaseUrl() + getPath();

        final URL url = new URL(urlPath);
        // Port 80 is used only for the Host header when the URL names no port.
        final int port = url.getPort() == -1 ? 80 : url.getPort();
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        if (getCookie() != null && !getCookie().equals("")) {
            conn.setRequestProperty("Cookie", getCookie());
        }
        conn.setRequestProperty("Charset", "utf-8");
        conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        conn.setRequestProperty("Accept-Language", "zh-CN");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Host", url.getHost() + ":" + port);

        conn.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8; boundary=---------------------------7da2137580612");
        final OutputStream outStream = conn.getOutputStream();

        // Text parts use the platform default charset, while the reply is decoded with
        // getCharset().
        outStream.write(data.toString().getBytes());

        for (final FormFile file : files) {
            final StringBuilder split = new StringBuilder();
            split.append("-----------------------------7da2137580612");
            split.append("\r\n");
            final String fileName = file.getParameterName();
            split.append("Content-Disposition: form-data;name=\"" + fileName + "\";filename=\"" + file.getFileName() + "\"\r\n");
            split.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
            outStream.write(split.toString().getBytes());
            // A file's stream is copied in 1024-byte chunks and then closed. Without a stream, the
            // in-memory bytes from getData() are written instead.
            if (file.getInputStream() != null) {
                final byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = file.getInputStream().read(buffer, 0, 1024)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                file.getInputStream().close();
            } else {
                outStream.write(file.getData(), 0, file.getData().length);
            }
            outStream.write("\r\n".getBytes());
        }
        final byte[] endData = ("-----------------------------7da2137580612--\r\n").getBytes();
        outStream.write(endData);
        outStream.flush();

        String response = "";
        // Only status 200 is read, with lines joined without line breaks. Any other status becomes
        // "netError:<status>", which RequestTask maps to its error code.
        if (conn.getResponseCode() == 200) {

            final InputStream inputStream = conn.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, getCharset()));
            final StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            response = buffer.toString();
            inputStream.close();
        } else {
            response = "netError:" + conn.getResponseCode();
        }
        outStream.close();
        return response;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(final String charset) {
        this.charset = charset;
    }

    /**
     * Adds the uFi parameter to the caller's params and sends the file as the only file part.
     */
    public String uploadFile(final RequestParams params, final File file) throws Exception {
        params.putParam("uFi", "uploadFile");
        return postMultipart(params, new FormFile[]{new FormFile(file.getName(), file, "uploadFile", "application/octet-stream")});

    }

    /**
     * Params still travel in the URL query from buildUrl, and the JSON is the body. Chunk length 0
     * lets HttpURLConnection pick its default chunk size, so no Content-Length is computed.
     */
    private String postJson(final String baseUrl, final String path, final RequestParams params, final String json) throws IOException {
        final URL url = buildUrl(baseUrl, path, params);
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setChunkedStreamingMode(0);
        conn.setUseCaches(false);
        if (getCookie() != null && !getCookie().equals("")) {
            conn.setRequestProperty("Cookie", getCookie());
        }
        conn.setRequestProperty("Content-Type", "text/json;charset=utf-8");
        final OutputStream outStream = conn.getOutputStream();

        outStream.write(json.getBytes(getCharset()));

        outStream.flush();

        String response = "";
        if (conn.getResponseCode() == 200) {

            final InputStream inputStream = conn.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, getCharset()));
            final StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            response = buffer.toString();
            inputStream.close();
        } else {
            response = "netError:" + conn.getResponseCode();
        }
        outStream.close();
        return response;
    }

    /**
     * 上传对象
     *
     * @param params
     * @param o
     * @return
     * @throws IOException
     */
    public String uploadObject(final RequestParams params, final Object o) throws IOException {
        return postObject(getBaseUrl(), getPath(), params, o);
    }

    /**
     * 上传对象
     *
     * @param baseUrl
     * @param path
     * @param params
     * @param o
     * @return
     * @throws IOException
     */
    public String postObject(final String baseUrl, final String path, final RequestParams params, final Object o) throws IOException {
        // Adds uOi to the caller's params, then serialises with Gson so Date fields are written as
        // yyyy-MM-dd HH:mm:ss.SSS.
        params.putParam("uOi", "uploadObject");
        final GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final Gson gson = gsonb.create();
        final String json = gson.toJson(o);
        return postJson(baseUrl, path, params, json);
    }

    /**
     * 执行Http GET请求
     *
     * @param params
     * @return
     * @throws IOException
     */
    public String getRequest(final RequestParams params) throws IOException {
        return getWithCookies(getBaseUrl(), getPath(), params);
    }

    /**
     * 执行Http GET请求
     *
     * @param baseUrl
     * @param params
     * @return
     * @throws IOException
     */
    public String getWithCookies(final String baseUrl, final String Path, final RequestParams params) throws IOException {
        // Unlike the other requests, this one reads Set-Cookie, even from a non-200 reply.
        final URL url = buildUrl(baseUrl, Path, params);
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30 * 1000);
        conn.setConnectTimeout(30 * 1000);
        conn.setRequestMethod("GET");
        if (getCookie() != null && !getCookie().equals("")) {
            conn.setRequestProperty("Cookie", getCookie());
        }
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();

        String response = "";
        if (conn.getResponseCode() == 200) {

            final InputStream inputStream = conn.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, getCharset()));
            final StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            response = buffer.toString();
            inputStream.close();
        } else {
            response = "netError:" + conn.getResponseCode();
        }

        // Each value is cut after its first ";": "SID=abc; Path=/" gives "SID=abc;", and two
        // cookies join as "A=1;B=2;". A value without ";" adds nothing, since indexOf returns -1.
        // The result replaces the old cookie entirely and is stored under the "Set-Cookie"
        // preference.
        final List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
        if (cookies != null && cookies.size() > 0) {
            final StringBuilder cookies2 = new StringBuilder();
            for (final String cookie : cookies) {
                cookies2.append(cookie.substring(0, cookie.indexOf(";") + 1));
            }
            cookie = cookies2.toString();
            //保存我们缓存的cookie
            PreferenceUtil.putString(App.getInstance(), "Set-Cookie", cookie);
        }

        return response;
    }
}
