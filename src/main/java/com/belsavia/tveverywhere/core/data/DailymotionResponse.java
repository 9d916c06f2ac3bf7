package com.belsavia.tveverywhere.core.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a Dailymotion playlist's videos.
 */
public class DailymotionResponse {

    /**
     * Null when the response has no list field.
     */
    @SerializedName("list")
    public List<DailymotionPlaylistItem> items;
}
