/**
 * Stand-in for Fast Android Networking: downloads with OkHttp, answers on the main thread,
 * leaves no file on failure.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class AndroidNetworking {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static class DownloadRequest {
        private final String url;
        private final File dir;
        private final String fileName;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dir = new File(dirPath);
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                finish(listener, "Bad URL: " + url);
                return;
            }
            CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(listener, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    File part = new File(dir, fileName + ".part");
                    String error = null;
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            // The status code survives only inside this message text, unlike the
                            // library, whose ANError also reports it through getErrorCode along
                            // with the response body.
                            error = "HTTP " + response.code() + " for " + url;
                        } else {
                            dir.mkdirs();
                            try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                                sink.writeAll(body.source());
                            }
                            if (!part.renameTo(new File(dir, fileName))) {
                                error = "Cannot write " + fileName;
                            }
                        }
                    } catch (IOException e) {
                        error = e.toString();
                    }
                    if (error != null) {
                        part.delete();
                    }
                    finish(listener, error);
                }
            });
        }

        private void finish(final DownloadListener listener, final String error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        listener.onDownloadComplete();
                    } else {
                        listener.onError(new ANError(error));
                    }
                }
            });
        }
    }
}
