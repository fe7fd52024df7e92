/*
 * Replacement of the SDK demo's app-server request: one HTTP GET off the main thread, whose body
 * (null when the request fails) is handed on on the main thread unless doCancel() came first.
 */
package com.test.sdk.appserver;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

abstract class AppServerTask {
    private volatile boolean mCancelled;

    public void doCancel() {
        mCancelled = true;
    }

    void get(String apiUri, String value, String appKey, final Consumer<String> onBody) {
        final String url = apiUri + Uri.encode(value) + "&appkey=" + Uri.encode(appKey);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String body = read(url);
            main.post(() -> {
                if (!mCancelled) {
                    onBody.accept(body);
                }
            });
        }).start();
    }

    private static String read(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                return body.useDelimiter("\\A").hasNext() ? body.next() : "";
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
