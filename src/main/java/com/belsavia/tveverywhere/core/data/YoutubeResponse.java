/*
 * Gson model of one playlist result page: its items and the token for the next page.
 */
package com.belsavia.tveverywhere.core.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YoutubeResponse {

  @SerializedName("items")
  public List<YoutubePlaylistItem> items;

  @SerializedName("nextPageToken")
  public String nextPageToken;
}
