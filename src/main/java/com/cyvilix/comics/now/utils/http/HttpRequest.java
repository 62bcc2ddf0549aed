/*
 * Runs the app's HTTP calls. Each request method posts a task to one HandlerThread, and that task
 * checks connectivity, resolves the URL, builds the body and headers, and hands the call to
 * OkHttp's asynchronous queue. handleResponse treats a reply as a success only when it is an HTTP
 * success whose JSON code is 1000, and it decrypts the data field with AESUtil before calling
 * onSuccess; every other outcome reaches onError with a code. Failures become error records sent
 * through ApiService.uploadErrorLogs, except failures of the log endpoints themselves.
 * onNetworkUnavailable runs on the worker thread, the other callbacks on OkHttp's callback
 * threads.
 */
package com.cyvilix.comics.now.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cyvilix.comics.now.utils.AESUtil;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求
 */
public class HttpRequest {

    /**
     * Serial thread where every request is prepared. Tasks run one at a time in the order they
     * were posted, but the network calls they start run concurrently inside OkHttp.
     */
    private HandlerThread workerThread;
    private Context context;
    private Handler handler;
    private OkHttpClient client;

    /**
     * Starts the worker thread at once and never quits it, so every instance owns a live thread;
     * ApiService's singleton keeps that to one. The Handler is created after start because
     * getLooper waits until the thread's looper exists.
     */
    public HttpRequest(Context context) {
        this.context = context.getApplicationContext();
        // Connect, read and write are each capped at 15 seconds; a timeout reaches onFailure and
        // so becomes error -100.
        client = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        //新建一个Handler线程用于执行请求
        workerThread = new HandlerThread("http_thread", 5);
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    /**
     * onError receives one of four kinds of code: the server's JSON code, an HTTP status, -100 for
     * a transport failure, or -1000 for an unreadable reply. ApiService also uses 1005.
     * onNetworkUnavailable does nothing unless overridden, and it is called instead of onError
     * when no network is found before sending.
     */
    public static abstract class ResultCallback {
        /**
         * 成功执行.
         */
        public abstract void onSuccess(String responseString) throws JSONException;

        /**
         * 执行失败.
         */
        public abstract void onError(int errorCode);


        public void onNetworkUnavailable() {

        }
    }

    /**
     * 处理response
     *
     * @param url         url
     * @param requestBody 请求体
     * @param response    response
     * @param callback    回调
     */
    private void handleResponse(final String url, final RequestBody requestBody, final Response response, final ResultCallback callback) {
        // A non-2xx status goes to onError with the HTTP status. A 2xx reply must be JSON with an
        // int code, and 1000 means success. For example, a 200 reply of {"code":1000,"data":"x"}
        // gives onSuccess with the decrypted x, {"code":1000} gives onSuccess with an empty
        // string, and {"code":2001} gives onError(2001).
        Logger.debug("HttpRequest", "controlOnResponse url =" + url);

        // With a null callback nothing is parsed and no error is logged; the response is only
        // closed.
        if (callback != null) {
            if (response.isSuccessful()) {

                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");

                    if (code == 1000) {
                        String resultContent = "";
                        if (jsonObject.has("data")) {
                            resultContent = AESUtil.decrypt(jsonObject.getString("data"));
                            Logger.debug("HttpRequest", " controlOnResponse onSuccess responseString = " + resultContent);
                        }
                        callback.onSuccess(resultContent);
                    } else {
                        callback.onError(code);

                        logError(url, requestBody, code, "response data error");
                    }
                } catch (Exception e) {
                    // Any exception lands here: an unreadable body, a missing code, a failed
                    // decryption, or an exception thrown by the caller's own onSuccess. In that
                    // last case the same callback gets onError(-1000) after its onSuccess has run.
                    Logger.error("HttpRequest", "controlOnResponse parserError e = " + e);
                    callback.onError(-1000);

                    logError(url, requestBody, -1000, "PARSE_ERROR : " + e.getMessage());
                }
            } else {
                Logger.error("HttpRequest", "controlOnResponse failure response.code() = " + response.code());

                callback.onError(response.code());
                logError(url, requestBody, response.code(), "server error");
            }
        }
        // the body is read only above; close it on every path so its connection is released
        response.close();
    }

