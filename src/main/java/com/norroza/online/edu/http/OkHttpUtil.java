/*
 * Wraps one shared OkHttpClient to send the app's GET, POST, PUT, DELETE, multipart upload and
 * file download requests, adding Referer, Refererl and lang headers to most of them and, when
 * AppConfig.flagEnabled is set, passing query strings and JSON bodies through CommandCipher. Most
 * public request methods run checkUrl, register their tag in requestMap with addRequestUrl, build
 * the Request and enqueue it with a TRequestCallBack. That callback runs on an OkHttp worker
 * thread, drops results whose tag was never registered, sorts the response by HTTP status and
 * parsed BaseResp code, and posts the outcome to NetCallBack on the main looper. The upload
 * methods replace mOkHttpClient, so settings they change carry over to later calls, and cancelTag
 * finds calls by their request tag, which most methods set to the URL.
 */
package com.norroza.online.edu.http;

import android.os.Handler;
import android.os.Looper;

import com.norroza.online.edu.api.Api;
import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import unnamed.CommandCipher;
import unnamed.AppConfig;
import unnamed.LogUtil;
import unnamed.NetworkUtil;

/**
 * Holds one OkHttpClient per instance; the public constructor still allows extra instances besides
 * the one held in manager.
 */
public class OkHttpUtil {
    /**
     * Lazily created by getInstance and cleared by destory, after which the next getInstance call
     * builds a fresh instance and client.
     */
    private static OkHttpUtil manager = null;
    private final String TAG = OkHttpUtil.class.getSimpleName();
    /**
     * Bound to the main looper, so every NetCallBack method that TRequestCallBack posts here runs
     * on the UI thread, not on OkHttp's worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
    };
    /**
     * Replaced by postFile and postFiles with a rebuilt client, so it is not fixed after
     * construction.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Connect timeout in seconds; read and write timeouts below are also in seconds, 30 each,
     * until postFiles raises them.
     */
    private final int TIMEOUT = 20;
    private final int WRITE_TIMEOUT = 30;
    private final int READ_TIMEOUT = 30;

