package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's POST request: sends the body, converts the reply with the callback and
 * hands the result to it on the main thread.
 */
public class PostRequest<T> {

    private final String url;
    private Object tag;
    private RequestBody body;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public void execute(final Callback<T> callback) {
        Request request = new Request.Builder().url(url).tag(tag)
                .post(body != null ? body : RequestBody.create(null, new byte[0])).build();
        // Nothing calls callback.onStart here, unlike OkGo, which calls it before the request is
        // sent; only convertResponse, then onSuccess or onError, then onFinish reach the callback.
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(false, new Response<T>(null, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    T converted = callback.convertResponse(response);
                    deliver(response.isSuccessful(), new Response<>(converted, response.message()));
                } catch (Exception e) {
                    deliver(false, new Response<T>(null, e.getMessage()));
                }
            }

            private void deliver(boolean success, Response<T> result) {
                main.post(() -> {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
