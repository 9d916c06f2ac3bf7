/*
 * Gson deserializer that sends each playlist item's JSON object to YoutubePlaylistItem.fromJson.
 * The nested snippet fields are unpacked by that method instead of by field reflection.
 */
package com.belsavia.tveverywhere.core.data.adapters;

import com.belsavia.tveverywhere.core.data.YoutubePlaylistItem;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class YoutubePlaylistItemAdapter implements JsonDeserializer<YoutubePlaylistItem> {
  @Override
  public YoutubePlaylistItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
    return YoutubePlaylistItem.fromJson(json.getAsJsonObject());
  }
}