    /**
     * RequestBody.create uses this charset to encode the String bodies of the JSON methods.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");


    /**
     * Builds an SSLContext from the platform's default trust managers and returns its socket
     * factory; any setup error is rethrown unchecked, so callers get no checked exception.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passing a null KeyStore to init makes the factory use the system's default trusted
     * certificates.
     */
    private static TrustManager[] getTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the platform's default HTTPS hostname verifier; the constructor installs it only
     * when LogUtil.debug is false.
     */
    private static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }


    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer check from each building a
     * client.
     */
    public static OkHttpUtil getInstance() {
        if (manager == null) {
            synchronized (OkHttpUtil.class) {
                if (manager == null) {
                    manager = new OkHttpUtil();
                }
            }

        }
        return manager;
    }

    /**
     * Sets read 30 s, connect 20 s and write 30 s, applies the certificate and hostname setup only
     * outside debug mode, and turns off retryOnConnectionFailure, so a failed connection goes
     * straight to onFailure instead of being retried silently.
     */
    public OkHttpUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);//设置读取超时时间
        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);//设置连接超时时间
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);//设置写入超时时间
        //设置证书
        if (!LogUtil.debug) {
            setCard(builder);
            builder.hostnameVerifier(getHostnameVerifier());
        }
        //错误重连
        builder.retryOnConnectionFailure(false);

        mOkHttpClient = builder.build();
    }

    /**
     * Loads one X.509 certificate from the app assets into an empty in-memory KeyStore under alias
     * "0" and builds a TLS context whose trust managers come from that store. Any failure, such as
     * a missing asset, is printed and swallowed, and the method then returns builder.build(); the
     * constructor does not use that return value.
     */
    private OkHttpClient setCard(OkHttpClient.Builder builder) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            keyStore.setCertificateEntry(Integer.toString(0), cf.generateCertificate(MyApplication.Companion.getInstance().getAssets().open("muma_com_server.crt")));
            SSLContext sc = SSLContext.getInstance("TLS");
            String alg = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(alg);
            tmf.init(keyStore);
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    /**
     * 全局处理请求结果
     */
    class TRequestCallBack implements Callback {
        /**
         * TRequestCallBack sorts each finished call into one success or failure and hands it to
         * this callback through the main-thread handler.
         */
        private NetCallBack mNetCallBack;
        /**
         * Written on the OkHttp thread just before postErrorMsg and read later inside the posted
         * Runnable; set only on error paths.
         */
        private String notifyMsg = "";
        /**
         * Stays 0 for network failures and success-shaped errors; carries the HTTP status or the
         * server's BaseResp code otherwise.
         */
        private int code = 0;
        /**
         * Key looked up in requestMap before any result is delivered.
         */
        private String tag;

        /**
         * Leaves tag null, so results reach the callback only if some request was registered under
         * a null tag, since HashMap accepts a null key.
         */
        private TRequestCallBack(NetCallBack netCallBack) {
            mNetCallBack = netCallBack;
        }

        /**
         * Used by the tagged request methods after addRequestUrl has stored the same tag.
         */
        private TRequestCallBack(NetCallBack netCallBack, String tag) {
            mNetCallBack = netCallBack;
            this.tag = tag;
        }

        /**
         * Network-level failure, including calls cancelled through cancelTag. The failure is
         * logged even for unregistered tags; only registered ones get a mapped message from
         * getErrorMsg, with code left at its current value.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "res=" + call.request().url().toString() + "--" + e.getMessage());
            if (!isHaveActivtyName(tag)) {
                return;
            }
            notifyMsg = getErrorMsg(e);
            postErrorMsg();
        }


        /**
         * Runs on an OkHttp worker thread, so every outcome is forwarded through postErrorMsg or
         * postSucessMsg instead of calling mNetCallBack directly. Any exception thrown while
         * reading or parsing lands in the catch below and becomes PARSE_ERROR.
         */
        @Override
        public void onResponse(Call call, final Response response) {
            if (!isHaveActivtyName(tag)) {
                LogUtil.error(TAG, "res====" + " tag " + tag);
                return;
            }
            LogUtil.error(TAG, "res=" + response.toString());
            try {
                // isSuccessful covers HTTP 200 to 299; body().string() reads the whole body once,
                // so it must not be read again.
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    String res = response.body().string();
                    LogUtil.error(TAG, "res=" + res);
                    // Only bodies that start with one of these exact object prefixes are parsed as
                    // BaseResp. For example {"code":200,"data":[]} is parsed, while [1,2] or a
                    // body with a space after the brace falls to the else branch and is delivered
                    // raw.
                    if (res.startsWith("{\"code\":")
                            || res.startsWith("{\"msg\":")
                            || res.startsWith("{\"data\":")
                            || res.startsWith("{\"success\":")) {
                        // A null result means the body looked like a response object but could not
                        // be turned into BaseResp; it is reported as SERVER_ERROR.
                        BaseResp baseResp = GsonUtil.parseBaseResp(res);
                        if (baseResp != null) {
                            // Server code 200 is the only success; every other server code leads
                            // to OnFailed, and some of them also force a re-login.
                            if (baseResp.getCode() == 200) {
                                postSucessMsg(baseResp);
                            } else if (baseResp.getCode() >= 41000 && baseResp.getCode() <= 41002) {
                                notifyMsg = "登录已失效";
                                postErrorMsg();
                                MyApplication.Companion.getInstance().reLogin();
                            }//token 等错误
                            else if (baseResp.getCode() == 1000009
                                    || baseResp.getCode() == 1000011
                                    || baseResp.getCode() == 1200009
                                    || baseResp.getCode() == 1100009) {
                                // These four server codes get the same expired-login handling as
                                // the 41000 range.
                                notifyMsg = "登录已失效";
                                postErrorMsg();
                                MyApplication.Companion.getInstance().reLogin();
                            } else if (baseResp.getCode() == 1100009) {
                                notifyMsg = baseResp.getMsg();
                                postErrorMsg();
                                MyApplication.Companion.getInstance().reLogin();
                            } else if (baseResp.getCode() == 250) {
                                // Code 250 also forces a re-login, but shows the server's own
                                // message instead of the fixed one.
                                notifyMsg = baseResp.getMsg();
                                postErrorMsg();
                                MyApplication.Companion.getInstance().reLogin();
                            } else {
                                // Any other server code is passed on as is, so the caller receives
                                // both the code and the server message.
                                code = baseResp.getCode();
                                notifyMsg = baseResp.getMsg();
                                postErrorMsg();
                            }
                        } else {
                            // SERVER_ERROR is a fixed text; code stays at its previous value here.
                            notifyMsg = SERVER_ERROR;
                            postErrorMsg();
                        }
                    } else {
                        // Non-object bodies, for example a plain string or a JSON array, are
                        // wrapped as the data of a new BaseResp and treated as success.
                        postSucessMsg(res);
                    }
                } else {
                    // HTTP failure status: the status becomes the code given to OnFailed.
                    code = response.code();
                    // 401 gets the same expired-login message and re-login as the server-side
                    // token codes.
                    if (code == 401) {
                        notifyMsg = "登录已失效";
                        postErrorMsg();
                        MyApplication.Companion.getInstance().reLogin();
                    } else if (code == 404 && !LogUtil.debug) {
                        // A 404 shows a no-data message only in release builds; in debug builds it
                        // falls through to the raw HTTP message below.
                        notifyMsg = "暂无数据";
                        postErrorMsg();
                    } else {
                        // The HTTP reason phrase becomes the message; it can be empty on HTTP/2,
                        // where the status line carries no reason text.
                        notifyMsg = response.message();
                        LogUtil.error(TAG, "res=" + response.request().url().toString() + "\nErr:\n" + response.message());
                        postErrorMsg();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(TAG, "res=" + e.toString());
                // Also covers failures while reading the body, not just Gson parsing.
                notifyMsg = PARSE_ERROR;
                postErrorMsg();
            }
        }

        /**
         * Connectivity is checked when the Runnable runs on the main thread, not when the error
         * happened, and when offline NOT_NET replaces the message.
         */
        private void postErrorMsg() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil.isNetworkConnected(MyApplication.Companion.getInstance().getApplicationContext())) {
                        mNetCallBack.OnFailed(NOT_NET, code);
                    } else {
                        mNetCallBack.OnFailed(notifyMsg, code);
                    }
                }
            });
        }

        /**
         * Delivers an already parsed BaseResp unchanged on the main thread.
         */
        private void postSucessMsg(BaseResp baseResp) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mNetCallBack.OnSuccess(baseResp);
                }
            });
        }

        /**
         * Wraps a raw non-object body as the data field of an empty BaseResp, so callers always
         * get a BaseResp.
         */
        private void postSucessMsg(String baseResp) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseResp respData = new BaseResp();
                    respData.setData(baseResp);
                    mNetCallBack.OnSuccess(respData);
                }
            });
        }

        /**
         * Checks only whether the tag was ever registered; the URLs stored under it are not
         * consulted.
         */
        private boolean isHaveActivtyName(String tag) {
            return requestMap.containsKey(tag);
        }


    }

    /**
     * 异步Get
     */
    public void requestAsyncGet(String url, String tag, NetCallBack net, String token, Param... params) {
        // The URL passes through checkUrl before the params are appended, so only a query already
        // in the URL is ciphered there; constructUrl handles the added params. An empty token
        // sends no Authorization header, and a null token throws NullPointerException at isEmpty.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        String realUrl = constructUrl(url, params);
        if (token.isEmpty()) {
            request = new Request.Builder().get().url(realUrl)
                    .addHeader("Content-Type", "*/*")
                    .tag(url)
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .build();
        } else {
            request = new Request.Builder().get().url(realUrl)
                    .addHeader("Content-Type", "*/*")
                    .tag(url)
                    .addHeader("Authorization", token)
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .build();
        }
        // The request tag is the checked URL, not the tag argument, so cancelTag must be given
        // that URL to find this call.
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * Same as the token variant but never sends an Authorization header.
     */
    public void requestAsyncGet(String url, String tag, NetCallBack net, Param... params) {
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        String realUrl = constructUrl(url, params);
        request = new Request.Builder().get().url(realUrl)
                .addHeader("Content-Type", "*/*")
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .tag(url).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }


    /**
     * Each map in headers contributes one header built from its "k" and "v" entries, added before
     * the fixed headers.
     */
    public void requestAsyncGet(String url, String tag, NetCallBack net, List<Map<String, String>> headers, Param... params) {
        url = checkUrl(url);
        addRequestUrl(tag, url);
        String realUrl = constructUrl(url, params);
        Request.Builder requestBuilder = new Request.Builder();
        for (Map<String, String> header : headers) {
            requestBuilder.addHeader(header.get("k"), header.get("v"));
        }

        Request request = requestBuilder.get().url(realUrl)
                .addHeader("Content-Type", "*/*")
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .tag(url).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * post json
     */
    public void requestAsyncPOST(String url, String tag, NetCallBack net, List<Map<String, String>> headers, String request) {
        // The checked URL is both the registered URL and the request target, while the request tag
        // and the cipher host check use the original url.
        String checkedUrl = checkUrl(url);
        addRequestUrl(tag, checkedUrl);
        Request.Builder requestBuilder = new Request.Builder();
        for (Map<String, String> header : headers) {
            requestBuilder.addHeader(header.get("k"), header.get("v"));
        }
        RequestBody requestBody;
        // The body is ciphered only when the flag is on and the URL belongs to the host returned
        // by Api.getHOST(); other hosts get the plain JSON string.
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, request)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, request);
        }
        Request req = requestBuilder.post(requestBody).url(checkedUrl)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .tag(url).build();
        mOkHttpClient.newCall(req).enqueue(new TRequestCallBack(net, tag));
    }


    /**
     * 异步Get
     */
    public void requestAsyncGet(String url, String tag, NetCallBack net, String token, List<Param> params) {
        // Takes params as a List and always sends Authorization, even when the token is empty.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        String realUrl = constructUrl(url, params);
        request = new Request.Builder().get().url(realUrl)
                .tag(url)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Authorization", token)
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("Content-Type", "*/*")
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 构造请求url
     */
    private String constructUrl(String url, Param[] params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // With no params the URL is returned unchanged.
        if (params.length != 0) {
            // Adds '?' only when the URL has none.
            if (!url.contains("?")) {
                sb.append("?");
            }
            StringBuilder param = new StringBuilder();
            // The first pair gets no leading '&', every later pair does, so the query never starts
            // with '&'.
            for (Param item : params) {
                if (param.length() > 0) {
                    param.append("&" + item.key + "=" + item.value);
                } else {
                    param.append(item.key + "=" + item.value);
                }
            }
            String query = param.toString();
            LogUtil.error("encode", query);
            // For the API host with the flag on, the whole joined query is formatted with
            // AppConfig.bucketNameFormat, ciphered and then URL-encoded as one value. Should UTF-8
            // encoding fail, the plain query is used.
            if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
                try {
                    query = URLEncoder.encode(new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, param.toString())), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            sb.append(query);
            LogUtil.error("encoded", query);
        }
        return sb.toString();
    }

    /**
     * Same as the array version, but for List params.
     */
    private String constructUrl(String url, List<Param> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (params.size() != 0) {
            if (!url.contains("?")) {
                sb.append("?");
            }
            StringBuilder param = new StringBuilder();
            for (Param item : params) {
                if (param.length() > 0) {
                    param.append("&" + item.key + "=" + item.value);
                } else {
                    param.append(item.key + "=" + item.value);
                }
            }
            String query = param.toString();
            LogUtil.error("encode", query);
            if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
                try {
                    query = URLEncoder.encode(new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, param.toString())), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            sb.append(query);
            LogUtil.error("encoded", query);
        }
        return sb.toString();
    }

    private String checkUrl(String url) {
        String finalUrl = url;
        if (url.contains("?") && AppConfig.flagEnabled) {
            int pos = url.indexOf("?");
            String basePath = url.substring(0, pos);
            String rawQuery = url.substring(pos + 1);
            String query = rawQuery;
            try {
                // Unlike constructUrl, this cipher runs for any host, not only the API host.
                String keyUrl = new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, rawQuery));
                query = URLEncoder.encode(keyUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            finalUrl = basePath + "?" + query;
        }

        LogUtil.error("url->", url + "\n" + finalUrl);

        return finalUrl;
    }

    /**
     * 异步请求,POST
     */
    public void requestPost(String url, String tag, NetCallBack net, String token, Param... params) {
        // Form POST: fields are sent as application/x-www-form-urlencoded through FormBody and are
        // not ciphered; only a query already in the URL goes through checkUrl.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        FormBody.Builder fbuilder = new FormBody.Builder();
        // Params are added in order, and repeated keys are all sent.
        for (Param param : params) {
            fbuilder.add(param.key, param.value);
        }
        RequestBody requestBody = fbuilder.build();
        request = new Request.Builder().post(requestBody)
                .url(url)
                .tag(url)
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("Authorization", token).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }


    /**
     * 异步请求,put
     */
    public void requestPut(String url, String tag, NetCallBack net, String token, Param... params) {
        // Same as the form POST with token, but using PUT.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        FormBody.Builder fbuilder = new FormBody.Builder();
        for (Param param : params) {
            fbuilder.add(param.key, param.value);
        }
        RequestBody requestBody = fbuilder.build();
        request = new Request.Builder().put(requestBody)
                .url(url).tag(url)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 异步请求,POST
     */
    public void requestPost(String url, String tag, NetCallBack net, Param... params) {
        // Form POST with no Authorization header.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        FormBody.Builder fbuilder = new FormBody.Builder();
        for (Param param : params) {
            fbuilder.add(param.key, param.value);
        }

        RequestBody requestBody = fbuilder.build();
        request = new Request.Builder()
                .post(requestBody)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .url(url).tag(url).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 异步请求,POST
     */
    public void requestPost(String url, String tag, NetCallBack net, String token, ArrayList<Param> params) {
        // An empty token drops the Authorization header; params come from an ArrayList instead of
        // varargs.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        FormBody.Builder fbuilder = new FormBody.Builder();
        for (Param param : params) {
            fbuilder.add(param.key, param.value);
        }
        RequestBody requestBody = fbuilder.build();
        if (token.isEmpty()) {
            request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .tag(url)
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .build();
        } else {
            request = new Request.Builder()
                    .post(requestBody)
                    .url(url).tag(url)
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .addHeader("Authorization", token).build();
        }
        LogUtil.error("req=" + request.body().toString());
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    public void requestPost(String url, String tag, NetCallBack net, String token, ArrayList<Param> params, String json) {
        String checkedUrl = checkUrl(url);
        // The query params are added after checkUrl, so the flag-driven cipher in constructUrl
        // applies to them separately. The registered URL is the checked URL without the added
        // params, while the request tag is the full final URL.
        String finalUrl = constructUrl(checkedUrl, params);
        addRequestUrl(tag, checkedUrl);
        RequestBody requestBody;
        // The JSON body is ciphered under the same host and flag rule as requestAsyncPOST.
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, json)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, json);
        }
        Request request;
        if (token.isEmpty()) {
            request = new Request.Builder()
                    .post(requestBody)
                    .url(finalUrl).tag(finalUrl)
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .build();
        } else {
            request = new Request.Builder()
                    .post(requestBody)
                    .url(finalUrl).tag(finalUrl)
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .addHeader("Authorization", token).build();
        }
        LogUtil.error("req=" + json);
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * JSON POST whose content type comes from JSON_TYPE; an empty token omits Authorization.
     */
    public void requestPostJson(String url, String tag, NetCallBack net, String token, String json) {
        LogUtil.error("req=" + json);
        String checkedUrl = checkUrl(url);
        addRequestUrl(tag, checkedUrl);
        RequestBody requestBody;
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, json)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, json);
        }
        Request request;
        if (token.isEmpty()) {
            request = new Request.Builder().post(requestBody)
                    .url(checkedUrl)
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .tag(checkedUrl).build();
        } else {
            request = new Request.Builder().post(requestBody)
                    .url(checkedUrl)
                    .addHeader("Referer", new Api().gethost())
                    .addHeader("Refererl", new CommandCipher().buildToken())
                    .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                    .addHeader("Authorization", token)
                    .tag(checkedUrl).build();
        }
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * Caller headers are added first, then Authorization when the token is not empty, then the
     * fixed headers.
     */
    public void requestPostJson(String url, String tag, NetCallBack net, String token, String json, List<Map<String, String>> headers) {
        LogUtil.error("req=" + json);
        String checkedUrl = checkUrl(url);
        addRequestUrl(tag, checkedUrl);
        RequestBody requestBody;
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, json)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, json);
        }
        Request request;
        Request.Builder builder = new Request.Builder();
        // Each map supplies one header from its "k" and "v" entries.
        for (Map<String, String> map : headers) {
            builder.addHeader(map.get("k"), map.get("v"));
        }
        if (!token.isEmpty()) {
            builder.addHeader("Authorization", token);
        }
        builder
                .addHeader("Referer", new Api().gethost());
        builder.addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage());

        request = builder.post(requestBody)
                .url(checkedUrl)
                .tag(checkedUrl).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));

    }

    /**
     * 同步请求,POST json
     */
    public Response reqPostJson(String url, String tag, String token, String json) {
        // Blocking variant: execute() runs on the calling thread, so on Android it must not be
        // called from the main thread. It bypasses TRequestCallBack, so there is no tag check,
        // code mapping or main-thread posting, and the caller gets the raw Response and has to
        // close it.
        LogUtil.error("req=" + json);
        String checkedUrl = checkUrl(url);
        addRequestUrl(tag, checkedUrl);
        RequestBody requestBody;
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, json)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, json);
        }
        Request request = new Request.Builder().post(requestBody)
                .url(checkedUrl)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token)
                .tag(checkedUrl).build();
        // An IOException is rethrown as an unchecked RuntimeException, so callers see no checked
        // exception.
        try {
            return mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 异步请求,PUT json
     */
    public void putJson(String url, String tag, NetCallBack net, String token, String json) {
        // JSON PUT with the same body cipher rule as the JSON POST methods; Authorization is
        // always sent.
        LogUtil.error("req=" + json);
        String checkedUrl = checkUrl(url);
        addRequestUrl(tag, checkedUrl);
        RequestBody requestBody;
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, json)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, json);
        }
        Request request = new Request.Builder().put(requestBody)
                .url(checkedUrl).addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token)
                .tag(checkedUrl).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 异步请求,PUT
     */
    public void requestPut(String url, String tag, NetCallBack net, String token, ArrayList<Param> params) {
        // Form PUT taking an ArrayList of params; form fields are not ciphered.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        FormBody.Builder fbuilder = new FormBody.Builder();
        for (Param param : params) {
            fbuilder.add(param.key, param.value);
        }

        RequestBody requestBody = fbuilder.build();
        request = new Request.Builder().put(requestBody)
                .url(url).tag(url)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token)
                .build();
        LogUtil.error("req=" + request.body().toString());
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 异步请求,DELETE json
     */
    public void deleteJson(String url, String tag, NetCallBack net, String token, String json) {
        // DELETE carrying a JSON body, ciphered under the same host and flag rule.
        LogUtil.error("req=" + json);
        String checkedUrl = checkUrl(url);
        addRequestUrl(tag, checkedUrl);
        RequestBody requestBody;
        if (AppConfig.flagEnabled && url.contains(new Api().getHOST())) {
            requestBody = RequestBody.create(JSON_TYPE, new CommandCipher().encode(String.format(AppConfig.bucketNameFormat, json)));
        } else {
            requestBody = RequestBody.create(JSON_TYPE, json);
        }
        Request request = new Request.Builder().delete(requestBody)
                .url(checkedUrl).addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token)
                .tag(checkedUrl).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 异步请求,delete
     */
    public void doDelete(String url, NetCallBack net, String token, Param... params) {
        // Untagged DELETE: nothing is registered in requestMap and TRequestCallBack gets a null
        // tag, so delivery depends on a null tag having been registered.
        url = checkUrl(url);
        Request request;
        String realUrl = constructUrl(url, params);
        request = new Request.Builder().delete()
                .url(realUrl)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token).build();
        LogUtil.error("req=" + realUrl);
        // No request tag is set here, so cancelTag cannot target this call by a string.
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net));
    }

    /**
     * 异步请求,delete
     */
    public void doDelete(String url, String tag, NetCallBack net, String token, Param... params) {
        // Unlike the other methods, the request tag here is the tag argument itself, so
        // cancelTag(tag) matches it directly.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        Request request;
        String realUrl = constructUrl(url, params);
        request = new Request.Builder().delete()
                .url(realUrl).tag(tag)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token).build();
        LogUtil.error("req=" + realUrl);
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 上传文件
     */
    public void postFile(String url, File file, String token, String fileKey, NetCallBack net, ProgressListener listener, Param... params) {
        // Multipart upload of one file plus form fields, with no tag: it is neither registered in
        // requestMap nor given a request tag.
        url = checkUrl(url);
        MultipartBody.Builder mbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param param : params) {
            mbuilder.addFormDataPart(param.key, param.value);
        }
        MultipartBody multipartBody = constructMultipartBuilder(mbuilder, file, fileKey, listener).build();
        Request request = new Request.Builder().post(multipartBody)
                .url(url).addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token).build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net));
    }

    /**
     * 上传文件
     */
    public void postFile(String url, String tag, File file, String fileKey, String token, NetCallBack net, ProgressListener listener, Param... params) {
        // Tagged single-file upload; the request tag is the checked URL.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        MultipartBody.Builder mbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param param : params) {
            mbuilder.addFormDataPart(param.key, param.value);
        }
        MultipartBody multipartBody = constructMultipartBuilder(mbuilder, file, fileKey, listener).build();
        Request request = new Request.Builder().post(multipartBody)
                .url(url).tag(url)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("lang", MyApplication.Companion.getInstance().getLanguage())
                .addHeader("Authorization", token).build();
        // newBuilder().build() makes a client with the same settings and the same dispatcher and
        // connection pool, so cancelTag still sees calls made before and after this swap.
        OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
        mOkHttpClient = builder.build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 上传多个文件
     */
    public void postFiles(String url, File[] files, String[] fileTags, NetCallBack net, ProgressListener listener, Param... params) {
        // Multi-file upload without Authorization or tag; files and fileTags are matched by index,
        // so fileTags must have at least as many entries as files.
        url = checkUrl(url);
        MultipartBody.Builder mbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param param : params) {
            mbuilder.addFormDataPart(param.key, param.value);
        }
        // Each file becomes its own part named by the fileTags entry at the same index, in array
        // order.
        for (int i = 0; i < files.length; i++) {
            mbuilder = constructMultipartBuilder(mbuilder, files[i], fileTags[i], listener);
        }
        MultipartBody multipartBody = mbuilder.build();
        Request request = new Request.Builder().post(multipartBody).
                url(url).addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken()).build();
        // The 5-minute write and read timeouts are stored back into mOkHttpClient, so every later
        // request made through this instance uses them as well, not only this upload.
        OkHttpClient.Builder builder1 = mOkHttpClient.newBuilder();
        builder1.writeTimeout(5, TimeUnit.MINUTES);
        builder1.readTimeout(5, TimeUnit.MINUTES);
        mOkHttpClient = builder1.build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net));
    }

    /**
     * ArrayList version with Authorization and tag; it has the same index pairing of files and
     * fileTags and the same lasting timeout change.
     */
    public void postFiles(String url, String tag, ArrayList<File> files, ArrayList<String> fileTags, String token, NetCallBack net, ProgressListener listener, Param... params) {
        String checkedUrl = checkUrl(url);
        // Registers the original url, not checkedUrl; this has no effect on delivery because only
        // the tag key is looked up.
        addRequestUrl(tag, url);
        MultipartBody.Builder mbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param param : params) {
            mbuilder.addFormDataPart(param.key, param.value);
        }
        for (int i = 0; i < files.size(); i++) {
            mbuilder = constructMultipartBuilder(mbuilder, files.get(i), fileTags.get(i), listener);
        }
        MultipartBody multipartBody = mbuilder.build();
        Request request = new Request.Builder().post(multipartBody).
                url(checkedUrl).tag(checkedUrl)
                .addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .addHeader("Authorization", token).build();
        // Same lasting 5-minute read and write timeouts as the array version.
        OkHttpClient.Builder builder1 = mOkHttpClient.newBuilder();
        builder1.writeTimeout(5, TimeUnit.MINUTES);
        builder1.readTimeout(5, TimeUnit.MINUTES);
        mOkHttpClient = builder1.build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * 添加图片
     */
    public void postImg(String url, byte[] bytes, String fileName, String token, NetCallBack net, Param... params) {
        // Untagged image upload from raw bytes; no Authorization header is added.
        url = checkUrl(url);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param p : params) {
            builder.addFormDataPart(p.key, p.value);
        }
        builder.addFormDataPart(token, fileName, RequestBody.create(MediaType.parse("image/*"), bytes));
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().post(multipartBody).
                url(url).addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net));
    }

    /**
     * 添加图片
     */
    public void postImg(String url, String tag, byte[] bytes, String fileName, String token,
                        NetCallBack net, Param... params) {
        // Tagged image upload; same part layout as the untagged version, with the checked URL as
        // request tag.
        url = checkUrl(url);
        addRequestUrl(tag, url);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Param p : params) {
            builder.addFormDataPart(p.key, p.value);
        }
        builder.addFormDataPart(token, fileName, RequestBody.create(MediaType.parse("image/*"), bytes));
        MultipartBody multipartBody = builder.build();
        Request request;
        request = new Request.Builder().post(multipartBody).
                url(url).tag(url).addHeader("Referer", new Api().gethost())
                .addHeader("Refererl", new CommandCipher().buildToken())
                .build();
        mOkHttpClient.newCall(request).enqueue(new TRequestCallBack(net, tag));
    }

    /**
     * Adds one file part, with its content type taken from the file name, and wraps the body in
     * ProgressRequesBody only when a listener is given; it mutates and returns the same builder.
     */
    private MultipartBody.Builder constructMultipartBuilder(MultipartBody.Builder mbuilder, File file, String fileKey, ProgressListener listener) {
        String fileName = file.getName();
        RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
        if (listener != null) {
            mbuilder.addFormDataPart(fileKey, fileName, new ProgressRequesBody(body, listener));
        } else {
            mbuilder.addFormDataPart(fileKey, fileName, body);
        }
        return mbuilder;
    }


    /**
     * Looks up the content type from the file name's extension, for example "a.png" gives
     * "image/png"; an unknown or missing extension falls back to "application/octet-stream".
     */
    private String guessMimeType(String filename) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(filename);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }


    /**
     * Maps each tag to the URLs requested under it; containsKey is the only read, so a tag counts
     * as active once it has been added. It is a plain HashMap with no locking.
     */
    private HashMap<String, Set<String>> requestMap = new HashMap<>();

    /**
     * 添加请求链接
     */
    private void addRequestUrl(String tag, String url) {
        // A repeated tag adds the URL to its existing set; the set ignores a URL that is already
        // there.
        if (requestMap.containsKey(tag)) {
            requestMap.get(tag).add(url);
        } else {
            Set<String> urls = new HashSet<>();
            urls.add(url);
            requestMap.put(tag, urls);
        }
    }

    /**
     * Walks queued calls and then running calls and cancels those whose request tag equals the
     * given string. Cancelled calls reach onFailure, so a registered tag still gets an OnFailed
     * callback. A null tag throws NullPointerException here.
     */
    public void cancelTag(String tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }


    /**
     * NOT_NET replaces any error message when the device is offline at delivery time; SERVER_ERROR
     * and PARSE_ERROR cover unparseable success bodies.
     */
    private static String NOT_NET = "网络不给力，请检查网络设置";
    private static String NETWORK_ERROR = "网络不给力，请检查网络设置";
    private static String SERVER_ERROR = "请求失败，请稍后再试";
    private static String SESSION_OUT = "请求超时";
    private static String PARSE_ERROR = "无法解析的内容";

    /**
     * Maps an exception message to a user-facing text by substring tests, checked in this order,
     * with NETWORK_ERROR as the fallback. For example, a message starting "Failed to connect to"
     * gives the cannot-connect text.
     */
    private String getErrorMsg(Exception ex) {
        LogUtil.error(TAG, "ex:" + ex.getMessage());
        String message = NETWORK_ERROR;
        // The null check comes first so the contains calls below never run on a null message; a
        // null message also gets the cannot-connect text.
        if (ex.getMessage() == null || ex.getMessage().contains("Failed to connect to")) {
            message = "无法连接服务器，请检查网络设置";
        } else if (ex.getMessage().contains("UnknownHost")) {
            message = "无法解析地址";
        } else if (ex.getMessage().contains("No address associated with hostname")) {
            message = "无效的地址";
        }
        return message;
    }


    /**
     * 清除单例
     */
    public void destory() {
        // Only clears the static reference; the current instance and its client stay usable by
        // anyone still holding them.
        manager = null;
    }


    /**
     * 根据URL下载
     */
    public void requestAsyncDownLoad(String url, String tag,
                                     ProgressListener listener, String filepath) {
        // No checkUrl step: the download URL is used as given for registration, target, tag and
        // referer.
        addRequestUrl(tag, url);
        // The Authorization value is read from the application at call time, not passed in.
        Request req = new Request.Builder().url(url).tag(url)
                .addHeader("Authorization", MyApplication.Companion.getInstance().getToken())
                .addHeader("referer", url)
                .addHeader("Refererl", new CommandCipher().buildToken()).build();
        Call call = mOkHttpClient.newCall(req);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are reported to the listener with -1, -1 and false on the OkHttp
                // thread; NetCallBack and the main handler are not involved here.
                listener.onProgress(-1L, -1L, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response so its connection is released, then signals
                // failure the same way as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onProgress(-1L, -1L, false);
                    return;
                }

                // ProgressResponseBody wraps the body, so the listener is updated while readAll
                // pulls bytes through it.
                ResponseBody body = new ProgressResponseBody(response.body(), listener);
                BufferedSource source = body.source();

                File file = new File(filepath);
                // Any existing file is deleted first, so a partial earlier download is never
                // appended to. The path must have a parent directory, because getParentFile() is
                // dereferenced.
                file.delete();
                file.getParentFile().mkdirs();
                file.createNewFile();
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                // A read or write error mid-stream is reported as -1, -1 and false, and the
                // partial file is left on disk.
                try {
                    source.readAll(bufferedSink);
                    bufferedSink.flush();
                } catch (IOException e) {
                    listener.onProgress(-1L, -1L, false);
                } finally {
                    // Both streams are closed whether or not the copy succeeded, which also
                    // releases the response body.
                    bufferedSink.close();
                    source.close();
                }
            }
        });
    }
}
