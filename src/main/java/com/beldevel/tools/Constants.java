/*
 * Shared tuning values for buffering, storage, timeouts, endpoints, peer messaging and metrics
 * timing. Every field is a static final primitive or String set by a constant expression, so the
 * compiler copies its value into each class that reads it, and changing one needs those readers
 * rebuilt as well.
 */
package com.beldevel.tools;

public class Constants {
    /* Debug mode */
    public static final String AUTOTAG = "AutoTest";

    /*
     * BUFFER
     */
    public static final long EXOPLAYER_BUFFER_SIZE = 8000000;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, multiplied in int and then widened to long.
     */
    public static final long STORAGE_MAX_SIZE = (30 * 1024 * 1024);        // 30MB

    /*
     * CHUNK
     */
    public static final long CHUNK_MAX_SIZE = 10 * 1024 * 1000;
    /**
     * 200 * 1024 * 1024 = 209,715,200, also computed in int before widening; a product above
     * 2,147,483,647 would wrap before reaching the long.
     */
    public static final long DEFAULT_MAX_CACHE_FILE_SIZE = 200 * 1024 * 1024;

    /*
     * TIMEOUT
     */
    public static final long FETCH_TIMEOUT = 14000;
    public static final long FETCH_TIMEOUT_CASE_EDGE = 10000;
    public static final long CHUNK_FROM_CDN_TIMEOUT_WIFI = 5000;
    public static final long CHUNK_FROM_CDN_TIMEOUT_EDGE = 4000;
    public static final long CHUNK_FROM_CDN_TIMEOUT_3G = 4500;
    public static final long FIRST_INTERESTED_TIMEOUT_WIFI = 5000;
    public static final long FIRST_INTERESTED_TIMEOUT_EDGE = 2000;
    public static final long FIRST_INTERESTED_TIMEOUT_3G = 4000;
    /**
     * Declared int, unlike the long timeouts above, so readers needing a long widen it.
     */
    public static final int CHECK_CONNECTION_SWARM = 30000;

    /*
     * CONFIG
     */
    public static final String PROTOCOL = "streamco.example_2.0";
    public static final long MAX_LEECHERS = 10;

    /**
     * The Android and web values differ, so the peer's platform decides which delay applies.
     */
    public static final long NEXT_SLICE_DELAY_FOR_ANDROID = 50;
    public static final long NEXT_SLICE_DELAY_FOR_WEB = 200;


    public static final int HTTP_CONNECT_TIMEOUT = 10000;
    public static final int HTTP_READ_TIMEOUT = 10000;


    public static final long METRICS_DELAY = 30000;
    public static final long METRICS_START = 10000;
    public static final long PEER_PING_DELAY = 30000;

    public static final String HLS_FORMAT = "hls";
    public static final String URL_MANAGER = "wss://manager.streamco.example/streamco/test/";
    public static final String CANDIDATE = "candidate";
    public static final String DATA_CHANNEL_NAME = "V2VStreamCo";
    public static final String MOBILE = "MOBILE";
    public static final String PEER_ID_PREFFIX = "android";


    public static final String URL_STATS_COLLECTOR = "https://api.streamco.example/v1/stats";

    public static final long CONNECTIVITY_CHECK_DELAY = 500;


    /*
     * WEBRTC type
     */
    public static final int PONG = 1;
    public static final int SATISFY = 10;
    public static final int ONHAVE = 2;
    public static final int ONDOWNLOADING = 2;
    /**
     * 15 * 1000 = 15,000, a decimal thousand rather than a 1024 multiple.
     */
    public static final int MAX_SLICE_SIZE = 15 * 1000;
    public static final int SCORE_START = 1000;
}
