/*
 * Performs one blocking HTTP GET on the stored address and hands the body, or the exception, to an
 * HttpUtil.HttpCallbackListener. run opens the connection, reads the whole response as text, calls
 * onFinish, and disconnects in finally.
 */
package com.dornelor.weather;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class HttpRequestRunnable implements Runnable{
    final String address;
    final HttpUtil.HttpCallbackListener listener;

    HttpRequestRunnable(String address, HttpUtil.HttpCallbackListener listener) {
        this.address = address;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        URL url = null;
        try {
            // If parsing fails, url stays null, the openConnection call below throws, and the
            // catch reports that through onError.
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("chfq", "==MalformedURLException==" + e.getMessage());
        }
        try {
            Log.e("chfq", "==address==" + address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each time out after 8000 ms; a timeout reaches onError.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so the joined body has no newlines.
                response.append(line);
            }
            if (listener != null) {
                // Locking the listener serializes onFinish with other code that locks the same
                // listener, such as HttpUtil.
                synchronized (listener) {
                    listener.onFinish(response.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
