/*
 * Static helpers for the peer SDK. One OkHttp client is created lazily and shared: downloadJson
 * fetches a body through it, downloadM3U8 splits that body into lines, and okHttpClientWithTimeout
 * derives clients with other timeouts from it. The other helpers join byte arrays, size the chunk
 * storage from the app's heap class, and classify the active network into a NetworkType.
 */
package com.beldevel.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Created on the first call to okHttpClient() and reused after that, so read it only through
     * that method, which holds the lock.
     */
    private static OkHttpClient okHttpClient;

    /**
     * A new random peer id, e.g. "android-0f8fad5b-d9cb-469f-a165-70867728950e".
     */
    public static String createPeerId() {
        return Constants.PEER_ID_PREFFIX + "-" + UUID.randomUUID();
    }

    /**
     * The body text, or null when the request fails or the response is not 2xx.
     */
    public static String downloadJson(String url) {
        // try-with-resources closes the Response, which frees its connection even when the body is
        // never read, as in the non-2xx case. execute() runs the call synchronously on the calling
        // thread.
        try (Response response =
                     okHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * The playlist's lines, or null when the download fails.
     */
    public static ArrayList<String> downloadM3U8(String url) {
        String body = downloadJson(url);
        // "\r?\n" splits both LF and CRLF endings. String.split drops trailing empty strings, so a
        // final newline adds no empty line, but blank lines inside the body are kept. The
        // ArrayList copy can be resized, which the fixed-size Arrays.asList view cannot.
        return body == null ? null : new ArrayList<>(Arrays.asList(body.split("\r?\n")));
    }

    /**
     * a followed by b.
     */
    public static byte[] combine(byte[] a, byte[] b) {
        // copyOf pads with zeros up to the combined length, and arraycopy then overwrites that
        // tail with b. For a={1,2} and b={3}: copyOf gives {1,2,0}, and b's 3 lands at index 2.
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * A quarter of the app's heap budget (ActivityManager.getMemoryClass(), in MB), at most
     * Constants.STORAGE_MAX_SIZE bytes. Example: 16 MB gives 4 MB; 256 MB gives 30 MB.
     */
    public static long getStorageMaxSize(ActivityManager activityManager) {
        // 1024L keeps the product in long arithmetic. In int arithmetic, a memory class of 2048
        // times 1048576 would reach 2^31 and overflow.
        return Math.min(Constants.STORAGE_MAX_SIZE,
                activityManager.getMemoryClass() * 1024L * 1024L / 4);
    }

    /**
     * The shared client, with the SDK's connect and read timeouts.
     */
    public static synchronized OkHttpClient okHttpClient() {
        // The method is synchronized, so concurrent first calls cannot each build a client.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(Constants.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(Constants.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * The shared client (same connection pool and dispatcher) with the given connect, read and
     * write timeouts.
     */
    public static OkHttpClient okHttpClientWithTimeout(int seconds) {
        // Each call builds a new client object. Its timeouts are in seconds, while the base
        // client's constants are applied in milliseconds.
        return okHttpClient().newBuilder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The active network from the connectivity service; mobile networks by generation.
     */
    public static NetworkType getCurrentNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case is
        // handled just below.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NOT_CONNECTED;
        }
        // Only Wi-Fi and Ethernet are named by type. Any other non-mobile type falls to
        // MOBILE_UNKNOWN, so isMobile() is true for it as well.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Only TYPE_MOBILE goes on to the generation check below.
                break;
            default:
                return NetworkType.MOBILE_UNKNOWN;
        }
        // Subtypes not listed here give MOBILE_UNKNOWN. IWLAN is counted as 4G, together with LTE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE_UNKNOWN;
        }
    }
}
