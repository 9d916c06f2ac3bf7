package com.belsavia.tveverywhere.core.data.adapters;

import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

import i.e.e.j_2;
import i.e.e.k_2;
import i.e.e.l_2;
import i.e.e.p_2;

import java.lang.reflect.Type;

public class YoutubePlaylistItemAdapter implements k_2<YoutubePlaylistItem> {
  @Override
  public YoutubePlaylistItem deserialize(l_2 json, Type type, j_2 context) throws p_2 {
    // Hands the element over as a JSON object to fromJson, which does all field extraction.
    return YoutubePlaylistItem.fromJson(json.j());
  }
}
