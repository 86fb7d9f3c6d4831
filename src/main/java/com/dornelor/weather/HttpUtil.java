/*
 * Sends an asynchronous GET through a new AsyncHttpClient per call and relays the body as a String
 * to HttpCallbackListener.onFinish, or the error to onError.
 */
package com.dornelor.weather;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class HttpUtil {

    public static void sendHttpRequest(final String adress, final HttpCallbackListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(adress, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("chfq", "==new String(responseBody)==" + new String(responseBody));
                if (listener != null) {
                    synchronized(listener) {
                        // The bytes are decoded with the platform default charset, and onFinish
                        // runs while holding the listener's lock.
                        listener.onFinish(new String(responseBody));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener!=null){
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Callback contract used by both sendHttpRequest and HttpRequestRunnable.
     */
    public interface HttpCallbackListener {
        void onFinish(String response);
        void onError(Throwable e);

    }

}
