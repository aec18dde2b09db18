/*
 * Sends requests through one shared OkHttp client and hands each result back on a thread the
 * caller can use. postJson and postImageOneNoProgress go through send, whose callbacks run on
 * OkHttp's threads and pass the reply to the caller's Handler as a Message; failure turns a failed
 * request into a JSON text. downFile streams a response into a file and reports start, progress,
 * finish or failure to an OnDownBack, each call posted to the main thread.
 */
package com.wt.weiutils.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the app's server. Each reply reaches the caller's Handler as a Message whose what is
 * the request code and obj the reply text; a failed request sends a reply with a code other than
 * 200 and a message, in the server's own form.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpUtil INSTANCE = new HttpUtil();
    /**
     * One client serves every request, so all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Used only by downFile, so OnDownBack methods run on the main thread and may touch views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    public interface OnDownBack {
        /**
         * size is the content length cast to int, or -1 when the server sends none.
         */
        void onStart(int size);

        void onProgress(int progress);

        void onFinish();

        void onFailure();
    }

    public void postJson(String url, String json, int code, String tag, Handler handler) {
        // The JSON text is sent as given, encoded as UTF-8 per the media type.
        Request request = new Request.Builder().url(url).tag(tag).post(RequestBody.create(JSON, json)).build();
        send(request, code, handler);
    }

    public void postImageOneNoProgress(String url, String filePath, int code, Handler handler, String fileKey) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        send(new Request.Builder().url(url).post(body).build(), code, handler);
    }

    private void send(Request request, final int code, final Handler handler) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(handler, code, failure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes the response; a missing body counts as
                // empty text.
                String body = response.body() == null ? "" : response.body().string();
                // Any status outside 200–299 takes the failure path. For example, a 404 with body
                // x gives an error field of "404 x".
                reply(handler, code, response.isSuccessful() ? body : failure(response.code() + " " + body));
            }
        });
    }

    /**
     * Builds {"code":0,"msg":...,"error":reason} with a fixed message for the user, so callers
     * read network and HTTP failures like a server reply with code 0. A null reason leaves the
     * error key out.
     */
    static String failure(String reason) {
        try {
            return new JSONObject().put("code", 0).put("msg", "网络连接失败，请检查网络").put("error", reason).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(Handler handler, int code, String body) {
        if (handler != null) {
            // The Message's what is the request code and its obj the text, and it is handled on
            // the Handler's own looper.
            handler.sendMessage(handler.obtainMessage(code, body));
        }
    }

    public void downFile(String url, final String localPath, final OnDownBack back) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure before any reply arrives also ends in onFailure.
                main.post(back::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    // A non-2xx status or a missing body is thrown here, so the catch below
                    // reports it as onFailure.
                    if (!r.isSuccessful() || r.body() == null) throw new IOException("HTTP " + r.code());
                    final long size = r.body().contentLength();
                    // onStart is posted before the file is opened, so a later failure still
                    // arrives after it, as onFailure.
                    main.post(() -> back.onStart((int) size));
                    File file = new File(localPath);
                    // Creates the folders for localPath; an existing file there is overwritten.
                    file.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // The percentage uses long arithmetic: 250 of 1000 bytes gives 25, and
                            // with no known length it stays 0. Each read posts one progress call.
                            final int progress = size > 0 ? (int) (done * 100 / size) : 0;
                            main.post(() -> back.onProgress(progress));
                        }
                    }
                    // Posted after both streams have closed, so the file is complete when onFinish
                    // runs.
                    main.post(back::onFinish);
                } catch (IOException e) {
                    main.post(back::onFailure);
                }
            }
        });
    }
}
