/*
 * Wraps OkHttp so callers can send GET, form POST and multipart POST requests by `ServiceMap` or
 * URL and get results back through `Response` listeners. Every public overload reads the stored
 * cookie or goes straight to `execute`. `execute` adds common parameters and shared headers,
 * builds the URL with `buildFullUrl` and enqueues the call. The OkHttp callback parses the JSON
 * body into the requested class with fastjson. It then either posts the result or error through
 * `mHandler`, or broadcasts an unauthorized or login-timeout intent. The static header map is
 * shared by all calls, so a Cookie header set by one call stays for later ones.
 */
package cn.dorrolor.hf.net;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;

import com.alibaba.fastjson.JSON;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class Request {
    private static final String TAG = "FoxClock-Request";
    /**
     * Lazily created by `getInstance`; a second context passed later is ignored because the first
     * instance is kept.
     */
    private static Request instance;

    /**
     * Prefix for relative URLs, and the marker `buildFullUrl` looks for before appending the
     * access token.
     */
    public static String HOST = "https://www.clockface.example";

    /**
     * Connect timeout in seconds; read and write timeouts are set to 0, which OkHttp treats as no
     * timeout.
     */
    private static int SOCKET_TIMEOUT = 60;

    /**
     * Static and rebuilt by `initHeader` on each construction; the Cookie entry is added by the
     * get/post overloads and copied into every request in `execute`.
     */
    private static Map<String, String> mHeaders;

    /**
     * Holds only the most recently read cookie value.
     */
    private String cookie;
    private Context context;
    private Handler mHandler;
    /**
     * Request type codes compared in `execute`; any type other than these two leaves the request
     * null.
     */
    private static int GET = 1;
    private static int POST = 2;
    private OkHttpClient client;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Not synchronized, so two threads calling at once on first use could each build an instance.
     */
    public static Request getInstance(Context context) {
        if (instance == null) {
            instance = new Request(context);
        }
        return instance;
    }

    @Inject
    private Request(Context context) {
        this.context = context;
        //构造缓存
        int cacheSize = 50 * 1024 * 1024; // 50MiB
        File cacheFile;
        // Uses the external cache directory when external storage is emulated, otherwise internal
        // cache; the 50 MiB OkHttp cache lives there.
        if (Environment.isExternalStorageEmulated()) {
            cacheFile = context.getExternalCacheDir();
        } else {
            cacheFile = context.getCacheDir();
        }
        Cache cache = new Cache(cacheFile, cacheSize);

        //构造okhttpclient
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS).writeTimeout(0, TimeUnit.SECONDS)
                .cache(cache);
        client = builder.build();
        initHeader();
        // The no-argument Handler binds to the looper of the constructing thread, so all listener
        // callbacks are delivered on that thread.
        mHandler = new Handler();
        // Guice fills injected fields only after the constructor returns, so the field is null
        // here and is loaded directly so that `buildFullUrl` and the cookie reads have preferences
        // to use.
        if(null == sharedPreferenceUtils) {
            sharedPreferenceUtils = SharedPreferenceUtils.getInstances(context);
        }
    }

    public void get(ServiceMap serviceMap) {
        get(serviceMap.getUrl(), serviceMap.getClazz(), null, null, null);
    }

    public void get(ServiceMap serviceMap, Map<String, Object> params) {
        get(serviceMap.getUrl(), serviceMap.getClazz(), params, null, null);
    }

    public void get(ServiceMap serviceMap, Response.Listener<? extends Object> listener,
                    Response.ErrorListener errorListener) {
        get(serviceMap, null, listener, errorListener);
    }

    public void get(ServiceMap serviceMap, Map<String, Object> params,
                    Response.Listener<? extends Object> listener,
                    Response.ErrorListener errorListener) {
        get(serviceMap.getUrl(), serviceMap.getClazz(), params, listener, errorListener);
    }

    /**
     * Unlike the overload below, this one drops params and does not log the cookie.
     */
    public void get(String url, Class<?> clazz, Response.Listener<? extends Object> listener,
                    Response.ErrorListener errorListener) {
        cookie = sharedPreferenceUtils.getString("key_cookie", null);
        if(!StringUtils.isEmpty(cookie)) {
            mHeaders.put("Cookie", cookie);
        }
        executeGet(url, clazz, null, listener, errorListener);
    }

    public void get(String url, Class<?> clazz, Map<String, Object> params,
                    Response.Listener<? extends Object> listener,
                    Response.ErrorListener errorListener) {
        cookie = sharedPreferenceUtils.getString("key_cookie", null);
        // The cookie itself is never logged, only "***" when present.
        FLog.d(TAG, "cookie是：" + (StringUtils.isEmpty(cookie) ? "" : "***"));
        // An empty stored cookie leaves any Cookie header from an earlier call in place.
        if(!StringUtils.isEmpty(cookie)) {
            mHeaders.put("Cookie", cookie);
        }
        executeGet(url, clazz, params, listener, errorListener);
    }

    public void post(ServiceMap serviceMap,
                     Response.Listener<? extends Object> listener,
                     Response.ErrorListener errorListener) {
        post(serviceMap, null, false, listener, errorListener);
    }

    public void post(ServiceMap serviceMap, boolean needUpdateCookie,
                     Response.Listener<? extends Object> listener,
                     Response.ErrorListener errorListener) {
        post(serviceMap, null, needUpdateCookie, listener, errorListener);
    }

    public void post(ServiceMap serviceMap, Map<String, Object> params,
                     Response.Listener<? extends Object> listener,
                     Response.ErrorListener errorListener) {
        post(serviceMap, params, false, listener, errorListener);
    }

    /**
     * `needUpdateCookie` is passed along, but the cookie handling in the target overload is the
     * same either way.
     */
    public void post(ServiceMap serviceMap, Map<String, Object> params, boolean needUpdateCookie,
                     Response.Listener<? extends Object> listener,
                     Response.ErrorListener errorListener) {
        post(serviceMap.getUrl(), serviceMap.getClazz(), needUpdateCookie, params, listener, errorListener);
    }

    public void post(String url, Class<?> clazz, Map<String, Object> params,
                     Response.Listener<? extends Object> listener,
                     Response.ErrorListener errorListener) {
        post(url, clazz, false, params, listener, errorListener);
    }

    public void post(String url, Class<?> clazz, boolean needUpdateCookie,
                     Map<String, Object> params,
                     Response.Listener<? extends Object> listener,
                     Response.ErrorListener errorListener) {


        cookie = sharedPreferenceUtils.getString("key_cookie", null);
        if(!StringUtils.isEmpty(cookie)) {
            mHeaders.put("Cookie", cookie);
        }
        executePost(url, clazz, params, listener, errorListener);
    }

    /**
     * post方法，不关心回调
     *
     * @param serviceMap
     * @param params
     */
    public void postIgnoreResponse(ServiceMap serviceMap, Map<String, Object> params) {
        // With two nulls this resolves to the (ServiceMap, Map, Listener, ErrorListener) overload;
        // both listeners are null, so success results are dropped and error paths skip their
        // callbacks.
        post(serviceMap, params, null, null);
    }

    /**
     * Does not reread the stored cookie; it sends whatever Cookie header earlier calls left in the
     * shared map.
     */
    public void filePost(String url, Class<?> clazz, Map<String, Object> params,
                         Response.Listener<? extends Object> listener,
                         Response.ErrorListener errorListener) {
        execute(url, clazz, params, POST, true, listener, errorListener);
    }

    public void filePost(ServiceMap serviceMap, Map<String, Object> params,
                         Response.Listener<? extends Object> listener,
                         Response.ErrorListener errorListener) {
        execute(serviceMap.getUrl(), serviceMap.getClazz(), params, POST, true, listener, errorListener);
    }

    private void executeGet(String url, Class clazz, Map<String, Object> params,
                            final Response.Listener listener,
                            final Response.ErrorListener errorListener) {
        execute(url, clazz, params, GET, false, listener, errorListener);
    }

    private void executePost(String url, Class<?> clazz, Map<String, Object> params,
                             final Response.Listener listener,
                             final Response.ErrorListener errorListener) {
        execute(url, clazz, params, POST, false, listener, errorListener);
    }

    private void execute(String url, final Class clazz, Map<String, Object> params, int type, boolean fileRequest,
                         final Response.Listener listener, final Response.ErrorListener errorListener) {

        // The caller's own map is changed by the additions below, so reusing it carries lang,
        // versionCode and similar keys into the next call.
        if(null == params) {
            params = new HashMap<>();
        }
        // Sent as the Locale's string form, for example "en_US".
        params.put("lang", Locale.getDefault());
        // Device and version fields go only to relative URLs, which `buildFullUrl` prefixes with
        // HOST; absolute URLs get only lang.
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            params.put("versionCode", String.valueOf(FoxApplication.VERSION_CODE));
            if(type != GET){
                params.put("macAddress", FoxApplication.MAC_ADDRESS);
                params.put("deviceId", FoxApplication.DEVICE_ID);
            }

            // A caller-supplied wearSDK value wins; the application default fills it only when
            // missing or empty.
            if(StringUtils.isEmpty(params.get("wearSDK"))) {
                params.put("wearSDK", FoxApplication.WEAR_SDK);
            }
        }

        final String queryUrl;
        okhttp3.Request.Builder resBuilder = new okhttp3.Request.Builder();
        if(null != mHeaders && mHeaders.size() > 0) {
            for(String key : mHeaders.keySet()) {
                resBuilder.addHeader(key, mHeaders.get(key));
            }
        }
        okhttp3.Request request = null;
        if(POST == type) {
            if(fileRequest) {

                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                if(params.size() > 0) {
                    for(String key : params.keySet()) {
                        Object obj = params.get(key);
                        // File values become file parts and everything else becomes a text field
                        // via String.valueOf, so a null value is sent as "null".
                        if(obj instanceof File) {
                            File file = (File) obj;
                            String fileName = FileUtils.getFileName(file);
                            // A name with no extension gets ".png", so "avatar" is uploaded as
                            // "avatar.png".
                            if(StringUtils.isEmpty(FileUtils.getExt(fileName))) {
                                fileName = fileName + ".png";
                            }
                            builder.addFormDataPart(key, fileName,
                                    RequestBody.create(MediaType.parse("media/type"), file));
                        } else {
                            builder.addFormDataPart(key, String.valueOf(obj));
                        }
                    }
                }
                RequestBody requestBody = builder.build();
                // For POST the params travel in the body, so the URL carries only HOST and the
                // access token.
                url = buildFullUrl(url);
                request = resBuilder.url(url).post(requestBody).build();
            } else {
                //okhttp实现
                FormBody.Builder builder = new FormBody.Builder();
                if(params.size() > 0) {
                    for(String key : params.keySet()) {
                        builder.add(key, String.valueOf(params.get(key)));
                    }
                }
                RequestBody formBody = builder.build();
                url = buildFullUrl(url);
                request = resBuilder.url(url).post(formBody).build();
            }
        } else if(GET == type) {
            // GET puts every param in the query string.
            url = buildFullUrl(url, params);
            request = resBuilder.url(url).get().build();
        }
        // Kept final so the callback can test the URL for the login-timeout exception.
        queryUrl = url;

        //异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                postError(errorListener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                try {

                    if(response.code() == 200) {
                        String json = response.body().string();
                        // By operator precedence this reads as empty OR (not an object AND not an
                        // array); a body like "ok" or "<html>" reports err_404 to the error
                        // listener.
                        if(StringUtils.isEmpty(json) ||
                                !(json.startsWith("{") && json.endsWith("}"))
                                && !(json.startsWith("[") && json.endsWith("]"))) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if(null != errorListener) {
                                        BaseResult result = new BaseResult();
                                        result.msg = context.getString(R.string.err_404);
                                        errorListener.onErrorResponse(result);
                                    }
                                }
                            });
                            return;
                        }

                        FLog.d(TAG, "response:\n" + json);
                        // A parse failure throws and falls into the catch below, reaching the
                        // error listener with the exception message.
                        final Object result = JSON.parseObject(json, clazz);
                        boolean flag = true;
                        if(result instanceof BaseResult) {
                            BaseResult res = (BaseResult)result;
                            // A login-timeout code broadcasts and suppresses the success listener,
                            // except for URLs matching the watchface record add2 path, where the
                            // result still reaches the listener.
                            if(res.code == BaseResult.RESPONCE_LOGIN_TIMEOUT) {
                                if(!queryUrl.matches(".+mobile/watchface_record/add2\\.koala.*")) {
                                    sendLoginTimeoutBroadcast(res.msg);
                                    flag = false;
                                }
                            } else if(res.code == BaseResult.RESPONSE_UNAUTHORIZED) {
                                sendUnauthorizedBroadcast(res.msg);
                                flag = false;
                            }
                        }

                        // When a broadcast was sent, neither listener is called, so callers must
                        // rely on the broadcast receiver.
                        if(flag) {
                            if(null != listener) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        listener.onResponse(result);
                                    }
                                });
                            }
                        }
                    } else if(response.code() == 401) {
                        sendUnauthorizedBroadcast(context.getString(R.string.err_unauthorized));
                    } else {//其它错误
                        if(null != errorListener) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    BaseResult result = new BaseResult();
                                    // Carries the HTTP status and reason phrase, for example code
                                    // 500 with its server message.
                                    result.code = response.code();
                                    result.msg = response.message();
                                    errorListener.onErrorResponse(result);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(errorListener, e.getMessage());
                }
            }
        });

    }

    /** Hands the message to errorListener, if any, on the main thread. */
    private void postError(final Response.ErrorListener errorListener, final String msg) {
        // The null check runs on the handler thread, so a null listener still costs one posted
        // runnable.
        mHandler.post(new Runnable() {
            public void run() {
                if(null != errorListener) {
                    BaseResult result = new BaseResult();
                    result.msg = msg;
                    errorListener.onErrorResponse(result);
                }
            }
        });
    }

    /**
     * Receivers pick up the message from the "key_msg" extra; the login-timeout broadcast below
     * uses the same key.
     */
    private void sendUnauthorizedBroadcast(String msg) {
        Intent intent = new Intent("cn.dorrolor.hf.BROADCAST_UNAUTHORIZED");
        intent.putExtra("key_msg", msg);
        context.sendBroadcast(intent);
    }

    private void sendLoginTimeoutBroadcast(String msg) {
        Intent intent = new Intent("cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT");
        intent.putExtra("key_msg", msg);
        context.sendBroadcast(intent);
    }

    public String buildFullUrl(String url) {
        return buildFullUrl(url, null);
    }

    public String buildFullUrl(ServiceMap serviceMap, Map<String, Object> params) {
        return buildFullUrl(serviceMap.getUrl(), params);
    }

    /**
     * Example: "/api/x?id=1" with token T and params {a=1} gives HOST +
     * "/api/x?id=1&access_token=T&a=1&", and the trailing "&" is then removed. The token is added
     * whenever HOST appears anywhere in the URL, even with no stored token, in which case
     * "access_token=" is left empty.
     */
    public String buildFullUrl(String url, Map<String, Object> params) {
        StringBuilder urlBuilder = new StringBuilder();
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            urlBuilder.append(HOST);
        }

        urlBuilder.append(url);
        if(urlBuilder.indexOf(HOST) >= 0) {
            String accessToken = sharedPreferenceUtils.getString("key_access_token", "");
            // Chooses "&" or "?" by whether the URL already has a query, and always leaves a
            // trailing "&" so params can follow directly.
            urlBuilder.append((urlBuilder.indexOf("?") >= 0) ? "&access_token=" : "?access_token=")
                    .append(accessToken).append("&");
        }

        if(null != params && params.size() > 0) {
            for(String key : params.keySet()) {
                urlBuilder.append(key).append("=").append(params.get(key)).append("&");
            }
        }

        // Strips only one trailing "&", the separator left by the token or the last param.
        if(urlBuilder.lastIndexOf("&") == urlBuilder.length() - 1) {
            urlBuilder = urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }

        String fullUrl = urlBuilder.toString();
        // The token value is masked before logging.
        FLog.d(TAG, "URL是：" + fullUrl.replaceAll("access_token=[^&]*", "access_token=***"));
        return fullUrl;
    }

    private void initHeader() {
        mHeaders = new HashMap<String, String>();
        mHeaders.put("Charset", "UTF-8");
        // Applied to every request, alongside the body's own content type.
        mHeaders.put("Content-Type", "application/x-javascript");
        // The Accept-Language value follows the application build's language, not the device
        // locale.
        if (!FoxApplication.isEnglishVersion()) {
            mHeaders.put("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
        } else {
            mHeaders.put("Accept-Language", "en");
        }
        mHeaders.put("x-requested-with", "XMLHttpRequest");
        mHeaders.put("fox-request-from", "ClientHttpRequest");
        mHeaders.put("accept", "application/json");
    }
}
