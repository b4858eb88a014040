// Stand-in for the okhttplib wrapper's OkHttpUtil: runs an HttpInfo with OkHttp 3 and calls back on the main looper.
package com.okhttplib;

import android.os.Handler;
import android.os.Looper;

import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final OkHttpUtil DEFAULT = new OkHttpUtil();

    private OkHttpUtil() {
    }

    /** The requester (an activity, a fragment, ...) is only a tag in the real library. */
    public static OkHttpUtil getDefault(Object requester) {
        return DEFAULT;
    }

    public void doAsync(final HttpInfo info, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = buildRequest(info);
        } catch (RuntimeException e) {
            info.setResult("请求参数错误: " + e.getMessage());
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(info, callback, false);
                }
            });
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                info.setResult("网络请求失败: " + e.getMessage());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(info, callback, false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                info.setResult(ok ? body : "HTTP " + response.code() + " " + response.message() + ": " + body);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(info, callback, ok);
                    }
                });
            }
        });
    }

    private static void deliver(HttpInfo info, Callback callback, boolean ok) {
        try {
            if (ok) {
                callback.onSuccess(info);
            } else {
                callback.onFailure(info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Request buildRequest(HttpInfo info) {
        Map<String, String> params = info.getParams();
        if (info.getRequestType() == HttpInfo.GET) {
            HttpUrl.Builder url = HttpUrl.get(info.getUrl()).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                url.addQueryParameter(p.getKey(), p.getValue());
            }
            return new Request.Builder().url(url.build()).get().build();
        }
        Charset charset = Charset.forName(info.getRequestEncoding() == null ? "utf-8" : info.getRequestEncoding());
        RequestBody body;
        if (info.getParamJson() != null) {
            String type = info.getContentType() == null ? "application/json" : info.getContentType();
            if (!type.contains("charset")) {
                type = type + "; charset=" + charset.name().toLowerCase();
            }
            body = RequestBody.create(MediaType.parse(type), info.getParamJson().getBytes(charset));
        } else {
            FormBody.Builder form = new FormBody.Builder(charset);
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
            }
            body = form.build();
        }
        return new Request.Builder().url(info.getUrl()).post(body).build();
    }
}
