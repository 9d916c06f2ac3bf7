/*
 * Holds the server configuration that Gson fills from the downloaded JSON, each field bound to the
 * JSON key in its SerializedName annotation. Keys missing from the JSON leave their fields null,
 * and PeerClient reads the URLs, TURN server list, format and V2V flag from here during setup and
 * in each metrics report.
 */
package com.beldevel.peerclient;

import com.beldevel.token.TokenStatus;
import com.beldevel.tools.Metrics;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Config {

    @SerializedName("backoffice_server_url")
    public String backendUrl;

    @SerializedName("peer_id_preffix")
    public String prefix;

    @SerializedName("turn_servers")
    public ArrayList<String> turnServers;

    @SerializedName("hls_format")
    public String hlsFormat;

    @SerializedName("metrics_url")
    public String metricsUrl;

    @SerializedName("origin")
    public String origin;


    @SerializedName("stat_collector_url")
    public String statCollectorUrl;

    @SerializedName("token_server_url")
    public String tokenUrl;

    @SerializedName("manager_server_url")
    public String managerUrl;

    /**
     * Kept as the raw JSON string; it is not parsed into a number here.
     */
    @SerializedName("token_duration")
    public String tokenDurationInSeconds;


    @SerializedName("data_channel_name")
    public String dataChannelName;


    @SerializedName("v2v")
    public Metrics.V2VStatus v2v;

    @SerializedName("token")
    public TokenStatus tokenStatus;


    /**
     * A missing "v2v" key counts as on, so only an explicit off value disables V2V.
     */
    public boolean isV2Von() {
        return v2v == null || v2v.equals(Metrics.V2VStatus.on);
    }


}
