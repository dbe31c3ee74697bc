/*
 * Connectivity probes that keep no state. One asks Android's ConnectivityManager whether the
 * active network is connected. The other opens an HTTP connection to a URL and reports whether it
 * answers 200 within the timeout.
 */
package com.mitetia.analyzer.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态检查
 */
public class NetworkService {

    /**
     * 当前网络是否已连接
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 地址是否在超时内返回HTTP 200
     */
    public static boolean checkUrl(String url, int timeout) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }
}
