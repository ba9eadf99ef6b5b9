// Stand-in for xUtils 2's HttpUtils, which no registry serves: sends the request with
// HttpURLConnection on a background thread and reports back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private int connectTimeout;
    private int readTimeout;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /** Responses are not cached here, so the expiry has no effect. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    /** Calls onStart on the calling (main) thread, then runs the request in the background. */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Unlike xUtils 2, whose send returns an HttpHandler that lets the caller cancel the
        // request, this stub returns nothing, so once started a request cannot be stopped and
        // always ends in onSuccess or onFailure.
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestMethod(method.name());
                if (method != HttpRequest.HttpMethod.GET && params != null) {
                    final byte[] body = params.getBody();
                    if (params.getContentType() != null) {
                        connection.setRequestProperty("Content-Type", params.getContentType());
                    }
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    main.post(() -> callBack.onLoading(body.length, body.length, true));
                }
                final int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    final String message = connection.getResponseMessage();
                    main.post(() -> callBack.onFailure(new HttpException(code, message), message));
                    return;
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                }
                // The app's server answers in UTF-8.
                final String result = buffer.toString("UTF-8");
                main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
            } catch (Exception e) {
                final String message = e.toString();
                main.post(() -> callBack.onFailure(new HttpException(0, message), message));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
