package com.belsavia.tveverywhere.core.data;

import i.e.e.x.c;

import java.util.List;

public class YoutubeResponse {

  /**
   * Items are deserialized one by one through YoutubePlaylistItemAdapter.
   */
  @c("items")
  public List<YoutubePlaylistItem> items;

  @c("nextPageToken")
  public String nextPageToken;
}