    /**
     * OkHttp runs the call on its own threads, so both callbacks below run off the worker thread
     * and off the main thread.
     */
    private void enqueue(final Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure, such as a timeout, a refused connection or a cancelled
                // call, maps to -100.
                Logger.debug("HttpRequest", "enqueue onFailure    throwable = " + e.getMessage());
                if (callback != null) {
                    callback.onError(-100);
                }

                logError(request.url().url().toString(), request.body(), -100, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(request.url().url().toString(), request.body(), response, callback);
            }
        });
    }

    /**
     * Builds one error record from the request's URL, body text, code and message, and uploads it
     * through ApiService.
     */
    private void logError(String url, RequestBody requestBody, int code, String content) {

        // Failures of the log endpoints are dropped. Otherwise a failed error-log upload would
        // report itself, and each report could fail and report again without end.
        if (url.contains("api/log/errContent")
                || url.contains("api/log/content")
                || url.contains("api/log/event/click")) {
            return;
        }

        okio.Buffer buffer = new okio.Buffer();
        String paramsContent = "";
        if (requestBody != null) {
            try {
                // Writing the body copies it into memory; for a multipart upload this reads the
                // whole file again.
                requestBody.writeTo(buffer);

                // Removes every backslash, so JSON escapes disappear: a\/b becomes a/b, and an
                // escaped \"x\" becomes "x".
                paramsContent = buffer.readUtf8().replaceAll("\\\\", "");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.debug("HttpRequest", "logError url = " + url + " params = " + paramsContent + " error_code = " + code + " message = " + content);
        try {
            JSONArray logsArray = new JSONArray();
            JSONObject logObj = new JSONObject();
            logObj.put("code", code);
            logObj.put("url", url);
            logObj.put("params", paramsContent);
            logObj.put("content", content);
            logObj.put("timestamp", System.currentTimeMillis());
            logsArray.put(logObj);
            // Sent with a null callback, so the result is seen only through uploadErrorLogs saving
            // its own failed batches.
            ApiService.getInstance(context).uploadErrorLogs(logsArray, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * get请求
     *
     * @param url             地址
     * @param resultCallback 请求结果返回，
     */
    protected void get(final String url, final ResultCallback resultCallback) {
        // Everything below runs later on the worker thread, so this method returns at once. With
        // no network the request is never built and only onNetworkUnavailable is called.
        Logger.debug("HttpRequest", "routeUrl");

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    String url_final = resolveUrl(url);
                    Logger.debug("HttpRequest", "getNormal url = " + url + " url_final = " + url_final);
                    enqueue(buildGetRequest(url_final), resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNetworkUnavailable();
                    }
                }
            }
        });

    }

    /**
     * The info header carries the device info from DeviceInfoUtils, URL-encoded so it is legal
     * header text. The token header is added only when AppPrefs holds a non-empty token.
     */
    private Request buildGetRequest(final String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).get();

        // buildDeviceInfo declares these cipher exceptions. If one is thrown, addHeader is skipped
        // and the request goes without an info header, while an encoding failure still adds an
        // empty one.
        try {

            String headerContent = "";
            try {
                headerContent = URLEncoder.encode(DeviceInfoUtils.buildDeviceInfo(context), "utf-8").toString();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logger.debug("HttpRequest", "sb = " + headerContent);
            builder.addHeader("info", headerContent);

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        String token = AppPrefs.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }

        return builder.build();

    }

    /**
     * post 请求
     *
     * @param url             url
     * @param params          请求参数
     * @param resultCallback 请求回调接口
     */
    protected void post(final String url, final Map<String, Object> params, final ResultCallback resultCallback) {
        // Form values become text through String.valueOf, so ints, longs, booleans and JSONArrays
        // go as their text and null goes as null. The map is read later on the worker thread, so
        // the caller must not change it after the call.
        Logger.debug("HttpRequest", "postNormal url =" + url + " post params = " + (params != null ? params.toString() : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    final String url_final = resolveUrl(url);
                    FormBody.Builder builder = new FormBody.Builder();
                    if (params != null) {
                        Set<Map.Entry<String, Object>> entrySet = params.entrySet();
                        for (Map.Entry<String, Object> item : entrySet) {
                            builder.add(item.getKey(), String.valueOf(item.getValue()));
                        }
                    }
                    FormBody formBody = builder.build();
                    enqueue(buildPostRequest(url_final, formBody), resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNetworkUnavailable();
                    }
                }
            }
        });

    }

    /**
     * post 请求
     *
     * @param url             url
     * @param params          请求参数
     * @param resultCallback 请求回调接口
     */
    protected void postJson(final String url, final String key, final JSONArray params, final ResultCallback resultCallback) {
        // params must be non-null, because it is read on the worker thread when the body is built.
        Logger.debug("HttpRequest", "postNormal url =" + url + " post params = " + (params != null ? params.toString() : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    final String url_final = resolveUrl(url);

                    // The body is built by concatenation, so key must need no JSON escaping. For
                    // the key contents and the array [{"type":1}], the body is
                    // {"contents":[{"type":1}]}.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), "{\"" + key + "\":" + params.toString() + "}");

                    enqueue(buildPostRequest(url_final, requestBody), resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNetworkUnavailable();
                    }
                }
            }
        });

    }

    /**
     * 上传多媒体 暂时只支持一个
     *
     * @param url             地址
     * @param key             key
     * @param file            文件
     * @param resultCallback 上传回调
     */
    protected void uploadFile(final String url, final String key, final File file, final ResultCallback resultCallback) {

        // Sends one file as a single multipart form part named key, with the file's own name as
        // the filename and type image/jpeg whatever its content.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (NetworkUtil.isNetworkAvailable(context)) {
                    String url_final = resolveUrl(url);

                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();

                    bodyBuilder.setType(MultipartBody.FORM);

                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

                    bodyBuilder.addFormDataPart(key, file.getName(), fileBody);

                    enqueue(buildPostRequest(url_final, bodyBuilder.build()), resultCallback);
                } else {

                    if (resultCallback != null) {

                        resultCallback.onNetworkUnavailable();
                    }
                }
            }
        });
    }

    /**
     * Adds the same headers as buildGetRequest: the URL-encoded device info, and the stored token
     * when present.
     */
    private Request buildPostRequest(final String url, final RequestBody body) {
        Request.Builder builder = new Request.Builder();

        builder.url(url).post(body);
        try {
            String headerNormal = "";

            String header_single = "";
            try {
                headerNormal = DeviceInfoUtils.buildDeviceInfo(context);

                header_single = URLEncoder.encode(headerNormal, "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Logger.debug("HttpRequest", "header_normal = " + headerNormal);
            builder.addHeader("info", header_single);

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        String token = AppPrefs.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }

        return builder.build();
    }


    /**
     * Adds the given token as qtoken next to the stored token header. token must be non-null,
     * since OkHttp rejects a null header value.
     */
    private Request buildTokenPostRequest(final String url, final RequestBody body, final String token) {

        Request.Builder builder = new Request.Builder();

        builder.url(url).post(body);
        try {

            String header_single = "";
            try {

                header_single = URLEncoder.encode(DeviceInfoUtils.buildDeviceInfo(context), "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            builder.addHeader("info", header_single);

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        builder.addHeader("qtoken", token);

        String selfToken = AppPrefs.getToken(context);

        if (!TextUtils.isEmpty(selfToken)) {
            builder.addHeader("token", selfToken);
        }

        return builder.build();
    }

    /**
     * Same as post, except the request also carries the given token as qtoken.
     */
    protected void postWithToken(final String url, final String token, final Map<String, Object> params, final ResultCallback resultCallback) {
        Logger.debug("HttpRequest", "postNormal url =" + url + " post params = " + (params != null ? params.toString() : ""));

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    final String url_final = resolveUrl(url);
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    if (params != null) {
                        Set<Map.Entry<String, Object>> entrySet = params.entrySet();
                        for (Map.Entry<String, Object> item : entrySet) {
                            formBodyBuilder.add(item.getKey(), String.valueOf(item.getValue()));
                        }
                    }
                    FormBody formBody = formBodyBuilder.build();
                    enqueue(buildTokenPostRequest(url_final, formBody, token), resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onNetworkUnavailable();
                    }
                }
            }
        });
    }

    protected String resolveUrl(String inputUrl) {
        String resultUrl = inputUrl;
        if (!resultUrl.contains("http://") && !resultUrl.contains("https://")) {
            String baseUrl = AppPrefs.getServerIp(context);
            if (TextUtils.isEmpty(baseUrl)) {
                resultUrl = ApiConfig.BASE_URL + resultUrl;
            } else {
                resultUrl = "http://" + baseUrl + "/" + resultUrl;
            }
        }

        Logger.debug("HttpRequest", "BASE_URL = " + ApiConfig.BASE_URL + "_ final_url = " + resultUrl);
        return resultUrl;
    }

}
